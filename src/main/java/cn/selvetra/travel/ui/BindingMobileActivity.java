/*
 * Screen where the user changes the bound mobile number. The user types a number, asks for an SMS
 * code, and then sends the number and code with the menu commit item. Asking for a code disables
 * the button and starts a 60-second countdown driven by mHandler and mRunnable. After the server
 * accepts the request, an SmsContentUtil observer is registered on the SMS provider with the code
 * field. The button's enabled state is kept in step by the text watcher, the countdown and the
 * error callback, using mSec. A successful update saves the number through ConfigManager and
 * closes the screen, and onDestroy stops the countdown and unregisters the observer.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.SmsContentUtil;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

public class BindingMobileActivity extends BaseActivity {
	private EditText vMobile = null;
	private EditText vAuthCode = null;
	private TextView vGetAuthCode = null;

	public BindingMobileActivity() {
		super(R.layout.activity_bindingmobile);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending countdown tick from touching views after the screen is destroyed.
		mHandler.removeCallbacks(mRunnable);
		unregisterContentObserver();
		super.onDestroy();
	}

	@Override
	protected void findViews() {
		vMobile = findView(R.id.reg_mobile);
		vAuthCode = findView(R.id.login_authcode);
		vGetAuthCode = findView(R.id.get_authcode);
	}

	@Override
	protected void init() {
		// Resolves to BaseActivity.setTitle(String), so only the action bar title is set.
		setTitle("编辑手机号");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.activity_edit_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The back arrow enabled by BaseActivity closes the screen with the slide animation.
			finish();
			break;
		case R.id.menu_commit:
			String mobile = vMobile.getText().toString();
			String authCode = vAuthCode.getText().toString();

			// If either field is empty, commit does nothing and shows no message.
			if (!StringUtil.isEmpty(mobile) && !StringUtil.isEmpty(authCode)) {
				updateUserMobile(mobile, authCode);
			}

			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setListeners() {
		vGetAuthCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = vMobile.getText().toString();
				// Only the length is checked here: the number must be exactly 11 characters.
				if (StringUtil.isEmpty(mobile) || (mobile.length() != 11)) {
					UIUtil.showShortMessage("输入正确的手机号");
					return;
				}

				// The countdown starts before the request returns, whatever the request's outcome.
				vGetAuthCode.setEnabled(false);
				mSec = 60;
				// Removing first keeps an earlier tick chain from running alongside the new one
				// and counting down twice per second.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 1000);
				MainManager.instance().getAuthCode(mobile, "1",
						new ContentListener<ResultInfo<String>>() {
							private ProgressDialog mProgressDialog = null;

							@Override
							public void onSuccess(ResultInfo<String> result) {
								// 取消进度条
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}

								// The SMS observer is registered only after the server accepts the
								// request.
								registerContentObserver();
								UIUtil.showShortMessage(result.getMessage());
							}

							@Override
							public void onError(String code, String msg) {
								// 取消进度条
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								UIUtil.showShortMessage(msg);

								String mobile = vMobile.getText().toString();
								// With mSec at 0, the next tick takes it to -1, which resets the
								// button text and stops the countdown.
								mSec = 0;
								if (!StringUtil.isEmpty(mobile)) {
									vGetAuthCode.setEnabled(true);
								} else {
									vGetAuthCode.setEnabled(false);
								}
							}

							@Override
							public void onPreExecute() {
								mProgressDialog = UIUtil.getLoadingDialog(
										BindingMobileActivity.this, "请求提交中...");
								mProgressDialog.show();
							}
						});
			}
		});

		vMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String mobile = s.toString();
				// During a countdown mSec is above 0, so typing cannot re-enable the button.
				if (!StringUtil.isEmpty(mobile) && (mSec <= 0)) {
					vGetAuthCode.setEnabled(true);
				} else {
					vGetAuthCode.setEnabled(false);
				}
			}
		});
	}

	private void updateUserMobile(final String mobile, String authCode) {
		UserManager.instance().updateUserMobile(mobile, authCode,
				new ContentListener<String>() {
					private ProgressDialog mProgressDialog = null;

					@Override
					public void onSuccess(String result) {
						// 取消进度条
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						// 保存到配置文件里面
						ConfigManager.saveNewMobile(
								getApplicationContext(), mobile);
						// 更新成功后关闭界面
						finish();
					}

					@Override
					public void onError(String code, String msg) {
						// 取消进度条
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						UIUtil.showShortMessage(msg);
					}

					@Override
					public void onPreExecute() {
						mProgressDialog = UIUtil.getLoadingDialog(
								BindingMobileActivity.this, "数据提交中...");
						mProgressDialog.show();
					}
				});
	}

	private SmsContentUtil mSmsContent;
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the resend countdown; 0 or less means no countdown is running.
	 */
	private int mSec = 0;
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Starting from 60, the first tick one second later shows 59, and the sixtieth tick
			// reaches 0 and restores the button.
			mSec = mSec - 1;
			if (mSec <= 0) {
				vGetAuthCode.setText("获取验证码");
				String mobile = vMobile.getText().toString();
				if (!StringUtil.isEmpty(mobile)) {
					vGetAuthCode.setEnabled(true);
				} else {
					vGetAuthCode.setEnabled(false);
				}
			} else {
				vGetAuthCode.setText(mSec + "秒后重发");
				// Reposts itself only while seconds remain, which ends the chain at zero.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public void registerContentObserver() {
		// The null check keeps repeated successful requests from registering a second observer.
		if (mSmsContent == null) {
			mSmsContent = new SmsContentUtil(this, new Handler(), vAuthCode);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, mSmsContent);
		}

	}

	public void unregisterContentObserver() {
		if (mSmsContent != null) {
			getContentResolver().unregisterContentObserver(mSmsContent);
			// Clearing the field lets a later registerContentObserver create and register a new
			// observer.
			mSmsContent = null;
		}
	}

}
