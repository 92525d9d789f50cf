/*
 * Loads one tab's list of travel items page by page, either by type and optional weekday filter
 * through MainManager.getTravelList, or by keyword through MainManager.search. onAttach picks the
 * mode from the arguments: a non-empty keyword sets mType to "activity", and every load then goes
 * to searchByKeywords. Both load paths share mCurPage, mTotalPage, isLoading and mInfoList. A
 * success on page 1 replaces the list, a later page appends, and mCurPage is then incremented,
 * while isLoading blocks overlapping requests. Loads start on view creation, pull-to-refresh,
 * scrolling near the end, the retry button and setTimeFilter from the activity; tapping a row
 * opens the detail screen.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.GeneralInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.SearchResultInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.TravelListAdapter;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务列表Fragment
 */
public class TravelListFragment extends Fragment {
	private PullToRefreshListView vList = null;
	private TravelListAdapter mAdapter = null;
	private List<TravelInfo> mInfoList = null;
	private LinearLayout vBlankLayout = null;
	/**
	 * Total page count from the last successful response; scroll loading stops once mCurPage
	 * passes it.
	 */
	private int mTotalPage = 1;
	/**
	 * Next page to request, 1-based; set to 1 for a fresh load and incremented after each
	 * successful response.
	 */
	private int mCurPage = 1;
	/**
	 * Set in each request's onPreExecute and cleared by its success and error callbacks; both load
	 * methods do nothing while it is set.
	 */
	private boolean isLoading = false;
	
	/**
	 * Null in browse mode; "activity" in search mode, where it is also sent as the search type.
	 */
	private String mType = null;
	private String mKeyword = null;
	private final int REQUESTCODE_DETAIL = 100;
	/**
	 * Weekdays chosen in the activity's filter panel; null means no weekday condition.
	 */
	private List<GeneralInfo> mTimeFilter;
	/**
	 * Tab type from the "type" argument; null for the "all" tab.
	 */
	private String mTravelType = null;

	public static TravelListFragment newInstance() {
		TravelListFragment newFragment = new TravelListFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here with no data so that onCreateView can attach it to the list; it receives
		// mInfoList after each successful load.
		mAdapter = new TravelListAdapter(getActivity(), null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTravelType = bundle.getString("type");
			mKeyword = bundle.getString("id");
			// A non-empty keyword routes every later load to searchByKeywords.
			if (!StringUtil.isEmpty(mKeyword)) {
				mType = "activity";
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_travel_list, container, false);
		vList = (PullToRefreshListView) view.findViewById(R.id.live_list);
		vList.setAdapter(mAdapter);
		vBlankLayout = (LinearLayout) view.findViewById(R.id.layout_blank);

		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list counts the pull-to-refresh header as position 0, so row positions are
				// one higher than data indices: a tap at position 3 opens mInfoList.get(2).
				if (mInfoList != null && mInfoList.size() > position - 1) {
					TravelInfo info = mInfoList.get(position - 1);
					if (info != null) {
						Intent intent = new Intent(getActivity(), TravelDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("travelInfo", info);
						intent.putExtras(bundle);
						// Opens the detail screen with the tapped item serialized under
						// "travelInfo".
						startActivityForResult(intent, REQUESTCODE_DETAIL);
						MobclickAgent.onEvent(getActivity(), "TravelListClick");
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
				// Prefetches once the last visible row is within five of the end. With 20 rows,
				// first visible 12 and 4 visible, 16 >= 15, so the next page loads. This fires on
				// every scroll event, and isLoading inside the load methods stops repeat requests.
				// After page 3 of 3 succeeds, mCurPage is 4 and loading stops.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
					if (StringUtil.isEmpty(mType)) {
						getTravelList();
					} else {
						searchByKeywords();
					}
				}
			}
		});
		vList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 1 makes the response replace the list rather than append to
				// it.
				mCurPage = 1;
				if (StringUtil.isEmpty(mType)) {
					getTravelList();
				} else {
					searchByKeywords();
				}
			}
		});

		// Loads page 1 each time the view is created.
		mCurPage = 1;
		if (StringUtil.isEmpty(mType)) {
			getTravelList();
		} else {
			searchByKeywords();
		}
		return view;
	}

	/**
	 * Called by the activity for every tab; resets to page 1 and reloads through getTravelList
	 * whatever the mode.
	 */
	public void setTimeFilter(List<GeneralInfo> timeFilter) {
		mTimeFilter = timeFilter;
		mCurPage = 1;
		getTravelList();
	}

	/**
	 * 从服务端获取绿色出行业务
	 */
	public void getTravelList() {
		if (!isLoading) {
			// 如果时间信息不为空，则解析指定时间
			List<String> timeList = null;
			// Builds the weekday names to send, skipping the "all" entry (id "0") and empty
			// contents. [全部, 星期一] gives ["星期一"], [全部] alone gives an empty list, and a null or
			// empty filter sends null.
			if (mTimeFilter != null && mTimeFilter.size() > 0) {
				timeList = new ArrayList<String>();
				for (int i = 0; i < mTimeFilter.size(); i++) {
					GeneralInfo info = mTimeFilter.get(i);
					if (info != null) {
						String id = info.getId();
						String time = info.getContent();
						if (!StringUtil.isEmpty(time) && !"0".equals(id)) {
							timeList.add(time);
						}
					}
				}
			}
			MainManager.instance().getTravelList(mTravelType, timeList, mCurPage, new ContentListener<ResultInfo<TravelInfo>>() {
				private ProgressDialog mProgressDialog = null;

				@Override
				public void onSuccess(ResultInfo<TravelInfo> result) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					vList.onRefreshComplete();
					isLoading = false;
					if (result != null) {
						// Page 1 replaces the list; later pages append to it.
						if (mCurPage == 1) {
							mInfoList = result.getInfoList();
						} else {
							if (mInfoList == null) {
								mInfoList = new ArrayList<TravelInfo>();
							}
							mInfoList.addAll(result.getInfoList());
						}
						mTotalPage = result.getTotalPage();

						// Status 0 hides the blank view; status 3 shows the empty-data view.
						if (mInfoList != null && mInfoList.size() > 0) {
							setBlakLayoutStatus(0);
							mAdapter.setDataSource(mInfoList);
						} else {
							setBlakLayoutStatus(3);
						}
					}
					// Advances even when result is null, so the next trigger asks for the
					// following page.
					mCurPage++;
				}

				@Override
				public void onError(String header, final String errMessage) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					vList.onRefreshComplete();
					isLoading = false;
				}

				@Override
				public void onPreExecute() {
					isLoading = true;
					// The blocking dialog appears only for a first load with nothing on screen;
					// refreshes and later pages rely on the list's own indicators.
					if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
						mProgressDialog = UIUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.loading));
						mProgressDialog.show();
					}
				}

				@Override
				public void onNetWorkError() {
					// With nothing shown, the network-error view with its retry button replaces
					// the list; otherwise a message appears and the existing rows stay.
					if (mInfoList == null || mInfoList.size() == 0) {
						setBlakLayoutStatus(1);
					} else {
						UIUtil.showNetErrorMessage();
					}
					isLoading = false;
					super.onNetWorkError();
				}
			});
		}
	}

	/**
	 * 根据默认绑定关键字搜索服务端，查询符合条件的绿色出行业务
	 */
	public void searchByKeywords() {
		// Searching needs a keyword; without one this does nothing.
		if (!StringUtil.isEmpty(mKeyword) && !isLoading) {
			MainManager.instance().search(mType, mKeyword, mCurPage, new ContentListener<SearchResultInfo>() {
				private ProgressDialog mProgressDialog = null;

				@Override
				public void onSuccess(SearchResultInfo result) {
					vList.onRefreshComplete();
					isLoading = false;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (result != null) {
						List<TravelInfo> travelList = result.getTravelList();
						mTotalPage = result.getTotalPage();
						if (mCurPage == 1) {
							mInfoList = travelList;
						} else {
							if (mInfoList == null) {
								mInfoList = new ArrayList<TravelInfo>();
							}
							mInfoList.addAll(travelList);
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
				public void onError(String header, final String errMessage) {
					vList.onRefreshComplete();
					isLoading = false;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// Unlike getTravelList, a search error shows the server's message as a toast.
					Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPreExecute() {
					isLoading = true;
					if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
						// 第一次搜索时，显示进度条
						mProgressDialog = UIUtil.getLoadingDialog(getActivity(), getResources().getString(R.string.loading));
						mProgressDialog.show();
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

	/**
	 * 如果没有搜索到数据或网络不通时，显示特定提示页面
	 */
	private void setBlakLayoutStatus(int status) {
		// Status codes are 0 loaded, 1 network failure, 2 loading and 3 no data. The retry handler
		// is attached again on each call and restarts at page 1 in the current mode.
		ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
		TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
		tryRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurPage = 1;
				if (StringUtil.isEmpty(mType)) {
					getTravelList();
				} else {
					searchByKeywords();
				}
			}
		});
		switch (status) {
		case 0: // 页面加载成功
			vBlankLayout.setVisibility(View.GONE);
			break;
		case 1: // 网络不通
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.share_unlink);
			tryRefresh.setVisibility(View.VISIBLE);
			break;
		case 2: // 页面加载中
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.icon_more);
			tryRefresh.setVisibility(View.GONE);
			break;
		case 3: // 页面为空
			vBlankLayout.setVisibility(View.VISIBLE);
			blankImage.setBackgroundResource(R.drawable.data_null);
			tryRefresh.setVisibility(View.VISIBLE);
			break;
		}
	}
}
