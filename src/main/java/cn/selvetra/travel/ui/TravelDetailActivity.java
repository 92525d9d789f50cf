/*
 * Detail page for one travel item, with favourite and sign-up actions. init takes the TravelInfo
 * from the intent extras, draws it at once with updateView, then asks MainManager for the full
 * detail and redraws when it arrives. Both buttons first send the user to LoginAndRegisterActivity
 * when nobody is logged in. A confirmed favourite toggle flips the local flag and sets mChanged,
 * which finish uses to hand the item back through the shared map with RESULT_OK. Joining opens
 * PayActivity with the first schedule option and the logged-in user's contact details.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.core.Constants.PAY_FROM;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.SkuInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅行详情
 */
public class TravelDetailActivity extends BaseActivity {

	private ImageView vImg = null;
	private TextView vName = null;
	private TextView vFee = null;
	private TextView vTime = null;
	private TextView vDesc = null;
	private Button vFav = null;
	private Button vJoin = null;

	private TravelInfo mTravelInfo = null;
	/**
	 * Set when the favourite state changed, so finish hands the info back to the list.
	 */
	private boolean mChanged = false;

	public TravelDetailActivity() {
		super(R.layout.activity_travel_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vImg = (ImageView) findViewById(R.id.travel_img);
		vName = (TextView) findViewById(R.id.travel_name);
		vFee = (TextView) findViewById(R.id.travel_price);
		vTime = (TextView) findViewById(R.id.travel_time);
		vDesc = (TextView) findViewById(R.id.desc);
		vFav = (Button) findViewById(R.id.fav);
		vJoin = (Button) findViewById(R.id.join);
	}

	@Override
	protected void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTravelInfo = (TravelInfo) bundle.getSerializable("travelInfo");
		}
		if (mTravelInfo == null) {
			UIUtil.showShortMessage("缺少旅行信息");
			finish();
			return;
		}
		setTitle("旅行详情");
		updateView();
		getTravelDetail();
	}

	private void updateView() {
		// The image is requested at width 300 through ImageUrlUtil, whatever the second argument
		// is.
		SelvetraImageLoader.getInstance().displayImage(ImageUrlUtil.getTravelImageUrl(mTravelInfo.getTravelImg(), 0), vImg);
		vName.setText(mTravelInfo.getTravelName());
		// The fee is shown after the yuan sign exactly as stored, so a fee of 1280 becomes ￥1280.
		vFee.setText("￥" + mTravelInfo.getFee());
		vTime.setText(mTravelInfo.getTimeDesc());
		vDesc.setText(mTravelInfo.getDesc());
		vFav.setText(mTravelInfo.isFav() ? "取消收藏" : "收藏");
		// Join is hidden entirely, rather than disabled, when the item cannot be joined.
		vJoin.setVisibility(mTravelInfo.isCanJoin() ? View.VISIBLE : View.GONE);
	}

	private void getTravelDetail() {
		MainManager.instance().getTravelDetail(mTravelInfo.getTravelID(), new ContentListener<TravelInfo>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(TravelInfo result) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (result != null) {
					// The server copy replaces the one passed in. A null result keeps the intent's
					// copy on screen.
					mTravelInfo = result;
					updateView();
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
				mProgressDialog = UIUtil.getLoadingDialog(TravelDetailActivity.this, getResources().getString(R.string.loading));
				mProgressDialog.show();
			}
		});
	}

	@Override
	protected void setListeners() {
		vFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkLogin()) {
					return;
				}
				// The target state is captured before the request so onSuccess applies exactly
				// what was sent.
				final boolean fav = !mTravelInfo.isFav();
				MainManager.instance().favTravel(mTravelInfo.getTravelID(), fav, new ContentListener<String>() {
					@Override
					public void onSuccess(String result) {
						// Local state changes only after the server confirms, so on error the
						// button keeps its old text.
						mTravelInfo.setFav(fav);
						mChanged = true;
						updateView();
						if (!StringUtil.isEmpty(result)) {
							UIUtil.showShortMessage(result);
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

		vJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkLogin()) {
					return;
				}
				List<SkuInfo> skuList = mTravelInfo.getSkuList();
				// Without a schedule option there is nothing to book, so PayActivity is not
				// opened.
				if (skuList == null || skuList.isEmpty()) {
					UIUtil.showShortMessage("暂无可报名的时间");
					return;
				}
				// 报名：PayActivity from 1 reads these extras and the map keys "list" and "id"
				// (this screen, closed once the order is placed).
				User user = ConfigManager.getUser();
				String fee = String.valueOf(mTravelInfo.getFee());
				Intent intent = new Intent(getApplicationContext(), PayActivity.class);
				intent.putExtra("from", PAY_FROM.FROM_ORDER_COMMIT);
				intent.putExtra("travelInfo", mTravelInfo);
				// The first option is the only one booked from this screen.
				intent.putExtra("sku", skuList.get(0));
				// "amount" and "Original" carry the same fee string.
				intent.putExtra("amount", fee);
				intent.putExtra("Original", fee);
				intent.putExtra("mobile", user.getMobile());
				intent.putExtra("ContactName", user.getNickname());
				intent.putExtra("index", 1);
				SelvetraApplication.mHashMap.put("list", new ArrayList<ContactInfo>());
				SelvetraApplication.mHashMap.put("id", TravelDetailActivity.this);
				startActivity(intent);
			}
		});
	}

	private boolean checkLogin() {
		// If nobody is logged in, the login screen opens with a slide-up animation and false is
		// returned, so callers simply stop.
		if (ConfigManager.getUser() != null) {
			return true;
		}
		startActivity(new Intent(getApplicationContext(), LoginAndRegisterActivity.class));
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		return false;
	}

	@Override
	public void finish() {
		// SimpleTravelListActivity reads the changed info on RESULT_OK.
		if (mChanged) {
			// Nothing is written after a mere detail refresh, because only a confirmed favourite
			// change sets mChanged.
			SelvetraApplication.mHashMap.put("travelInfo", mTravelInfo);
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
