/*
 * Phone-number sign-up form with mobile, SMS code and password fields. Asking for a code checks
 * for an 11-character number, disables the code button, starts a 60-second countdown run by
 * mRunnable on mHandler, and then sends the request. On success it registers an SmsContentUtil,
 * given the code field, as an observer of the SMS content provider. Submitting validates the three
 * fields and hands sign-up to UserManager with the listener built by LoginFragment. onDestroy
 * stops both the countdown and the SMS observer.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.SmsContentUtil;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 手机号注册：手机号、短信验证码、密码
 */
public class RegisterFragment extends BaseFragment {

	private EditText vMobile = null;
	private EditText vAuthCode = null;
	private TextView vGetAuthCode = null;
	private EditText vPassword = null;

	private Handler mHandler = new Handler();
	/**
	 * Seconds left before another code may be requested. Zero or less means the code button may be
	 * enabled again.
	 */
	private int mSec = 0;
	private SmsContentUtil mSmsContent;

	// 验证码重发倒计时，每秒执行一次
	private Runnable mRunnable = new Runnable() {
		public void run() {
			// The count drops before the check, so after getAuthCode sets 60 the first tick shows
			// 59, and the tick that reaches 0 restores the label instead of posting again.
			mSec--;
			if (mSec <= 0) {
				vGetAuthCode.setText("获取验证码");
				// The button comes back only when a number is present, matching the rule in the
				// text watcher.
				vGetAuthCode.setEnabled(!StringUtil.isEmpty(vMobile.getText().toString()));
			} else {
				vGetAuthCode.setText(mSec + "秒后重发");
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_register, container, false);
		vMobile = (EditText) parentView.findViewById(R.id.reg_mobile);
		vAuthCode = (EditText) parentView.findViewById(R.id.login_authcode);
		vGetAuthCode = (TextView) parentView.findViewById(R.id.get_authcode);
		vPassword = (EditText) parentView.findViewById(R.id.pwd);
		Button vCommitBtn = (Button) parentView.findViewById(R.id.commitBtn);

		vCommitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});

		vGetAuthCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAuthCode();
			}
		});

		vMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 倒计时期间不可重新获取
				vGetAuthCode.setEnabled(!StringUtil.isEmpty(s.toString()) && mSec <= 0);
			}
		});
		return parentView;
	}

	private void getAuthCode() {
		String mobile = vMobile.getText().toString();
		// Only the length is checked: a 10-character entry such as "1380000000" is refused, and
		// any 11 characters pass.
		if (StringUtil.isEmpty(mobile) || mobile.length() != 11) {
			Toast.makeText(getActivity(), "输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// 先禁用按钮并开始倒计时，避免重复请求
		vGetAuthCode.setEnabled(false);
		mSec = 60;
		// The countdown starts before the request returns, so the button stays disabled even if
		// the reply is slow.
		mHandler.postDelayed(mRunnable, 1000);

		MainManager.instance().getAuthCode(mobile, "0", new ContentListener<ResultInfo<String>>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(ResultInfo<String> result) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// The SMS observer is registered only after the server accepts the code request.
				registerContentObserver();
				Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String code, String msg) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				// 失败后立即允许重新获取，已排队的倒计时会在下一秒恢复按钮文字
				mSec = 0;
				vGetAuthCode.setEnabled(!StringUtil.isEmpty(vMobile.getText().toString()));
			}

			@Override
			public void onPreExecute() {
				mProgressDialog = UIUtil.getLoadingDialog(getActivity(), "请求提交中...");
				mProgressDialog.show();
			}
		});
	}

	private void registerContentObserver() {
		if (mSmsContent == null) {
			// One observer is built and reused across requests. unregisterContentObserver clears
			// it, so the next registration creates a fresh one.
			mSmsContent = new SmsContentUtil(getActivity(), new Handler(), vAuthCode);
		}
		getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContent);
	}

	public void unregisterContentObserver() {
		if (mSmsContent != null) {
			getActivity().getContentResolver().unregisterContentObserver(mSmsContent);
			mSmsContent = null;
		}
	}

	@Override
	public void onDestroy() {
		// Pending ticks are removed so mRunnable does not touch the views after the fragment is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
		unregisterContentObserver();
		super.onDestroy();
	}

	private void register() {
		String mobile = vMobile.getText().toString();
		String authCode = vAuthCode.getText().toString();
		final String password = vPassword.getText().toString();
		if (StringUtil.isEmpty(mobile)) {
			Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			vMobile.requestFocus();
			return;
		}
		if (StringUtil.isEmpty(authCode)) {
			Toast.makeText(getActivity(), R.string.null_authcode, Toast.LENGTH_SHORT).show();
			vAuthCode.requestFocus();
			return;
		}
		// The password must be 6 to 16 characters inclusive: "abc12" (5) is refused and "abc123"
		// passes.
		if (StringUtil.isEmpty(password) || password.length() < 6 || password.length() > 16) {
			Toast.makeText(getActivity(), "输入6~16字符作为密码", Toast.LENGTH_SHORT).show();
			vPassword.requestFocus();
			return;
		}
		// The listener comes from LoginFragment and receives the password along with the progress
		// text and the success text.
		UserManager.instance().register(mobile, authCode, password,
				LoginFragment.signInListener(this, password, "注册中...", "注册成功"));
	}
}
