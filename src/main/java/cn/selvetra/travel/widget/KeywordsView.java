/*
 * Shows one clickable tag per keyword and passes the tapped keyword's text to the registered
 * OnKeywordsClick listener.
 */
package cn.selvetra.travel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 热门关键字标签，点击回调关键字
 */
public class KeywordsView extends TagLayout {
    private OnKeywordsClick mListener;

    public interface OnKeywordsClick {
        void onClick(String keyword);
    }

    public KeywordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(List<String> keywords) {
        // Each call replaces the old tags; a null list leaves the view empty.
        removeAllViews();
        if (keywords == null) {
            return;
        }
        for (final String keyword : keywords) {
            TextView v = addTag(keyword);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setDataSource still
                    // receives clicks; with no listener, taps do nothing.
                    if (mListener != null) {
                        mListener.onClick(keyword);
                    }
                }
            });
        }
    }

    public void setKeywordsOnClickListener(OnKeywordsClick listener) {
        mListener = listener;
    }
}
