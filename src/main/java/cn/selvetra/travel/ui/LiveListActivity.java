/*
 * Shows a paged, pull-to-refresh list of live entries in one of three modes: the general list
 * (optionally narrowed to one chosen city), one user's list, or keyword search results. init reads
 * one-shot parameters from the shared SelvetraApplication.mHashMap, fills the adapter from
 * MainManager's cached list, then requests the first page. Near-end scrolling, pull-to-refresh,
 * the retry button and a city switch all lead back into getLiveList or searchByKeywords. Both
 * request paths share mCurPage, mTotalPage, isLoading and mInfoList: page 1 replaces the list,
 * later pages append, and each success moves mCurPage forward. Tapping a row opens
 * LiveDetailActivity with that entry.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.CityInfo;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.SearchResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseActivity {

	private PullToRefreshListView vList = null;
	private LinearLayout vFilterLayout = null;
	private LinearLayout vBlankLayout = null;

	private LivingListAdapter mAdapter = null;
	private List<LivingInfo> mInfoList = null;
	/**
	 * mTotalPage comes from the last response; mCurPage is the next page to request, not the last
	 * one loaded.
	 */
	private int mTotalPage = 1;
	private int mCurPage = 1;

	/**
	 * Set in onPreExecute and cleared in onSuccess/onError, so the many onScroll calls near the
	 * end start only one request at a time.
	 */
	private boolean isLoading = false;

	/**
	 * A non-empty value switches to the personal list: other row layout, fixed row height, no
	 * options menu. It also keys the cached list in MainManager.
	 */
	private String mUserID = null;
	private String mType = null;// 搜索的内容类型
	private String mKeyword = null;

	private boolean isScPublish = false;// 是否是发布素材图片时选择直播

	/**
	 * Set only from the city picker result in onActivityResult; null means no city filter.
	 */
	private CityInfo mCityInfo = null;

	public LiveListActivity() {
		super(R.layout.activity_live_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void findViews() {

		vList = (PullToRefreshListView) findViewById(R.id.live_list);
		vFilterLayout = (LinearLayout) findViewById(R.id.filterLayout);

		vBlankLayout = (LinearLayout) findViewById(R.id.layout_blank);
	}

	@Override
	protected void init() {

		// Each parameter is removed from the shared map right after reading, so a later opening of
		// this screen without that key falls back to its default.
		if (SelvetraApplication.mHashMap.containsKey("UserID")) {
			mUserID = (String) SelvetraApplication.mHashMap.get("UserID");
			SelvetraApplication.mHashMap.remove("UserID");
		}

		if (SelvetraApplication.mHashMap.containsKey("type")) {
			mType = (String) SelvetraApplication.mHashMap.get("type");
			SelvetraApplication.mHashMap.remove("type");
		}

		// The adapter starts with no data and then gets the cached list, so rows can show before
		// the first response arrives.
		mAdapter = new LivingListAdapter(getApplicationContext(), null);
		vList.setAdapter(mAdapter);

		if (SelvetraApplication.mHashMap.containsKey("isScPublish")) {
			isScPublish = (Boolean) SelvetraApplication.mHashMap.get("isScPublish");
			SelvetraApplication.mHashMap.remove("isScPublish");
		}

		// Cached list for this user ID; getLiveList's onSuccess writes the merged list back under
		// the same key.
		mInfoList = MainManager.instance().getLiveList(mUserID);

		mAdapter.setDataSource(mInfoList);

		// 无搜索类型时请求直播列表，否则按关键字搜索
		if (mType == null) {
			getLiveList();
			setTitle("直播");
		} else {
			// If no "id" entry exists, mKeyword stays null and searchByKeywords returns without
			// sending a request.
			if (SelvetraApplication.mHashMap.containsKey("id")) {
				mKeyword = (String) SelvetraApplication.mHashMap.get("id");
				SelvetraApplication.mHashMap.remove("id");
			}
			setTitle("\"" + mKeyword + "\"的直播");
			searchByKeywords();
		}

		// Runs after both branches, so publish-selection mode overrides either title set above.
		if (isScPublish) {
			setTitle("选择直播");
		}
	}

	@Override
	protected void setListeners() {
		vFilterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideFilterLayout();
			}
		});
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are shifted by one against mInfoList, so position 1 reads index
				// 0.
				if (mInfoList != null && mInfoList.size() > position - 1) {
					// 直播列表项点击事件
					MobclickAgent.onEvent(getApplicationContext(), "LiveListClick");

					LivingInfo info = mInfoList.get(position - 1);
					if (info != null) {				
						Intent intent = new Intent(getApplicationContext(), LiveDetailActivity.class);
						intent.putExtra("liveInfo", info);
						intent.putExtra("isScPublish", isScPublish);
						startActivity(intent);
						// Cleared after the first opened entry, so later taps open the detail
						// screen in normal mode.
						isScPublish = false;
					}
				}
			}
		});
		vList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					Logger.d("ss", "onScroll: first:" + firstVisibleItem + " visibleCount:" + visibleItemCount + " totalCount:" + totalItemCount);
					// Loads ahead when the last visible row is within five of the end; e.g. total
					// 20, first 12, visible 4 gives 16 >= 15, so the next page is requested.
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
						// Stops paging once past the last page: after page 3 of 3 succeeds,
						// mCurPage becomes 4 and no further request is made.
						if (mCurPage <= mTotalPage) {
							if (StringUtil.isEmpty(mType)) {
								getLiveList();
							} else {
								searchByKeywords();
							}
						}
					}
				}
			}
		});
		vList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to page 1 so the callback replaces mInfoList instead of appending.
				mCurPage = 1;
				if (StringUtil.isEmpty(mType)) {
					getLiveList();
				} else {
					searchByKeywords();
				}
			}
		});
	}

	private void showOrHideFilterLayout() {
		// Showing slides the layout down from one own-height above into place; hiding slides it
		// back up. Each takes 200 ms, while visibility changes at once.
		if (vFilterLayout.getVisibility() == View.GONE) {
			TranslateAnimation showaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			showaction.setDuration(200);
			vFilterLayout.startAnimation(showaction);
			vFilterLayout.setVisibility(View.VISIBLE);
		} else if (vFilterLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation hideaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			hideaction.setDuration(200);
			vFilterLayout.startAnimation(hideaction);
			vFilterLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search/switch menu is inflated only for the general list, not for a user's list.
		if (StringUtil.isEmpty(mUserID)) {
			getMenuInflater().inflate(R.menu.activity_livelist_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_search:
			if (StringUtil.isEmpty(mUserID)) {
				Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(searchIntent);
			}
			break;
		case R.id.menu_switch:
			Intent intent = new Intent(getApplicationContext(), CityListActivity.class);
			// CityListActivity receives its options through the shared map; request code 0 is the
			// case handled in onActivityResult.
			SelvetraApplication.mHashMap.put("type", 1);
			SelvetraApplication.mHashMap.put("isSelect", true);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends no request while one is running. Builds a one-element city filter only when a city
	 * with a non-empty name was picked; otherwise null is passed.
	 */
	private void getLiveList() {
		if (!isLoading) {
			// 有筛选的限制
			List<String> cityList = null;
			if (mCityInfo != null) {
				String cityName = mCityInfo.getCityName();
				if (!StringUtil.isEmpty(cityName)) {
					cityList = new ArrayList<String>();
					cityList.add(cityName);
				}
			}
			// Each request gets a new listener instance, so each one owns its own progress dialog.
			MainManager.instance().getLiveList(cityList, mUserID, mCurPage, new ContentListener<ResultInfo<LivingInfo>>() {
				private ProgressDialog mProgressDialog = null;

				@Override
				public void onSuccess(ResultInfo<LivingInfo> result) {
					// 隐藏进度条
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					vList.onRefreshComplete();
					isLoading = false;
					if (result != null) {
						mTotalPage = result.getTotalPage();
						// Page 1 replaces the list; later pages append, creating the list first if
						// it is still null.
						if (mCurPage == 1) {
							mInfoList = result.getInfoList();
						} else {
							if (mInfoList == null) {
								mInfoList = new ArrayList<LivingInfo>();
							}
							mInfoList.addAll(result.getInfoList());
						}

						// Saves the whole accumulated list, not just this page, so the next init
						// shows everything loaded so far.
						MainManager.instance().savetLiveList(mUserID, mInfoList);

						// An empty result shows the "no live entries" state (3) but leaves the
						// adapter's earlier data in place.
						if (mInfoList != null && mInfoList.size() > 0) {
							setBlakLayoutStatus(0);
							mAdapter.setDataSource(mInfoList);
						} else {
							setBlakLayoutStatus(3);
						}
					}
					// Advances even when result is null, so the next scroll asks for the following
					// page.
					mCurPage++;
				}

				@Override
				public void onError(String code, String msg) {
					// 隐藏进度条
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					vList.onRefreshComplete();
					isLoading = false;
					UIUtil.showShortMessage(msg);
				}

				@Override
				public void onPreExecute() {
					isLoading = true;
					// The blocking dialog appears only for a first-page load with nothing on
					// screen; with cached rows, only the pull-to-refresh indicator shows.
					if (mCurPage == 1) {
						// 没有数据，显示进度条
						if (mInfoList == null || mInfoList.size() == 0) {
							mProgressDialog = UIUtil.getLoadingDialog(LiveListActivity.this, getResources().getString(R.string.loading));
							mProgressDialog.show();
						}
					}
				}

				@Override
				public void onNetWorkError() {
					// With nothing to show, the full no-network state with a retry button replaces
					// the list; otherwise the rows stay and only a short message appears.
					if (mInfoList == null || mInfoList.size() == 0) {
						setBlakLayoutStatus(1);
					} else {
						UIUtil.showNetErrorMessage();
					}

					super.onNetWorkError();
				}
			});
		}
	}

	/**
	 * Uses the same paging rules as getLiveList, but queries by mType and mKeyword, and results
	 * are not written to the cache.
	 */
	private void searchByKeywords() {
		if (StringUtil.isEmpty(mKeyword)) {
			return;
		}
		if (!isLoading) {
			MainManager.instance().search(mType, mKeyword, mCurPage, new ContentListener<SearchResultInfo>() {
				private ProgressDialog mProgressDialog = null;

				@Override
				public void onSuccess(SearchResultInfo result) {
					vList.onRefreshComplete();
					isLoading = false;

					// 隐藏进度条
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					if (result != null) {
						// Search results carry live entries in their own list; page 1 replaces
						// mInfoList, later pages append.
						List<LivingInfo> liveList = result.getLiveList();
						mTotalPage = result.getTotalPage();
						if (mCurPage == 1) {
							mInfoList = liveList;
						} else {
							if (mInfoList == null) {
								mInfoList = new ArrayList<LivingInfo>();
							}
							mInfoList.addAll(liveList);
						}

						if (mInfoList != null && mInfoList.size() > 0) {
							setBlakLayoutStatus(0);
							mAdapter.setDataSource(mInfoList);
						} else {
							setBlakLayoutStatus(3);
						}
					}
					mCurPage++;
				}

				@Override
				public void onError(String code, String msg) {
					vList.onRefreshComplete();
					isLoading = false;
					// 隐藏进度条
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPreExecute() {
					isLoading = true;
					if (mCurPage == 1) {
						// 没有数据，显示进度条
						if (mInfoList == null || mInfoList.size() == 0) {
							mProgressDialog = UIUtil.getLoadingDialog(LiveListActivity.this, getResources().getString(R.string.loading));
							mProgressDialog.show();
						}
					}
				}

				@Override
				public void onNetWorkError() {
					if (mInfoList == null || mInfoList.size() == 0) {
						setBlakLayoutStatus(1);
					} else {
						UIUtil.showNetErrorMessage();
					}

					super.onNetWorkError();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter panel; only a second press leaves the screen.
		if (vFilterLayout.getVisibility() == View.VISIBLE) {
			showOrHideFilterLayout();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a confirmed result from the city picker (request code 0) is handled; the picker
		// returns the city through the shared map, not the intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 切换城市返回
				if (SelvetraApplication.mHashMap.containsKey("SelectCity")) {

					CityInfo cityInfo = (CityInfo) SelvetraApplication.mHashMap.get("SelectCity");
					SelvetraApplication.mHashMap.remove("SelectCity");

					// A new city restarts paging at page 1, so the filtered first page replaces
					// the current rows.
					if (cityInfo != null) {
						mCityInfo = cityInfo;
						mCurPage = 1;
						getLiveList();
					}
				}
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 列表Adapter
	 * 
	 */
	public class LivingListAdapter extends EfficientAdapter<LivingInfo> {

		/**
		 * Row height for the general list, derived from screen width.
		 */
		private int mImgHeight = 0;

		public LivingListAdapter(Context context, List<LivingInfo> dataList) {
			super(context, dataList);
			// Keeps a 1080:720 width-to-height ratio; e.g. SCREEN_W 1080 gives 720, and SCREEN_W
			// 720 gives 480.
			mImgHeight = SelvetraApplication.SCREEN_W * 720 / 1080;// 宽高比压缩成720/1080
		}

		@Override
		protected int getItemLayout() {
			// The layout depends on mUserID, so all rows on one screen use the same layout.
			return StringUtil.isEmpty(mUserID) ? R.layout.item_live_list : R.layout.item_mylive_list;// 个人中心直播列表与首页列表的布局不同
		}

		@Override
		protected void initView(View v) {
			// The holder is built only for a freshly inflated view; recycled views keep their
			// tagged holder, and bindView reads it from there.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();

				holder.vContentLayout = (RelativeLayout) v.findViewById(R.id.live_item_content);

				holder.vTag = (TextView) v.findViewById(R.id.live_tag);
				holder.vImg = (ImageView) v.findViewById(R.id.item_live_img);
				holder.vTravelName = (TextView) v.findViewById(R.id.live_name);
				holder.vLikeCount = (TextView) v.findViewById(R.id.liveing_like);
				holder.vCommentCount = (TextView) v.findViewById(R.id.comment_count);
				holder.vHitsCount = (TextView) v.findViewById(R.id.record_count);
				holder.vUpdateTime = (TextView) v.findViewById(R.id.update_time);

				v.setTag(holder);
			}
		}

		@Override
		protected void bindView(View view, LivingInfo info, int pos) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// 首页直播列表 高度按屏幕宽度等比计算, 个人中心直播列表 高度为固定高度
			if (StringUtil.isEmpty(mUserID)) {
				// The cast requires live_item_content's parent to be a LinearLayout in
				// item_live_list.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.vContentLayout.getLayoutParams();
				lp.height = mImgHeight;
				holder.vContentLayout.setLayoutParams(lp);

			}

			String bgImgUrl;
			// The general list and a user's list build the cover image URL with different helpers
			// and size arguments.
			if (StringUtil.isEmpty(mUserID))
				bgImgUrl = ImageUrlUtil.getUserBgImage_720(info.getLiveImg(), 1);
			else
				bgImgUrl = ImageUrlUtil.getLiveImageUrl(info.getLiveImg(), 0);

			SelvetraImageLoader.getInstance().displayImage(bgImgUrl, holder.vImg);
			holder.vTravelName.setText(info.getTravelName());

			// Checked for null because the tag view may not exist in both row layouts.
			if (holder.vTag != null) {
				holder.vTag.setVisibility(View.GONE);
			}

			// Missing counts show as "0" instead of an empty field; the same holds for comments
			// and hits below.
			if (StringUtil.isEmpty(info.getLikeCount())) {
				holder.vLikeCount.setText("0");
			} else {
				holder.vLikeCount.setText(info.getLikeCount());
			}

			if (StringUtil.isEmpty(info.getCommnetCount())) {
				holder.vCommentCount.setText("0");
			} else {
				holder.vCommentCount.setText(info.getCommnetCount());
			}

			if (StringUtil.isEmpty(info.getHitsCount())) {
				holder.vHitsCount.setText("0");
			} else {
				holder.vHitsCount.setText(info.getHitsCount());
			}

			// The update time is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic, so large values cannot overflow int.
			holder.vUpdateTime.setText(SelvetraPublicFunction.getTimeByMillis("yyyy-MM-dd HH:mm:ss", info.getLastUpdateTime() * 1000L));

		}

		private class ViewHolder {
			private RelativeLayout vContentLayout;
			private TextView vTag;
			private TextView vTravelName;
			private TextView vLikeCount;
			private TextView vCommentCount;
			private TextView vHitsCount;
			private TextView vUpdateTime;
			private ImageView vImg;
		}

	}

	/**
	 * status 0显示正常页面 1显示无网络 2显示更多按钮 3显示直播为空
	 */
	private void setBlakLayoutStatus(int status) {
		// Both child views are looked up on every call, since the states below change their image,
		// text and visibility.
		ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
		TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
		switch (status) {
		case 0:
			vBlankLayout.setVisibility(View.GONE);
			break;
		case 1:
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.share_unlink);
			tryRefresh.setVisibility(View.VISIBLE);
			// Retry restarts at page 1 on the same path (list or search) that was active.
			tryRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 重新刷新
					mCurPage = 1;
					if (StringUtil.isEmpty(mType)) {
						getLiveList();
					} else {
						searchByKeywords();
					}
				}
			});
			break;
		case 2:
			// "More" state: shows the more icon and hides the button.
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.icon_more);
			tryRefresh.setVisibility(View.GONE);
			break;

		// 直播为空
		case 3:
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.data_null);

			// The "browse instead" offer applies only when the shown list belongs to the signed-in
			// user; any other empty list just shows the empty image.
			String loginUserID = ConfigManager.getUserID();
			// When mUserID is the signed-in user's ID, the empty state offers a button that opens the
			// general live list.
			if (!StringUtil.isEmpty(mUserID) && mUserID.equals(loginUserID)) {
				blankImage.setBackgroundResource(R.drawable.live_null);
				tryRefresh.setText("随便看看");
				tryRefresh.setVisibility(View.VISIBLE);
				// Opens a new instance of this screen with no extras, which shows the general list
				// when the shared map holds no user, type or keyword entries.
				tryRefresh.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 首页直播列表
						Intent intent = new Intent(getApplicationContext(), LiveListActivity.class);
						startActivity(intent);
					}
				});
			} else {
				tryRefresh.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
}
