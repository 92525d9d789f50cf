/*
 * Shows the checkout screen for an order and drives payment through WeChat Pay or Alipay. init
 * reads the launching intent and the shared SelvetraApplication.mHashMap according to mFromType,
 * fills the summary rows, restores the last chosen pay method from SharedPreferences and asks the
 * server for the best coupon. The pay button sends list or detail orders that already have a code
 * through confirmOrder, and everything else through payOrder, which for captain bookings and new
 * orders first creates the order in commit and only then pays. Server callbacks overwrite
 * mOrderInfo, mOrderCode and mAmount, so each payment helper reads whatever the latest response
 * left there. Coupon choice round-trips through CouponListActivity, and its result comes back in
 * mHashMap keys read by onActivityResult.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.alipay.AlipayManager;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.core.Constants.PAY_FROM;
import cn.selvetra.travel.core.Constants.PAY_TYPE;
import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.CouponInfo;
import cn.selvetra.travel.model.DiscountInfo;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.model.PayDataInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.ServiceInfo;
import cn.selvetra.travel.model.SkuInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @className: PayActivity
 * @classDescription: 支付页面
 */
public class PayActivity extends BaseActivity {
	// 优惠券
	private static final int REQUESTCODE_COUPON = 9;
	// 折扣信息
	private DiscountInfo mDiscountInfo;
	/**
	 * Contact name and phone for the new-order path, passed unchanged to takeOrder; the phone
	 * comes from the "mobile" extra, which the captain path stores in mMobile instead.
	 */
	private String mContactName;
	private String mContactMobile;
	// 订单信息
	private OrderInfo mOrderInfo = null;
	// 订单编号
	private String mOrderCode = null;
	private TextView vOrderName = null;
	private TextView vOrderAmount = null;
	/**
	 * Original-price and discount rows are hidden for captain bookings; for orders they are filled
	 * from the intent or from the order's discount list.
	 */
	private LinearLayout vOriginalLayout;
	private TextView vOrderOriginal;
	private LinearLayout vDiscountLayout;
	private TextView vDiscountName;
	private TextView vDiscountAmount;
	/**
	 * The whole row is clickable as well as its checkbox, and both set the same pay method.
	 */
	private LinearLayout vWechatLayout = null;
	private LinearLayout vAliLayout = null;
	/**
	 * The two boxes are kept mutually exclusive by the click listeners below, not by a radio
	 * group.
	 */
	private CheckBox vPayWechat = null;
	private CheckBox vPayAli = null;
	private Button vPay = null;
	// 优惠券布局
	private LinearLayout vCouponLayout = null;
	private TextView vCouponName = null;
	private TextView vCouponAmount = null;
	// 优惠券对象
	private CouponInfo mCurInfo = null;
	// 抵扣金额
	private String mCutAmount = null;
	// 0 -不支付,1-微信支付,2-支付宝支付
	private int mPayType = PAY_TYPE.NONE;
	// 支付方式
	private final String PAY_INFO = "payInfo";
	/**
	 * PAY_INFO names the SharedPreferences store and PAY_KEY the entry holding the last mPayType,
	 * so a later visit to this screen starts with the same method selected.
	 */
	private final String PAY_KEY = "payKey";
	/**
	 * Stays -1 when the intent has no "from" extra; then none of init's branches run and only the
	 * pay-method restore and coupon lookup happen.
	 */
	private int mFromType = -1;
	/**
	 * Set only on the captain path; its nickname and id are read without a null check, so that
	 * path needs the "UserInfo" extra.
	 */
	private User mCaptain = null;
	// 抵用券全部抵扣时金额为0
	private String mAmount = null;
	/**
	 * Phone and details for a captain booking, sent to captainBooking and to the coupon list.
	 */
	private String mMobile = null;
	private String mContent = null;
	// 原价
	private String mOriginalAmount;
	/**
	 * The amount before any coupon; mAmount is overwritten by coupon results, while useCoupon and
	 * the coupon list always price against this value.
	 */
	private String mSrcAmount = null;

	/**
	 * The form screen that launched this one, handed over through mHashMap key "id" and finished
	 * once the order has been created.
	 */
	private Activity mActivity = null;
	// 具体活动
	private TravelInfo mTravelInfo = null;
	/**
	 * SKU and sign-up list for the new-order path; both are passed to takeOrder, and mCurSkuInfo
	 * must be non-null there.
	 */
	private SkuInfo mCurSkuInfo = null;
	private List<ContactInfo> mCurSignUpList = null;
	// 该活动下同一时间段报名人数
	private int mPersonNum = 1;
	// 备注：
	private String mRemark = null;

	public PayActivity() {
		super(R.layout.activity_pay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vOrderName = (TextView) findViewById(R.id.order_name);
		vOrderAmount = (TextView) findViewById(R.id.order_amount);
		vOriginalLayout = (LinearLayout) findViewById(R.id.original_layout);
		vOrderOriginal = (TextView) findViewById(R.id.order_original);
		vDiscountLayout = (LinearLayout) findViewById(R.id.discount_layout);
		vDiscountName = (TextView) findViewById(R.id.discount_name);
		vDiscountAmount = (TextView) findViewById(R.id.discount_amount);
		vWechatLayout = (LinearLayout) findViewById(R.id.pay_weixin_layout);
		vAliLayout = (LinearLayout) findViewById(R.id.pay_ali_layout);
		vPay = (Button) findViewById(R.id.payBtn);
		vPayWechat = (CheckBox) findViewById(R.id.pay_wechat_cb);
		vPayAli = (CheckBox) findViewById(R.id.pay_ali_cb);
		// 优惠券
		vCouponLayout = (LinearLayout) findViewById(R.id.coupon_layout);
		vCouponName = (TextView) findViewById(R.id.coupon_name);
		vCouponAmount = (TextView) findViewById(R.id.coupon_amount);

		// 支付显示
		TextView aliPay = findView(R.id.alipay_txt);
		TextView wxPay = findView(R.id.wxpay_txt);
		String aliStr = "支付宝支付\n推荐有支付宝账号的用户使用";
		int start = aliStr.indexOf("\n") + 1;
		int end = aliStr.length();
		SpannableStringBuilder aliSb = SelvetraPublicFunction.getMultiColor(
				aliStr, start, end, getResources().getColor(
						R.color.third_default), 12);
		aliPay.setText(aliSb);
		String wxStr = "微信支付\n推荐安装微信5.0及以上版本使用";
		start = wxStr.indexOf("\n") + 1;
		end = wxStr.length();
		SpannableStringBuilder wxSb = SelvetraPublicFunction.getMultiColor(wxStr,
				start, end, getResources().getColor(R.color.third_default), 12);
		wxPay.setText(wxSb);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		if (intent != null) {
			// 1-发布活动(如果折扣为0,则去掉显示),0-个人约点单;2-确认完成,3-未确认
			if (intent.hasExtra("from")) {
				mFromType = intent.getIntExtra("from", PAY_FROM.FROM_ORDER_COMMIT);
				SelvetraApplication.mHashMap.put("from", mFromType);
			}
			// Captain booking: mAmount and mSrcAmount both start at the passed amount, and the
			// original, discount and coupon rows are hidden.
			if (mFromType == PAY_FROM.FROM_CAPTAIN) {
				// id---个人约界面
				if (SelvetraApplication.mHashMap.containsKey("id")) {
					mActivity = (Activity) SelvetraApplication.mHashMap.get("id");
					SelvetraApplication.mHashMap.remove("id");
				}
				// 队长
				if (intent.hasExtra("UserInfo")) {
					mCaptain = (User) intent.getSerializableExtra("UserInfo");
				}
				// 金额
				if (intent.hasExtra("amount")) {
					mAmount = intent.getStringExtra("amount");
					mSrcAmount = mAmount;
				}
				// 电话
				if (intent.hasExtra("mobile")) {
					mMobile = intent.getStringExtra("mobile");
				}
				// 详细信息
				if (intent.hasExtra("content")) {
					mContent = intent.getStringExtra("content");
				}
				// 具体显示
				vOrderName
						.setText("又旅行-约 " + mCaptain.getNickname() + " 接待");
				vOrderAmount.setText("￥" + mAmount);
				vOriginalLayout.setVisibility(View.GONE);
				vDiscountLayout.setVisibility(View.GONE);
				vCouponLayout.setVisibility(View.GONE);
			} else if (mFromType == PAY_FROM.FROM_ORDER_COMMIT) {
				if (SelvetraApplication.mHashMap.containsKey("id")) {
					mActivity = (Activity) SelvetraApplication.mHashMap.get("id");
					SelvetraApplication.mHashMap.remove("id");
				}
				// 交易金额
				if (intent.hasExtra("amount")) {
					mAmount = intent.getStringExtra("amount");
					mSrcAmount = mAmount;
				}
				// 原价
				if (intent.hasExtra("Original")) {
					mOriginalAmount = intent.getStringExtra("Original");
				}
				// 折扣信息
				if (intent.hasExtra("Discount")) {
					mDiscountInfo = (DiscountInfo) intent
							.getSerializableExtra("Discount");
				}
				if (intent.hasExtra("travelInfo")) {
					mTravelInfo = (TravelInfo) intent
							.getSerializableExtra("travelInfo");
				}
				if (intent.hasExtra("sku")) {
					mCurSkuInfo = (SkuInfo) intent.getSerializableExtra("sku");
				}
				// The list travels through mHashMap rather than the intent and is removed once
				// read.
				if (SelvetraApplication.mHashMap.containsKey("list")) {
					mCurSignUpList = (List<ContactInfo>) SelvetraApplication.mHashMap
							.get("list");
					SelvetraApplication.mHashMap.remove("list");
				}
				// 联系人姓名，手机
				if (intent.hasExtra("ContactName")) {
					mContactName = intent.getStringExtra("ContactName");
				}
				if (intent.hasExtra("mobile")) {
					mContactMobile = intent.getStringExtra("mobile");
				}
				// 人数
				if (intent.hasExtra("index")) {
					// Defaults to one person when the extra is absent.
					mPersonNum = intent.getIntExtra("index", 1);
				}
				// 备注
				if (intent.hasExtra("content")) {
					mRemark = intent.getStringExtra("content");
				}
				// 具体显示
				if (mCurSkuInfo != null) {
					vOrderName.setText(mCurSkuInfo.getDesc() + "\n"
							+ mCurSkuInfo.getStartTime() + "-"
							+ mCurSkuInfo.getEndTime());
				}
				vOrderOriginal.setText("￥" + mOriginalAmount);

				// The discount row appears only when the discount parses to a positive number;
				// "0", empty or unparseable text becomes 0F and keeps it hidden.
				vDiscountLayout.setVisibility(View.GONE);
				if (mDiscountInfo != null) {
					float amount = StringUtil.valueOfFloat(
							mDiscountInfo.getDiscount(), 0F);
					if (amount > 0) {
						vDiscountLayout.setVisibility(View.VISIBLE);
						vDiscountName.setText(mDiscountInfo.getName());
						vDiscountAmount.setText("-￥"
								+ mDiscountInfo.getDiscount());
					}
				}
				vOrderAmount.setText("￥" + mAmount);
			} else if (mFromType == PAY_FROM.FROM_ORDER_LIST || mFromType == PAY_FROM.FROM_ORDER_DETAIL) {
				// 订单信息
				if (intent.hasExtra("orderInfo")) {
					mOrderInfo = (OrderInfo) intent
							.getSerializableExtra("orderInfo");
					mOrderCode = mOrderInfo.getOrderID();
				}
				// 检查订单信息
				if (mOrderInfo == null) {
					Toast.makeText(getApplicationContext(), "获取信息失败",
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// 获取订单对象信息
				String showStr = mOrderInfo.getTravelName();
				SkuInfo skuInfo = mOrderInfo.getSkuInfo();
				if (skuInfo != null) {
					showStr = skuInfo.getDesc() + "\n"
							+ skuInfo.getStartTime() + "-"
							+ skuInfo.getEndTime();
				}
				vOrderName.setText(showStr);
				vOrderOriginal.setText("￥" + mOrderInfo.getOriginalAmount());
				vOrderAmount.setText(mOrderInfo.getOrderAmount() + " 元");

				vDiscountLayout.setVisibility(View.GONE);
				vCouponLayout.setVisibility(View.GONE);
				// Entries are placed by position: index 0 fills the discount row, index 1 fills
				// the coupon row, and later entries are ignored. A null at index 0 leaves the
				// discount row hidden while index 1 can still show.
				List<DiscountInfo> discountList = mOrderInfo.getDiscountList();
				if (discountList != null) {
					int size = discountList.size();
					for (int index = 0; index < size; index++) {
						DiscountInfo info = discountList.get(index);
						if (info == null) {
							continue;
						}
						if (index == 0) {
							vDiscountLayout.setVisibility(View.VISIBLE);
							vDiscountName.setText(info.getName());
							vDiscountAmount.setText("-￥" + info.getDiscount());
							vDiscountAmount.setTextColor(getResources().getColor(
									R.color.main_red));
						} else if (index == 1) {
							vCouponLayout.setVisibility(View.VISIBLE);
							vCouponName.setText(info.getName());
							vCouponAmount.setText("-￥" + info.getDiscount());
							vCouponAmount.setTextColor(getResources().getColor(
									R.color.main_red));
						}
					}
				}
			}
			// 恢复上次的支付方式
			mPayType = StorageUtil.getIntDataFromSharedPreferences(
					getApplicationContext(), PAY_INFO, PAY_KEY);
			// Any stored value other than ALIPAY or WECHAT leaves the boxes as the layout sets
			// them. After this, useCoupon(null, null) asks the server for the best coupon against
			// mSrcAmount for every entry path, and its asynchronous answer can replace the amount
			// and coupon text set above.
			if (mPayType == PAY_TYPE.ALIPAY) {
				vPayWechat.setChecked(false);
				vPayAli.setChecked(true);
			} else if (mPayType == PAY_TYPE.WECHAT) {
				vPayWechat.setChecked(true);
				vPayAli.setChecked(false);
			}
			// 获取最优抵扣
			useCoupon(null, null);
			setTitle("支付订单");
		} else {
			// 传递参数出错
			UIUtil.showLongMessage(getApplicationContext(), "好像出现了什么奇怪的东西,duang~");
			finish();
		}
	}

	@Override
	protected void setListeners() {
		// An existing order with a code is first revalidated by confirmOrder, which then calls
		// payOrder; other cases go to payOrder directly. For list or detail entry with an empty
		// code, payOrder goes straight to the payment helpers.
		vPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(mOrderCode)
						&& (mFromType == PAY_FROM.FROM_ORDER_LIST || mFromType == PAY_FROM.FROM_ORDER_DETAIL)) {
					confirmOrder();
				} else {
					payOrder();
				}
			}
		});

		// Each row and checkbox click checks one method, unchecks the other and saves the choice
		// at once, so it persists even if no payment is made.
		vWechatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vPayWechat.setChecked(true);
				vPayAli.setChecked(false);
				mPayType = PAY_TYPE.WECHAT;
				StorageUtil.saveIntDataBySharedPreferences(
						getApplicationContext(), PAY_INFO, PAY_KEY, mPayType);
			}
		});

		vAliLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vPayWechat.setChecked(false);
				vPayAli.setChecked(true);
				mPayType = PAY_TYPE.ALIPAY;
				StorageUtil.saveIntDataBySharedPreferences(
						getApplicationContext(), PAY_INFO, PAY_KEY, mPayType);
			}
		});

		// A CheckBox toggles itself before this listener runs; forcing it back to checked means
		// tapping the already-selected box leaves it selected.
		vPayWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vPayWechat.setChecked(true);
				vPayAli.setChecked(false);
				mPayType = PAY_TYPE.WECHAT;
				StorageUtil.saveIntDataBySharedPreferences(
						getApplicationContext(), PAY_INFO, PAY_KEY, mPayType);
			}
		});

		vPayAli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vPayWechat.setChecked(false);
				vPayAli.setChecked(true);
				mPayType = PAY_TYPE.ALIPAY;
				StorageUtil.saveIntDataBySharedPreferences(
						getApplicationContext(), PAY_INFO, PAY_KEY, mPayType);
			}
		});

		// Does nothing for list or detail entry, where this row only displays the order's second
		// discount.
		vCouponLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFromType == PAY_FROM.FROM_ORDER_LIST || mFromType == PAY_FROM.FROM_ORDER_DETAIL) {
					return;
				}
				// The coupon list receives its context through mHashMap, including the current
				// coupon under "infolist", and answers with REQUESTCODE_COUPON.
				Intent intent = new Intent(getApplicationContext(),
						CouponListActivity.class);
				// 使用
				SelvetraApplication.mHashMap.put("type", CouponListActivity.TYPE_USE);
				SelvetraApplication.mHashMap.put("UserInfo", mCaptain);
				SelvetraApplication.mHashMap.put("amount", mSrcAmount);
				SelvetraApplication.mHashMap.put("mobile", mMobile);
				SelvetraApplication.mHashMap.put("content", mContent);
				SelvetraApplication.mHashMap.put("orderInfo", mOrderInfo);
				SelvetraApplication.mHashMap.put("infolist", mCurInfo);
				startActivityForResult(intent, REQUESTCODE_COUPON);
			}
		});
	}

	/**
	 * 支付
	 */
	private void payOrder() {
		// A method is required unless the amount is exactly "0"; "0.00" would still require one.
		if (mPayType == PAY_TYPE.NONE && !"0".equals(mAmount)) {
			UIUtil.showShortMessage("请选择一种付款方式");
			return;
		}
		// For captain and new-order flows mOrderCode has not been assigned yet here, so null is
		// stored; payByWechat stores the real code later.
		SelvetraApplication.mHashMap.put("orderCode", mOrderCode);
		// These flows must create the order on the server first; commit then pays using the price
		// the server returns.
		if (mFromType == PAY_FROM.FROM_CAPTAIN || mFromType == PAY_FROM.FROM_ORDER_COMMIT) {
			// 个人接待点单下的支付和发布活动支付
			commit();
		} else {
			// 支付
			if (mPayType == PAY_TYPE.ALIPAY) {
				payByAlipay();
			} else if (mPayType == PAY_TYPE.WECHAT) {
				payByWechat();
			}
		}
	}

	/**
	 * 微信支付
	 */
	private void payByWechat() {
		// Fetches the prepay parameters for mOrderCode, copies them into a PayReq and hands it to
		// mWXApi. The screen finishes whether or not WeChat launched, so this screen never waits
		// for the payment result.
		MainManager.instance().getWechatPayInfo(mOrderCode,
				new ContentListener<ResultInfo<PayDataInfo>>() {
					private ProgressDialog mProgressDialog = null;

					@Override
					public void onSuccess(ResultInfo<PayDataInfo> result) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (result != null) {
							PayDataInfo info = result.getInfo();
							// A response without payment data returns silently after the dialog is
							// dismissed, leaving the screen open.
							if (info == null) {
								return;
							}

							PayReq req = new PayReq();
							req.appId = "YOUR_WECHAT_APP_ID";
							req.partnerId = info.getPartnerId();
							req.prepayId = info.getPrepayId();
							req.nonceStr = info.getNonceStr();
							req.timeStamp = info.getTimeStamp();
							req.packageValue = info.getPackageName();
							req.sign = info.getSign();
							// Stored right before the hand-off, now holding the code that the
							// payment parameters belong to.
							SelvetraApplication.mHashMap.put("orderCode",
									mOrderCode);
							boolean isGotoWechat = SelvetraApplication.mWXApi
									.sendReq(req);
							if (isGotoWechat) {
								Toast.makeText(getApplicationContext(),
										"启动微信...",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(),
										"微信启动失败.", Toast.LENGTH_LONG).show();
							}
							finish();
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
						mProgressDialog = UIUtil.getLoadingDialog(
								PayActivity.this, PayActivity.this
										.getResources().getString(
												R.string.loading));
						mProgressDialog.show();
					}
				});
	}

	/**
	 * 使用抵用券
	 * 
	 * @param code
	 * @param id
	 */
	private void useCoupon(String code, String id) {
		// Code and id are null on the first call from init. On success the server's "price",
		// "cut_price" and "coupon" replace mAmount, mCutAmount and mCurInfo, then updateView
		// redraws; errors are ignored, leaving the previous amounts in place, and no loading
		// dialog is shown.
		MainManager.instance().useCoupon(code, id, mSrcAmount, mOrderCode,
				new ContentListener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {
						if (result != null) {
							mAmount = result.optString("price");
							mCutAmount = result.optString("cut_price");
							mCurInfo = new CouponInfo(result
									.optJSONObject("coupon"));
							updateView();
						}
					}

					@Override
					public void onError(String code, String msg) {
					}

					@Override
					public void onPreExecute() {

					}
				});
	}

	/**
	 * 确认预定
	 */
	private void confirmOrder() {
		// 不需要支付时,可以不选择支付方式
		if (mPayType == PAY_TYPE.NONE && !"0".equals(mAmount)) {
			UIUtil.showShortMessage("请选择一种付款方式");
			return;
		}
		// Asks the server to confirm the order. On success mOrderInfo is rebuilt from price,
		// order_id and activity_name, and mOrderCode is replaced, so payByAlipay then uses this
		// fresh object without fetching details. Errors show a toast and leave the screen open.
		MainManager.instance()
				.confirmOrder(mOrderCode, new ContentListener<ServiceInfo>() {
					private ProgressDialog mProgressDialog = null;

					@Override
					public void onSuccess(ServiceInfo result) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (result != null) {
							JSONObject data = (JSONObject) result
									.getDataResponse();
							if (data != null) {
								String order_amount = data.optString("price");
								String orderCode = data.optString("order_id");
								String orderName = data
										.optString("activity_name");
								// 订单信息
								mOrderInfo = new OrderInfo();
								mOrderInfo.setOrderID(orderCode);
								mOrderInfo.setOrderAmount(order_amount);
								mOrderInfo.setTravelName(orderName);
								mOrderCode = orderCode;
								// 支付
								payOrder();
							}
						}
					}

					@Override
					public void onError(String code, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPreExecute() {
						mProgressDialog = UIUtil.getLoadingDialog(
								PayActivity.this, "订单验证中......");
						mProgressDialog.show();
					}
				});
	}

	/**
	 * 个人界面完成订单
	 */
	private void finishOrder() {
		// The coupon id is sent only when a coupon is selected.
		String couponID = null;
		if (mCurInfo != null) {
			couponID = mCurInfo.getId();
		}
		// Same result handling as the captain branch of commit: the server price decides between
		// paying and opening OrderDoneActivity, and the launching form is finished whenever a
		// result arrives.
		MainManager.instance().finishOrder(mOrderCode, couponID,
				new ContentListener<ServiceInfo>() {
					private ProgressDialog mProgressDialog = null;

					@Override
					public void onSuccess(ServiceInfo result) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (result != null) {
							JSONObject data = (JSONObject) result
									.getDataResponse();
							if (data != null) {
								String order_amount = data.optString("price");
								String orderCode = data.optString("order_id");
								String orderName = data
										.optString("activity_name");
								// 订单信息
								mOrderInfo = new OrderInfo();
								mOrderInfo.setOrderID(orderCode);
								mOrderInfo.setOrderAmount(order_amount);
								mOrderInfo.setTravelName(orderName);
								mOrderCode = orderCode;
								float amount = StringUtil.valueOfFloat(
										order_amount, 0F);
								// A price such as "35.5" parses to 35.5 and starts payment with
								// the saved method; "0" or unparseable text becomes 0F and the
								// order is treated as already done.
								if (amount > 0) {
									// 支付
									if (mPayType == PAY_TYPE.ALIPAY) {
										payByAlipay();
									} else if (mPayType == PAY_TYPE.WECHAT) {
										payByWechat();
									}
								} else {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											OrderDoneActivity.class);
									intent.putExtra("orderCode", orderCode);
									startActivity(intent);
									finish();
								}
							}
							if (mActivity != null) {
								mActivity.finish();
							}
						}
					}

					@Override
					public void onError(String code, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPreExecute() {
						mProgressDialog = UIUtil.getLoadingDialog(
								PayActivity.this, "提交中......");
						mProgressDialog.show();
					}
				});

	}

	/**
	 * 支付宝支付
	 */
	private void payByAlipay() {
		// Reuses mOrderInfo when a previous step built it; otherwise the order details are fetched
		// by mOrderCode and kept in mOrderInfo before Alipay is called. The new-order path never
		// builds mOrderInfo, so it always takes the fetch route.
		if (mOrderInfo != null) {
			AlipayManager.callAlipay(PayActivity.this, "又旅行活动支付,订单号："
					+ mOrderInfo.getOrderID(), mOrderInfo.getTravelName(),
					mOrderInfo.getOrderID(), mOrderInfo.getOrderAmount(), 1, 1,
					null);
		} else {
			MainManager.instance().getOrderDetail(mOrderCode,
					new ContentListener<ResultInfo<OrderInfo>>() {
						private ProgressDialog mProgressDialog = null;

						@Override
						public void onSuccess(ResultInfo<OrderInfo> result) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (result != null && result.getInfo() != null) {
								mOrderInfo = result.getInfo();
								AlipayManager.callAlipay(PayActivity.this,
										"又旅行活动支付,订单号："
												+ mOrderInfo.getOrderID(),
										mOrderInfo.getTravelName(),
										mOrderInfo.getOrderID(),
										mOrderInfo.getOrderAmount(), 1, 1,
										null);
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
							mProgressDialog = UIUtil.getLoadingDialog(
									PayActivity.this, PayActivity.this
											.getResources().getString(
													R.string.loading));
							mProgressDialog.show();
						}
					});
		}
	}

	/**
	 * 更新UI
	 */
	private void updateView() {
		// Empty text, such as optString's result for a missing "price", keeps the amount already
		// shown.
		if (!StringUtil.isEmpty(mAmount)) {
			vOrderAmount.setText("￥" + mAmount);
		}
		// With no coupon the row shows a grey prompt; otherwise it shows the cut amount in red,
		// exactly as returned.
		if (mCurInfo == null) {
			vCouponAmount.setTextColor(getResources().getColor(
					R.color.third_default));
			vCouponAmount.setText("点击使用优惠券");
		} else {
			vCouponAmount.setTextColor(getResources().getColor(
					R.color.main_red));
			vCouponAmount.setText(mCutAmount);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Reads the coupon list's answer from mHashMap: the coupon under "infolist", the new
		// payable amount under "showFlag" and the cut amount under "index". Each key is removed
		// after reading, and the result code is not checked, so a cancelled list redraws with
		// whatever keys are present. Other request codes go only to super.
		switch (requestCode) {
		case REQUESTCODE_COUPON:
			if (SelvetraApplication.mHashMap.containsKey("infolist")) {
				mCurInfo = (CouponInfo) SelvetraApplication.mHashMap
						.get("infolist");
				SelvetraApplication.mHashMap.remove("infolist");
			}
			if (SelvetraApplication.mHashMap.containsKey("showFlag")) {
				mAmount = (String) SelvetraApplication.mHashMap.get("showFlag");
				SelvetraApplication.mHashMap.remove("showFlag");
			}
			if (SelvetraApplication.mHashMap.containsKey("index")) {
				mCutAmount = (String) SelvetraApplication.mHashMap.get("index");
				SelvetraApplication.mHashMap.remove("index");
			}
			updateView();
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 个人界面:提交服务;发布活动界面:参加活动
	 */
	private void commit() {
		// The selected coupon's id, or null, is passed to whichever booking call runs.
		String couponID = null;
		if (mCurInfo != null) {
			couponID = mCurInfo.getId();
		}
		if (mFromType == PAY_FROM.FROM_CAPTAIN) {
			// Books the captain with the coupon-adjusted mAmount. On success mOrderInfo and
			// mOrderCode are rebuilt from the response; a positive price starts payment, otherwise
			// OrderDoneActivity opens and this screen closes.
			MainManager.instance().captainBooking(mCaptain.getId(), mAmount,
					mMobile, mContent, couponID,
					new ContentListener<ServiceInfo>() {
						private ProgressDialog mProgressDialog = null;

						@Override
						public void onSuccess(ServiceInfo result) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (result != null) {
								JSONObject data = (JSONObject) result
										.getDataResponse();
								if (data != null) {
									String order_amount = data
											.optString("price");
									String orderCode = data
											.optString("order_id");
									String orderName = data
											.optString("activity_name");
									// 订单信息
									mOrderInfo = new OrderInfo();
									mOrderInfo.setOrderID(orderCode);
									mOrderInfo.setOrderAmount(order_amount);
									mOrderInfo.setTravelName(orderName);
									mOrderCode = orderCode;
									float amount = StringUtil.valueOfFloat(
											order_amount, 0F);
									// If mPayType is NONE, reachable only when mAmount was "0", a
									// positive server price starts no payment and the screen stays
									// open.
									if (amount > 0) {
										// 支付
										if (mPayType == PAY_TYPE.ALIPAY) {
											payByAlipay();
										} else if (mPayType == PAY_TYPE.WECHAT) {
											payByWechat();
										}
									} else {
										Intent intent = new Intent();
										intent.setClass(
												getApplicationContext(),
												OrderDoneActivity.class);
										intent.putExtra("orderCode", orderCode);
										startActivity(intent);
										finish();
									}
								}
								// Runs whenever a result arrives, even without data, so the
								// captain form closes once the server has answered.
								if (mActivity != null) {
									mActivity.finish();
								}
							}
						}

						@Override
						public void onError(String code, String msg) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onPreExecute() {
							mProgressDialog = UIUtil.getLoadingDialog(
									PayActivity.this, "提交中......");
							mProgressDialog.show();
						}
					});
		} else if (mFromType == PAY_FROM.FROM_ORDER_COMMIT) {
			// Places the order for the chosen travel and SKU; both mTravelInfo and mCurSkuInfo
			// must be set. Only mOrderCode is taken from the response, so a later payByAlipay
			// fetches the order details itself.
			MainManager.instance().takeOrder(mTravelInfo.getTravelID(),
					mCurSkuInfo.getSkuID(), mContactName, mContactMobile,
					mPersonNum, mCurSignUpList, mRemark, couponID,
					new ContentListener<ServiceInfo>() {
						private ProgressDialog mProgressDialog = null;

						@Override
						public void onSuccess(ServiceInfo result) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if (result != null) {
								JSONObject data = (JSONObject) result
										.getDataResponse();
								if (data != null) {
									String order_amount = data.optString("price");
									String orderCode = data.optString("order_id");
									mOrderCode = orderCode;
									float amount = StringUtil.valueOfFloat(
											order_amount, 0F);
									if (amount > 0) {
										// 支付
										if (mPayType == PAY_TYPE.ALIPAY) {
											payByAlipay();
										} else if (mPayType == PAY_TYPE.WECHAT) {
											payByWechat();
										}
									} else {
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(),
												OrderDoneActivity.class);
										intent.putExtra("orderCode", orderCode);
										startActivity(intent);
										finish();
									}
								}
							}
							// Outside the result check, so the sign-up form is finished after any
							// successful callback, even when the result is null.
							if (mActivity != null) {
								mActivity.finish();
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
							mProgressDialog = UIUtil.getLoadingDialog(
									PayActivity.this, PayActivity.this
											.getResources().getString(
													R.string.loading));
							mProgressDialog.show();
						}
					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button closes the screen; super still runs for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回上一页面
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
