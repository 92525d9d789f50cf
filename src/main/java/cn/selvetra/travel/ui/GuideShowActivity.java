/*
 * Shows a five-page swipeable guide with a row of indicator dots and, on the last page, buttons
 * that open MainActivity. init fills the drawable list, attaches the adapter, records in shared
 * preferences that the guide was shown, and then builds the dots. mGuideList must be filled before
 * initBannerInfo and the adapter read it. The page listener registered in setListeners keeps the
 * highlighted dot in step with the page and shows or hides the button layout.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.yohoutils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideShowActivity extends BaseActivity {
	
	private LinearLayout vOpLayout = null;
	private Button vEnter = null;
	private Button vLogin = null;
	private ViewPager vGuideViewpager = null;
	private LinearLayout vBannerFlagLayout = null;
	
	private ViewpagerAdapter mViewpagerAdapter;
	/**
	 * Drawable ids, one per page; its size sets both the page count and the number of dots.
	 */
	private List<Integer> mGuideList = null;
	/**
	 * Index of the dot highlighted when the dots are first built. Nothing in this class changes it
	 * from 0, so the first dot starts highlighted.
	 */
	private int mCurPageIndex = 0;
	/**
	 * One dot per guide page, indexed like mGuideList.
	 */
	private ImageView[] vImageViews;
	
	public GuideShowActivity(){
		super(R.layout.activity_guide, false, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		vGuideViewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		vOpLayout = (LinearLayout) findViewById(R.id.opLayout);
		vEnter = (Button) findViewById(R.id.enter);
		vLogin = (Button) findViewById(R.id.login);
		vBannerFlagLayout = (LinearLayout) findViewById(R.id.banner_flag);
	}
	
	@Override
	protected void setListeners() {
		setOnPageChage();
		
		vLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent();
				_intent.setClass(getApplicationContext(), MainActivity.class);
				// The login button differs from the enter button only in this flag, which is left
				// in the shared application map before MainActivity starts.
				SelvetraApplication.mHashMap.put("login", true);
				startActivity(_intent);
				// Finishing after startActivity keeps the guide out of the back stack.
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
			}
		});
		
		vEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent();
				_intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(_intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
			}
		});
	}
	
	@Override
	protected void init() {
		mCanFinsh = false;
		mGuideList = new ArrayList<Integer>();
		mGuideList.add(R.drawable.welcome_01);
		mGuideList.add(R.drawable.welcome_02);
		mGuideList.add(R.drawable.welcome_03);
		mGuideList.add(R.drawable.welcome_04);
		mGuideList.add(R.drawable.welcome_05);
		
		mViewpagerAdapter = new ViewpagerAdapter();
		vGuideViewpager.setAdapter(mViewpagerAdapter);
		
		// 保存已显示过引导页的标记
		StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(),
				"showFlag", "firstShow", 1);
		
		initBannerInfo();
	}
	
	private void setOnPageChage(){
		vGuideViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//更新指示点，最后一页时显示按钮
				if(mGuideList == null || mGuideList.size() <= position)
					return;
				
				setBannerAndFlag(position);
				
				// On the last page (index 4 of 5) the buttons appear after 500 ms, and only if the
				// pager is still on that page by then, so a quick swipe back does not leave them
				// showing. Every other page hides them at once.
				if(position == mGuideList.size() - 1){
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (vGuideViewpager.getCurrentItem() == mGuideList.size() - 1) {
								vOpLayout.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}else{
					vOpLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
	}
	
	/**
	 * 初始化指示点信息
	 */
	private void initBannerInfo(){
		if(mGuideList == null || vBannerFlagLayout == null)
			return;
		int iLen = mGuideList.size();
		vImageViews = new ImageView[iLen];
		// Old dots are cleared first so that a repeated call does not add duplicates. An empty
		// list hides the whole row.
		vBannerFlagLayout.removeAllViews();
		
		if(iLen == 0){
			vBannerFlagLayout.setVisibility(View.GONE);
		}else{
			vBannerFlagLayout.setVisibility(View.VISIBLE);
		}
		
		for(int i = 0; i<iLen; i++){
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Adds 5 px of space on each side of every dot.
			imageView.setPadding(5, 0, 5, 0);
			imageView.setBackgroundDrawable(null);
			vImageViews[i] = imageView;
			vBannerFlagLayout.addView(imageView);
		}
		
		setBannerAndFlag(mCurPageIndex);
	}
	
	/**
	 *设置当前指示点
	 */
	private void setBannerAndFlag(int index){
		// Indexes past the page list, and calls made before the dots exist, are ignored. Otherwise
		// only the dot at index gets the focus image: index 2 of 5 highlights the third dot and
		// resets the other four.
		if(mGuideList == null || mGuideList.size() <= index || vImageViews == null)
			return;
		
		for(int i = 0; i < vImageViews.length; i++){
			ImageView imageView = vImageViews[i];
			if(i == index){
				imageView.setImageResource(R.drawable.point_focus);
			}else{
				imageView.setImageResource(R.drawable.point);
			}
		}
	}
	
	private class ViewpagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public void finishUpdate(ViewGroup container){
			super.finishUpdate(container);
		}
		
		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged
			// instead of keeping the existing views.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return mGuideList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates view_guide with no parent, shows the drawable for its position
			// and is added to the container. The view itself is the page key: isViewFromObject
			// matches it by identity and destroyItem removes it.
			View view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.view_guide, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setImageResource(mGuideList.get(position));
			container.addView(view, 0);
			
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * No adapter state is saved or restored; pages are always rebuilt from mGuideList.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
	}

}
