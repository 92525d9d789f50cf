/*
 * Runs a keyword search and lays out the results in three sections: users, live streams and
 * travels. init takes the keyword that the calling screen left in the shared
 * SelvetraApplication.mHashMap under "id", and searchByKeywords sends it to MainManager. On
 * success the result is stored in mResutInfo and updateView rebuilds each section from it. Each
 * section hides itself when its list is null or empty, and its header or overflow cell opens a
 * full list screen for the same keyword. updateView reads only that field, so it shows the no-data
 * toast if it runs before a result has been stored.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.SearchResultInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.List;

public class SearchResultActivity extends BaseActivity {

	private LinearLayout vUserLayout = null;
	private LinearLayout vLiveLayout = null;
	private LinearLayout vTravelLayout = null;
	/**
	 * Last search response; it is null until onSuccess stores one, and updateView treats null as
	 * no data.
	 */
	private SearchResultInfo mResutInfo = null;
	/**
	 * Keyword read once in init; it stays null when the map has no "id" entry, and then no search
	 * is sent.
	 */
	private String mKeyWords = null;

	public SearchResultActivity() {
		super(R.layout.activity_searchresult);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vUserLayout = (LinearLayout) findViewById(R.id.user_layout);
		vLiveLayout = (LinearLayout) findViewById(R.id.live_layout);
		vTravelLayout = (LinearLayout) findViewById(R.id.travel_layout);
	}

	@Override
	protected void init() {
		setTitle(R.string.index_search);
		// 关键词由跳转前放入全局 map 传入
		if (SelvetraApplication.mHashMap.containsKey("id")) {
			mKeyWords = (String) SelvetraApplication.mHashMap.get("id");
			// The entry is removed so the shared map does not keep this keyword for the next
			// reader of "id".
			SelvetraApplication.mHashMap.remove("id");
		}

		searchByKeywords(mKeyWords);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up button just closes the screen; every item, home included, still goes on to the
		// superclass handler.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setListeners() {
	}

	/**
	 * Rebuilds all three sections from mResutInfo; keyword is used only by the click handlers that
	 * open the full lists. Section headers show the totals carried in the result, which can be
	 * larger than the number of items actually returned.
	 */
	private void updateView(final String keyword) {
		if (mResutInfo == null) {
			Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT)
					.show();
		} else {

			// 创建布局填充器
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 一行分为5格
			int userRowWidth = SelvetraApplication.SCREEN_W
					- SystemUtil.dip2px(getApplicationContext(), 16);
			// The row is the screen width less 16dp, split into five cells, and the avatar is 16dp
			// narrower than its cell; with SCREEN_W 1080 and 16dp converting to 48px, the row is
			// 1032, each cell 206 and the avatar 158 pixels square.
			int userWidth = userRowWidth / 5;
			int avatorWidth = userWidth
					- SystemUtil.dip2px(getApplicationContext(), 16);
			int avatorHeight = avatorWidth;
			// 用户个数统计
			int userTotal = mResutInfo.getUserCount();
			List<User> userList = mResutInfo.getUserList();
			if (userList == null || userList.size() == 0) {
				vUserLayout.setVisibility(View.GONE);
			} else {
				vUserLayout.setVisibility(View.VISIBLE);
				vUserLayout.removeAllViews();
				int userCount = userList.size();
				// At most four users are drawn, which leaves the fifth cell free for the total.
				if (userCount >= 4) {
					userCount = 4;
				}
				for (int i = 0; i < userCount; i++) {
					final User user = userList.get(i);
					if (user != null) {
						LinearLayout subUserLayout = (LinearLayout) inflater
								.inflate(R.layout.item_grid_user, null, false);
						if (subUserLayout != null) {
							ViewGroup.LayoutParams lpSingle = new ViewGroup.LayoutParams(userWidth,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							subUserLayout.setLayoutParams(lpSingle);

							ImageView headView = (ImageView) subUserLayout
									.findViewById(R.id.headview_img);

							TextView nickName = (TextView) subUserLayout
									.findViewById(R.id.headview_name);

							// The avatar size is set on its existing params, so headview_img must
							// sit directly in a LinearLayout or this cast throws
							// ClassCastException.
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView.getLayoutParams();
							lp.width = avatorWidth;
							lp.height = avatorHeight;
							headView.setLayoutParams(lp);

							SelvetraImageLoader.getInstance().displayImage(
									ImageUrlUtil.getHeadImageUrl(user
											.getAvatar()), headView, true,
									avatorWidth);

							// 显示用户昵称
							nickName.setText(user.getNickname());
							vUserLayout.addView(subUserLayout);

							// Each click opens that user's page with the user's id as the "UserID"
							// extra; user is final so the listener can capture it.
							subUserLayout
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getApplicationContext(),
													UserPageActivity.class);
											// 传入的是这里的用户的id
											intent.putExtra("UserID",
													user.getId());
											startActivity(intent);
										}
									});
						}
					}
				}
				// 超过4个时再添加一个显示总数的项
				if (userTotal > 4) {
					LinearLayout subUserLayout = (LinearLayout) inflater
							.inflate(R.layout.item_grid_user, null, false);
					ImageView headView = (ImageView) subUserLayout
							.findViewById(R.id.headview_img);

					TextView nickName = (TextView) subUserLayout
							.findViewById(R.id.headview_name);

					TextView more = (TextView) subUserLayout
							.findViewById(R.id.more);
					// The more label takes the avatar's square size so it lines up with the user
					// cells; the name is made invisible rather than gone, so it still takes its
					// space in the cell.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) more.getLayoutParams();
					lp.width = avatorWidth;
					lp.height = avatorHeight;
					more.setLayoutParams(lp);

					headView.setVisibility(View.GONE);
					nickName.setVisibility(View.INVISIBLE);
					more.setVisibility(View.VISIBLE);

					String total = userTotal + "";
					// Totals of 100 or more are shown as "99+", so 100 reads 共99+人 while 99 reads
					// 共99人.
					if (userTotal >= 100) {
						total = "99+";
					}
					more.setText("共" + total + "人");

					nickName.setText("共" + total + "人");
					vUserLayout.addView(subUserLayout);

					subUserLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									getApplicationContext(),
									CaptainListActivity.class);
							// This list screen gets its type and keyword through the shared map,
							// not the intent, so both are put before startActivity.
							SelvetraApplication.mHashMap.put("type", "user");
							SelvetraApplication.mHashMap.put("id", keyword);
							startActivity(intent);
						}
					});
				}
			}

			// 直播的布局
			int liveTotal = mResutInfo.getLiveCount();
			List<LivingInfo> liveList = mResutInfo.getLiveList();
			if (liveList == null || liveList.size() == 0) {
				vLiveLayout.setVisibility(View.GONE);
			} else {
				vLiveLayout.setVisibility(View.VISIBLE);
				final int liveCount = liveList.size();

				// The header views are looked up before removeAllViews below, and liveMore is then
				// added back first, so each rebuild drops the old items but keeps one header above
				// the new ones.
				TextView liveNum = (TextView) vLiveLayout
						.findViewById(R.id.live_num);
				LinearLayout liveMore = (LinearLayout) vLiveLayout
						.findViewById(R.id.live_more);
				liveNum.setText("直播 (" + liveTotal + "个结果)");
				liveNum.setPadding(SystemUtil.dip2px(
						getApplicationContext(), 8), 0, 0, 0);

				liveNum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								LiveListActivity.class);
						SelvetraApplication.mHashMap.put("type", "live");
						SelvetraApplication.mHashMap.put("id", keyword);
						startActivity(intent);
					}
				});

				vLiveLayout.removeAllViews();
				vLiveLayout.addView(liveMore);
				int w = SelvetraApplication.SCREEN_W ;
				// Each item is full width with a 1080:720 height; multiplying before dividing
				// keeps precision, so a 1080 screen gives 720 and a 720 screen gives 480.
				int h = SelvetraApplication.SCREEN_W * 720 / 1080;

				for (int i = 0; i < liveCount; i++) {
					LivingInfo info = liveList.get(i);
					// Null entries are skipped and a null view adds nothing, so fewer items than
					// liveCount may appear.
					if (info == null) {
						continue;
					}
					View view = null;
					// 构造布局 -按照依次取
					view = UIUtil.createLiveSingleView(this, info, w, h);
					if (view != null) {
						vLiveLayout.addView(view);
					}
				}
			}

			// 旅程的布局
			int travelTotal = mResutInfo.getTravelCount();
			List<TravelInfo> travelList = mResutInfo.getTravelList();
			if (travelList == null || travelList.size() == 0) {
				vTravelLayout.setVisibility(View.GONE);
			} else {
				vTravelLayout.setVisibility(View.VISIBLE);
				final int travelCount = travelList.size();

				TextView travelNum = (TextView) vTravelLayout
						.findViewById(R.id.travel_num);
				LinearLayout travelMore = (LinearLayout) vTravelLayout
						.findViewById(R.id.travel_more);

				travelNum.setText(getResources().getString(R.string.index_travel)
						+ "(" + travelTotal + "个结果)");
				travelNum.setPadding(SystemUtil.dip2px(
						getApplicationContext(), 8), 0, 0, 0);

				travelNum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getApplicationContext(),
								TravelListActivity.class);
						// Unlike the user and live lists, the travel list receives type and
						// keyword as intent extras.
						intent.putExtra("type", "activity");
						intent.putExtra("id", keyword);
						startActivity(intent);
					}
				});

				vTravelLayout.removeAllViews();
				vTravelLayout.addView(travelMore);
				int w = SelvetraApplication.SCREEN_W ;
				int h = SelvetraApplication.SCREEN_W * 720 / 1080;

				for (int i = 0; i < travelCount; i++) {
					TravelInfo info = travelList.get(i);
					if (info == null) {
						continue;
					}
					View view = null;
					// 构造布局 -按照依次取
					view = UIUtil.createTravelSingleView(this, info, w, h);
					if (view != null) {
						vTravelLayout.addView(view);
					}
				}
			}
			
			// The no-data toast depends only on the three reported totals, not on whether any list
			// drew items.
			if(userTotal == 0 && liveTotal == 0 && travelTotal == 0) {
				Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**************************************** 网络请求**********************************************/

	private void searchByKeywords(  final String keyword) {
		// An empty keyword sends no request and leaves the sections as they are. Otherwise the
		// keyword is recorded as used before the search is sent, so it is kept even if the request
		// fails.
		if (!StringUtil.isEmpty(keyword)) {
			MainManager.instance().addUsedKeyword(keyword);

			MainManager.instance().search(null, keyword, 1,
					new ContentListener<SearchResultInfo>() {
						// The dialog belongs to this listener: it is created in onPreExecute and
						// dismissed in onSuccess or onError before the result is handled.
						private ProgressDialog mProgressDialog = null;

						@Override
						public void onPreExecute() {
							mProgressDialog = UIUtil.getLoadingDialog(
									SearchResultActivity.this, 
									getResources().getString(R.string.loading));
							mProgressDialog.show();
						}

						@Override
						public void onSuccess(SearchResultInfo result) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							// The result must be stored before updateView runs, because updateView
							// reads only the field.
							mResutInfo = result;
							updateView(keyword);

						}

						@Override
						public void onError(String code, String msg) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onNetWorkError() {
							// Shows the shared network error message, then leaves the rest to the
							// ContentListener default.
							UIUtil.showNetErrorMessage();
							super.onNetWorkError();
						}
					});
		}
	}

}
