/*
 * A password-reset screen that collects a mobile number, an SMS verification code and a new
 * password, then submits them through UserManager.resetPwd. Tapping the get-code label calls
 * MainManager.getAuthCode and starts a 60-second countdown, which mRunnable drives on mHandler.
 * The shared counter mSec decides, together with the mobile text, whether the label is enabled:
 * the countdown, the text watcher and the request's error callback all read or reset it. Once a
 * code request succeeds, an SMS content observer is registered and given the code field.
 * onDestroyView stops the countdown and removes that observer.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.SmsContentUtil;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

public class ResetPasswordFragment extends BaseFragment {
	
	private Button vCommitBtn = null;
	private EditText vMobile = null;
	private EditText vAuthCode = null;
	private TextView vGetAuthCode = null;
	private EditText vPassword = null;
	
	private String mMobile = null;
	private String mAuthCode = null;
	private String mPassword = null;
	
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the resend countdown; zero or below means idle, and the mobile text watcher
	 * will then enable the get-code label.
	 */
	private int mSec = 0;
	private SmsContentUtil mSmsContent;
	
	// 验证码重发倒计时，每秒执行一次
	Runnable mRunnable = new Runnable() { 
        // Each tick decrements mSec and re-posts itself after 1000 ms until the value reaches
        // zero. Starting from 60, the labels read 59 down to 1, and the 60th tick restores the
        // original text and stops. The label is then enabled only if the mobile field is not
        // empty.
        public void run() { 
        	mSec--;
        	if(mSec <= 0) {
        		vGetAuthCode.setText("获取验证码");
        		String mobile = vMobile.getText().toString();
	        	if(!StringUtil.isEmpty(mobile)) {
	     		   vGetAuthCode.setEnabled(true);
	     	   } else {
	     		   vGetAuthCode.setEnabled(false);
	     	   }
        	} else {
        		vGetAuthCode.setText(mSec + "秒后重发");
        		mHandler.postDelayed(this, 1000);
        	}
            
        } 
    };
	
	
	public static ResetPasswordFragment newInstance() {
		ResetPasswordFragment newFragment = new ResetPasswordFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_resetpwd, container, false);

		vCommitBtn = (Button) parentView.findViewById(R.id.commitBtn);
		vMobile     = (EditText) parentView.findViewById(R.id.reg_mobile);
		vAuthCode   = (EditText) parentView.findViewById(R.id.login_authcode);
		vGetAuthCode= (TextView) parentView.findViewById(R.id.get_authcode);
		vPassword   = (EditText) parentView.findViewById(R.id.pwd);
		
		// Pre-fills the mobile number from the stored user, when one exists and has a non-empty
		// number.
		if(ConfigManager.getUser() != null) {
			String mobile = ConfigManager.getUser().getMobile();
			if(!StringUtil.isEmpty(mobile)) {
				vMobile.setText(mobile);
			}
		}
		
		vCommitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitClick();
			}
		});
		
		vGetAuthCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = vMobile.getText().toString();
				// The number must be non-empty and exactly 11 characters long before a code is
				// requested.
				if (StringUtil.isEmpty(account) || account.length() != 11) {
					Toast.makeText(getActivity(), "输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				
				vGetAuthCode.setEnabled(false);
				mSec = 60;
				// Removing any pending tick first keeps a single countdown running, so a second
				// request cannot make the counter drop two seconds per second.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 1000);
				
				// The request carries "2" as its second argument alongside the number.
				MainManager.instance().getAuthCode(account, "2", new ContentListener<ResultInfo<String>>() {
					
					// Created in onPreExecute, so both result callbacks null-check it before
					// dismissing.
					private ProgressDialog mProgressDialog = null;
					@Override
					public void onSuccess(ResultInfo<String> result) {
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						// The SMS observer is registered only after a successful send;
						// registerContentObserver ignores repeat calls.
						registerContentObserver( );
						Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onError(String code, String msg) {
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						
						String mobile = vMobile.getText().toString();
						// Setting mSec to 0 ends the countdown on its next tick: run drops the
						// value to -1, resets the label and does not re-post.
						mSec = 0;
						if(!StringUtil.isEmpty(mobile)) {
			     		   vGetAuthCode.setEnabled(true);
			     	   } else {
			     		   vGetAuthCode.setEnabled(false);
			     	   }
					}
					
					@Override
					public void onPreExecute() {
						mProgressDialog = UIUtil.getLoadingDialog(getActivity(), "请求提交中...");
						mProgressDialog.show();
					}
				});
			}
		});
		
		vAuthCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the keyboard's Done action or IME_NULL (an Enter key event);
				// returning false leaves default handling in place.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL ||
						actionId == EditorInfo.IME_NULL ) {
					commitClick();
				}
				return false;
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
				String text = s.toString();
				// During a countdown (mSec > 0), editing the number never re-enables the get-code
				// label.
				if(!StringUtil.isEmpty(text) && mSec <= 0) {
					vGetAuthCode.setEnabled(true);
				} else {
					vGetAuthCode.setEnabled(false);
				}
			}
		});
		
		return parentView;
	}

	@Override
	public void onDestroyView() {
		// Stops pending ticks, which would otherwise keep updating views after this view is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);
		unregisterContentObserver();
		super.onDestroyView();
	}
	
	public void registerContentObserver() {
		if (mSmsContent == null) {
			mSmsContent = new SmsContentUtil(getActivity(), new Handler(), vAuthCode);
			getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContent);
		}
	}

	public void unregisterContentObserver() {
		if (mSmsContent != null) {
			// Clearing the reference lets a later successful code request register a new observer.
			getActivity().getContentResolver().unregisterContentObserver(mSmsContent);
			mSmsContent = null;
		}
	}
	
	/**
	 * Checks the fields in screen order; the first invalid one shows a toast, takes focus and
	 * stops the submit.
	 */
	private void commitClick() {
		String account = vMobile.getText().toString();
		String authCode = vAuthCode.getText().toString();
		String password = vPassword.getText().toString();
		
		
		if(StringUtil.isEmpty(account)) {
			Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			vMobile.requestFocus();
			return;
		}
		
		if(StringUtil.isEmpty(authCode)) {
			Toast.makeText(getActivity(), R.string.null_authcode, Toast.LENGTH_SHORT).show();
			vAuthCode.requestFocus();
			return;
		}
		
		// Accepts 6 to 16 characters inclusive: a 5-character password is rejected and a
		// 16-character one passes.
		if(StringUtil.isEmpty(password) || password.length() < 6 || password.length() > 16) {
			Toast.makeText(getActivity(), "输入6~16字符作为新密码", Toast.LENGTH_SHORT).show();
			vPassword.requestFocus();
			return;
		}
		
		// resetPassword reads these fields rather than taking parameters.
		mMobile = account;
		mAuthCode = authCode;
		mPassword = password;
		resetPassword();
	}
	
	private void resetPassword() {
		// Arguments go in the order mobile, password, then code.
		UserManager.instance().resetPwd(mMobile, mPassword, mAuthCode, new ContentListener<User>() {
			private ProgressDialog mProgressDialog = null;
			@Override
			public void onSuccess(User result) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				UIUtil.showShortMessage("密码设置成功,请使用新密码登录");
				// On success the host activity is closed, so the user leaves the reset flow.
				getActivity().finish();
			}
			
			@Override
			public void onError(String code, String msg) {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "重设密码失败：" + msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onPreExecute() {
				mProgressDialog = UIUtil.getLoadingDialog(getActivity(), "密码重置中...");
				mProgressDialog.show();
			}
		});
	}
	
}
