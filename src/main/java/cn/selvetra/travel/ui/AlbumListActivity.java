/*
 * Shows one user's albums as a list that loads page by page while scrolling. init takes the user
 * id from the shared application map, attaches an empty adapter and requests the first page. The
 * scroll listener asks for later pages while mCurPage does not exceed mTotalPage. The request
 * callback replaces the rows on the first page and appends them on later pages, and switches the
 * blank layout between hidden, offline and empty. isLoading, mCurPage, mTotalPage and mInfoList
 * are shared by the scroll listener, the callback and the retry button.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.AlbumInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.widget.SelvetraGridPhotoShowView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表页面
 */
public class AlbumListActivity extends BaseActivity{

	private ListView vList = null;
	private AlbumListAdapter mAdapter = null;
	private List<AlbumInfo> mInfoList = null;
	/**
	 * Page count from the last reply. It starts at 1 so the scroll check mCurPage <= mTotalPage
	 * lets the first page through before any reply has arrived.
	 */
	private int mTotalPage = 1;
	/**
	 * Next page to request. A successful reply advances it, and the retry button resets it to 1 so
	 * the next reply replaces the list.
	 */
	private int mCurPage = 1;
	
	/**
	 * Set in onPreExecute and cleared in onSuccess and onError. getAlbumList returns at once while
	 * it is set, so repeated scroll events start only one request at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Owner of the albums. It stays null when the map has no "UserID" entry, and it is passed to
	 * the request as it is.
	 */
	private String mUid;
	
	private LinearLayout vBlankLayout = null;
	
	public AlbumListActivity() {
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
		//获取用户ID
		if (SelvetraApplication.mHashMap.containsKey("UserID")) {
			mUid = (String) SelvetraApplication.mHashMap.get("UserID");
			SelvetraApplication.mHashMap.remove("UserID");
		}
		
		// The adapter starts with no data and is filled by setDataSource after the first non-empty
		// reply.
		mAdapter = new AlbumListAdapter(getApplicationContext(), null);
		vList.setAdapter(mAdapter);
		getAlbumList();
		setTitle("TA的相册");
	}
	
	/**
	 * 获取相册列表
	 */
	private void getAlbumList(){
		if(isLoading){
			return;
		}
		MainManager.instance().getAlbumList(mUid, mCurPage, new ContentListener<ResultInfo<AlbumInfo>>() {
			// Created in onPreExecute only for page 1, so it stays null on later pages; that is
			// why both callbacks check it before dismissing.
			private ProgressDialog mProgressDialog = null;
			
			@Override
			public void onSuccess(ResultInfo<AlbumInfo> result) {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				isLoading = false;
				
				if (result != null) {
					mTotalPage = result.getTotalPage();
					// Page 1 replaces the whole list, which also covers a retry. Later pages
					// append: 10 rows plus a second page of 10 gives 20 rows.
					if (mCurPage == 1)
						mInfoList = result.getInfoList();
					else {
						if (mInfoList == null) 
							mInfoList = new ArrayList<AlbumInfo>();
						mInfoList.addAll(result.getInfoList());
					}
					
					// Status 0 hides the blank layout and shows the rows. Status 3 shows the
					// empty-data image.
					if (mInfoList != null && mInfoList.size() > 0) {
						setBlakLayoutStatus(0);
						mAdapter.setDataSource(mInfoList);
					} else
						setBlakLayoutStatus(3);
				}
				mCurPage++;
			}

			@Override
			public void onError(String code, String msg) {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				isLoading = false;
				
				// The blank layout is used only when nothing is shown yet. Otherwise a short
				// message appears and the loaded rows stay visible.
				if (mInfoList == null || mInfoList.size() == 0) 
					setBlakLayoutStatus(3);
				else
					UIUtil.showShortMessage(msg);
			}
			
			@Override
			public void onNetWorkError() {
				// Status 1 shows the offline image with a retry button when there are no rows.
				// With rows already shown, only the network message appears.
				if (mInfoList == null || mInfoList.size() == 0) 
					setBlakLayoutStatus(1);
				else
					UIUtil.showNetErrorMessage();
				super.onNetWorkError();
			}
			
			@Override
			public void onPreExecute() {
				isLoading = true;
				if (mCurPage == 1) {
					mProgressDialog = UIUtil.getLoadingDialog(AlbumListActivity.this, getResources().getString(R.string.loading));
					mProgressDialog.show();
				}
			}
		});
	}

	@Override
	protected void setListeners() {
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
					// The next page is fetched once the visible rows reach within five of the end.
					// Example: 20 rows with 12 first and 4 visible gives 16 >= 15, so a request
					// starts if pages remain.
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) 
						getAlbumList();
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
	
	/**
	 * Status 0 hides the layout, 1 shows offline with a retry button, 2 shows the more icon
	 * without a button, and 3 shows the empty-data image. Other values change nothing.
	 */
	private void setBlakLayoutStatus(int status) {
		ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
		TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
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
					// Resetting to page 1 makes the reply replace the list rather than append to
					// it.
					mCurPage = 1;
					getAlbumList();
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
			blankImage.setBackgroundResource(R.drawable.data_null);
			tryRefresh.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public class AlbumListAdapter extends EfficientAdapter<AlbumInfo> {
		public AlbumListAdapter(Context context, List<AlbumInfo> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_album_list;
		}

		@Override
		protected void initView(View v) {
			// The holder is built once per row view. Recycled views keep their tag and skip the
			// lookups.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vAlbumName = (TextView) v.findViewById(R.id.album_name);
				holder.vPhotos = (SelvetraGridPhotoShowView) v.findViewById(R.id.album_photos);
				v.setTag(holder);
			}
		}

		@Override
		protected void bindView(View view, final AlbumInfo info, int pos) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (info != null) {
				holder.vAlbumName.setText(info.getAlbumName());
				holder.vPhotos.setShowMode(2);
				holder.vPhotos.setSource(info.getPhotos(), info.getTotal());
				holder.vPhotos.setItemOnClickListener(new SelvetraGridPhotoShowView.GridPhotoShowItemClickListener() {
					@Override
					public void moreClick(List<String> dataList, int pos) {
						Intent intent = new Intent(getApplicationContext(),
								PhotoListActivity.class);
						// The album goes to PhotoListActivity through the shared map under "name",
						// not as an intent extra.
						SelvetraApplication.mHashMap.put("name", info);
						startActivity(intent);
					}
					
					@Override
					public void itemClick(List<String> dataList, int pos) {
						Intent intent = new Intent(getApplicationContext(),
								PicShowActivity.class);
						// The grid's image list and the tapped position go to PicShowActivity
						// through the shared map.
						SelvetraApplication.mHashMap.put("list", dataList);
						SelvetraApplication.mHashMap.put("index", pos);
						startActivity(intent);
					}
					
					@Override
					public void delClick(List<String> dataList, int pos) {
					}

					@Override
					public void videoPlayClick(String videourl) {
					}
				});
			}
		}

		private class ViewHolder {
			private TextView vAlbumName;
			private SelvetraGridPhotoShowView vPhotos;
		}
	}
}
