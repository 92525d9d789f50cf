/*
 * Passes every touch to ViewPager unchanged, and also calls onSingleTouch when a finger lifts
 * close to where it went down.
 */
package cn.selvetra.travel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 能识别单击的 ViewPager：按下后没有明显移动就抬起，回调 onSingleTouch
 */
public class MyViewPager extends ViewPager {
    private OnSingleTouchListener mListener;
    private float mDownX;
    private float mDownY;
    /**
     * System touch slop in pixels; movement below it on both axes counts as a tap.
     */
    private final int mTouchSlop;

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            // Both offsets must be strictly below the slop. With a slop of 16, moving 10 across
            // and 3 down counts as a tap, while a 40 pixel swipe does not.
            if (mListener != null && Math.abs(ev.getX() - mDownX) < mTouchSlop
                    && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                mListener.onSingleTouch();
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
