/*
 * Lists the signed-in user's coupons page by page and, depending on the type handed in through the
 * shared map, lets the user either add a coupon by its code or pick one to apply to an order. init
 * reads the amount, order, chosen coupon and type from the map and sets up the header row.
 * onResume then loads a page, and further pages load as the list nears its end. Adding puts the
 * new coupon at the top of the list. Using sends the choice to the server and returns the new
 * price, cut price and coupon to the caller through the shared map before closing.
 */
package cn.selvetra.travel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.CouponInfo;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponListActivity extends BaseActivity {
	private ListView vList = null;
	private LinearLayout vBlankLayout = null;
	private CouponListAdapter mAdapter = null;
	/**
	 * Holds all pages loaded so far; the adapter is pointed at this same list after each change.
	 */
	private List<CouponInfo> mInfoList = null;
	// 增加头部
	private RelativeLayout vHearderView = null;
	// 内容 及头部控件
	private OrderInfo mOrderInfo = null;		// 订单对象
	/**
	 * Taken from mOrderInfo and sent with every list and use request; it stays null when no order
	 * was handed in.
	 */
	private String mOrderCode = null;		// 订单编号
	/**
	 * The coupon the order already uses, or null for none. bindView marks the row equal to it, and
	 * the check row starts ticked when it is null.
	 */
	private CouponInfo mCouponInfo = null;	// 已选择的优惠券
	private EditText vCouponCode = null;	// 输入优惠券编号
	/**
	 * Passed unchanged to every use request.
	 */
	private String mAmount = null;          // 金额
	private TextView vCommit = null;        // 统一按钮 标识是添加还是使用优惠券
	private LinearLayout vInputLayout = null;   // 输入优惠信息部分
	private CheckBox vCheckBox = null;          // 不使用优惠券选择框
	private LinearLayout vCheckLayout = null;   // 不使用优惠券选择框
	// 分页
	private int mTotalPage = 0;
	/**
	 * The next page to ask for, counted from 1 and raised after each reply that reaches onSuccess.
	 */
	private int mCurPage = 1;
	// Set in onPreExecute and cleared on the reply, so repeated onScroll calls don't ask for a
	// page twice.
	private boolean isLoading = false;
	// 来源类型
	private int mType = TYPE_SHOW;
	/**
	 * mType keeps TYPE_SHOW unless the shared map holds a "type" entry. Any value other than these
	 * two leaves the header as laid out and makes couponCommit do nothing.
	 */
	public static int TYPE_SHOW = 0;        // 展示
	public static int TYPE_USE = 1;         // 使用

	public CouponListActivity(){
		super(R.layout.activity_coupon_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 获取控件对象
	@Override
	protected void findViews() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vList = (ListView) findViewById(R.id.list);
		vBlankLayout = (LinearLayout)findViewById(R.id.layout_blank);
		// 附加头部
		vHearderView = (RelativeLayout) inflater.inflate(R.layout.view_coupon_head, null);
		vCouponCode = (EditText)vHearderView.findViewById(R.id.coupon_id);
		vCommit = (TextView)vHearderView.findViewById(R.id.coupon_commit);
		vInputLayout = (LinearLayout)vHearderView.findViewById(R.id.input_layout);
		vCheckLayout = (LinearLayout) vHearderView.findViewById(R.id.check_layout);
		vCheckBox = (CheckBox) vHearderView.findViewById(R.id.check_use);

		// The header takes list position 0, so item positions in the click listener are one above
		// the data index.
		vList.addHeaderView(vHearderView);
	}

	//初始化控件数值
	@Override
	protected void init() {
		// Each entry is removed as it is read so that a later opening of a screen does not pick up
		// values left over from this one.
		if(SelvetraApplication.mHashMap.containsKey("amount")){
			mAmount = (String) SelvetraApplication.mHashMap.get("amount");
			SelvetraApplication.mHashMap.remove("amount");
		}

		if(SelvetraApplication.mHashMap.containsKey("orderInfo")){
			mOrderInfo =  (OrderInfo)SelvetraApplication.mHashMap.get("orderInfo");
			SelvetraApplication.mHashMap.remove("orderInfo");

			if (mOrderInfo != null) {
				mOrderCode = mOrderInfo.getOrderID();
			}
		}

		if(SelvetraApplication.mHashMap.containsKey("infolist")){
			mCouponInfo = (CouponInfo) SelvetraApplication.mHashMap.get("infolist");
			SelvetraApplication.mHashMap.remove("infolist");
		}

		if (SelvetraApplication.mHashMap.containsKey("type")) {
			// The cast unboxes an Integer, so the caller must have stored an Integer under "type".
			mType = (Integer)SelvetraApplication.mHashMap.get("type");
			SelvetraApplication.mHashMap.remove("type");
		}

		// Show mode offers the code input for adding. Use mode hides it and shows the no-coupon
		// check row instead, ticked when no coupon was handed in.
		if (mType == TYPE_SHOW) {
			vInputLayout.setVisibility(View.VISIBLE);
			vCheckLayout.setVisibility(View.GONE);
			vCommit.setText(" 添加 ");
		} else if (mType == TYPE_USE) {
			vInputLayout.setVisibility(View.GONE);
			vCheckBox.setVisibility(View.VISIBLE);
			vCheckLayout.setVisibility(View.VISIBLE);

			// 没有优惠券 设置已选标志
			if (mCouponInfo == null) {
				vCheckBox.setChecked(true);
			} else {
				vCheckBox.setChecked(false);
			}
		}

		// The adapter starts with no data; getCouponList fills it through setDataSource.
		mAdapter = new CouponListAdapter(getApplicationContext(), null);
		vList.setAdapter(mAdapter);
		setTitle("优惠券列表");
	}

	// 列表刷新数据
	@Override
	protected void onResume() {
		// This runs on every resume, so each return to the screen asks for the page in mCurPage.
		// Without a user, the login screen is opened instead.
		if (ConfigManager.getUser() != null) {  // 获取用户信息
			getCouponList();
		} else {
			Intent intent = new Intent(getApplicationContext(), LoginAndRegisterActivity.class);
			startActivity(intent);
		}

		super.onResume();
	}

	@Override
	protected void setListeners() {
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so position 3, for example, maps to index 2 of
				// mInfoList; positions past the loaded data are ignored.
				if (position < 1 || mInfoList == null || mInfoList.size() <= position - 1) return;
				CouponInfo info = mInfoList.get(position - 1);

				if (info == null) {
					UIUtil.showShortMessage("无效优惠券");
				} else if (mType != TYPE_SHOW){
					couponCommit(null, info.getId());
				}
			}
		});

		vCheckLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This acts only while a coupon is chosen; it sends "-1" as the id in place of a
				// coupon id.
				if (mCouponInfo != null) {
					couponCommit(null, "-1");
				}
			}
		});

		vList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page loads once the last visible item is within five of the end. With
				// 20 items, 0 first visible and 16 visible, 16 >= 15 triggers a load. mCurPage <=
				// mTotalPage stops loading once all pages are in, and isLoading in getCouponList
				// stops a second request while one is running.
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 5) ) {
					if (mCurPage <= mTotalPage) {
						getCouponList();
					}
				}
			}
		});

		// 提交按钮
		vCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty code goes to couponCommit as the code with no id, which adds the
				// coupon in show mode.
				String couponid = vCouponCode.getText().toString();
				if (StringUtil.isEmpty(couponid)) {
					UIUtil.showShortMessage("请输入优惠券号码");
				} else {
					couponCommit(couponid, null);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_coupon_menu, menu);
		return super.onCreateOptionsMenu(menu);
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

	/*********************** 逻辑函数 ******************************/
	/**
	 * 优惠券提交
	 * @param couponid   添加优惠券时 传入的值
	 * @param id 		 使用优惠券时 传入的id
	 */
	private void couponCommit (String couponid, String id) {
		// The list click and the code button both come through here, so one check of mType decides
		// between using and adding.
		if (mType == TYPE_USE) {
			useCoupon(couponid, id);		// 使用优惠券操作
		} else if (mType == TYPE_SHOW) {
			addCoupon(couponid);			// 添加优惠券操作
		}
	}

	private void getCouponList() {
		if (isLoading) {
			return;
		}
		MainManager.instance().getCouponList(mCurPage, mOrderCode, new ContentListener<ResultInfo<CouponInfo>>() {
			@Override
			public void onPreExecute() {
				isLoading = true;
			}

			@Override
			public void onSuccess(ResultInfo<CouponInfo> result) {
				isLoading = false;
				if (result != null) {
					// Page 1 replaces the list with the reply's list. Later pages are appended,
					// and the list is created first if the earlier reply had none.
					if (mCurPage == 1) {
						mInfoList = result.getInfoList();
					} else {
						if (mInfoList == null) {
							mInfoList = new ArrayList<CouponInfo>();
						}

						mInfoList.addAll(result.getInfoList());
					}

					mTotalPage = result.getTotalPage();

					// The adapter gets the list only when it has items.
					if (mInfoList != null && mInfoList.size() > 0) {
						// 列表数据
						setBlakLayoutStatus(0);
						mAdapter.setDataSource(mInfoList);
					} else {
						// 列表无数据
						setBlakLayoutStatus(3);
					}
				}

				// mCurPage is raised after every reply that reaches onSuccess, null or not, so the
				// next call asks for the following page.
				mCurPage ++;
			}

			@Override
			public void onError(String code, String msg) {
				// Clearing the flag lets a later scroll or resume retry the same page, since
				// mCurPage is not raised on error.
				isLoading = false;
				UIUtil.showShortMessage(msg);
			}
		});
	}

	/**
	 * 使用优惠券
	 */
	private void useCoupon(String couponid, String id){
		// Sends either the typed code or the chosen id, with the order amount and order code. The
		// reply carries the new price, the cut price and the applied coupon object.
		MainManager.instance().useCoupon(couponid, id, mAmount, mOrderCode, new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					// 提交金额
					String amount = result.optString("price");

					// 减去的价格
					String cutPice = result.optString("cut_price");

					// 优惠券
					JSONObject jo = result.optJSONObject("coupon");

					// 优惠券对象
					CouponInfo info = null;
					// If the reply has no "coupon" object, info stays null and no coupon is passed
					// back.
					if (jo != null) {
						info = new CouponInfo(jo);
					}

					// Calls the three-argument finish below, not Activity.finish.
					finish(amount, cutPice, info);
				}
			}

			@Override
			public void onError(String code, String msg) {
				UIUtil.showShortMessage(msg);
			}
		});
	}

	/**
	 * 添加优惠券
	 * @param couponid
	 */
	private void addCoupon (final String couponid) {
		MainManager.instance().addCoupon(couponid, new ContentListener<ResultInfo<CouponInfo>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onSuccess(ResultInfo<CouponInfo> result) {
				if (result != null) {
					// The added coupon goes first in the list so it shows right under the header.
					// The input is cleared and the keyboard hidden only when the reply holds a
					// coupon.
					CouponInfo info = result.getInfo();

					if (info != null) {
						if (mInfoList == null) {
							mInfoList = new ArrayList<CouponInfo>();
						}

						mInfoList.add(0, info);
						mAdapter.setDataSource(mInfoList);
						UIUtil.showShortMessage("添加 " + couponid + " 成功");

						vCouponCode.setText("");
						SystemUtil.hideKeyboard(vCouponCode);
					}
				}
			}

			@Override
			public void onError(String code, String msg) {
				UIUtil.showShortMessage(msg);
			}
		});
	}

	/**
	 * 设置选中的优惠券对象
	 */
	private void finish(String total, String cutPrice, CouponInfo info) {
		// The caller gets the result through the shared map, not the intent:
		// "infolist" holds the coupon, "showFlag" the price and "index" the cut price.
		setResult(RESULT_OK);
		SelvetraApplication.mHashMap.put("infolist", info);
		SelvetraApplication.mHashMap.put("showFlag", total);
		SelvetraApplication.mHashMap.put("index", cutPrice);

		// Activity.finish is called last, after the result code and map entries are in place.
		finish();
	}

	private void setBlakLayoutStatus(int status) {
		ImageView blankImage = (ImageView) vBlankLayout.findViewById(R.id.image_blank);
		TextView tryRefresh = (TextView) vBlankLayout.findViewById(R.id.tryrefreshbtn);
	}

/**
	*************** 列表内部类   ***********************************************
 */
	public class CouponListAdapter extends EfficientAdapter<CouponInfo> {

		/**
		 * Built with no data; setDataSource supplies the list later.
		 */
		public CouponListAdapter(Context context, List<CouponInfo> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_coupon_list;
		}

		@Override
		protected void initView(View v) {
			// Reused row views already carry a holder, so the lookups and the font load run once
			// per row view.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();

				holder.vItemLayout = (LinearLayout)v.findViewById(R.id.item_layout);
				holder.vAmountLayout = (TextView)v.findViewById(R.id.amountLayout);
				holder.vName = (TextView)v.findViewById(R.id.name);
				holder.vDesc = (TextView)v.findViewById(R.id.desc);
				holder.vDeadTime = (TextView)v.findViewById(R.id.deadtime);
				holder.vIsSeleted = (ImageView)v.findViewById(R.id.isselect);

				Typeface tf = Typeface.createFromAsset(CouponListActivity.this.getAssets(), "bebas_neue.ttf");
				holder.vAmountLayout.setTypeface(tf);
				v.setTag(holder);
			}
		}

		@Override
		protected void bindView(View view, CouponInfo info, int pos) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// Amounts of five or more characters with the sign get the smaller size: "￥1000" has 5
			// and gets 24sp, while "￥100" has 4 and gets 30sp. The range from index 0 to 1, just
			// the leading ￥, is passed to getMultiColor with white and 16.
			String amount = "￥" + info.getAmount();
			SpannableStringBuilder style = null;
			if (amount.length() >= 5) {
				holder.vAmountLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			} else {
				holder.vAmountLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			}

			if (amount.startsWith("￥")) {
				style = SelvetraPublicFunction.getMultiColor(amount, 0, 1, CouponListActivity.this.getResources().getColor(R.color.white), 16);
			}

			if (style != null) {
				holder.vAmountLayout.setText(style);
			}

			// 判断是否过期
			if (info.isExpired()) {
				// Expired coupons are grey and never show the selected mark. Live ones are red,
				// and the one equal to mCouponInfo gets the mark and the selected background.
				holder.vItemLayout.setBackgroundResource(R.drawable.item_coupon_gray_bg);
				holder.vName.setTextColor(CouponListActivity.this.getResources().getColor(R.color.second_default));
				holder.vAmountLayout.setBackgroundResource(R.drawable.bg_gray_circle);
				holder.vIsSeleted.setVisibility(View.GONE);
			} else {
				holder.vItemLayout.setBackgroundResource(R.drawable.item_coupon_red_bg);
				holder.vName.setTextColor(CouponListActivity.this.getResources().getColor(R.color.main_red));
				holder.vAmountLayout.setBackgroundResource(R.drawable.bg_red_circle);

				// Both branches set the mark and the background again because row views are reused
				// and may still carry a previous row's state.
				if (mCouponInfo != null && mCouponInfo.equals(info)) {
					holder.vIsSeleted.setVisibility(View.VISIBLE);
					holder.vItemLayout.setBackgroundResource(R.drawable.item_coupon_bg_on);
				} else {
					holder.vIsSeleted.setVisibility(View.GONE);
					holder.vItemLayout.setBackgroundResource(R.drawable.item_coupon_red_bg);
				}
			}

			holder.vName.setText(info.getName());
			holder.vDesc.setText(info.getDesc());
			holder.vDeadTime.setText("有效期至：" + info.getDeadline());
		}

		/**
		 * Stored on each row view's tag by initView and read back in bindView.
		 */
		private class ViewHolder{
			// 条目布局
			private LinearLayout vItemLayout;
			// 金额布局
			private TextView vAmountLayout;
			// 标识控件
			private ImageView vIsSeleted;
			// 名称
			private TextView vName;
			// 描述
			private TextView vDesc;
			// 过期时间
			private TextView vDeadTime;
		}
	}
}
