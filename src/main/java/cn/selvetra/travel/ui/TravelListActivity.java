/*
 * Shows travel listings in a ViewPager with one TravelListFragment per page, plus a slide-down
 * weekday filter panel. Without an "id" intent extra it runs in browse mode, with one tab per type
 * from MainManager and a leading "all" tab. With an "id" extra it runs in search mode, with a
 * single page, no tab strip and no filter menu item. The inner ContentLoader adapter creates each
 * page's fragment, passes it the tab type and keyword as arguments, and records it in
 * mFragmentList. Confirming the filter pushes the chosen weekdays into every recorded fragment,
 * and each one then reloads from page 1.
 */
package cn.selvetra.travel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.CityInfo;
import cn.selvetra.travel.model.GeneralInfo;
import cn.selvetra.travel.widget.FragmentPagerAdapter;
import cn.selvetra.travel.widget.MultipleTextView;
import cn.selvetra.travel.widget.SlidingTabLayout;
import cn.yohoutils.StringUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题业务列表主页面
 */
public class TravelListActivity extends BaseActivity {

	// 主页面内容分页的ViewPager及Adapter
	private ViewPager vContentPager;
	/**
	 * Adapter that builds one fragment per entry of mTitleList; it is created in init only after
	 * that list is final.
	 */
	private ContentLoader mContentLoader;
	/* 内容分页的标题序列 */
	private List<String> mTitleList;
	/* 内容分页的fragment序类 */
	private List<TravelListFragment> mFragmentList;
	private SlidingTabLayout vSlidingTabLayout;
	/**
	 * Search keyword from the intent; null or empty selects browse mode, any other value selects
	 * search mode for the whole screen.
	 */
	private String mKeyword = null;
	private MenuItem vMenuFilter;
	private LinearLayout vFilterLayout;
	private RelativeLayout vFilterBackground;
	private MultipleTextView vMultipleTime;
	private Button vFilter;
	// 保存用户选中的时间
	private List<GeneralInfo> mFilterTime;
	// 默认选中标签
	private final String TITLE_All = "全部";
	private CityInfo mCityInfo;

	public TravelListActivity() {
		super(R.layout.activity_travel_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// init and setListeners use the views looked up here, so this must run before them.
		vContentPager = (ViewPager) findViewById(R.id.viewpager_content);
		vSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.travel_slidingtablayout_tab);
		vFilterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		vFilterBackground = (RelativeLayout) findViewById(R.id.filterBackground);
		vMultipleTime = (MultipleTextView) findViewById(R.id.multi_view);
		vFilter = (Button) findViewById(R.id.filter);
	}

	@Override
	protected void init() {
		mCanFinsh = false;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("id")) {
				mKeyword = intent.getStringExtra("id");
			}
		}

		// Browse mode starts from the server-side type list; search mode leaves mTitleList null,
		// so it ends up holding only the "all" entry and gives one page.
		if (StringUtil.isEmpty(mKeyword)) {
			// 设置actionBar标题
			setTitle(R.string.index_travel);
			mTitleList = MainManager.instance().getTravelTypeList();
		} else {
			setTitle("\"" + mKeyword + "\"的" + getResources().getString(R.string.index_travel));
		}

		// Covers search mode and a null type list alike; an empty list still yields the single
		// "all" page.
		if (mTitleList == null) {
			mTitleList = new ArrayList<String>();
		}
		// Index 0 makes "all" the first page, e.g. types [A, B] become [全部, A, B], three pages.
		mTitleList.add(0, TITLE_All);
		// 定制主页标签
		int iSize = mTitleList.size();
		mFragmentList = new ArrayList<TravelListFragment>(iSize);
		// 设置ViewPager保留的离屏页面数
		vContentPager.setOffscreenPageLimit(iSize);
		mContentLoader = new ContentLoader(getFragmentManager());
		vContentPager.setAdapter(mContentLoader);
		initSlidingTab();
		initFilterTime();
	}

	@Override
	protected void setListeners() {
		vFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the confirmed selection first; showOrHideFilterLayout reads mFilterTime
				// only when opening, so this value is what the panel shows next time.
				mFilterTime = vMultipleTime.getSelectedData();
				showOrHideFilterLayout();
				// Every fragment created so far gets the filter; setTimeFilter resets it to page 1
				// and reloads, so each tab refetches at once.
				int iSize = mFragmentList.size();
				for (int i = 0; i < iSize; i++) {
					TravelListFragment fragment = mFragmentList.get(i);
					if (fragment != null) {
						fragment.setTimeFilter(mFilterTime);
					}
				}
			}
		});
		vFilterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideFilterLayout();
			}
		});
		// The empty listener makes this view clickable, so taps on it are consumed instead of
		// reaching views beneath it.
		vFilterBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击背景不做处理
			}
		});
	}

	/**
	 * The first entry, id "0", is the "all" option: TravelListFragment drops id "0" when building
	 * its time list, so choosing it adds no weekday condition. Weekday entries use the same text
	 * as id and content, and the content is what gets sent.
	 */
	private void initFilterTime() {
		List<GeneralInfo> dataList = new ArrayList<GeneralInfo>();
		GeneralInfo info = new GeneralInfo("0", "全部");
		dataList.add(info);
		GeneralInfo info01 = new GeneralInfo("星期一", "星期一");
		dataList.add(info01);
		GeneralInfo info02 = new GeneralInfo("星期二", "星期二");
		dataList.add(info02);
		GeneralInfo info03 = new GeneralInfo("星期三", "星期三");
		dataList.add(info03);
		GeneralInfo info04 = new GeneralInfo("星期四", "星期四");
		dataList.add(info04);
		GeneralInfo info05 = new GeneralInfo("星期五", "星期五");
		dataList.add(info05);
		GeneralInfo info06 = new GeneralInfo("星期六", "星期六");
		dataList.add(info06);
		GeneralInfo info07 = new GeneralInfo("星期日", "星期日");
		dataList.add(info07);
		vMultipleTime.setDataSource(dataList);
	}

	private void initSlidingTab() {
		// 如果是搜索结果返回，则隐藏标题栏
		if (!StringUtil.isEmpty(mKeyword)) {
			vSlidingTabLayout.setVisibility(View.GONE);
		} else {
			// Tabs use the given layout with an icon and a title view; the selected tab's title
			// switches from the unselected colour to main red.
			vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title, R.id.imageview_slidingicon,
					R.id.textview_slidingtitle);
			vSlidingTabLayout.setTabTitleColorSelector(R.color.unselect_title, R.color.main_red);
			vSlidingTabLayout.setViewPager(vContentPager);
			// 切换主页内容的监听
			vSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_travellist_menu, menu);
		// The filter item is hidden in search mode, where the screen has a single keyword page.
		vMenuFilter = menu.findItem(R.id.menu_filter);
		if (!StringUtil.isEmpty(mKeyword)) {
			vMenuFilter.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch still falls through to the superclass handler with the same item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_search:
			// Search opens SearchActivity and logs a "TravelListSearch" analytics event; the
			// filter item logs "TravelListFilter" instead.
			Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(getApplicationContext(), "TravelListSearch");
			break;
		case R.id.menu_filter:
			showOrHideFilterLayout();
			MobclickAgent.onEvent(getApplicationContext(), "TravelListFilter");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 点击后退时，若筛选栏已显示，则只执行隐藏，不退出页面
	 */
	@Override
	public void onBackPressed() {
		if (vFilterLayout.getVisibility() == View.VISIBLE) {
			showOrHideFilterLayout();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 根据当前的状态，切换到相应状态
	 */
	private void showOrHideFilterLayout() {
		// Showing slides the panel from one full own height above its place (-1) down to 0 in 200
		// ms; hiding runs the reverse. Any other visibility, such as INVISIBLE, leaves the panel
		// unchanged.
		if (vFilterLayout.getVisibility() == View.GONE) {
			TranslateAnimation showaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0f);
			showaction.setDuration(200);
			vFilterLayout.startAnimation(showaction);
			vFilterLayout.setVisibility(View.VISIBLE);
			// Restores the last confirmed weekdays, discarding unconfirmed taps from the previous
			// opening.
			vMultipleTime.setSelectedData(mFilterTime);
		} else if (vFilterLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation hideaction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					-1f);
			hideaction.setDuration(200);
			vFilterLayout.startAnimation(hideaction);
			vFilterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 内容分页适配器
	 */
	class ContentLoader extends FragmentPagerAdapter {

		public ContentLoader(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Page count and titles are read live from mTitleList, so that list decides how many
			// fragments are created.
			return mTitleList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitleList.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return switchFragment(position);
		}

		/**
		 * Every call creates a new fragment and appends it to mFragmentList. The list follows
		 * creation order, not page position. A null "type" means no type restriction, and the
		 * keyword goes under "id".
		 */
		private Fragment switchFragment(int position) {
			Fragment fragment = TravelListFragment.newInstance();
			// 根据当前标签及搜索关键字，给fragment传递参数
			Bundle bundle = new Bundle();
			String title = mTitleList.get(position);
			if (TITLE_All.equals(title)) {
				title = null;
			}
			// The fragment reads these in onAttach; a non-empty "id" switches it to search mode.
			bundle.putString("type", title);
			bundle.putString("id", mKeyword);
			fragment.setArguments(bundle);
			mFragmentList.add((TravelListFragment) fragment);
			return fragment;
		}
	}
}
