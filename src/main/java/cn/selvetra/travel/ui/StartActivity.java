/*
 * Splash screen. It starts push services, builds the emoticon database on a pool thread and sends
 * an init-data request whose result is not used here. It shows the start banner MainManager
 * already holds, if there is one. After one second it moves on to the guide or the main screen and
 * closes itself; tapping the banner opens the intent that matches the banner's type and value.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.core.SelvetraPoolExecutor;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.BannerInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ExpressionUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.StatusbarTranslucent;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.StorageUtil;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity {

	private ImageView vStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Push is initialized with the application context before any other step in onCreate.
		PushManager.getInstance().initialize(this.getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		getSystemInit();
		init();
		delayTime();
	}

	private void init() {
		vStart = (ImageView) findViewById(R.id.start_img);
		final BannerInfo info = MainManager.instance().getStartInfo();
		// With no start banner, no image is loaded and no click action is set.
		if (info != null) {
			SelvetraImageLoader.getInstance().displayImage(info.getBannerImg(),
					vStart);
			vStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = SelvetraPublicFunction.getIntentByPushInfo(
							getApplicationContext(), info.getBannerType(),
							info.getBannerValue());

					if (intent != null) {
						startActivity(intent);
					}
				}
			});
		}
	}

	private final int SPLASH_DISPLAY_DELAY_TIME = 1000;

	private void delayTime() {
		// The Handler is created on the main thread, so loadUI runs there after
		// SPLASH_DISPLAY_DELAY_TIME, which is 1000 ms.
		Handler handler = new Handler();
		Runnable intentRunnable = new Runnable() {
			public void run() {
				loadUI();
			}

		};
		handler.postDelayed(intentRunnable, SPLASH_DISPLAY_DELAY_TIME);
	}

	@Override
	protected void onResume() {
		// Umeng session tracking pairs onResume with the onPause below.
		MobclickAgent.onResume(this);
		StatusbarTranslucent.setup(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void loadUI() {
		int showFlg = StorageUtil.getIntDataFromSharedPreferences(
				getApplicationContext(), "showFlag", "firstShow");
		Intent intent = new Intent();
		// A stored firstShow of 0 sends the user through the guide; any other value goes straight
		// to the main screen.
		if (showFlg == 0) {
			intent.setClass(getApplicationContext(), GuideShowActivity.class);
		} else {
			intent.setClass(getApplicationContext(), MainActivity.class);
		}
		startActivity(intent);
		// finish takes the splash screen off the back stack, so Back from the next screen does not
		// return to it.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 系统初始化信息
	 */
	private void getSystemInit() {

		SelvetraPoolExecutor.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// 建立数据库，不放在主线程
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				ExpressionUtil.initEmoticonsDB(getApplicationContext());
			}
		});

		// All callbacks are empty, so nothing on this screen depends on the outcome of the
		// init-data request.
		MainManager.instance().getInitData(new ContentListener<String>() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onError(String code, String msg) {
			}

			@Override
			public void onPreExecute() {
			};
		});
	}
}
