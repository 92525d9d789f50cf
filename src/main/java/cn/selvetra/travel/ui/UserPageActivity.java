/*
 * Profile page of another user, looked up by the id in the "UserID" intent extra. init checks the
 * id, then asks UserManager for the user. When the reply arrives it fills the avatar, nickname,
 * description, sex with age, and score. No listeners are set, so the home button closing the
 * screen is the only action.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

/**
 * 用户主页
 */
public class UserPageActivity extends BaseActivity {

	private ImageView vAvatar = null;
	private TextView vNickname = null;
	private TextView vDesc = null;
	private TextView vSex = null;
	private RatingBar vScore = null;

	private String mUserID = null;

	public UserPageActivity() {
		super(R.layout.activity_user_page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vAvatar = (ImageView) findViewById(R.id.avator);
		vNickname = (TextView) findViewById(R.id.name);
		vDesc = (TextView) findViewById(R.id.desc);
		vSex = (TextView) findViewById(R.id.sex);
		vScore = (RatingBar) findViewById(R.id.score);
	}

	@Override
	protected void init() {
		mUserID = getIntent().getStringExtra("UserID");
		// UIUtil also puts the id into the shared map; it is dropped so that list screens don't take
		// it later.
		SelvetraApplication.mHashMap.remove("UserID");
		if (StringUtil.isEmpty(mUserID)) {
			UIUtil.showShortMessage("缺少用户信息");
			finish();
			return;
		}
		setTitle("TA的主页");
		UserManager.instance().getUserInfo(mUserID, new ContentListener<User>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(User user) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (user != null) {
					SelvetraImageLoader.getInstance().displayImage(ImageUrlUtil.getHeadImageUrl(user.getAvatar()),
							vAvatar, true, SystemUtil.dip2px(UserPageActivity.this, 80));
					vNickname.setText(user.getNickname());
					// The literal text "null" is treated like an empty value, so a server string
					// of "null" shows nothing.
					vDesc.setText(StringUtil.isEmpty(user.getDesc()) || "null".equals(user.getDesc()) ? "" : user.getDesc());
					// "1" shows 男, "2" shows 女, and anything else leaves sex empty.
					String sex = "1".equals(user.getSex()) ? "男" : "2".equals(user.getSex()) ? "女" : "";
					String age = user.getAge();
					// Example: sex "2" and age "25" give "女 25岁". With no age only "女" is shown,
					// and with neither value the field is blank.
					vSex.setText(StringUtil.isEmpty(age) || "null".equals(age) ? sex : sex + " " + age + "岁");
					vScore.setRating(user.getScore());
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
				mProgressDialog = UIUtil.getLoadingDialog(UserPageActivity.this, getResources().getString(R.string.loading));
				mProgressDialog.show();
			}
		});
	}

	@Override
	protected void setListeners() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
