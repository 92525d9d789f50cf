/*
 * Settings screen with feedback, about and logout entries, each of which opens another screen on
 * click. The logout row is shown only while ConfigManager.getUser returns a user, and this is
 * checked in onResume, so it is refreshed each time the screen comes back to the front. Logging
 * out clears the stored login, opens the login and register screen, and then rebinds the push
 * client id through MainManager, ignoring the response.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;

import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity {

	private LinearLayout vFeedbackLayout;
	private LinearLayout vAboutLayout;
	private LinearLayout vLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public SettingActivity() {
		super(R.layout.activity_setting);
	}

	@Override
	protected void findViews() {
		vFeedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
		vAboutLayout = (LinearLayout) findViewById(R.id.about_layout);
		vLogout = (LinearLayout) findViewById(R.id.logout_layout);
	}

	@Override
	protected void init() {
		setTitle(R.string.setting);
	}

	@Override
	protected void onResume() {
		// A null user means nobody is logged in, so the logout row is removed from the layout
		// rather than just hidden.
		User user = ConfigManager.getUser();
		if (user == null) {
			vLogout.setVisibility(View.GONE);
		} else {
			vLogout.setVisibility(View.VISIBLE);
		}

		super.onResume();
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
		vFeedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FeedbackActivity.class);
				startActivity(intent);
			}
		});

		vAboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(intent);
			}
		});

		vLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event is sent first, before logout clears the user state.
				MobclickAgent.onEvent(getApplicationContext(), "MyLogoutClick");

				// 注销
				ConfigManager.logout(getApplicationContext());
				Intent intent = new Intent(getApplicationContext(),
						LoginAndRegisterActivity.class);
				startActivity(intent);
				// Sets the push-up enter and exit animations for the login screen; it has to
				// follow startActivity to apply to that transition.
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				// The stored client id is rebound after logout, and all three callbacks are empty,
				// so failures go unreported; this screen is not finished and stays underneath the
				// login screen.
				MainManager.instance().bindGetuiClientID(
						ConfigManager.mGetuiClientID,
						new ContentListener<ResultInfo<String>>() {

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onSuccess(ResultInfo<String> result) {
							}

							@Override
							public void onError(String code, String msg) {
							}
						});

			}
		});

	}

}
