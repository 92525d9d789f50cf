/*
 * Shows every photo of one album in a grid and pages through the server's photo list as the user
 * scrolls. The album arrives through the shared map SelvetraApplication.mHashMap under "name" and
 * is removed on read. init then sets up the adapter and asks for page one. Each getPhotoList reply
 * appends URLs to mInfoList, which the adapter reads directly, and moves mCurPage on. The scroll
 * listener calls getPhotoList again near the bottom while mCurPage is not past mTotalPage, and
 * tapping a photo hands a copy of the list and the tapped position to PicShowActivity through the
 * same map.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.AlbumInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册的全部照片
 */
public class PhotoListActivity extends BaseActivity {

	private GridView vGrid = null;
	private AlbumInfo mAlbumInfo = null;
	/**
	 * Photo URLs in display order. The adapter's count and items come straight from this list, so
	 * every change here is followed by notifyDataSetChanged to keep the grid in step.
	 */
	private List<String> mInfoList = new ArrayList<String>();
	private PhotoAdapter mAdapter = null;
	/**
	 * mCurPage is the next page to request.
	 */
	private int mTotalPage = 1;
	private int mCurPage = 1;
	/**
	 * True from onPreExecute until onSuccess or onError, so scroll events during a request don't
	 * start a second request for the same page.
	 */
	private boolean isLoading = false;

	public PhotoListActivity() {
		super(R.layout.activity_photo_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vGrid = (GridView) findViewById(R.id.photo_grid);
	}

	@Override
	protected void init() {
		// The album is removed rather than read so it is not left in the shared map for a later
		// screen.
		mAlbumInfo = (AlbumInfo) SelvetraApplication.mHashMap.remove("name");
		if (mAlbumInfo == null) {
			UIUtil.showShortMessage("缺少相册信息");
			finish();
			return;
		}
		mAdapter = new PhotoAdapter();
		vGrid.setAdapter(mAdapter);
		setTitle(mAlbumInfo.getAlbumName());
		getPhotoList();
	}

	private void getPhotoList() {
		if (isLoading) {
			return;
		}
		MainManager.instance().getPhotoList(mAlbumInfo.getId(), mCurPage, new ContentListener<ResultInfo<String>>() {
			@Override
			public void onSuccess(ResultInfo<String> result) {
				isLoading = false;
				if (result != null) {
					mTotalPage = result.getTotalPage();
					// Page one replaces the list instead of appending to it, so a fresh first load
					// never doubles entries.
					if (mCurPage == 1) {
						mInfoList.clear();
					}
					if (result.getInfoList() != null) {
						mInfoList.addAll(result.getInfoList());
					}
					mAdapter.notifyDataSetChanged();
				}
				// This advances even when result is null, so the next scroll asks for the
				// following page. With mTotalPage 3, pages 1, 2 and 3 are requested, and then the
				// scroll check stops at mCurPage 4.
				mCurPage++;
			}

			@Override
			public void onError(String code, String msg) {
				isLoading = false;
				UIUtil.showShortMessage(msg);
			}

			@Override
			public void onPreExecute() {
				isLoading = true;
			}
		});
	}

	@Override
	protected void setListeners() {
		vGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
				// A copy is handed over so that pages appended here later do not change the
				// viewer's list.
				SelvetraApplication.mHashMap.put("list", new ArrayList<String>(mInfoList));
				SelvetraApplication.mHashMap.put("index", position);
				startActivity(intent);
			}
		});
		vGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row nears the end.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 6
						&& mCurPage <= mTotalPage) {
					// Example: with 40 photos loaded, firstVisibleItem 25 plus 9 visible items
					// reaches 34, which meets 40 - 6, so the next page is requested. getPhotoList
					// ignores the call while a request is running.
					getPhotoList();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views come from this adapter, so they are ImageViews that are already set
			// up. Only newly built views get crop scaling and a 100 dp row height.
			ImageView img = (ImageView) convertView;
			if (img == null) {
				img = new ImageView(PhotoListActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						SystemUtil.dip2px(PhotoListActivity.this, 100)));
			}
			SelvetraImageLoader.getInstance().displayImage(mInfoList.get(position), img);
			return img;
		}
	}
}
