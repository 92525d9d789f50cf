package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 账号密码登录
 */
public class LoginFragment extends BaseFragment {

	private EditText vAccount = null;
	private EditText vPassword = null;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_login, container, false);
		vAccount = (EditText) parentView.findViewById(R.id.login_account);
		vPassword = (EditText) parentView.findViewById(R.id.login_pwd);
		Button vLogin = (Button) parentView.findViewById(R.id.login_btn);
		TextView vForget = (TextView) parentView.findViewById(R.id.forget_pwd);

		vLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		vForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MobileLoginActivity.class));
			}
		});
		return parentView;
	}

	/**
	 * 登录页不监听短信，供LoginAndRegisterActivity切换页面时调用
	 */
	public void unregisterContentObserver() {
	}

	private void login() {
		String account = vAccount.getText().toString().trim();
		final String password = vPassword.getText().toString();
		if (StringUtil.isEmpty(account)) {
			Toast.makeText(getActivity(), "请输入账号", Toast.LENGTH_SHORT).show();
			vAccount.requestFocus();
			return;
		}
		if (StringUtil.isEmpty(password)) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			vPassword.requestFocus();
			return;
		}
		UserManager.instance().login(account, password, signInListener(this, password, "登录中...", "登录成功"));
	}

	/**
	 * 登录和注册共用：成功后保存用户并关闭所有登录相关的界面
	 */
	static ContentListener<User> signInListener(final Fragment fragment, final String password,
			final String loadingText, final String successText) {
		return new ContentListener<User>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(User result) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ConfigManager.setUser(result, password, true);
				UIUtil.showShortMessage(successText);
				for (FragmentActivity activity : LoginAndRegisterActivity.mActivityContainer) {
					activity.finish();
				}
				LoginAndRegisterActivity.mActivityContainer.clear();
			}

			@Override
			public void onError(String code, String msg) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPreExecute() {
				mProgressDialog = UIUtil.getLoadingDialog(fragment.getActivity(), loadingText);
				mProgressDialog.show();
			}
		};
	}
}
