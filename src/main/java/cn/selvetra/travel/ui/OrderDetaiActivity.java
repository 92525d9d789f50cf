package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.core.Constants.PAY_FROM;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 订单详情
 */
public class OrderDetaiActivity extends BaseActivity {

	private TextView vName = null;
	private TextView vAmount = null;
	private TextView vStatus = null;
	private TextView vNum = null;
	private TextView vTime = null;
	private Button vPay = null;

	private String mOrderCode = null;
	private OrderInfo mOrderInfo = null;

	public OrderDetaiActivity() {
		super(R.layout.activity_order_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vName = (TextView) findViewById(R.id.order_name);
		vAmount = (TextView) findViewById(R.id.order_amount);
		vStatus = (TextView) findViewById(R.id.order_status);
		vNum = (TextView) findViewById(R.id.order_num);
		vTime = (TextView) findViewById(R.id.order_time);
		vPay = (Button) findViewById(R.id.payBtn);
	}

	@Override
	protected void init() {
		// WXPayEntryActivity may pass a null code.
		mOrderCode = getIntent().getStringExtra("orderCode");
		if (StringUtil.isEmpty(mOrderCode)) {
			UIUtil.showShortMessage("获取信息失败");
			finish();
			return;
		}
		setTitle("订单详情");
		getOrderDetail();
	}

	@Override
	protected void setListeners() {
		vPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未支付订单去支付
				Intent intent = new Intent(getApplicationContext(), PayActivity.class);
				intent.putExtra("from", PAY_FROM.FROM_ORDER_DETAIL);
				intent.putExtra("orderInfo", mOrderInfo);
				startActivity(intent);
			}
		});
	}

	private void getOrderDetail() {
		MainManager.instance().getOrderDetail(mOrderCode, new ContentListener<ResultInfo<OrderInfo>>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(ResultInfo<OrderInfo> result) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (result != null && result.getInfo() != null) {
					mOrderInfo = result.getInfo();
					vName.setText(mOrderInfo.getTravelName());
					vAmount.setText("金额：￥" + mOrderInfo.getOrderAmount());
					vStatus.setText("状态：" + mOrderInfo.getStatusName());
					vNum.setText("人数：" + mOrderInfo.getOrderNum());
					vTime.setText("下单时间：" + mOrderInfo.getOrderTime());
					vPay.setVisibility("1".equals(mOrderInfo.getOrderStatus()) ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onError(String code, String msg) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				UIUtil.showShortMessage(msg);
			}

			@Override
			public void onPreExecute() {
				mProgressDialog = UIUtil.getLoadingDialog(OrderDetaiActivity.this, getResources().getString(R.string.loading));
				mProgressDialog.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
