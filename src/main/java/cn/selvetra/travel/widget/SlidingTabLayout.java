/*
 * Builds a row of tabs inside a horizontal scroll view, one per page of a ViewPager's adapter,
 * each titled with getPageTitle. setViewPager builds the tabs and adds a page listener that
 * restyles them on selection and forwards every event to an optional outside listener. Tapping a
 * tab switches the page, and the change comes back through that listener. updateTabs marks the
 * selected tab, colors the titles, shows only the selected tab's icon and scrolls that tab toward
 * the middle.
 */
package cn.selvetra.travel.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分页标题栏：按 ViewPager 的页面标题生成标签，点击切换页面，并跟随页面滚动。
 * 标签布局中的图标只在选中的标签上显示(作为指示条)。
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mTabLayoutId;
    private int mIconViewId;
    private int mTitleViewId;
    private int mNormalColor;
    private int mSelectedColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport makes the strip at least as wide as this view.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mNormalColor = 0xff999999;
        mSelectedColor = Color.BLACK;
    }

    /**
     * These ids are read only while setViewPager builds tabs, so call this first; a layout id of 0
     * means plain TextView tabs.
     */
    public void setTabCustomViewIconWithTitle(int layoutResId, int iconViewId, int titleViewId) {
        mTabLayoutId = layoutResId;
        mIconViewId = iconViewId;
        mTitleViewId = titleViewId;
    }

    /**
     * @param normalColorRes   未选中标题颜色资源
     * @param selectedColorRes 选中标题颜色资源
     */
    public void setTabTitleColorSelector(int normalColorRes, int selectedColorRes) {
        // Takes color resource ids, not color values, and restyles existing tabs at once.
        mNormalColor = getResources().getColor(normalColorRes);
        mSelectedColor = getResources().getColor(selectedColorRes);
        if (mViewPager != null) {
            updateTabs(mViewPager.getCurrentItem());
        }
    }

    /**
     * Receives all three page callbacks; on selection, the tabs are updated before it is called.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Old tabs are dropped on every call; a null pager leaves the strip empty.
        mTabStrip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (mTabLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabLayoutId, mTabStrip, false);
            } else {
                tab = new TextView(getContext());
            }
            // With no title id, the tab itself is the title; a title id not found in the layout
            // leaves the tab untitled.
            TextView title = (TextView) (mTitleViewId != 0 ? tab.findViewById(mTitleViewId) : tab);
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only changes the page; the restyling arrives through onPageSelected of the
                    // listener added above.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Styles the starting page directly, since adding the listener does not report the current
        // page.
        updateTabs(viewPager.getCurrentItem());
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            View title = mTitleViewId != 0 ? tab.findViewById(mTitleViewId) : tab;
            if (title instanceof TextView) {
                ((TextView) title).setTextColor(i == selected ? mSelectedColor : mNormalColor);
            }
            View icon = mIconViewId != 0 ? tab.findViewById(mIconViewId) : null;
            if (icon != null) {
                // INVISIBLE rather than GONE keeps each tab the same size whether it is selected
                // or not.
                icon.setVisibility(i == selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
        final View tab = mTabStrip.getChildAt(selected);
        if (tab != null) {
            // Posted so the scroll uses positions from a finished layout, which newly added tabs
            // lack when this runs from setViewPager.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centers the tab: left 600 and width 200 in a 1080 wide view give 600 - 440 =
                    // 160; the scroll view keeps negative targets for early tabs in range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
