package cn.selvetra.travel.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人
 */
public class PeopleListActivity extends BaseActivity {

	private ListView vList = null;
	private EditText vName = null;
	private EditText vMobile = null;
	private Button vAdd = null;

	private List<String> mInfoList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter = null;

	public PeopleListActivity() {
		super(R.layout.activity_people_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vList = (ListView) findViewById(R.id.people_list);
		vName = (EditText) findViewById(R.id.name);
		vMobile = (EditText) findViewById(R.id.mobile);
		vAdd = (Button) findViewById(R.id.commitBtn);
	}

	@Override
	protected void init() {
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mInfoList);
		vList.setAdapter(mAdapter);
		setTitle("常用联系人");
		UserManager.instance().getContactList(new ContentListener<ResultInfo<ContactInfo>>() {
			@Override
			public void onSuccess(ResultInfo<ContactInfo> result) {
				if (result != null && result.getInfoList() != null) {
					mInfoList.clear();
					for (ContactInfo info : result.getInfoList()) {
						mInfoList.add(info.getName() + " " + info.getMobile());
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String code, String msg) {
				UIUtil.showShortMessage(msg);
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	@Override
	protected void setListeners() {
		vAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = vName.getText().toString().trim();
				String mobile = vMobile.getText().toString().trim();
				if (StringUtil.isEmpty(name) || StringUtil.isEmpty(mobile)) {
					UIUtil.showShortMessage("请输入姓名和手机号");
					return;
				}
				UserManager.instance().setContact(name, mobile, new ContentListener<ContactInfo>() {
					@Override
					public void onSuccess(ContactInfo info) {
						if (info != null) {
							mInfoList.add(info.getName() + " " + info.getMobile());
							mAdapter.notifyDataSetChanged();
							vName.setText("");
							vMobile.setText("");
						}
					}

					@Override
					public void onError(String code, String msg) {
						UIUtil.showShortMessage(msg);
					}

					@Override
					public void onPreExecute() {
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
