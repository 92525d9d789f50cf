/*
 * Hosts a two-page ViewPager with the login page at index 0 and the register page at index 1, kept
 * in step with a footer RadioGroup and a sliding indicator view. Checking a radio button moves the
 * pager without smooth scrolling and slides the indicator. Selecting a page checks the matching
 * button and unregisters the content observer of the page being left. init reads vScroll, so
 * findViews must run before it, and activity results are passed on to the login page.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录注册主页面
 */
public class LoginAndRegisterActivity extends BaseActivity {

	/**
	 * 管理所用到的Activity
	 */
	public static List<FragmentActivity> mActivityContainer = new ArrayList<FragmentActivity>();

	/**
	 * Index order matters: onPageSelected and onActivityResult cast index 0 to LoginFragment and
	 * index 1 to RegisterFragment.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	/**
	 * 底部菜单选中状态滚动图片的宽
	 */
	private int mScrollImgWidth;

	/**
	 * 底部菜单选中状态的滚动Img
	 */
	private TextView vScroll;
	private ViewPager vFragmentContainerVPager;
	private RadioGroup vFooterMenuContainerRg;
	private TextView vClose;
	/**
	 * 底部菜单button的id和fragmentView的position的对应关系
	 */
	private static SparseIntArray mFooterRbIds = new SparseIntArray();
	static {
		mFooterRbIds.put(R.id.main_radioButton_login, 0);
		mFooterRbIds.put(R.id.main_radioButton_register, 1);
	}

	public LoginAndRegisterActivity() {
		super(R.layout.activity_login_register, false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every created instance is appended to the static list shared through the class.
		mActivityContainer.add(this);
	}
	@Override
	protected void findViews() {
		vFragmentContainerVPager = (ViewPager) findViewById(R.id.main_viewPager_fragmentContainer);
		vFooterMenuContainerRg = (RadioGroup) findViewById(R.id.main_radioGroup_menuContainer);
		vScroll = (TextView) findViewById(R.id.main_imageView_scroll);
		vClose = (TextView) findViewById(R.id.close);
	}

	@Override
	protected void init() {
		//不能finish
		mCanFinsh = false;
		mFragments.add(LoginFragment.newInstance());
		mFragments.add(RegisterFragment.newInstance());
		
		// For example, SCREEN_W of 1080 with two fragments gives a 540 px wide indicator, one slot
		// per page.
		mScrollImgWidth = SelvetraApplication.SCREEN_W
				/ mFragments.size();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vScroll.getLayoutParams();
		lp.width = mScrollImgWidth;
		vScroll.setLayoutParams(lp);

		mFragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager());
		mFragmentAdapter.appendToList(mFragments);
		vFragmentContainerVPager.setAdapter(mFragmentAdapter);
	}

	@Override
	protected void setListeners() {
		// 关闭按钮
		vClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 底部菜单点击事件
		vFooterMenuContainerRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						int startPos = vFragmentContainerVPager
								.getCurrentItem();
						// SparseIntArray.get returns 0 for an id not in the map, so an unmapped
						// button would select the login page.
						int endPos = mFooterRbIds.get(checkedId);

						vFragmentContainerVPager.setCurrentItem(
								mFooterRbIds.get(checkedId), false);
						// When the page is unchanged the indicator is already in place, so no
						// slide is started.
						if (endPos == startPos) {
							return;
						}
						// Moving from page 0 to page 1 with a 540 px slot slides the indicator
						// from 0 to 540 px over 200 ms.
						int fromXDelta = startPos * mScrollImgWidth;
						int toXDelta = endPos * mScrollImgWidth;
						starAnimation(fromXDelta, toXDelta, 200);
					}
				});
		// ViewPager滚动事件
		vFragmentContainerVPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				((RadioButton) vFooterMenuContainerRg.getChildAt(pos))
						.setChecked(true);
				LoginFragment loginFragment = (LoginFragment) mFragments.get(0);
				RegisterFragment registerFragment = (RegisterFragment) mFragments.get(1);
				if (pos == 0) {
					//当正在进入登录界面
					registerFragment.unregisterContentObserver();
				} else if (pos == 1) {
					//当正在进入注册界面
					loginFragment.unregisterContentObserver();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (positionOffsetPixels > 0) {
					// Both deltas are equal, so the animation only holds the indicator at the drag
					// point; with position 0, 540 px dragged and two fragments, it sits at 270 px.
					int fromXDelta = mScrollImgWidth * position
							+ positionOffsetPixels / mFragments.size();
					int toXDelta = mScrollImgWidth * position
							+ positionOffsetPixels / mFragments.size();
					starAnimation(fromXDelta, toXDelta, 1000);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * 添加滚动动画
	 * 
	 * @param fromXDelta
	 *            开始位置
	 * @param toXDelta
	 *            结束位置
	 * @param duration
	 *            动画持续时间
	 */
	private void starAnimation(float fromXDelta, float toXDelta, int duration) {
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, 0,
				0);
		// The view's layout position never changes, so fill-after keeps the indicator visible at
		// the end of the translation, and each later animation starts from an absolute offset.
		ta.setFillAfter(true);
		ta.setDuration(duration);
		vScroll.startAnimation(ta);
	}

	@Override
	public void finish() {
		super.finish();
		// Closing uses no enter animation and the push_down_out exit animation.
		overridePendingTransition(0,R.anim.push_down_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handed to the login page by index before the base class handles it.
		LoginFragment loginFragment = (LoginFragment) mFragments.get(0);
		if (loginFragment != null) {
			loginFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
