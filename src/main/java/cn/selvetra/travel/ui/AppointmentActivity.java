/*
 * Collects an amount, a mobile number and a message for booking a user, and passes them on to
 * PayActivity. init fills in the mobile number from the stored user and reads the booked user from
 * the shared map under "UserInfo". It closes the screen when that entry is missing or null. commit
 * checks the mobile number first and then the amount before starting the payment screen.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.core.Constants.PAY_FROM;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 预约行程购买页面
 */
public class AppointmentActivity extends BaseActivity{
	
	private TextView vTitle;
	private EditText vAmount;
	private EditText vContent;
	private EditText vMobile;
	private Button vPay;
	private User mCaptain = null;
	
	public AppointmentActivity() {
		super(R.layout.activity_appointment);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vTitle = (TextView) findViewById(R.id.title);
		vAmount = (EditText) findViewById(R.id.amount);
		vMobile = (EditText) findViewById(R.id.mobile);
		vContent = (EditText) findViewById(R.id.connent);
		vPay = (Button) findViewById(R.id.payBtn);
	}

	@Override
	protected void init() {
		User user = ConfigManager.getUser();
		if(user != null){
			String localMobile = user.getMobile();
			// An empty stored number leaves the field as the layout set it.
			if(!StringUtil.isEmpty(localMobile)){
				vMobile.setText(localMobile);
			}
		}
		
		if(SelvetraApplication.mHashMap.containsKey("UserInfo")){
			mCaptain = (User) SelvetraApplication.mHashMap.get("UserInfo");
			// A key that is present with a null value is treated like a missing key.
			if(mCaptain == null){
				UIUtil.showShortMessage("缺少小友数据");
				finish();
			}else{
				String title = "又旅行-预约"+mCaptain.getNickname();
				vTitle.setText(title);
				setTitle("预约付款");
			}
		}else{
			UIUtil.showShortMessage("缺少小友数据");
			finish();
		}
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

	@Override
	protected void setListeners() {
		vPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}
	
	private void commit(){
		String content = vContent.getText().toString();
		String mobile = vMobile.getText().toString();
		// The mobile number is checked first; when it is empty, the amount is not checked at all.
		// The message may be empty.
		if(!StringUtil.isEmpty(mobile)){
			String amount = vAmount.getText().toString();
			int iAmount = StringUtil.valueOfInt(amount, 0);
			// Empty text and any amount that parses to 0 or less are rejected. For example, "50"
			// passes and "0" focuses the amount field.
			if(StringUtil.isEmpty(amount) || iAmount <= 0){
				UIUtil.showShortMessage("请输入不小于0的金额");
				vAmount.requestFocus();
			}else{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						PayActivity.class);
				intent.putExtra("from", PAY_FROM.FROM_CAPTAIN);
				intent.putExtra("UserInfo",mCaptain);
				// The amount is passed as the text the user typed, not as the parsed int.
				intent.putExtra("amount", amount);
				intent.putExtra("mobile", mobile);
				intent.putExtra("content", content);
				// Before the payment screen starts, this activity is put into the shared map under
				// "id".
				SelvetraApplication.mHashMap.put("id", this);
				startActivity(intent);
			}
		}else{
			UIUtil.showShortMessage("输入手机号，以便小友和您联系");
			vMobile.requestFocus();
		}
	}
}
