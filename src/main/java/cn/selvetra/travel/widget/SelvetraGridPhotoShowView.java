/*
 * Shows image URLs as a grid of square cells, four per row, with an optional trailing "more" cell.
 * setSource rebuilds the children and decides how many images fit under the row limit. onMeasure
 * sizes every child to one cell computed from the available width, and onLayout places the
 * children row by row with a fixed gap. Clicks report the full URL list and a position to the
 * listener.
 */
package cn.selvetra.travel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;

import java.util.List;

/**
 * 图片网格：每行 4 张正方形图片，最多显示 showMode 行；总数多于显示的张数时最后一格为"更多"
 */
public class SelvetraGridPhotoShowView extends ViewGroup {
    private static final int COLUMNS = 4;
    /**
     * Maximum number of rows, where below 1 means no limit; it is read only in setSource, so a
     * change applies on the next call.
     */
    private int mShowMode = 1;
    private final int mSpace;
    private List<String> mDataList;
    private GridPhotoShowItemClickListener mListener;

    public interface GridPhotoShowItemClickListener {
        void moreClick(List<String> dataList, int pos);

        void itemClick(List<String> dataList, int pos);

        void delClick(List<String> dataList, int pos);

        void videoPlayClick(String videoUrl);
    }

    public SelvetraGridPhotoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param mode 最多显示的行数，小于 1 表示全部显示
     */
    public void setShowMode(int mode) {
        mShowMode = mode;
    }

    public void setItemOnClickListener(GridPhotoShowItemClickListener listener) {
        mListener = listener;
    }

    public void setSource(List<String> dataList, int total) {
        mDataList = dataList;
        removeAllViews();
        int size = dataList == null ? 0 : dataList.size();
        int max = mShowMode < 1 ? size : mShowMode * COLUMNS;
        int shown = Math.min(size, max);
        // total may exceed the loaded list; "more" appears and counts whichever of the two is
        // larger.
        boolean more = Math.max(total, size) > shown;
        // Example with mode 1: max is 4, and 6 URLs with total 10 give shown 4; since the grid is
        // full, shown drops to 3, leaving 3 images plus "more (10张)". With 3 URLs, shown stays 3
        // and "more" becomes the fourth cell. With no limit, max equals the list size, so any
        // larger total turns the last image into "more".
        if (more && shown == max) {
            shown--;
        }
        // Size hint for the loader, based on screen width rather than this view's width.
        int cellPx = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (int i = 0; i < shown; i++) {
            ImageView v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            v.setBackgroundColor(0xffeeeeee);
            SelvetraImageLoader.getInstance().displayImage(dataList.get(i), v, false, cellPx);
            final int pos = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.itemClick(mDataList, pos);
                    }
                }
            });
            addView(v);
        }
        if (more) {
            TextView v = new TextView(getContext());
            v.setGravity(Gravity.CENTER);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            v.setTextColor(Color.WHITE);
            v.setBackgroundColor(0xff999999);
            v.setText("更多\n(" + Math.max(total, size) + "张)");
            // Reports the index of the first URL not shown as an image.
            final int pos = shown;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.moreClick(mDataList, pos);
                    }
                }
            });
            addView(v);
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // Example: width 1080, no padding and a 12 pixel gap give (1080 - 36) / 4 = 261 per cell.
        // The floor at 0 covers padding wider than the view.
        return Math.max((width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * mSpace) / COLUMNS, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to the screen width, so cells still get a real size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Rows round up, so 5 children give 2 rows; gaps are counted only between rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mSpace;
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same cell formula as onMeasure, applied to the final width, so placement matches
        // measurement.
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft() + (i % COLUMNS) * (cell + mSpace);
            int y = getPaddingTop() + (i / COLUMNS) * (cell + mSpace);
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
