package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.OrderInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

/**
 * 订单评价：评分和评价内容
 */
public class CommentActivity extends BaseActivity {

	private TextView vTravelName = null;
	private RatingBar vRating = null;
	private EditText vContent = null;
	private Button vCommit = null;

	private OrderInfo mOrderInfo = null;

	public CommentActivity() {
		super(R.layout.activity_comment);
	}

	@Override
	protected void findViews() {
		vTravelName = (TextView) findViewById(R.id.comment_travel_name);
		vRating = (RatingBar) findViewById(R.id.comment_rating);
		vContent = (EditText) findViewById(R.id.comment_content);
		vCommit = (Button) findViewById(R.id.comment_commit);
	}

	@Override
	protected void init() {
		setTitle("评价");
		// 订单由OrderListActivity通过共享map传入，读取后移除
		if (SelvetraApplication.mHashMap.containsKey("orderInfo")) {
			mOrderInfo = (OrderInfo) SelvetraApplication.mHashMap.get("orderInfo");
			SelvetraApplication.mHashMap.remove("orderInfo");
		}
		if (mOrderInfo == null) {
			finish();
			return;
		}
		vTravelName.setText(mOrderInfo.getTravelName());
	}

	@Override
	protected void setListeners() {
		vCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void commit() {
		float rating = vRating.getRating();
		if (rating <= 0) {
			UIUtil.showShortMessage("请先评分");
			return;
		}
		MainManager.instance().publishEvaluation(mOrderInfo.getOrderID(), rating,
				vContent.getText().toString().trim(), new ContentListener<String>() {
					private ProgressDialog mProgressDialog = null;

					@Override
					public void onSuccess(String result) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								StringUtil.isEmpty(result) ? "评价成功" : result, Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onError(String code, String msg) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPreExecute() {
						mProgressDialog = UIUtil.getLoadingDialog(CommentActivity.this, "评价提交中...");
						mProgressDialog.show();
					}
				});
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
