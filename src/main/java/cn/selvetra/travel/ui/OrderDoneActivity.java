/*
 * Shows the screen after a successful sign-up. It reads the order code from the launching intent,
 * sizes the share banner and picks its image, then fetches share data for that order. The reply
 * fills the title, description, link and image URL, and a background task downloads the image to a
 * local path. Both click handlers read these fields, so a share tapped before the request or the
 * download finishes passes whatever values are still unset.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.selvetra.travel.util.ShareUtil;

import org.json.JSONObject;

/***
 * 报名成功
 * 
 */
public class OrderDoneActivity extends BaseActivity {

    private Button vShowOrder;
    /**
     * Comes from the launching intent's orderCode extra; it stays null if the extra is absent and
     * is then still passed to the share request and the detail screen.
     */
    private String mOrderCode;
    private ImageView vShare;

    private String mShareUrl;
    private String mImageUrl;
    private String mTitle;
    private String mDesc;
    /**
     * Local path of the downloaded share image, volatile because the AsyncTask's worker thread
     * writes it and the share click on the UI thread reads it.
     */
    private volatile String mPath;
    private boolean mIsImageLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public OrderDoneActivity() {
        super(R.layout.activity_orderdone);
    }

    @Override
    protected void findViews() {

        vShowOrder = (Button) findViewById(R.id.show_order);
        vShare = (ImageView) findViewById(R.id.share_img);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("orderCode")) {
            mOrderCode = intent.getStringExtra("orderCode");
        }

        if (SelvetraApplication.SCREEN_W > 0) {
            // Keeps the banner height at 960/1080 of the screen width, e.g. a width of 720 gives
            // 720*960/1080 = 640; when SCREEN_W is not set, the layout height is left unchanged.
            int bannerHeight = SelvetraApplication.SCREEN_W * 960 / 1080;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vShare.getLayoutParams();
            lp.height = bannerHeight;
            vShare.setLayoutParams(lp);
        }

        boolean isOpen = MainManager.instance().isOrderOpen();
        if (isOpen) {
            vShare.setImageResource(R.drawable.share_hongbao);
        }else{
            vShare.setImageResource(R.drawable.share_normal);
        }
        getShareInfo();
        setTitle("报名成功");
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

    @Override
    protected void setListeners() {
        vShowOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OrderDetaiActivity.class);
                intent.putExtra("orderCode", mOrderCode);
                startActivity(intent);
                // Closing this screen means pressing back on the detail page does not return to
                // the success page.
                finish();
            }
        });

        vShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtil shareUtil = new ShareUtil(OrderDoneActivity.this);
                // These stay null until share info arrives, and mPath stays null until the
                // download finishes.
                shareUtil.showShareDialog(OrderDoneActivity.this, mTitle, mDesc, mShareUrl, mPath, mImageUrl);
            }
        });
    }

    /**
     * 获取订单分享信息
     * 
     */
    private void getShareInfo() {
        MainManager.instance().getOrderShareInfo(mOrderCode, new ContentListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                if (result != null) {
                    // optString returns an empty string for a missing key, so after any non-null
                    // result these fields are non-null.
                    mShareUrl = result.optString("url");
                    mImageUrl = result.optString("image");
                    mTitle = result.optString("title");
                    mDesc = result.optString("desc");
                    // The download starts only after a non-null reply and uses the image URL read
                    // just above.
                    new DownLoadImage().execute(mImageUrl);
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onError(String code, String msg) {

            }

        });
    }

    /**
     * 图片下载
     * 
     */
    class DownLoadImage extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mIsImageLoading = true;
        }

        @Override
        protected Void doInBackground(String... arg0) {

            // A blocking load, done on the worker thread; the returned path is what the share
            // dialog later receives.
            mPath = SelvetraImageLoader.getInstance().loadImageForPathSync(arg0[0]);

            mIsImageLoading = false;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mIsImageLoading = false;
        }
    }

}
