/*
 * Shows a paged list of one user's travels of a chosen kind, loaded through
 * MainManager.getSimpleTravelList and drawn by an inner adapter. init reads the list type and user
 * ID passed in SelvetraApplication.mHashMap. onResume restarts at page 1, and scrolling near the
 * end asks for the next page. The fields mCurPage, mTotalPage, isLoading and mInfoList are shared
 * by the request callbacks, the scroll listener and the blank view; getTravelList does nothing
 * while isLoading is set. Tapping a row opens its detail screen, and the copy that screen returns
 * replaces that row.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one user's travels of a single kind: liked, joined or published. Both inputs arrive
 * through SelvetraApplication.mHashMap and are removed once read.
 */
public class SimpleTravelListActivity extends BaseActivity {

	/**
	 * Values of mListType; each one picks the screen title, the empty-state artwork and the action
	 * of the empty-state button.
	 */
	public static final int TRAVEL_LISTTYPE_FAV = 0;// 点赞的列表
	public static final int TRAVEL_LISTTYPE_JOIN = 1;// 参加的列表
	public static final int TRAVEL_LISTTYPE_PUBLISH = 2;// 发布的列表

	private ListView vList = null;
	private SimpleTravelListAdapter mAdapter = null;

	private List<TravelInfo> mInfoList = null;
	private int mListType = TRAVEL_LISTTYPE_FAV;// 自己感兴趣的旅游 我参加的旅游 自己发布的旅游

	/**
	 * mCurPage is the next page to request. It starts at 1 and goes up after every onSuccess.
	 * mTotalPage comes from the last response and limits loading on scroll.
	 */
	private int mTotalPage = 1;
	private int mCurPage = 1;

	/**
	 * True from onPreExecute until onSuccess or onError; while it is set, getTravelList returns
	 * without making a request.
	 */
	private boolean isLoading = false;
	private String mUserID = null;

	public SimpleTravelListActivity() {
		super(R.layout.activity_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vList = (ListView) findViewById(R.id.live_list);
		vBlankLayout = (LinearLayout) findViewById(R.id.layout_blank);
	}

	@Override
	protected void init() {
		// Both keys are removed once read so that a later screen does not pick up old values.
		// Without a list type the activity closes at once.
		if (SelvetraApplication.mHashMap.containsKey("listType")) {
			mListType = (Integer) SelvetraApplication.mHashMap.get("listType");
			SelvetraApplication.mHashMap.remove("listType");
		} else {
			this.finish();
			return;
		}

		if (SelvetraApplication.mHashMap.containsKey("UserID")) {
			mUserID = (String) SelvetraApplication.mHashMap.get("UserID");
			SelvetraApplication.mHashMap.remove("UserID");
		}
		// A missing or empty user ID also closes the screen, because every request and the
		// own-user checks depend on it.
		if (StringUtil.isEmpty(mUserID)) {
			this.finish();
			return;
		}

		// The adapter starts with no data; rows appear only when a successful response calls
		// setDataSource.
		mAdapter = new SimpleTravelListAdapter(getApplicationContext(), null);
		vList.setAdapter(mAdapter);
		int titleRes = 0;
		if (mListType == TRAVEL_LISTTYPE_FAV) {
			titleRes = R.string.my_fav_travel;
		} else if (mListType == TRAVEL_LISTTYPE_JOIN) {
			titleRes = R.string.my_join_travel;
		} else if (mListType == TRAVEL_LISTTYPE_PUBLISH) {
			// For published travels the title depends on whether the list belongs to the signed-in
			// user, compared with ConfigManager.getUserID().
			if (mUserID.equals(ConfigManager.getUserID())) {
				titleRes = R.string.my_publish_travel;
			} else {
				titleRes = R.string.user_publish_travel;
			}
		}
		setTitle(titleRes);
	}

	@Override
	protected void onResume() {
		// Every return to the foreground reloads from page 1, including after the detail screen
		// closes. Page 1 replaces mInfoList instead of adding to it.
		mCurPage = 1;
		getTravelList();
		super.onResume();
	}

	private void getTravelList() {
		if (isLoading)
			return;
		// The requested page is captured so that the callbacks can tell whether paging was reset
		// while this request was running.
		final int page = mCurPage;
		MainManager.instance().getSimpleTravelList(mListType, mUserID,
				mCurPage, new ContentListener<ResultInfo<TravelInfo>>() {
					private ProgressDialog mProgressDialog = null;

					public void onSuccess(ResultInfo<TravelInfo> result) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						isLoading = false;
						// A refresh reset paging while a later page loaded: that page is dropped
						// and page 1 is asked for instead.
						if (page != mCurPage) {
							getTravelList();
							return;
						}
						// A null result leaves the list, the page total and the blank view
						// unchanged, but mCurPage still goes up below.
						if (result != null) {
							mTotalPage = result.getTotalPage();
							// Page 1 replaces the list and later pages are appended. For example,
							// if each page held 10 rows, loading page 3 would take the list from
							// 20 to 30 rows.
							if (mCurPage == 1) {
								mInfoList = result.getInfoList();
							} else {
								if (mInfoList == null)
									mInfoList = new ArrayList<TravelInfo>();
								mInfoList.addAll(result.getInfoList());
							}
							// A non-empty list hides the blank view (status 0); an empty list
							// shows the empty state for the current type (status 3).
							if (mInfoList != null && mInfoList.size() > 0) {
								setBlakLayoutStatus(0);
								mAdapter.setDataSource(mInfoList);
							} else {
								setBlakLayoutStatus(3);
							}
						}
						// Going up here makes the next scroll trigger request the following page.
						// Once mCurPage passes mTotalPage, the scroll listener stops loading.
						mCurPage++;
					};

					public void onError(String code, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						isLoading = false;
						// Same check as in onSuccess: an outdated page is dropped and the request
						// starts again at the current page.
						if (page != mCurPage) {
							getTravelList();
							return;
						}
						// If nothing is shown yet, the empty state appears; otherwise the rows
						// stay and the server message is shown as a toast.
						if (mInfoList == null || mInfoList.size() == 0)
							setBlakLayoutStatus(3);
						else
							UIUtil.showShortMessage(msg);
					};

					public void onNetWorkError() {
						// A network failure shows the retry view (status 1) only when no rows are
						// on screen.
						if (mInfoList == null || mInfoList.size() == 0)
							setBlakLayoutStatus(1);
						else
							UIUtil.showNetErrorMessage();
						super.onNetWorkError();
					};

					public void onPreExecute() {
						isLoading = true;
						// The blocking progress dialog appears only on a first load with nothing
						// on screen; refreshes and later pages load without it.
						if (mCurPage == 1
								&& (mInfoList == null || mInfoList.size() == 0)) {
							mProgressDialog = UIUtil.getLoadingDialog(
									SimpleTravelListActivity.this, getResources()
											.getString(R.string.loading));
							mProgressDialog.show();
						}
					};
				});
	};

	@Override
	protected void setListeners() {
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps that come before any data or at a position past the end of the
				// current list.
				if (mInfoList == null)
					return;
				if (mInfoList != null && mInfoList.size() <= position)
					return;

				TravelInfo info = mInfoList.get(position);
				// Stored so that onActivityResult knows which row to replace with the edited
				// travel.
				mCurIndex = position;
				if (info != null) {
					Intent intent = new Intent(getApplicationContext(),
							TravelDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("travelInfo", info);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUESTCODE_DETAIL);
				}
			}
		});

		vList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					Logger.d("ss", "onScroll: first:" + firstVisibleItem
							+ " visibleCount:" + visibleItemCount
							+ " totalCount:" + totalItemCount);
					// Loads the next page once the last visible row is within five of the end.
					// With 20 rows, a first visible row of 12 and 4 visible, 16 >= 15 triggers a
					// request. mCurPage <= mTotalPage stops loading after the last page.
					if (((firstVisibleItem + visibleItemCount) >= (totalItemCount - 5))
							&& (mCurPage <= mTotalPage)) {
						getTravelList();
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class SimpleTravelListAdapter extends EfficientAdapter<TravelInfo> {

		public SimpleTravelListAdapter(Context context,
				List<TravelInfo> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_simple_travel;
		}

		@Override
		protected void initView(View v) {
			// A holder is built only for a view that has none, so bindView can always read it from
			// the tag.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vImg = (ImageView) v.findViewById(R.id.travel_img);
				holder.vTravelName = (TextView) v.findViewById(R.id.travel_name);
				holder.vTravelPrice = (TextView) v
						.findViewById(R.id.travel_price);
				holder.vTravelTime = (TextView) v.findViewById(R.id.travel_time);
				v.setTag(holder);
			}
		}

		@Override
		protected void bindView(View view, TravelInfo info, int pos) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (info != null) {
				String imgUrl = ImageUrlUtil.getTravelImageUrl(
						info.getTravelImg(), 0);
				SelvetraImageLoader.getInstance().displayImage(imgUrl, holder.vImg);
				holder.vTravelName.setText(info.getTravelName());
				// The start time is multiplied by 1000, so it is treated as seconds and formatted
				// as milliseconds; for example, 1700000000 becomes 1700000000000.
				holder.vTravelTime.setText(SelvetraPublicFunction
						.getTimeByMillis(info.getStartTime() * 1000L));
				holder.vTravelPrice.setText("￥" + info.getFee());
			}
		}

		private class ViewHolder {
			private ImageView vImg;
			private TextView vTravelName;
			private TextView vTravelTime;
			private TextView vTravelPrice;
		}
	}

	private int mCurIndex;
	private final int REQUESTCODE_DETAIL = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUESTCODE_DETAIL:
			if (resultCode == RESULT_OK) {
				// The detail screen hands its updated travel back through mHashMap, not through
				// the result Intent, and the key is removed after it is read.
				if (SelvetraApplication.mHashMap.containsKey("travelInfo")) {
					TravelInfo newInfo = (TravelInfo) SelvetraApplication.mHashMap
							.get("travelInfo");
					SelvetraApplication.mHashMap.remove("travelInfo");
					if (newInfo != null) {
						mInfoList.set(mCurIndex, newInfo);
						mAdapter.setDataSource(mInfoList);
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private LinearLayout vBlankLayout = null;

	/**
	 * status selects the blank view. 0 hides it. 1 is the network-error view, whose button reloads
	 * page 1. 2 shows the more icon with no button. 3 is the empty state for the current list
	 * type.
	 */
	private void setBlakLayoutStatus(int status) {
		ImageView blankImage = (ImageView) vBlankLayout
				.findViewById(R.id.image_blank);
		TextView tryRefresh = (TextView) vBlankLayout
				.findViewById(R.id.tryrefreshbtn);
		switch (status) {
		case 0:
			vBlankLayout.setVisibility(View.GONE);
			break;
		case 1:
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.share_unlink);
			tryRefresh.setText("刷新试试");
			tryRefresh.setVisibility(View.VISIBLE);
			tryRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCurPage = 1;
					getTravelList();
				}
			});
			break;
		case 2:
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.icon_more);
			tryRefresh.setVisibility(View.GONE);
			break;
		case 3:
			vBlankLayout.setVisibility(View.VISIBLE);
			if (mListType == TRAVEL_LISTTYPE_FAV) {
				blankImage.setBackgroundResource(R.drawable.travel_fav_null);
				tryRefresh.setText("随便看看");
			} else if (mListType == TRAVEL_LISTTYPE_PUBLISH) {
				blankImage.setBackgroundResource(R.drawable.travel_publish_null);
				tryRefresh.setText("去 发 布");
			} else {
				blankImage.setBackgroundResource(R.drawable.data_null);
			}
			// The action button appears only on the signed-in user's own lists.
			if (mUserID.equals(ConfigManager.getUserID())) {
				tryRefresh.setVisibility(View.VISIBLE);
			} else {
				tryRefresh.setVisibility(View.GONE);
			}
			tryRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// A liked list opens TravelListActivity. A published list sets type 1 in
					// mHashMap and opens TravelPublishActivity. A joined list reloads from page 1.
					if (mListType == TRAVEL_LISTTYPE_FAV) {
						intent = new Intent(getApplicationContext(),
								TravelListActivity.class);
					} else if (mListType == TRAVEL_LISTTYPE_PUBLISH) {
						SelvetraApplication.mHashMap.put("type", 1);
						intent = new Intent(getApplicationContext(),
								TravelPublishActivity.class);
					} else {
						mCurPage = 1;
						getTravelList();
					}
					if (intent != null)
						startActivity(intent);
				}
			});
			break;
		}
	}
}
