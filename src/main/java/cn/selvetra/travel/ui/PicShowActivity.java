/*
 * Full-screen pager for a list of picture URLs, opened at a given index. init takes the list and
 * the start index out of the shared map under "list" and "index", and leaves at once if the list
 * is empty. Otherwise the pager builds one ImageView per page on demand, and the title shows the
 * 1-based position over the total, refreshed from the page-change listener.
 */
package cn.selvetra.travel.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;

import java.util.List;

/**
 * 大图浏览
 */
public class PicShowActivity extends BaseActivity {

	private ViewPager vPager = null;
	private List<String> mInfoList = null;
	private int mIndex = 0;

	public PicShowActivity() {
		super(R.layout.activity_pic_show);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vPager = (ViewPager) findViewById(R.id.pic_pager);
		// Swiping between pictures must not close the screen.
		mCanFinsh = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		// Both keys are removed so a later screen does not see them. "index" is unboxed directly,
		// so callers put both keys before starting this screen.
		mInfoList = (List<String>) SelvetraApplication.mHashMap.remove("list");
		mIndex = (Integer) SelvetraApplication.mHashMap.remove("index");
		if (mInfoList == null || mInfoList.isEmpty()) {
			UIUtil.showShortMessage("没有图片");
			finish();
			return;
		}
		vPager.setAdapter(new PicAdapter());
		// Example: index 4 in a list of 10 opens the fifth picture and titles it 5/10.
		vPager.setCurrentItem(mIndex);
		setTitle((mIndex + 1) + "/" + mInfoList.size());
	}

	@Override
	protected void setListeners() {
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitle((position + 1) + "/" + mInfoList.size());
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

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(PicShowActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			SelvetraImageLoader.getInstance().displayImage(mInfoList.get(position), img);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages scrolled out of range are dropped from the container, and going back to them
			// builds a new view and asks the image loader again.
			container.removeView((View) object);
		}
	}
}
