// Working replacement for cn.yohoutils.EfficientAdapter: a BaseAdapter over a List kept by reference.
package cn.yohoutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EfficientAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<T> mDataList;

    public EfficientAdapter(Context context, List<T> dataList) {
        mInflater = LayoutInflater.from(context);
        mDataList = dataList;
    }

    protected abstract int getItemLayout();

    /** Called once for each newly inflated row, before bindView. */
    protected abstract void initView(View view);

    protected abstract void bindView(View view, T item, int position);

    public void setDataSource(List<T> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(getItemLayout(), parent, false);
            initView(view);
        }
        bindView(view, getItem(position), position);
        return view;
    }
}
