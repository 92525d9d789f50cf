package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.PublishManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.selvetra.travel.util.UIUtil;
import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 直播详情：直播名称和直播内容；队长可审核报名
 */
public class LiveDetailActivity extends BaseActivity {

	private TextView vName = null;
	private View vApplyContainer = null;
	private ListView vList = null;
	private LiveItemAdapter mAdapter = null;

	private LivingInfo mLiveInfo = null;
	private boolean mIsCaptain = false;

	public LiveDetailActivity() {
		super(R.layout.activity_live_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vName = (TextView) findViewById(R.id.live_name);
		vApplyContainer = findViewById(R.id.apply_container);
		vList = (ListView) findViewById(R.id.item_list);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			mLiveInfo = (LivingInfo) intent.getExtras().get("liveInfo");
		}
		if (mLiveInfo == null) {
			UIUtil.showShortMessage("缺少直播信息");
			finish();
			return;
		}
		mAdapter = new LiveItemAdapter(getApplicationContext(), null);
		vList.setAdapter(mAdapter);
		vName.setText(mLiveInfo.getTravelName());
		setTitle("直播详情");
		showCaptainView();

		// The photo taken on the index screen is published to this live first, then the items are
		// loaded.
		String path = (String) SelvetraApplication.mHashMap.remove("scImagePath");
		if (intent.getBooleanExtra("isScPublish", false) && !StringUtil.isEmpty(path)) {
			publishLive(path);
		} else {
			getLiveDetail();
		}
	}

	@Override
	protected void setListeners() {
	}

	/**
	 * 直播的队长才显示报名审核
	 */
	private void showCaptainView() {
		String uid = ConfigManager.getUserID();
		if (mIsCaptain || mLiveInfo.getCaptain() == null || StringUtil.isEmpty(uid)
				|| !uid.equals(mLiveInfo.getCaptain().getId())) {
			return;
		}
		mIsCaptain = true;
		vApplyContainer.setVisibility(View.VISIBLE);
		// ApplyFragment reads and removes "liveInfo" when its view is created (also when it is
		// restored after a recreation, so the key is put before that).
		SelvetraApplication.mHashMap.put("liveInfo", mLiveInfo);
		if (getSupportFragmentManager().findFragmentById(R.id.apply_container) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.apply_container, ApplyFragment.newInstance()).commitAllowingStateLoss();
		}
	}

	private void publishLive(String path) {
		PublishManager.instance().publishLive(mLiveInfo.getTravelID(), mLiveInfo.getSku(), path, "", new ContentListener<String>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(String result) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				UIUtil.showShortMessage(StringUtil.isEmpty(result) ? "发布成功" : result);
				getLiveDetail();
			}

			@Override
			public void onError(String code, String msg) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				UIUtil.showShortMessage(msg);
				getLiveDetail();
			}

			@Override
			public void onPreExecute() {
				mProgressDialog = UIUtil.getLoadingDialog(LiveDetailActivity.this, "发布中...");
				mProgressDialog.show();
			}
		});
	}

	private void getLiveDetail() {
		PublishManager.instance().getLiveDetail(mLiveInfo.getTravelID(), mLiveInfo.getSku(), new ContentListener<ResultInfo<JSONObject>>() {
			private ProgressDialog mProgressDialog = null;

			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (result != null) {
					// A live opened from a push or QR code carries only its id; the reply has the
					// whole live.
					if (result.getInfo() != null) {
						mLiveInfo = new LivingInfo(result.getInfo());
						vName.setText(mLiveInfo.getTravelName());
						showCaptainView();
					}
					mAdapter.setDataSource(result.getInfoList());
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
				mProgressDialog = UIUtil.getLoadingDialog(LiveDetailActivity.this, getResources().getString(R.string.loading));
				mProgressDialog.show();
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

	/**
	 * 直播内容：图片、文字和时间（秒）
	 */
	private class LiveItemAdapter extends EfficientAdapter<JSONObject> {

		public LiveItemAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return android.R.layout.activity_list_item;
		}

		@Override
		protected void initView(View v) {
			View img = v.findViewById(android.R.id.icon);
			int size = SystemUtil.dip2px(getApplicationContext(), 96);
			img.getLayoutParams().width = size;
			img.getLayoutParams().height = size;
			((ImageView) img).setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		@Override
		protected void bindView(View view, JSONObject item, int pos) {
			ImageView img = (ImageView) view.findViewById(android.R.id.icon);
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			SelvetraImageLoader.getInstance().displayImage(ImageUrlUtil.getLiveImageUrl(item.optString("image"), 0), img);
			text.setText(item.optString("content") + "\n"
					+ SelvetraPublicFunction.getTimeByMillis("yyyy-MM-dd HH:mm", item.optLong("time") * 1000L));
		}
	}
}
