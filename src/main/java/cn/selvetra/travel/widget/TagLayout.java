/*
 * A base view group that builds styled text tags and flows them left to right, wrapping to a new
 * line when the next tag would pass the inner width. onMeasure and onLayout repeat the same
 * wrapping walk over the visible children, so a change to one must be matched in the other.
 * Subclasses add tags through addTag and switch their look with setTagSelected.
 */
package cn.selvetra.travel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.yohoutils.SystemUtil;

/**
 * 自动换行排列标签的布局，KeywordsView 和 MultipleTextView 共用
 */
abstract class TagLayout extends ViewGroup {
    /**
     * Gap used both between tags on a line and between lines.
     */
    private final int mSpace;

    TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = dp(8);
    }

    private int dp(int value) {
        return SystemUtil.dip2px(getContext(), value);
    }

    /**
     * 添加一个标签
     */
    TextView addTag(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v.setPadding(dp(12), dp(6), dp(12), dp(6));
        setTagSelected(v, false);
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return v;
    }

    void setTagSelected(TextView v, boolean selected) {
        v.setSelected(selected);
        // Selection is stored on the view and mirrored in its background and text color;
        // MultipleTextView reads it back through isSelected.
        v.setBackgroundResource(selected ? R.drawable.shape_day_selected : R.drawable.shape_day_bg);
        v.setTextColor(getResources().getColor(selected ? R.color.white : R.color.main_red));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width means no wrapping. Padding larger than the given size makes this
        // negative, and the child measure below floors it at 0.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // A tag is at most one line wide, and its height is unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example with inner width 300, gap 8 and widths 120, 120, 100: the first two end at
            // 248, and the third would reach 356, so it starts a new line. The x > 0 test stops a
            // full-width tag from leaving an empty line before it.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            // Width is taken before the gap is added, so no trailing gap is counted.
            width = Math.max(width, x);
            x += mSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w,
                    getPaddingTop() + y + child.getMeasuredHeight());
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
