package cn.selvetra.travel.ui;

import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.widget.TextView;

import cn.selvetra.travel.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

	private TextView vName = null;
	private TextView vVersion = null;

	public AboutActivity() {
		super(R.layout.activity_about);
	}

	@Override
	protected void findViews() {
		vName = (TextView) findViewById(R.id.about_name);
		vVersion = (TextView) findViewById(R.id.about_version);
	}

	@Override
	protected void init() {
		setTitle("关于");
		vName.setText(R.string.app_name);
		try {
			vVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			vVersion.setText("");
		}
	}

	@Override
	protected void setListeners() {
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
}
