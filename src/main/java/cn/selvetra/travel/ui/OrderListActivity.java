/*
 * Lists the user's orders page by page. It reloads from page 1 on each resume and asks for the
 * next page while scrolling as the list nears its end. Resume, scroll, retry and the request
 * callbacks all share mCurPage, mTotalPage and isLoading: each request remembers the page it asked
 * for, and a successful reply advances mCurPage. The adapter binds each order row and shows
 * cancel, pay, refund or comment actions according to the status. Cancel and refund pass through a
 * confirm dialog to cancelOrder, which swaps the server's updated order into the list, and
 * setBlakLayoutStatus switches the empty/error overlay.
 */
package cn.selvetra.travel.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.core.Constants.PAY_FROM;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {

    private ListView vList = null;
    private OrderListAdapter mAdapter = null;
    /**
     * Orders shown so far: page 1 replaces it with the server's list and later pages append to it;
     * it is null until the first reply.
     */
    private List<OrderInfo> mInfoList = null;

    /**
     * Page count from the last successful reply; scroll loading stops once mCurPage passes it.
     */
    private int mTotalPage = 1;
    /**
     * Next page to request; resume and the retry button reset it to 1, and each successful reply
     * increments it.
     */
    private int mCurPage = 1;
    /**
     * Set in onPreExecute and cleared in the success and error callbacks, so the many scroll
     * events cannot start overlapping requests.
     */
    private boolean isLoading = false;

    private LinearLayout vBlankLayout = null;

    public OrderListActivity() {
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
        mAdapter = new OrderListAdapter(getApplicationContext(), null);
        vList.setAdapter(mAdapter);

        // mInfoList is still null on first creation; rows arrive through getOrderList, which
        // onResume starts.
        mAdapter.setDataSource(mInfoList);

        setTitle(R.string.my_order);
    }

    private void getOrderList() {

        // A call made while a request is out is dropped. If mCurPage was reset in the meantime,
        // the pending reply sees the page mismatch and requests again.
        if (isLoading) {
            return;
        }

        // Captured so the callbacks can tell whether mCurPage changed while this request was out.
        final int page = mCurPage;
        MainManager.instance().getOrderList(mCurPage, new ContentListener<ResultInfo<OrderInfo>>() {
            // Each request has its own dialog, which onPreExecute creates only for page 1, so both
            // callbacks null-check it.
            private ProgressDialog mProgressDialog = null;

            @Override
            public void onSuccess(ResultInfo<OrderInfo> result) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                isLoading = false;
                // A refresh reset paging while a later page loaded: that page is dropped and page 1
                // is asked for instead.
                if (page != mCurPage) {
                    getOrderList();
                    return;
                }
                if (result != null) {
                    mTotalPage = result.getTotalPage();
                    // Page 1 takes the returned list object itself, so the addAll calls for later
                    // pages append into that object.
                    if (mCurPage == 1) {
                        mInfoList = result.getInfoList();
                    } else {
                        if (mInfoList == null) {
                            mInfoList = new ArrayList<OrderInfo>();
                        }
                        mInfoList.addAll(result.getInfoList());
                    }

                    if (mInfoList != null && mInfoList.size() > 0) {
                        setBlakLayoutStatus(0);
                        mAdapter.setDataSource(mInfoList);
                    } else {
                        // If nothing has been listed so far, the empty overlay appears with its
                        // retry button.
                        setBlakLayoutStatus(3);
                    }
                }
                // Advances even when result is null. For example, after page 3 of 3 loads,
                // mCurPage is 4 and scroll loading stops.
                mCurPage++;

            }

            @Override
            public void onError(String code, String msg) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                isLoading = false;
                if (page != mCurPage) {
                    getOrderList();
                    return;
                }

                // The error overlay appears only when no rows are listed yet; otherwise a short
                // message is shown and the existing rows stay.
                if (mInfoList == null || mInfoList.size() == 0) {
                    setBlakLayoutStatus(3);

                } else {
                    UIUtil.showShortMessage(msg);
                }
            }

            @Override
            public void onNetWorkError() {
                // Same split as onError, but this uses the network-error overlay, status 1.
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
                if (mCurPage == 1) {
                    mProgressDialog = UIUtil.getLoadingDialog(OrderListActivity.this,
                            getResources().getString(R.string.loading));
                    mProgressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume restarts paging from page 1, so returning from the detail, pay or comment
        // screens reloads the first page.
        mCurPage = 1;
        getOrderList();
        super.onResume();
    }

    @Override
    protected void setListeners() {
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check skips a click whose position lies past the end of mInfoList.
                if (mInfoList != null && mInfoList.size() > position) {
                    OrderInfo info = mInfoList.get(position);
                    if (info != null) {
                        Intent intent = new Intent(getApplicationContext(), OrderDetaiActivity.class);
                        intent.putExtra("orderCode", info.getOrderID());
                        startActivity(intent);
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
                if (totalItemCount > 0) {
                    Logger.d("ss", "onScroll: first:" + firstVisibleItem + " visibleCount:" + visibleItemCount
                            + " totalCount:" + totalItemCount);
                    // Example: first 10, 6 visible, 20 total gives 16 >= 15, so the next page is
                    // requested; repeated events are filtered by isLoading.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {// 提前5个item开始加载
                        // Before the first reply, mTotalPage is 1, so this still allows page 1.
                        if (mCurPage <= mTotalPage) {
                            getOrderList();
                        }
                    }

                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cancelOrder(OrderInfo info, final boolean isUserCancel) {
        // The reply carries the updated order, which replaces its matching row in place so the row
        // keeps its position.
        MainManager.instance().orderCancel(info.getOrderID(), new ContentListener<ResultInfo<OrderInfo>>() {
            private ProgressDialog mProgressDialog = null;

            @Override
            public void onSuccess(ResultInfo<OrderInfo> result) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                if (result == null) {
                    Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (mInfoList != null) {
                        for (int i = 0; i < mInfoList.size(); i++) {
                            OrderInfo orderInfo = mInfoList.get(i);
                            // Matching uses OrderInfo.equals against the returned order, and only
                            // the first match is replaced.
                            if (orderInfo != null && orderInfo.equals(result.getInfo())) {
                                mInfoList.remove(i);
                                mInfoList.add(i, result.getInfo());
                                break;
                            }
                        }
                        // Runs even if no row matched, and then only redraws the current rows.
                        mAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPreExecute() {
                // Only a user-started cancel shows a progress dialog; the confirm dialog passes
                // true for both refund and cancel.
                if (isUserCancel) {
                    mProgressDialog = UIUtil.getLoadingDialog(OrderListActivity.this, "订单取消申请提交中...");
                    mProgressDialog.show();
                }
            }
        });
    }

    public class OrderListAdapter extends EfficientAdapter<OrderInfo> {

        public OrderListAdapter(Context context, List<OrderInfo> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_order_list;
        }

        @Override
        protected void initView(View v) {
            // The holder is built once per inflated row and stored as its tag; when a row is
            // recycled, bindView reads it back.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vImg = (ImageView) v.findViewById(R.id.travel_img);
                holder.vOrderCode = (TextView) v.findViewById(R.id.order_code);
                holder.vOrderAmount = (TextView) v.findViewById(R.id.order_amount);
                holder.vTravelName = (TextView) v.findViewById(R.id.travel_name);
                holder.vOrderStatus = (TextView) v.findViewById(R.id.order_status);
                holder.vOrdeNum = (TextView) v.findViewById(R.id.order_num);
                holder.vOrderTime = (TextView) v.findViewById(R.id.order_time);
                holder.vOpLayout = (LinearLayout) v.findViewById(R.id.opLayout);
                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, final OrderInfo info, int pos) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (info != null) {
                String imgUrl = ImageUrlUtil.getTravelImageUrl(info.getTravelImg(), 0);
                SelvetraImageLoader.getInstance().displayImage(imgUrl, holder.vImg);
                holder.vOrderCode.setText("订单编号：" + info.getOrderID());
                holder.vOrderAmount.setText("￥" + info.getOrderAmount());
                holder.vTravelName.setText(info.getTravelName());
                // The cancelled status is recognised by its display name and drawn in the
                // secondary colour; every other status is drawn in red.
                if ("报名取消".equals(info.getStatusName())) {
                    holder.vOrderStatus.setTextColor(getResources().getColor(R.color.third_default));
                } else {
                    holder.vOrderStatus.setTextColor(getResources().getColor(R.color.main_red));
                }
                holder.vOrderStatus.setText(info.getStatusName());
                holder.vOrdeNum.setText("人数：" + info.getOrderNum());
                holder.vOrderTime.setText(info.getOrderTime());
                // Called on every bind because rows are recycled: it resets each button's
                // visibility and rebinds each listener to this row's order.
                setOPLayout(info, holder.vOpLayout);
            }
        }

        private void setOPLayout(final OrderInfo info, LinearLayout opLayout) {
            if (opLayout != null) {
                String orderStatus = info.getOrderStatus();
                // 状态3~7均不显示操作按钮
                if (StringUtil.isEmpty(orderStatus) || "34567".contains(orderStatus)) {
                    opLayout.setVisibility(View.GONE);
                } else {
                    TextView vOrderRefund = (TextView) opLayout.findViewById(R.id.order_refund);
                    TextView vOrderComment = (TextView) opLayout.findViewById(R.id.order_comment);
                    TextView vOrderCancel = (TextView) opLayout.findViewById(R.id.order_cancel);
                    TextView vOrderPay = (TextView) opLayout.findViewById(R.id.order_pay);
                    opLayout.setVisibility(View.VISIBLE);
                    // 状态1显示取消和支付按钮
                    if ("1".equals(orderStatus)) {
                        vOrderCancel.setVisibility(View.VISIBLE);
                        vOrderPay.setVisibility(View.VISIBLE);
                    } else {
                        vOrderCancel.setVisibility(View.GONE);
                        vOrderPay.setVisibility(View.GONE);
                    }

                    // 状态2显示退款按钮
                    if ("2".equals(orderStatus)) {
                        vOrderRefund.setVisibility(View.VISIBLE);
                    } else {
                        vOrderRefund.setVisibility(View.GONE);
                    }

                    // An existing evaluation takes precedence over eligibility: the button then
                    // shows as already evaluated and is disabled, so its click listener does not
                    // fire.
                    if (info.isHasEvaluate()) {
                        vOrderComment.setVisibility(View.VISIBLE);
                        vOrderComment.setText("已评价");
                        vOrderComment.setEnabled(false);
                    } else if (info.isCanEvaluate()) {
                        vOrderComment.setVisibility(View.VISIBLE);
                        vOrderComment.setText("评价");
                        vOrderComment.setEnabled(true);
                    } else {
                        vOrderComment.setVisibility(View.GONE);
                    }

                    vOrderComment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
                            // The order reaches CommentActivity through the shared application map
                            // under the key orderInfo, not as an intent extra.
                            SelvetraApplication.mHashMap.put("orderInfo", info);
                            startActivity(intent);
                        }
                    });

                    vOrderPay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 支付
                            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                            // Sent as an extra, so OrderInfo must be Serializable or Parcelable;
                            // the from extra tells PayActivity that the order list started it.
                            intent.putExtra("orderInfo", info);
                            intent.putExtra("from", PAY_FROM.FROM_ORDER_LIST);
                            startActivity(intent);
                        }
                    });

                    vOrderRefund.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Type 1 selects the refund branch of orderOp and type 2 the cancel
                            // branch.
                            showConfirmDialog("有话好好说，一定要退款吗？", info, 1);
                        }
                    });
                    vOrderCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showConfirmDialog("确认取消该笔订单?", info, 2);
                        }
                    });
                }
            }
        }

        private void showConfirmDialog(String text, final OrderInfo info, final int type) {
            final Dialog dialog = new Dialog(OrderListActivity.this, R.style.ShareDialog);
            dialog.setContentView(R.layout.item_public_dialog);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The dialog is 90% of the screen width, e.g. a width of 1080 gives 972.
            layoutParams.width = (int) (SelvetraApplication.SCREEN_W * 0.9);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
            TextView vContent = (TextView) dialog.findViewById(R.id.dialog_content);
            vContent.setText(text);
            View vOK = dialog.findViewById(R.id.dialog_ok);
            View vCancel = dialog.findViewById(R.id.dialog_cancel);

            vOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The dialog closes before the request starts, so the request's own progress
                    // dialog appears without it.
                    dialog.cancel();
                    orderOp(info, type);
                }
            });
            vCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                }
            });
            dialog.show();

        }

        private void orderOp(OrderInfo info, int type) {

            // Both branches call cancelOrder with the same arguments; the type only tells which
            // button was pressed.
            switch (type) {
            case 1: {
                // refund
                cancelOrder(info, true);
            }
                break;
            case 2: {
                // cancel
                cancelOrder(info, true);
            }
                break;
            default:
                break;
            }

        }

        private class ViewHolder {
            private TextView vOrderAmount;
            private ImageView vImg;
            private TextView vOrderCode;
            private TextView vOrderStatus;
            private TextView vTravelName;
            private TextView vOrdeNum;
            private TextView vOrderTime;
            private LinearLayout vOpLayout;
        }
    }

    /**
     * Overlay modes: 0 hides it, 1 (network errors) shows share_unlink with retry, 2 shows
     * icon_more without retry, 3 shows order_null with retry; any other value leaves the overlay
     * unchanged.
     */
    private void setBlakLayoutStatus(int status) {

        ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
        TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
        // The retry listener is reattached on every call, and it restarts paging from page 1.
        tryRefresh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCurPage = 1;
                getOrderList();
            }
        });
        switch (status) {
        case 0:
            vBlankLayout.setVisibility(View.GONE);
            break;
        case 1:
            vBlankLayout.setVisibility(View.VISIBLE);
            blankImage.setBackgroundResource(R.drawable.share_unlink);
            tryRefresh.setVisibility(View.VISIBLE);
            break;
        case 2:
            vBlankLayout.setVisibility(View.VISIBLE);
            blankImage.setBackgroundResource(R.drawable.icon_more);
            tryRefresh.setVisibility(View.GONE);
            break;
        case 3:
            vBlankLayout.setVisibility(View.VISIBLE);
            blankImage.setBackgroundResource(R.drawable.order_null);
            tryRefresh.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
}
