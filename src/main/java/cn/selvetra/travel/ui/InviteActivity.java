/*
 * Shows the invite QR code and link for a live broadcast and lets the captain switch inviting on
 * or off. init sizes the layouts, takes the broadcast and the captain flag from the shared
 * application map, and requests the invite info. That request's success callback fills the QR
 * image, the link text and the switch title, then starts DownLoadImage to fetch the QR image to a
 * local path. Sharing needs status "1" and a finished download. The switch flips mStatus before
 * sending it, and its error callback flips it back.
 */
package cn.selvetra.travel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.PublishManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.ImageUrlUtil;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.ShareUtil;
import cn.selvetra.travel.util.UIUtil;

/**
 * 直播邀请好友
 */
public class InviteActivity extends BaseActivity{

	private ImageView vQRCode = null;
	private TextView vInviteLink = null;
	
	private LivingInfo mLiveInfo = null;
	
	/**
	 * Set from the invite request's info, message and status fields, in that order.
	 */
	private String mQRCodeUrl;
	private String mShareUrl;
	/**
	 * Only "1" lets the two layouts share and makes the switch title offer closing. Any other
	 * value, null included, counts as off.
	 */
	private String mStatus;
	private MenuItem vMenuSwitch;
	/**
	 * Read from the shared map in init; only a captain gets the switch menu.
	 */
	private boolean mIsCaptain;
	private LinearLayout vQrcodeLayout = null;
	private LinearLayout vLinkLayout = null;
	/**
	 * Local path of the downloaded QR image, set by DownLoadImage and passed to the share dialog.
	 */
	private String mPath;
	/**
	 * True while DownLoadImage runs; share refuses to open while it is set.
	 */
	private boolean mIsImageLoading = false;
	
	public InviteActivity(){
		super(R.layout.activity_invite);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		vQrcodeLayout = (LinearLayout) findViewById(R.id.qr_layout);
		vQRCode = (ImageView) findViewById(R.id.qrcode);
		vLinkLayout = (LinearLayout)findViewById(R.id.link_layout);
		vInviteLink = (TextView) findViewById(R.id.link);
	}
	
	@Override
	protected void init() {
		if(SelvetraApplication.SCREEN_W > 0){
			// Makes the QR layout a square 90% of the screen width, gives the link layout the same
			// width, and sizes the QR image at 90% of that. A 1080 px screen gives 972 px and 874
			// px. With no known screen width the layout sizes stay unchanged.
			int qrLayoutWidth = (int) (SelvetraApplication.SCREEN_W * 0.9);
			LinearLayout.LayoutParams lpQrLayout = (LinearLayout.LayoutParams) vQrcodeLayout.getLayoutParams();
			lpQrLayout.width = qrLayoutWidth;
			lpQrLayout.height = qrLayoutWidth;
			vQrcodeLayout.setLayoutParams(lpQrLayout);
			LinearLayout.LayoutParams lpLinkLayout = (LinearLayout.LayoutParams) vLinkLayout.getLayoutParams();
			lpLinkLayout.width = qrLayoutWidth;
			vLinkLayout.setLayoutParams(lpLinkLayout);
			int imageWidth = (int) (qrLayoutWidth * 0.9);
			LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) vQRCode.getLayoutParams();
			lpImage.width = imageWidth;
			lpImage.height = imageWidth;
			vQRCode.setLayoutParams(lpImage);
		}

		// liveInfo is left in the map, while isCaptain is removed once it is read.
		if(SelvetraApplication.mHashMap.containsKey("liveInfo")){
			mLiveInfo = (LivingInfo) SelvetraApplication.mHashMap.get("liveInfo");
		}
		
		if(SelvetraApplication.mHashMap.containsKey("isCaptain")){
			mIsCaptain = (Boolean) SelvetraApplication.mHashMap.get("isCaptain");
			SelvetraApplication.mHashMap.remove("isCaptain");
		}
		
		// Without a broadcast the screen closes. getInviteInfo below then does nothing because it
		// checks mLiveInfo.
		if(mLiveInfo == null){
			UIUtil.showShortMessage("确少信息");
			finish();
		}
		
		getInviteInfo();
		
		setTitle("邀请朋友");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// vMenuSwitch stays null for non-captains, so the status callbacks skip their title and
		// icon updates.
		if(mIsCaptain){
			getMenuInflater().inflate(R.menu.activity_invite_menu, menu);
			vMenuSwitch = menu.findItem(R.id.menu_switch);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_switch:
			// Flips the local status and icon before the request is made: "1" becomes "0", and any
			// other value, null included, becomes "1".
			if("1".equals(mStatus)){
				item.setIcon(R.drawable.menu_open);
				mStatus = "0";
			}else{
				item.setIcon(R.drawable.menu_close);
				mStatus = "1";
			}
			setInviteStatus(mStatus);
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setListeners() {
		vQrcodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("1".equals(mStatus)){
					share(true);
				}else{
					UIUtil.showShortMessage("请先打开邀请功能");
				}
				
			}
		});
		
		vLinkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("1".equals(mStatus)){
					share(false);
				}else{
					UIUtil.showShortMessage("请先打开邀请功能");
				}
			}
		});
	}
	
	/**
	 * onlyPic is true when called from the QR layout and false when called from the link layout.
	 */
	private void share(boolean onlyPic){
		if(mIsImageLoading){
			UIUtil.showShortMessage("邀请二维码下载中，请稍候分享");
			return;
		}
		
		ShareUtil shareUtil = new ShareUtil(this);
		String url = ImageUrlUtil.getTravelImageUrl(mQRCodeUrl, 0);
		User publisher = mLiveInfo.getCaptain();
		// The nickname comes from the broadcast's captain, and the travel name is appended for the
		// share text.
		String title = publisher.getNickname() + " 邀请你加入直播  ";
		shareUtil.showShareDialog(this, title, title + mLiveInfo.getTravelName(), mShareUrl, mPath, url, onlyPic);
	}
	
	private void getInviteInfo(){
		if(mLiveInfo != null){
			PublishManager.instance().getInviteInfo(mLiveInfo.getTravelID(), mLiveInfo.getSku(), new ContentListener<ResultInfo<String>>() {
				
				private ProgressDialog mProgressDialog = null;
				
				@Override
				public void onError(String code, String msg) {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResultInfo<String> result) {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					
					if(result != null){
						mQRCodeUrl = result.getInfo();
						mShareUrl = result.getMessage();
						mStatus = result.getStatus();
						
						// The image loader shows the QR code at once, and the DownLoadImage task
						// started at the end of this block fetches the same URL again to get a
						// local file path for sharing.
						SelvetraImageLoader.getInstance().displayImage(mQRCodeUrl, vQRCode);
						vInviteLink.setText(mShareUrl);
						
						if(vMenuSwitch != null){
							if("1".equals(mStatus)){
								vMenuSwitch.setTitle("关闭邀请");
							}else{
								vMenuSwitch.setTitle("开启邀请");
							}
						}
						
						//download image
						new DownLoadImage().execute(mQRCodeUrl);
					}
				}
				
				@Override
				public void onPreExecute() {
					mProgressDialog = UIUtil.getLoadingDialog(InviteActivity.this, "数据加载中 ...");
					mProgressDialog.show();
				}
			});
		}
	}

	private void setInviteStatus(final String status){
		if(mLiveInfo != null){
			PublishManager.instance().setInviteStatus(mLiveInfo.getTravelID(), mLiveInfo.getSku(), status, new ContentListener<String>() {
				
				private ProgressDialog mProgressDialog = null;
				@Override
				public void onError(String code, String msg) {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					
					UIUtil.showShortMessage(msg);
					
					// If the server rejects the change, the previous status, its title and its icon
					// are restored.
					if(vMenuSwitch != null){
						if("1".equals(mStatus)){
							vMenuSwitch.setTitle("开启邀请");
							vMenuSwitch.setIcon(R.drawable.menu_open);
							mStatus = "0";
						}else{
							vMenuSwitch.setTitle("关闭邀请");
							vMenuSwitch.setIcon(R.drawable.menu_close);
							mStatus = "1";
						}
					}
				}
				
				@Override
				public void onSuccess(String result) {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					
					if(result != null){
						UIUtil.showShortMessage(result);
						// A successful switch to "1" reloads the invite info, which refreshes the
						// QR code, link, title and local image. A switch to "0" reloads nothing.
						if("1".equals(mStatus)){
							getInviteInfo();
						}
					}
				}
				
				@Override
				public void onPreExecute() {
					mProgressDialog = UIUtil.getLoadingDialog(InviteActivity.this, "...");
					mProgressDialog.show();
				}
			});
		}
	}
	
	class DownLoadImage extends AsyncTask<String, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			// Set on the calling thread before the background work starts, so share is blocked
			// from the moment the task is started.
			mIsImageLoading = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Blocks on the background thread until the image is loaded and stores its local path.
			// The flag is cleared here and again in onPostExecute.
			mPath = SelvetraImageLoader.getInstance().loadImageForPathSync(params[0]);
			
			mIsImageLoading = false;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mIsImageLoading = false;
		}
	}
}
