/*
 * Lets the user edit either the nickname or the personal description. The field is chosen by the
 * type handed in through the shared map under "id", and the current text arrives under "UserInfo".
 * The commit menu item sends the edited text as the one matching field of a user-info update, with
 * every other field null. On success the new value is saved locally and the screen closes; on
 * error the message is shown and the screen stays open.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.Logger;

/**
 * 编辑用户信息
 */
public class EditActivity extends BaseActivity {
	private EditText vEdit = null;
	/**
	 * Defaults to nickname when the shared map has no "id" entry. Any other value gives no title
	 * and a commit that sends nothing.
	 */
	private int mInfoType = INFOTYE_NICKNAME;
	public static int INFOTYE_NICKNAME = 0;
	public static int INFOTYE_DESC = 1;

	public EditActivity() {
		super(R.layout.activity_edit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vEdit = (EditText) findViewById(R.id.edit_text);
	}

	@Override
	protected void init() {
		if (SelvetraApplication.mHashMap.containsKey("id")) {
			mInfoType = (Integer) SelvetraApplication.mHashMap.get("id");
			SelvetraApplication.mHashMap.remove("id");
		}

		// Starts empty, so a missing entry leaves the field blank.
		String content = "";
		if (SelvetraApplication.mHashMap.containsKey("UserInfo")) {
			content = (String) SelvetraApplication.mHashMap.get("UserInfo");
			SelvetraApplication.mHashMap.remove("UserInfo");
		}

		vEdit.setText(content);

		// A nickname is kept to one line; a description field is at least five lines tall.
		if (mInfoType == INFOTYE_NICKNAME) {
			setTitle("编辑昵称");
			vEdit.setSingleLine(true);
		} else if (mInfoType == INFOTYE_DESC) {
			setTitle("编辑签名");
			vEdit.setMinLines(5);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_commit:
			// The text is sent as typed, including empty text.
			String content = vEdit.getText().toString();

			if (mInfoType == INFOTYE_NICKNAME) {
				// 更新昵称
				updateUserInfo(content, null, null, null, null);
			} else if (mInfoType == INFOTYE_DESC) {
				// 更新简介
				updateUserInfo(null, null, null, null, content);
			}

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setListeners() {
		// The watcher only logs and does not change the text.
		vEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.d("ss", "vEdit:onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.d("ss", "vEdit:beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.d("ss", "vEdit:afterTextChanged");
			}
		});
	}

	/**
	 * 设置用户信息
	 * 
	 * @param nickname
	 * @param sex
	 * @param birthday
	 * @param city
	 * @param desc
	 */
	private void updateUserInfo(final String nickname, String sex,
			String birthday, String city, final String desc) {
		// nickname and desc are final so that the listener can save the sent value once the server
		// accepts it.
		UserManager.instance().updateUserInfo(nickname, sex, birthday, city,
				desc, new ContentListener<String>() {

					// Each request's listener owns its dialog, which is shown in onPreExecute and
					// dismissed on both success and error.
					private ProgressDialog mProgressDialog = null;

					@Override
					public void onPreExecute() {
						mProgressDialog = UIUtil.getLoadingDialog(
								EditActivity.this, "数据提交中...");
						mProgressDialog.show();
					}

					@Override
					public void onSuccess(String result) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						if (mInfoType == INFOTYE_NICKNAME) {
							UIUtil.showShortMessage("昵称修改成功");

							// 更新昵称
							ConfigManager.saveNewNickname(
									getApplicationContext(), nickname);
						} else if (mInfoType == INFOTYE_DESC) {
							UIUtil.showShortMessage("个人说明修改成功");

							// 更新描述信息
							ConfigManager.saveNewUserDesc(
									getApplicationContext(), desc);
						}

						// The screen closes only after success; an error leaves the text in place
						// for another try.
						finish();
					}

					@Override
					public void onError(String code, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}

						UIUtil.showShortMessage(msg);
					}

				});
	}
}
