/*
 * A multi-select tag group whose selection lives in each child's selected flag, with children in
 * the same order as mDataList so that index i links a tag to its item. Every change ends in
 * normalize, which keeps the "0" item selected exactly when no other item is. getSelectedData
 * reads the flags back into items.
 */
package cn.selvetra.travel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.selvetra.travel.model.GeneralInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选标签；id 为 "0" 的标签表示全部：选中它清除其它选择，选中其它则取消它
 */
public class MultipleTextView extends TagLayout {
    private static final String ALL_ID = "0";
    private List<GeneralInfo> mDataList = new ArrayList<GeneralInfo>();

    public MultipleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(List<GeneralInfo> dataList) {
        removeAllViews();
        mDataList = dataList == null ? new ArrayList<GeneralInfo>() : dataList;
        for (int i = 0; i < mDataList.size(); i++) {
            final int index = i;
            TextView v = addTag(mDataList.get(i).getContent());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(index);
                }
            });
        }
        // Clears every tag, so normalize finds nothing chosen and selects only the "0" item.
        setSelectedData(null);
    }

    private void onTagClick(int index) {
        if (ALL_ID.equals(mDataList.get(index).getId())) {
            selectAllOnly();
        } else {
            TextView v = (TextView) getChildAt(index);
            // Toggles the tapped tag; if this deselects the last chosen item, normalize falls back
            // to "0".
            setTagSelected(v, !v.isSelected());
            normalize();
        }
    }

    /**
     * 有其它选中项时取消"全部"，没有时只选"全部"
     */
    private void normalize() {
        boolean any = false;
        for (int i = 0; i < mDataList.size(); i++) {
            if (!ALL_ID.equals(mDataList.get(i).getId()) && getChildAt(i).isSelected()) {
                any = true;
            }
        }
        // If the data holds no "0" item, this leaves every tag unselected.
        if (!any) {
            selectAllOnly();
            return;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            if (ALL_ID.equals(mDataList.get(i).getId())) {
                setTagSelected((TextView) getChildAt(i), false);
            }
        }
    }

    private void selectAllOnly() {
        for (int i = 0; i < mDataList.size(); i++) {
            setTagSelected((TextView) getChildAt(i), ALL_ID.equals(mDataList.get(i).getId()));
        }
    }

    public List<GeneralInfo> getSelectedData() {
        List<GeneralInfo> list = new ArrayList<GeneralInfo>();
        for (int i = 0; i < mDataList.size(); i++) {
            // The "0" item is returned when it is selected, so an "all" result is a one-item list
            // holding it.
            if (getChildAt(i).isSelected()) {
                list.add(mDataList.get(i));
            }
        }
        return list;
    }

    /**
     * 按 id 恢复选中状态；null 或空表示全部
     */
    public void setSelectedData(List<GeneralInfo> selected) {
        for (int i = 0; i < mDataList.size(); i++) {
            boolean sel = false;
            String id = mDataList.get(i).getId();
            // The "0" item is never restored from the list; normalize selects it only when no
            // other id matched, so null or an empty list gives "all".
            if (selected != null && !ALL_ID.equals(id)) {
                for (GeneralInfo info : selected) {
                    if (info != null && id.equals(info.getId())) {
                        sel = true;
                    }
                }
            }
            setTagSelected((TextView) getChildAt(i), sel);
        }
        normalize();
    }
}
