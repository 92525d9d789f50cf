/*
 * Base activity that inflates the layout passed to its constructor and then calls the subclass
 * hooks findViews, init and setListeners in that order before it sets up the action bar. The
 * overridden startActivity, startActivityForResult and finish play slide animations, and the
 * NoAnim variants skip them. Resume and pause are reported to the Umeng analytics agent.
 * dispatchTouchEvent records each down/up pair and closes the activity on a long or fast rightward
 * horizontal swipe while mCanFinsh is true.
 */
package cn.selvetra.travel.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.selvetra.travel.R;

import com.umeng.analytics.MobclickAgent;

/**
 * Activity的基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Activity的布局ID
	 */
	private final int mLayoutResId;

	private static final int OFFSET = 15;
	/**
	 * Turns pixels per millisecond into a whole number to compare with SLIDE_SPEED: 120 px in 100
	 * ms gives 1.2 * 10000 = 12000, which is above 8000, so the screen closes.
	 */
	private static final int SCALE = 10000;
	private static final int SLIDE_SPEED = 8000;
	private static final int SLIDE_SPEED_MINUS = -8000;
	private static final int SLIDE_DIS = 150;
	private static final int SLIDE_DIS_MINUS = -150;

	/**
	 * 是否显示ActionBar
	 */
	private boolean mShowActionBar;
	/**
	 * 是否在ActionBar中显示返回按钮
	 */
	private boolean mShowBackIcon;

	/**
	 * Shows the action bar and the back icon by default.
	 */
	public BaseActivity(int layoutResId) {
		this(layoutResId, true, true);
	}

	/**
	 * A layoutResId of 0 skips setContentView and all three subclass hooks, but the action bar is
	 * still set up.
	 */
	public BaseActivity(int layoutResId, boolean showActionbar, boolean homeAsUp) {
		this.mLayoutResId = layoutResId;
		this.mShowActionBar = showActionbar;
		this.mShowBackIcon = homeAsUp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so subclasses can already use mContext in findViews and init.
		this.mContext = this;
		if (mLayoutResId != 0) {
			setContentView(mLayoutResId);
			// findViews runs first so that init and setListeners can use the views it assigns.
			findViews();
			init();
			setListeners();
		}

		// 设置ActionBar是否显示，是否在ActionBar中显示返回按钮。
		setActionBarStatus();

	}

	/**
	 * 设置ActionBar是否显示，是否在ActionBar中显示返回按钮。
	 */
	private void setActionBarStatus() {
		// getActionBar is null when the theme has no action bar, and then both flags are ignored.
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			if (!mShowActionBar) {
				actionbar.hide();
			}
			if (mShowBackIcon) {
				// Enabling the back icon also replaces the action bar logo.
				actionbar.setLogo(R.drawable.actionbar_line);
				actionbar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * 手动隐藏ActionBar
	 */
	public void hideActionBar() {
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.hide();
		}
	}

	/**
	 * 手动显示ActionBar
	 */
	public void showActionBar() {
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.show();
		}
	}

	/**
	 * 设置ActionBar的标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {

		// Only the action bar title changes, and nothing happens when there is no action bar.
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setTitle(title);
		}
	}

	/**
	 * 设置ActionBar的标题
	 * 
	 * @param res
	 *            标题资源Id
	 */
	@Override
	public void setTitle(int res) {
		// Overrides Activity.setTitle(int) without calling super, so the window title is left
		// unchanged.
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setTitle(getResources().getString(res));
		}
	}

	/**
	 * Activity的上下文环境
	 */
	public Context mContext;

	/**
	 * 简化方法，使不需要类型转换
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	protected final <T extends View> T findView(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
		// where the result is assigned.
		return (T) super.findViewById(id);
	}

	/**
	 * 初始化Activity所包含的view
	 */
	protected abstract void findViews();

	/**
	 * 初始化Activity
	 */
	protected abstract void init();

	/**
	 * 初始化Activity的监听器
	 */
	protected abstract void setListeners();

	/**
	 * 检测sdcard
	 * 
	 * @return
	 */
	protected boolean yohoCheckSDCard() {
		// True only for the exact MEDIA_MOUNTED state, so a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 显示提示无网络对话框
	 */
	protected void yohoNoNetDialogShow() {
		Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition has to follow the start call directly to apply to this
		// transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 打开新的Activity
	 * 
	 * @param intent
	 */
	public void startActivityNoAnim(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 打开新的Activity
	 * 
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResultNoAnim(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}

	/**
	 * 关闭Activity
	 */
	public void noAnimFinish() {
		// Calls super.finish directly and so skips the reverse slide added in finish().
		super.finish();
	}

	/**
	 * 关闭Activity
	 */
	@Override
	public void finish() {
		super.finish();
		// Reverse slide, so the closing screen leaves to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Down coordinates and time are kept between the down and up events of one gesture, using the
	 * first pointer only.
	 */
	private float mDownX = 0;
	private float mUpX = 0;
	private float mDownY = 0;
	private float mUpY = 0;
	private long mStartTime = 0;

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event) {
		try {
			// When mCanFinsh is false, every event goes through without swipe detection.
			if (!mCanFinsh) {
				return super.dispatchTouchEvent(event);
			}
			switch (event.getAction()) {
			// 按下的时候
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX(0);
				mDownY = event.getY(0);
				mStartTime = System.currentTimeMillis();
				return super.dispatchTouchEvent(event);

			case MotionEvent.ACTION_UP:
				if (!mCanFinsh) {
					return super.dispatchTouchEvent(event);
				}

				mUpX = event.getX(0);
				mUpY = event.getY(0);

				long stopTime = System.currentTimeMillis();

				long durTime = stopTime - mStartTime;
				// Offsets are truncated to int pixels; a positive XOffset means a move to the
				// right.
				int XOffset = (int) (mUpX - mDownX);
				int YOffset = (int) (mUpY - mDownY);

				// Only gestures that are more horizontal than vertical can close the screen.
				if (Math.abs(XOffset) > Math.abs(YOffset)) {
					int v = 0;
					// A zero duration leaves v at 0, so only the distance test can close the
					// screen.
					if (durTime > 0) {
						v = (int) ((XOffset / (float) durTime) * SCALE);
					}

					// 向右滑动足够距离或足够快时关闭界面，事件不再分发
					if (XOffset > SLIDE_DIS || v > SLIDE_SPEED) {
						// For example, XOffset 200 > 150 closes the screen whatever the speed, and
						// returning true keeps the up event from reaching the views.
						this.finish();
						return true;
					}
				}

				if (Math.abs(YOffset) < OFFSET && Math.abs(XOffset) < OFFSET) {
					return super.dispatchTouchEvent(event);
				}
				break;
			}

			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException thrown during dispatch is swallowed, and the event is
			// reported as handled.
			return true;
		}
	};

	/**
	 * 判断是否可以结束界面
	 */
	protected boolean mCanFinsh = true;
}
