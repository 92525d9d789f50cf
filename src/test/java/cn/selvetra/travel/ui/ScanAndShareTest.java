/*
 * Robolectric tests for scanning QR codes, links opened in the in-app browser, push messages, the
 * share dialog and saving location fixes. qr renders text as a 240×240 bitmap, and scan passes
 * that bitmap to BarCodeActivity as its camera photo. nextStarted waits for the next screen
 * started through the application, since scans and pushes start screens later. locate feeds a
 * BDLocation to the application's location listeners, then reloads what ConfigManager saved.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.SelvetraPushMessagReceiver;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.server.BackendStandIn;
import cn.selvetra.travel.util.ShareUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanAndShareTest {

    /**
     * Its baseHost builds the app's own share links, which open screens inside the app.
     */
    private static BackendStandIn sServer;

    @BeforeClass
    public static void server() throws Exception {
        sServer = TestSupport.server();
    }

    @Before
    public void reset() {
        signOut();
    }

    private static Bitmap qr(String text) throws Exception {
        // QRCodeWriter returns a 240×240 matrix in which each set bit is a dark module.
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Opens the scanner and lets the camera photograph the picture. */
    private static void scan(Bitmap picture) throws Exception {
        BarCodeActivity scanner = Robolectric.buildActivity(BarCodeActivity.class).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // Clears the camera request so nextStarted sees only the screen the scan opens.
        shadowOf(scanner).clearNextStartedActivities();
        takePhoto(camera, picture);
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static Intent nextStarted() {
        // The one-element array carries the value out of the lambda, which can only capture
        // effectively final locals; the wait polls until a screen has been started.
        final Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void scannedCodeOpensItsScreenOrShowsTheText() throws Exception {
        scan(qr(sServer.baseHost() + "/share/live/1"));
        Intent live = nextStarted();
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1", ((LivingInfo) live.getSerializableExtra("liveInfo")).getTravelID());
        scan(qr("https://example.org/xiamen-guide"));
        UrlActivity page = start(UrlActivity.class, nextStarted());
        assertEquals("https://example.org/xiamen-guide", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        scan(qr("ticket 42"));
        BarCodeResultActivity result = start(BarCodeResultActivity.class, nextStarted());
        assertEquals("ticket 42", text(result.findViewById(R.id.barcode_result)));

        // A blank bitmap holds no code.
        scan(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        assertEquals("未识别到二维码，请重新拍摄", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkTappedInUrlActivityOpensItsScreen() {
        // UrlActivity reads its URL from mHashMap["id"].
        SelvetraApplication.mHashMap.put("id", sServer.baseHost() + "/share/guide");
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(sServer.baseHost() + "/share/guide", shadowOf(web).getLastLoadedUrl());
        // true means the web view does not load the link itself; the app opens the travel screen
        // with id "2" instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sServer.baseHost() + "/share/travel/2"));
        Intent travel = nextStarted();
        assertEquals(TravelDetailActivity.class.getName(), travel.getComponent().getClassName());
        assertEquals("2", ((TravelInfo) travel.getSerializableExtra("travelInfo")).getTravelID());
    }

    private static void push(Bundle extras) {
        // The receiver is called directly with the extras a push broadcast would carry.
        new SelvetraPushMessagReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtras(extras));
    }

    @Test
    public void pushBindsClientIdAndOpensHomeThenItsScreen() throws Exception {
        Bundle id = new Bundle();
        id.putInt("action", 10002);
        id.putString("clientid", "cid-start");
        push(id);
        // Logging in binds the id the push service gave; a new id is bound at once.
        String uid = login("13800000000").getId();
        TestSupport.await(() -> "cid-start".equals(sServer.clientId(uid)));
        id.putString("clientid", "cid-new");
        push(id);
        TestSupport.await(() -> "cid-new".equals(sServer.clientId(uid)));

        Bundle message = new Bundle();
        message.putInt("action", 10001);
        message.putByteArray("payload", "{\"banner_type\":\"1\",\"banner_value\":\"3\"}".getBytes("UTF-8"));
        push(message);
        // Started as a stack, latest first: the screen on top of the home.
        Intent user = nextStarted();
        assertEquals(UserPageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("3", user.getStringExtra("UserID"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        message.putByteArray("payload", "{\"banner_type\":\"9\"}".getBytes("UTF-8"));
        // A banner type with no screen starts nothing.
        push(message);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void share(Activity host, int target, String toast, boolean staysOpen) {
        // The reset keeps a toast from an earlier share from passing the check; null then means no
        // toast was shown.
        ShadowToast.reset();
        new ShareUtil(host).showShareDialog(host, "西湖直播", "一起来看", "https://www.travel-app.example/live1", null, "https://www.travel-app.example/qr.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(target).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(staysOpen, dialog.isShowing());
    }

    @Test
    public void shareDialogTargets() {
        Activity host = Robolectric.buildActivity(BarCodeResultActivity.class).setup().get();
        // Of all the targets, only the WeChat friend target leaves the dialog open after its
        // toast.
        share(host, R.id.share_weixin_lly, "未检测到微信客户端,请安装", true);
        share(host, R.id.share_weixinpengyou_lly, "未检测到微信客户端,请安装", false);
        share(host, R.id.share_qq_lly, "QQ未安装", false);
        share(host, R.id.share_qzone_lly, "QQ未安装", false);
        share(host, R.id.share_copy_lly, "复制到剪贴板", false);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, "|详情：" and the link.
        assertEquals("西湖直播|详情：https://www.travel-app.example/live1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share(host, R.id.share_cancle_lly, null, false);
    }

    private static String locate(int type, String city, String street, String addr) {
        // The fix's type, city, street and address are set as a location reply would carry them.
        BDLocation fix = new BDLocation();
        fix.setLocType(type);
        fix.setCity(city);
        fix.setStreet(street);
        fix.setAddrStr(addr);
        for (BDLocationListener listener : SelvetraApplication.mLocationClient.getListeners()) {
            listener.onReceiveLocation(fix);
        }
        // What was saved, as the next start reads it.
        ConfigManager.mCurLocalInfo = null;
        ConfigManager.getLocationInfo();
        return ConfigManager.mCurLocalInfo.getCityInfo().getCityName() + "|" + ConfigManager.mCurLocalInfo.getLocalName();
    }

    @Test
    public void gpsAndNetworkFixesSaveCityAndPlace() {
        // Type 61 with an address saves that address as the place. Type 161 without one saves
        // "city·street". Type 167 saves nothing, so the previous place stays.
        assertEquals("杭州|浙江省杭州市南山路", locate(61, "杭州", "南山路", "浙江省杭州市南山路"));
        assertEquals("杭州", ConfigManager.getCurCity());
        assertEquals("成都|成都·春熙路", locate(161, "成都", "春熙路", null));
        // A fix that failed (neither GPS nor network) changes no place.
        assertEquals("成都|成都·春熙路", locate(167, "北京", "长安街", null));
    }
}
