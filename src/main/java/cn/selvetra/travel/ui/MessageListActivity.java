/*
 * Shows the user's messages as a paged list that loads more as the user scrolls. getMsgList asks
 * MainManager for page mCurPage; its listener replaces the list on page 1, appends on later pages,
 * then advances mCurPage, while isLoading blocks overlapping requests. The scroll listener asks
 * for the next page near the end of the list until mCurPage passes mTotalPage. setBlakLayoutStatus
 * swaps in a blank panel for empty or failed loads, and its retry button restarts from page 1. Row
 * taps and image taps each build an intent from the message's link type and value.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.MsgInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.selvetra.travel.widget.SpanTextView;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;

import com.keyboard.utils.EmoticonsRexgexUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    private ListView vList = null;
    private MsgListAdapter mAdapter = null;
    /**
     * Holds all loaded pages in order and is the same list handed to the adapter; null until the
     * first page arrives.
     */
    private List<MsgInfo> mInfoList = null;
    /**
     * Total page count from the last successful response; scrolling stops requesting once mCurPage
     * exceeds it.
     */
    private int mTotalPage = 1;
    /**
     * 1-based number of the next page to request, advanced after each successful response.
     */
    private int mCurPage = 1;
    /**
     * Set in onPreExecute and cleared in onSuccess and onError; while true, getMsgList sends
     * nothing.
     */
    private boolean isLoading = false;
    private LinearLayout vBlankLayout = null;


    public MessageListActivity() {
        super(R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vList = (ListView) findViewById(R.id.live_list);
        vBlankLayout = (LinearLayout) findViewById(R.id.layout_blank);
    }

    @Override
    protected void init() {
        mAdapter = new MsgListAdapter(getApplicationContext(), null);
        vList.setAdapter(mAdapter);
        getMsgList();
        // mInfoList is still null here unless the request completed before this line; the loaded
        // data reaches the adapter from onSuccess.
        mAdapter.setDataSource(mInfoList);
        setTitle("消息列表");
    }

    private void getMsgList() {
        if (!isLoading) {
            MainManager.instance().getMsgList(mCurPage, new ContentListener<ResultInfo<MsgInfo>>() {

                // The dialog belongs to this listener, so each request dismisses only the dialog
                // it showed, which exists only for page 1.
                private ProgressDialog mProgressDialog = null;

                @Override
                public void onSuccess(ResultInfo<MsgInfo> result) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    isLoading = false;
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Page 1 replaces the list with the response's list, which may itself be
                        // null; later pages are appended, creating the list first if it is
                        // missing.
                        if (mCurPage == 1) {
                            mInfoList = result.getInfoList();
                        } else {
                            if (mInfoList == null) {
                                mInfoList = new ArrayList<MsgInfo>();
                            }
                            mInfoList.addAll(result.getInfoList());
                        }

                        if (mInfoList != null && mInfoList.size() > 0) {
                            setBlakLayoutStatus(0);
                            mAdapter.setDataSource(mInfoList);
                        } else {
                            setBlakLayoutStatus(3);
                        }
                    }
                    // mCurPage advances after every onSuccess call, including when result is null.
                    mCurPage++;
                }

                @Override
                public void onError(String code, String msg) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    isLoading = false;
                    // With nothing shown yet the empty panel appears; when rows are already listed
                    // they stay and only a short message is shown.
                    if (mInfoList == null || mInfoList.size() == 0) {
                        setBlakLayoutStatus(3);
                    } else {
                        UIUtil.showShortMessage(msg);
                    }
                }

                @Override
                public void onNetWorkError() {
                    // With no rows the network-error panel with retry is shown; otherwise the rows
                    // are kept and a network toast appears.
                    if (mInfoList == null || mInfoList.size() == 0) {
                        setBlakLayoutStatus(1);
                    } else {
                        UIUtil.showNetErrorMessage();
                    }
                    super.onNetWorkError();
                }

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    // The blocking loading dialog is only shown for page 1, so loading further
                    // pages while scrolling does not interrupt the list.
                    if (mCurPage == 1) {
                        mProgressDialog = UIUtil.getLoadingDialog(MessageListActivity.this, getResources()
                                .getString(R.string.loading));
                        mProgressDialog.show();
                    }

                }

            });

        }
    }

    @Override
    protected void setListeners() {
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores positions with no loaded message; a null intent from
                // getIntentByPushInfo means the tap does nothing.
                if (mInfoList != null && mInfoList.size() > position) {
                    MsgInfo info = mInfoList.get(position);
                    if (info != null) {
                        Intent intent = SelvetraPublicFunction
                                .getIntentByPushInfo(getApplicationContext(), info.getItemLinkType(),
                                        info.getItemLinkeValue());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Empty lists are skipped. With 20 rows, first visible 10 and 6 visible, 16 >= 15,
                // so the next page is requested. This fires on every scroll callback, and
                // isLoading keeps it from sending duplicates.
                if (totalItemCount > 0) {
                    Logger.d("ss", "onScroll: first:" + firstVisibleItem + " visibleCount:" + visibleItemCount
                            + " totalCount:" + totalItemCount);
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
                        getMsgList();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home finishes the activity; the item is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Status 0 hides the panel, 1 shows the network-error image with retry, 2 shows the loading
     * image without retry, 3 shows the empty image with retry; any other value leaves the panel as
     * it is.
     */
    private void setBlakLayoutStatus(int status) {
        ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
        TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
        // The retry listener is set again on each call; it resets mCurPage to 1 so the next
        // success replaces the list instead of appending.
        tryRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurPage = 1;
                getMsgList();
            }
        });
        switch (status) {
            case 0:
                // 请求数据正常
                vBlankLayout.setVisibility(View.GONE);
                break;
            case 1:
                // 网络错误
                vBlankLayout.setVisibility(View.VISIBLE);
                blankImage.setBackgroundResource(R.drawable.share_unlink);
                tryRefresh.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 正在请求数据
                vBlankLayout.setVisibility(View.VISIBLE);
                blankImage.setBackgroundResource(R.drawable.icon_more);
                tryRefresh.setVisibility(View.GONE);
                break;
            case 3:
                // 请求数据为空
                vBlankLayout.setVisibility(View.VISIBLE);
                blankImage.setBackgroundResource(R.drawable.msg_null);
                tryRefresh.setVisibility(View.VISIBLE);
                break;
        }

    }

    private class MsgListAdapter extends EfficientAdapter<MsgInfo> {

        public MsgListAdapter(Context context, List<MsgInfo> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_message_list;
        }

        @Override
        protected void initView(View v) {
            // A holder is built only for a view without a tag, so recycled rows keep the holder
            // made the first time and bindView can read it.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vImg = (ImageView) v.findViewById(R.id.msg_img);
                holder.vContent = (SpanTextView) v.findViewById(R.id.msg_content);
                holder.vTime = (TextView) v.findViewById(R.id.msg_time);
                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, final MsgInfo info, int pos) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // A null item leaves whatever the recycled view last showed.
            if (info != null) {
                String imageUrl = ImageUrlUtil.getTravelImageUrl(info.getImageUrl(), 0);
                SelvetraImageLoader.getInstance().displayImage(imageUrl, holder.vImg);

                // The span string is handed to setTextFace together with the raw content before
                // being set, so whatever spans that call adds are what the row displays.
                SpannableString style = new SpannableString(info.getContent());
                EmoticonsRexgexUtils.setTextFace(MessageListActivity.this, holder.vContent, info.getContent(), style,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.vContent.setText(style);

                holder.vTime.setText(info.getTime());
                // The image has its own link fields, so tapping it can open a different target
                // than tapping the row; the listener is replaced on each bind.
                holder.vImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SelvetraPublicFunction
                                .getIntentByPushInfo(getApplicationContext(), info.getImageLinkType(),
                                        info.getImageLinkValue());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Caches the row's child views so bindView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            private ImageView vImg;
            private SpanTextView vContent;
            private TextView vTime;
        }
    }
}
