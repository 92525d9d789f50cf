/*
 * Lets the user write feedback and send it through MainManager with their contact details in
 * front. init pre-fills the contact field, the send menu item runs commit, and commit's listener
 * shows a loading dialog and closes the screen on success. init writes into vMobile, so findViews
 * must run before it.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 反馈页面
 */
public class FeedbackActivity extends BaseActivity{

	private EditText vContent = null;
	private EditText vMobile = null;
	
	public FeedbackActivity(){
		super(R.layout.activity_feedback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		vMobile = (EditText) findViewById(R.id.mobile);
		vContent = (EditText) findViewById(R.id.connent);
	}
	
	@Override
	protected void init() {
		// Pre-fills the contact field with the user's mobile and falls back to mail when the
		// mobile is empty. With no stored user, or with neither value set, the field keeps its
		// layout content.
		User mine = ConfigManager.getUser();
		if(mine != null){
			String contact = mine.getMobile();
			if(!StringUtil.isEmpty(contact)){
				vMobile.setText(contact);
			}else{
				contact = mine.getMail();
				if(!StringUtil.isEmpty(contact)){
					vMobile.setText(contact);
				}
			}
		}
		
		setTitle(R.string.feedback);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_feedback_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items still fall through to the superclass handler, and its result is
		// returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_send:
			commit();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setListeners() {
	}
	
	private void commit(){
		String content = vContent.getText().toString();
		// Empty text is rejected with a prompt and no request is made. The contact field is not
		// checked, so it may be blank.
		if(StringUtil.isEmpty(content)){
			UIUtil.showShortMessage("写点什么吧，你的每一次反馈我们都会用心对待");
		}else{
			String mobile = vMobile.getText().toString();
			
			content = mobile + ":" +content;
			MainManager.instance().feedback(content, new ContentListener<String>() {
				
				// Created in onPreExecute; the null checks in the other callbacks cover a result
				// that arrives without onPreExecute having run.
				private ProgressDialog mProgressDialog = null;
				
				@Override
				public void onError(String code, String msg) {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(String result) {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
					// The screen closes only on success, so after an error the text is still there
					// to send again.
					finish();
				}
				
				@Override
				public void onPreExecute() {
					mProgressDialog = UIUtil.getLoadingDialog(FeedbackActivity.this, "反馈意见提交中......");
					mProgressDialog.show();
				}
			});
			
		}
	}
}
