/*
 * Runs the home screen: an auto-advancing banner carousel with indicator dots, a list of
 * recommendation cards, shortcut buttons to other screens, and a floating "more" menu. Cached
 * index JSON is shown first, then a network fetch through MainManager replaces it; parseJsonInfo
 * fills mBannerList and rebuilds the dots and the cards. Auto-advance runs on a java.util.Timer
 * whose thread only posts message 0 to mHandler, so page changes happen on the main thread. The
 * timer starts in onResume and on touch release, and stops in onPause and on touch down or drag.
 * setLivingStatus stores a live item, then shows a floating label and hides it 3000 ms later,
 * through messages 2 and 1. Parameters for started screens go through the application-wide
 * SelvetraApplication.mHashMap.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.BannerInfo;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.UIUtil;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.selvetra.travel.widget.MyViewPager;
import cn.yohoutils.Logger;
import cn.yohoutils.SystemUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment with a single instance of banner, menu and timer state; view fields are set in
 * onCreateView and are used by every later callback.
 */
public class IndexFragment extends BaseFragment {
	private PullToRefreshScrollView vScrollView;

	private LinearLayout vBannerFlagLayout = null;
	private RelativeLayout vBannerLayout;
	private TextView vBannerName = null;
	private MyViewPager vViewPager;
	/**
	 * One indicator dot per banner, in the same order as mBannerList; the array is replaced
	 * whenever initBannerInfo runs.
	 */
	private ImageView[] vImageViews;
	private ViewpagerAdapter mAdapter;
	/**
	 * Stays null until the first non-empty banner array arrives, then is cleared and refilled in
	 * place; the pager adapter reads it directly for its page count and images.
	 */
	private List<BannerInfo> mBannerList = null;
	/**
	 * Written by the page-change listener and advanced by handler message 0, so the user's swipe
	 * and auto-advance share one position; the tap handler also reads it.
	 */
	private int mCurPageIndex = 0;

	private RelativeLayout vWhereGoto;
	private ImageButton vPlayer;
	private ImageButton vLive;
	private ImageButton vTrip;
	private TextView vAllTravel;
	private TextView vAllCaption;
	private LinearLayout vRecommendLayout;
	private LinearLayout vPlayerLayout = null;

	/**
	 * Banners and most cards keep a 1080:720 (3:2) ratio, so a 720 px wide screen gives 720 * 720
	 * / 1080 = 480 px height.
	 */
	private final int PIC_W = 1080;
	private final int PIC_H = 720;

	
	/**
	 * Non-null only while auto-advance is scheduled; every start checks for null first, so two
	 * timers never run at once.
	 */
	private Timer mTimer = null;
	/**
	 * Milliseconds, used both as the first delay and as the fixed period.
	 */
	private final int TIMER_INTERVAL = 3000;

	private ImageButton vMore = null;

	/**
	 * Its visibility is the only record of whether the more menu is open: VISIBLE means open, GONE
	 * means closed.
	 */
	private View vCover = null;
	private TextView vMoreCreateLive = null;
	private TextView vMoreVideo = null;
	private TextView vMorePhoto = null;
	private TextView vMoreLive = null;
	private TextView vMoreLiveFloat = null;
	
	public static IndexFragment newInstance() {
		IndexFragment newFragment = new IndexFragment();

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View parentView = inflater.inflate(R.layout.index_fragment, container,
				false);
		
		vScrollView = (PullToRefreshScrollView) parentView.findViewById(R.id.scroll_view);
		vBannerLayout = (RelativeLayout) parentView.findViewById(R.id.bannerLayout);
		vBannerFlagLayout = (LinearLayout) vBannerLayout.findViewById(R.id.banner_flag);
		vBannerName = (TextView) vBannerLayout.findViewById(R.id.bannerName);
		vViewPager = (MyViewPager) vBannerLayout
				.findViewById(R.id.index_viewpager);

		vWhereGoto = (RelativeLayout) parentView
				.findViewById(R.id.index_goplay);
		vPlayer = (ImageButton) parentView.findViewById(R.id.index_player);
		vLive = (ImageButton) parentView.findViewById(R.id.index_live);
		vTrip = (ImageButton) parentView.findViewById(R.id.index_trip);
		vAllTravel = (TextView) parentView
				.findViewById(R.id.main_recommend_all);
		vAllCaption = (TextView) parentView
				.findViewById(R.id.main_player_all);
		vMore = (ImageButton) parentView.findViewById(R.id.main_more);
		vCover = parentView.findViewById(R.id.main_cover_view);
		vMoreCreateLive = (TextView) parentView.findViewById(R.id.main_create_live);
		vMoreVideo = (TextView) parentView.findViewById(R.id.main_video);
		vMorePhoto = (TextView) parentView.findViewById(R.id.main_photo);
		vMoreLive = (TextView) parentView.findViewById(R.id.main_live);
		vMoreLiveFloat = (TextView) parentView.findViewById(R.id.main_live_float);

		vRecommendLayout = (LinearLayout) parentView.findViewById(R.id.main_recommend_layout);
		vPlayerLayout = (LinearLayout) parentView.findViewById(R.id.main_player_layout);

		mAdapter = new ViewpagerAdapter();
		vViewPager.setAdapter(mAdapter);

		// Only resized when the screen width is known; otherwise the layout's own banner size
		// stays. For SCREEN_W 1080 the banner becomes 1080 x 720.
		if (SelvetraApplication.SCREEN_W > 0) {
			int bannerHeight = SelvetraApplication.SCREEN_W * PIC_H / PIC_W;		
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					SelvetraApplication.SCREEN_W, bannerHeight);
			vBannerLayout.setLayoutParams(lp);
		}

		// Cached data is parsed first so the screen has content at once; the fetch below then
		// overwrites banners and cards with fresh data.
		parseJsonInfo(MainManager.instance().getIndexInfoFromLocal());

		getIndexInfo();

		// Pull-to-refresh reruns the same fetch; both success and error end the spinner.
		vScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getIndexInfo();
			}
			
		});
		
		vViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Keeping the index here makes auto-advance continue from the page the user chose
				// and makes a tap open that page's banner.
				mCurPageIndex = index;
				setBannerAndFlag(index);
			}

		});
		
		// A single tap opens the banner's destination. The size check skips taps when a refresh
		// left fewer banners than the stored index, and a null intent means the banner type has no
		// destination, so nothing starts.
		vViewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				if(mBannerList != null && mBannerList.size() > mCurPageIndex){
					BannerInfo info = mBannerList.get(mCurPageIndex);
					if(info != null ){
						MobclickAgent.onEvent(getActivity(), "BannerClick");			
						Intent i = SelvetraPublicFunction.getIntentByPushInfo(getActivity(),  info.getBannerType(), info.getBannerValue());
						if( i != null ){
							startActivity(i);
						}
					}
				}
				
			}
		});
		
		vViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Logger.i("ss", "ACTION： " + action);

				// ACTION_DOWN falls through to ACTION_MOVE, so touching or dragging the pager
				// stops auto-advance. ACTION_UP or ACTION_CANCEL starts it again after a full
				// interval. Returning false lets the pager still handle the touch itself.
				switch (action) {
				case MotionEvent.ACTION_DOWN:
			
				case MotionEvent.ACTION_MOVE:
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (mTimer == null) {
						mTimer = new Timer();
						TimerTask timeTask = new TimerTask() {

							@Override
							public void run() {
								// Runs on the timer's own thread, so it only posts a message; the
								// page change itself happens in mHandler on the main thread.
								mHandler.sendEmptyMessage(0);
							}

						};
						mTimer.scheduleAtFixedRate(timeTask, TIMER_INTERVAL,
								TIMER_INTERVAL);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});


		vWhereGoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CityListActivity.class);
				// Type 1 is passed through the shared application map rather than as an intent
				// extra.
				SelvetraApplication.mHashMap.put("type", 1);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "IndexWhereGoto");
			}
		});

		// The shortcut button and the "all" link below open the same list screen but log different
		// analytics events.
		vPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CaptainListActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "IndexCaptainClick");
			}
		});

		vAllCaption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CaptainListActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "RecommendCaptainClick1");
			}
		});
		
		vLive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						LiveListActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "IndexLiveClick");
			}
		});

		vTrip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TravelListActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "IndexTravelClick");
			}
		});

		vAllTravel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TravelListActivity.class);
				startActivity(intent);
			
				MobclickAgent.onEvent(getActivity(), "RecommendTravelClick");
			}
		});
		
		vMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideMoreMenu();
			}
		});

		vMoreCreateLive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a logged-in user the login screen opens with a slide-up transition;
				// otherwise the publish screen opens with type 0 in the shared map. The menu is
				// closed in both cases.
				User user = ConfigManager.getUser();
				if( user == null ){
					Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
					startActivity(intent);					
					getActivity().overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				}
				else {
					Intent intent = new Intent(getActivity(), TravelPublishActivity.class);
					SelvetraApplication.mHashMap.put("type", 0);
					startActivity(intent);
				}
				
				showOrHideMoreMenu();
				MobclickAgent.onEvent(getActivity(), "IndexMoreTravel");
			}
		});
		
		vMorePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ConfigManager.getUser();
				if( user == null ){
					Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
					startActivity(intent);					
					getActivity().overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				}
				else {
					// Photo publishing needs a live count above zero; at zero a dialog offers to
					// browse live items instead of opening the camera.
					int iCount = ConfigManager.getLiveCount();
					if( iCount == 0  ){
						showNoLiveCountDialog();
					}
					else{
						gotoTakePhoto();
					}
				}
				
				showOrHideMoreMenu();
				MobclickAgent.onEvent(getActivity(), "IndexMorePhoto");
			}
		});

		vCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideMoreMenu();
			}
		});
		return parentView;
	}

	/**
	 * Custom dialog 90% of the screen wide (972 px on a 1080 px screen); OK closes it and opens
	 * the live list, cancel only closes it.
	 */
	private void showNoLiveCountDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.ShareDialog);
		dialog.setContentView(R.layout.item_public_dialog);

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = (int) (SelvetraApplication.SCREEN_W * 0.9);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
		TextView vContent = (TextView) dialog.findViewById( R.id.dialog_content );
		vContent.setText("您当前尚未参加任何直播,暂时不可以发布,先去看看其他人的直播吧.");
		TextView vOK = (TextView) dialog.findViewById(R.id.dialog_ok);
		View vCancel = dialog.findViewById(R.id.dialog_cancel);
		vOK.setText("去看看");
		vOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				Intent intent = new Intent(getActivity(), LiveListActivity.class);
				startActivity(intent);
			}
		});
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	private Uri mImageFilePath;
	/**
	 * Creates an empty image row in external MediaStore to get a content Uri, asks the camera to
	 * write into that Uri, and keeps it in mImageFilePath so onActivityResult can find the photo.
	 * Request code is 1.
	 */
	private void gotoTakePhoto() {

		// Clearing the shared map first keeps keys left by earlier screens out of the publish flow
		// that onActivityResult starts.
		SelvetraApplication.mHashMap.clear();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(3);
		// The current time in milliseconds makes each capture's display name different.
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "UTravel" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mImageFilePath = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageFilePath);
		startActivityForResult(intent, 1);
	}

	/**
	 * On RESULT_OK with a stored Uri, the Uri is turned into an absolute file path and passed with
	 * the user ID and the isScPublish flag through the shared map to the live list screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if( mImageFilePath != null ){
				Intent intent = new Intent(getActivity(), LiveListActivity.class);
				SelvetraApplication.mHashMap.put("UserID", ConfigManager.getUserID());
				SelvetraApplication.mHashMap.put("isScPublish", true);
				SelvetraApplication.mHashMap.put("scImagePath", SelvetraPublicFunction.getImageAbsolutePath(getActivity(), mImageFilePath));
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Toggles the menu based on vCover. The photo item (index 0) rises one step and the create
	 * item (index 1) two steps; the live item slides left one step, and only once setLivingStatus
	 * has set mLiveInfo.
	 */
	private void showOrHideMoreMenu() {
		if (vCover.getVisibility() == View.GONE) {
			vCover.setVisibility(View.VISIBLE);

			doAnimateOpen(vMorePhoto, 0, 1);
			doAnimateOpen(vMoreCreateLive, 1, 1);
			if( mLiveInfo != null){
				doAnimateOpen(vMoreLive, 0, 0);
			}
			
			MobclickAgent.onEvent(getActivity(), "IndexMore");
		} else {
			vCover.setVisibility(View.GONE);
			doAnimateClose(vMorePhoto, 0, 1);
			doAnimateClose(vMoreCreateLive, 1, 1);
			if( mLiveInfo != null){
				doAnimateClose(vMoreLive, 0, 0);
			}
		}
	}

	/**
	 * Each step is vMore's height plus 16 dp. For a 120 px button and 48 px spacing, index 1 moves
	 * to -(120 + 48) * 2 = -336 px. Orientation 1 moves on Y, any other value on X, over 200 ms.
	 */
	private void doAnimateOpen(View view, int index, int orientation) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

		int spacing = SystemUtil.dip2px(getActivity(), 16);
		int translation = -(vMore.getHeight() + spacing) * (index +1 );

		AnimatorSet set = new AnimatorSet();
		if (orientation == 1)
			set.playTogether(ObjectAnimator.ofFloat(view, "translationY",
					0, translation));
		else
			set.playTogether(ObjectAnimator.ofFloat(view, "translationX",
					0, translation));

		set.setDuration(200).start();
	}

	/**
	 * The same offset as doAnimateOpen, played back to 0. The view is made visible first so the
	 * return is seen, and it is set GONE when the animation ends.
	 */
	private void doAnimateClose(final View view, int index, int orientation) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

		int spacing = SystemUtil.dip2px(getActivity(), 16);
		int translation = -(vMore.getHeight() + spacing) * (index +1 );

		AnimatorSet set = new AnimatorSet();
		if (orientation == 1)
			set.playTogether(ObjectAnimator.ofFloat(view, "translationY",
					translation, 0));
		else
			set.playTogether(ObjectAnimator.ofFloat(view, "translationX",
					translation, 0));

		set
				.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						view.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});

		set.setDuration(200).start();
	}

	/**
	 * Closes the menu only if it is open and returns true in that case, so a caller can tell
	 * whether there was a menu to close.
	 */
	public boolean hideMoreMenu() {
		boolean bHided = false;
		if (vCover.getVisibility() == View.VISIBLE) {
			vCover.setVisibility(View.GONE);
			doAnimateClose(vMorePhoto, 0, 1);
			doAnimateClose(vMoreCreateLive, 1, 1);
			if( mLiveInfo != null){
				doAnimateClose(vMoreLive, 0, 0);
			}
			
			bHided = true;
		}

		return bHided;
	}

	
	/**
	 * Set by setLivingStatus; while null, the live item is left out of the menu animations.
	 */
	private LivingInfo mLiveInfo = null;
	/**
	 * Becomes true once the floating label has been shown, so later setLivingStatus calls do not
	 * schedule it again.
	 */
	private boolean hasShow = false;
	/**
	 * Wraps the JSON in a LivingInfo and binds both live views to open its detail screen and
	 * toggle the menu. On the first call a one-shot timer posts message 2 after 500 ms, which
	 * shows the floating label.
	 */
	public void setLivingStatus(JSONObject jo) {
		mLiveInfo = new LivingInfo(jo);
		if (mLiveInfo != null) {
			vMoreLive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
					intent.putExtra("liveInfo", mLiveInfo);
					startActivity(intent);
					showOrHideMoreMenu();
				}
			});
			
			vMoreLiveFloat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
					intent.putExtra("liveInfo", mLiveInfo);
					startActivity(intent);
					showOrHideMoreMenu();
				}
			});
		}
		if( !hasShow ){
			final Timer timer = new Timer();
			TimerTask timeTask = new TimerTask() {

				@Override
				public void run() {
					// Cancelling inside run ends the timer thread after this single execution.
					timer.cancel();
					mHandler.sendEmptyMessage(2);
				}
	
			};
			timer.schedule(timeTask, 500 );
		}
	}

	/**
	 * Mode 0 shrinks the view horizontally to zero, clearing the label text as it starts and
	 * setting the view GONE at the end. Mode 1 marks the label as shown and schedules message 1
	 * for 3000 ms later, which calls mode 0. Both modes set the label to the live item's travel
	 * name and run for 250 ms with ease-in-out.
	 */
	private void doLiveAnimate(final View view, int index, int openOrClose) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

		AnimatorSet set = new AnimatorSet();
		if (openOrClose == 0) {
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX",
					1, 0));
			set
			.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
					vMoreLiveFloat.setText("");
					
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
		} 
		else if (openOrClose == 1) {
			hasShow = true;
			final Timer timer = new Timer();
			TimerTask timeTask = new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					mHandler.sendEmptyMessage(1);
				}
	
			};
			timer.schedule(timeTask, 3000 );
			
		}
		
		vMoreLiveFloat.setText(mLiveInfo.getTravelName());
		// The pivot sits half of vMore's width in from the right edge (400 px wide with a 120 px
		// button gives 340), and at the top, so the shrink closes toward the more button.
		view.setPivotX( view.getWidth() - vMore.getWidth() / 2 );
		view.setPivotY(0);
		set.setTarget(view);
		view.invalidate();
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(250).start();
	}

	/**
	 * Created on the main thread, so messages from the timer threads are handled there: 0 advances
	 * the banner, 1 hides the floating label, 2 shows it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// The size check skips the step when a refresh left fewer banners than the stored
				// index.
				if (mBannerList != null
						&& mBannerList.size() > mCurPageIndex) {
					// Wraps around: with 3 banners, index 2 becomes 3, then 0. The jump back to 0
					// is instant rather than animated, and the other steps scroll smoothly.
					mCurPageIndex++;
					if (mCurPageIndex >= mBannerList.size()) {
						mCurPageIndex = 0;
					}
					if (mCurPageIndex == 0)
						vViewPager.setCurrentItem(mCurPageIndex, false);
					else {
						vViewPager.setCurrentItem(mCurPageIndex, true);
					}
				}
			}
				break;
			case 1 :
				doLiveAnimate(vMoreLiveFloat, 0, 0);
				break;
			case 2: 
				doLiveAnimate(vMoreLiveFloat, 0, 1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Asks MainManager for the index data. Success parses it and ends the refresh spinner; an
	 * error only ends the spinner, so the content already shown stays.
	 */
	private void getIndexInfo() {
		MainManager.instance().getIndexInfo(
				new ContentListener<ResultInfo<JSONObject>>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onError(String error_type, String error_msg) {
						vScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResultInfo<JSONObject> result) {
						parseJsonInfo(result);
						
						vScrollView.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Public hook for other screens to reload the index data.
	 */
	public void refreshData(){
		getIndexInfo();
	}
	
	/**
	 * A null result or missing info does nothing. Banners are replaced only when the new array is
	 * non-empty, so an empty array keeps the old banners; cards follow the same rule. The list is
	 * filled before initBannerInfo and notifyDataSetChanged because both read it.
	 */
	private void parseJsonInfo(ResultInfo<JSONObject> result) {
		if (result != null) {
			JSONObject jo = result.getInfo();
			if (jo != null) {
				JSONArray bannerArray = jo.optJSONArray("banners");
				if (bannerArray != null && bannerArray.length() > 0) {
					if (mBannerList == null) {
						mBannerList = new ArrayList<BannerInfo>();
					} else
						mBannerList.clear();
					for (int i = 0; i < bannerArray.length(); i++) {
						JSONObject joBanner = bannerArray.optJSONObject(i);
						if (joBanner != null) {
							BannerInfo bannerinfo = new BannerInfo(joBanner);
							mBannerList.add(bannerinfo);
						}
					}
					initBannerInfo();
					mAdapter.notifyDataSetChanged();
				}
				
				JSONArray recommArray = jo.optJSONArray("recomms");
				if( recommArray != null && recommArray.length() > 0 ){
					vRecommendLayout.removeAllViews();
					
					for( int i=0;i<recommArray.length(); i++ ){
						JSONObject joRecomm = recommArray.optJSONObject(i);
						if( joRecomm != null ){
							praseRecommData(joRecomm);
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Picks a card by comparing "type" with four SWITCH_ constants. Each branch builds its model
	 * from "data", replaces its image with the top-level "image", builds a full-width card through
	 * UIUtil and appends it. Any other type adds nothing.
	 */
	private void praseRecommData(JSONObject joRecomm){

		String type = joRecomm.optString("type");
		if( SelvetraPublicFunction.SWITCH_SPACE.equals(type) ){
			int w = SelvetraApplication.SCREEN_W;
			int h = SelvetraApplication.SCREEN_W * PIC_H / PIC_W;
			JSONObject value = joRecomm.optJSONObject("data");
			User info = new User(value);
			if( info != null ){
				info.setBgImgUrl( joRecomm.optString("image") );
			}
			View view = UIUtil.createUserSingleView(getActivity(), info, w, h);
			if( view != null ){
				vRecommendLayout.addView(view);
			}
		}
		else if( SelvetraPublicFunction.SWITCH_LINK.equals(type) ){
			int w = SelvetraApplication.SCREEN_W;
			int h = SelvetraApplication.SCREEN_W * PIC_H / PIC_W;
			JSONObject value = joRecomm.optJSONObject("data");
			BannerInfo info = new BannerInfo(value);
			if( info != null ){
				info.setBannerImg( joRecomm.optString("image") );
			}
			View view = UIUtil.createUrlSingleView(getActivity(), info, w, h);
			if( view != null ){
				vRecommendLayout.addView(view);
			}
		}
		else if( SelvetraPublicFunction.SWITCH_TRAVEL.equals(type) ){
			int w = SelvetraApplication.SCREEN_W;
			// Travel cards use 1080:600, so a 1080 px screen gives 600 px instead of 720.
			int h = SelvetraApplication.SCREEN_W * 600 / 1080;
			JSONObject value = joRecomm.optJSONObject("data");
			TravelInfo info = new TravelInfo(value);
			if( info != null ){
				info.setTravelImg( joRecomm.optString("image") );
			}
			View view = UIUtil.createTravelSingleView(getActivity(), info, w, h);
			if( view != null ){
				vRecommendLayout.addView(view);
			}
		}
		else if( SelvetraPublicFunction.SWITCH_LIVE_DETAIL.equals(type) ){
			int w = SelvetraApplication.SCREEN_W;
			int h = SelvetraApplication.SCREEN_W * PIC_H / PIC_W;
			JSONObject value = joRecomm.optJSONObject("data");
			LivingInfo info = new LivingInfo(value);
			if( info != null ){
				info.setLiveImg( joRecomm.optString("image") );
			}
			View view = UIUtil.createLiveSingleView(getActivity(), info, w, h);
			if( view != null ){
				vRecommendLayout.addView(view);
			}
		}
	}

	/**
	 * An index at or past the list size changes nothing. The caption shows only for a non-empty
	 * explain text, and only the dot at iIndex gets the focus image.
	 */
	private void setBannerAndFlag(int iIndex) {
		if (mBannerList != null && mBannerList.size() > iIndex) {
			BannerInfo info = mBannerList.get(iIndex);
			if (info != null) {
				if (info.getBannerExplain() != null
						&& info.getBannerExplain().length() > 0) {
					vBannerName.setVisibility(View.VISIBLE);
					vBannerName.setText(info.getBannerExplain());
				} else
					vBannerName.setVisibility(View.GONE);
			}

			if (vImageViews != null) {
				for (int i = 0; i < vImageViews.length; i++) {
					ImageView imageView = vImageViews[i];
					if (i == iIndex) {
						imageView.setImageResource(R.drawable.point_focus);
					} else {
						imageView.setImageResource(R.drawable.point);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the dots to match the list length, hiding the row when there are no banners, then
	 * syncs caption and dots to mCurPageIndex. The index is not reset, so if the new list is
	 * shorter, setBannerAndFlag leaves them unchanged.
	 */
	private void initBannerInfo() {
		if (mBannerList == null || vBannerFlagLayout == null)
			return;
		int iLen = mBannerList.size();
		vImageViews = new ImageView[iLen];
		vBannerFlagLayout.removeAllViews();
		if (iLen == 0) {
			vBannerFlagLayout.setVisibility(View.GONE);
		} else
			vBannerFlagLayout.setVisibility(View.VISIBLE);

		for (int i = 0; i < iLen; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 0, 5, 0);
			imageView.setBackgroundDrawable(null);
			vImageViews[i] = imageView;

			vBannerFlagLayout.addView(imageView);
		}
		setBannerAndFlag(mCurPageIndex);
	}

	/**
	 * Creates one ImageView per banner on demand and removes it when the pager drops the page; it
	 * saves and restores no state.
	 */
	class ViewpagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so
			// replaced banners show their new images.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mBannerList != null ? mBannerList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (mBannerList != null && mBannerList.size() > position) {
				BannerInfo info = mBannerList.get(position);
				if (info != null) {
					// The image URL comes from the banner's image through ImageUrlUtil, and
					// SelvetraImageLoader puts it into the view.
					String imgUrl = ImageUrlUtil.getUserBgImage_720(
							info.getBannerImg(), 1);
					SelvetraImageLoader.getInstance().displayImage(imgUrl,
							imageView);
				}
			}

			container.addView(imageView, 0);

			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Starts auto-advance with its first step one full interval after resume; the null check
	 * avoids a second timer if a touch release already started one.
	 */
	@Override
	public void onResume() {
		if (mTimer == null) {
			mTimer = new Timer();
			TimerTask timeTask = new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}

			};
			mTimer.scheduleAtFixedRate(timeTask, TIMER_INTERVAL,
					TIMER_INTERVAL);
		}
		super.onResume();
	}

	/**
	 * Stops auto-advance while the screen is not visible. The field is set to null because a
	 * cancelled java.util.Timer cannot be scheduled again, so onResume or a touch release creates
	 * a new one.
	 */
	@Override
	public void onPause() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
	}
	
	
	
}
