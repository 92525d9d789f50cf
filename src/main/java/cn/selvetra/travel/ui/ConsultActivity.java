/*
 * Shows the details of one consultation entry that arrives in the application's shared map under
 * "json": the publisher's avatar, name, phone, time range and note. init takes the object out of
 * the map and then either closes the screen or fills the content layout through updateView.
 * updateView builds one row per field with getSingleInfoItem and skips rows whose value is empty.
 * The click listeners read the same mJson later: the call button dials its "mobile", the avatar
 * opens the user page by "uid", and the create button hands the name and times to the travel
 * publishing screen through the shared map.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import org.json.JSONObject;

public class ConsultActivity extends BaseActivity {
	/**
	 * Filled only by init and read by all three click listeners with no null check.
	 */
	private JSONObject mJson = null;
	private LinearLayout vContentLayout = null;
	private ImageView vAvatar = null;
	private Button vCall = null;
	private Button vCreateTravel = null;

	public ConsultActivity() {
		super(R.layout.activity_consult);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		vAvatar = (ImageView) findViewById(R.id.avator);
		vCall = (Button) findViewById(R.id.callBtn);
		vCreateTravel = (Button) findViewById(R.id.createTravelBtn);
	}

	@Override
	protected void init() {
		if (SelvetraApplication.mHashMap.containsKey("json")) {
			mJson = (JSONObject) SelvetraApplication.mHashMap.get("json");
			// The entry is removed after it is read so that a later launch does not show this
			// entry's data again.
			SelvetraApplication.mHashMap.remove("json");
		}

		// Without data a message is shown and the screen closes.
		if (mJson == null) {
			UIUtil.showShortMessage("数据解析错误");
			finish();
		} else {
			// 数据不为空 更新界面
			updateView();

			setTitle("约!约!约!");
		}
	}

	@Override
	protected void setListeners() {
		vCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.call(ConsultActivity.this, mJson.optString("mobile"));
			}
		});

		vCreateTravel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TravelPublishActivity.class);
				// The next screen gets its data through the shared map, not the intent: type 1
				// together with this entry's nickname and times.
				SelvetraApplication.mHashMap.put("type", 1);
				SelvetraApplication.mHashMap.put("name", mJson.optString("nickname"));
				SelvetraApplication.mHashMap.put("startTime", mJson.optString("start_time"));
				SelvetraApplication.mHashMap.put("endTime", mJson.optString("end_time"));
				startActivity(intent);
			}
		});

		vAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						UserPageActivity.class);
				// Unlike the other hand-offs, the user id goes in an intent extra.
				intent.putExtra("UserID",mJson.optString("uid"));
				startActivity(intent);
			}
		});
	}

	private void updateView() {
		// 发布者头像
		SelvetraImageLoader.getInstance().displayImage(mJson.optString("avatar"),
				vAvatar);

		// 昵称
		LinearLayout layout = getSingleInfoItem("姓名：",
				mJson.optString("nickname"));
		if (layout != null) {
			vContentLayout.addView(layout);
		}

		// 手机号
		layout = getSingleInfoItem("电话：", mJson.optString("mobile"));
		if (layout != null) {
			vContentLayout.addView(layout);
		}

		// 时间
		String startTime = mJson.optString("start_time");
		String endTime = mJson.optString("end_time");
		// This row is always added: even with both times empty the text is " - ", which passes the
		// empty check in getSingleInfoItem.
		layout = getSingleInfoItem("时间：", startTime + " - " + endTime);
		if (layout != null) {
			vContentLayout.addView(layout);
		}

		// 备注
		layout = getSingleInfoItem("备注：", mJson.optString("content"));
		if (layout != null) {
			vContentLayout.addView(layout);
		}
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
		// Home closes the screen, and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/****************************** 辅助方法 *********************/

	private LinearLayout getSingleInfoItem(String titleStr, String contentStr) {
		// Inflates one title/content row and returns null when the content is empty or the literal
		// text "null", so the caller adds nothing; a nickname of "null", for example, gives no
		// name row. A missing title becomes an empty label and does not hide the row.
		LinearLayout layout = (LinearLayout) View.inflate(
				getApplicationContext(), R.layout.view_item_info, null);
		TextView title = (TextView) layout.findViewById(R.id.info_title);
		TextView content = (TextView) layout.findViewById(R.id.info_content);

		title.setText(StringUtil.isEmpty(titleStr) ? "" : titleStr);

		if (StringUtil.isEmpty(contentStr) || "null".equals(contentStr)) {
			layout = null;
		} else {
			content.setText(contentStr);
		}

		return layout;
	}
}
