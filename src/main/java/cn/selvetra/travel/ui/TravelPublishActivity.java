/*
 * Form that sends a new travel or live session to PublishManager, chosen by mType. init reads an
 * optional type and optional prefilled name, start and end times from the shared map, removes each
 * key, and picks the screen title from the type. Submitting requires a non-empty trimmed title.
 * The other fields go as trimmed text, possibly empty, and the screen closes after a successful
 * reply.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.PublishManager;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 发布旅行（type 1）或创建直播（type 0）
 */
public class TravelPublishActivity extends BaseActivity {

	private EditText vTitle = null;
	private EditText vStart = null;
	private EditText vEnd = null;
	private EditText vFee = null;
	private EditText vDesc = null;
	private Button vCommit = null;

	/**
	 * Defaults to 1. Only an Integer under "type" overrides it, and any value other than 0 gets
	 * the travel title.
	 */
	private int mType = 1;

	public TravelPublishActivity() {
		super(R.layout.activity_travel_publish);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vTitle = (EditText) findViewById(R.id.title);
		vStart = (EditText) findViewById(R.id.start_time);
		vEnd = (EditText) findViewById(R.id.end_time);
		vFee = (EditText) findViewById(R.id.price);
		vDesc = (EditText) findViewById(R.id.desc);
		vCommit = (Button) findViewById(R.id.commitBtn);
	}

	@Override
	protected void init() {
		// All keys are removed so that no later screen picks them up.
		Object type = SelvetraApplication.mHashMap.remove("type");
		if (type instanceof Integer) {
			mType = (Integer) type;
		}
		// Values that are not Strings are ignored, leaving the field empty for the user to fill.
		Object name = SelvetraApplication.mHashMap.remove("name");
		Object start = SelvetraApplication.mHashMap.remove("startTime");
		Object end = SelvetraApplication.mHashMap.remove("endTime");
		if (name instanceof String) {
			vTitle.setText((String) name);
		}
		if (start instanceof String) {
			vStart.setText((String) start);
		}
		if (end instanceof String) {
			vEnd.setText((String) end);
		}
		setTitle(mType == 0 ? "创建直播" : "发布旅行");
	}

	@Override
	protected void setListeners() {
		vCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means a title made only of spaces counts as empty.
				String title = vTitle.getText().toString().trim();
				if (StringUtil.isEmpty(title)) {
					UIUtil.showShortMessage("请输入标题");
					return;
				}
				PublishManager.instance().publishTravel(mType, title, vStart.getText().toString().trim(),
						vEnd.getText().toString().trim(), vFee.getText().toString().trim(),
						vDesc.getText().toString().trim(), new ContentListener<String>() {
							private ProgressDialog mProgressDialog = null;

							@Override
							public void onSuccess(String result) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								// A non-empty server reply is shown instead of the default success
								// text.
								UIUtil.showShortMessage(StringUtil.isEmpty(result) ? "发布成功" : result);
								// Only success closes the form, so after an error the input stays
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

							@Override
							public void onPreExecute() {
								mProgressDialog = UIUtil.getLoadingDialog(TravelPublishActivity.this, "提交中......");
								mProgressDialog.show();
							}
						});
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
