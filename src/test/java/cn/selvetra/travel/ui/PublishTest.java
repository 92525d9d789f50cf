package cn.selvetra.travel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.request.ContentListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void reset() {
        signOut();
    }

    static void signOut() {
        ConfigManager.logout(RuntimeEnvironment.getApplication());
        SelvetraApplication.mHashMap.clear();
        LoginAndRegisterActivity.mActivityContainer.clear();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Calls a manager and waits for its successful reply. */
    @SuppressWarnings("unchecked")
    static <T> T reply(Consumer<ContentListener<T>> call) {
        final Object[] got = new Object[1];
        call.accept(new ContentListener<T>() {
            public void onSuccess(T content) { got[0] = content; }
            public void onError(String code, String msg) { throw new AssertionError(msg); }
            public void onPreExecute() { }
        });
        TestSupport.await(() -> got[0] != null);
        return (T) got[0];
    }

    /** Logs in through the stand-in (seed password 123456) and keeps the user as the app does. */
    static User login(String account) {
        User user = reply(l -> UserManager.instance().login(account, "123456", l));
        ConfigManager.setUser(user, "123456", true);
        return user;
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String title(Activity a) {
        return String.valueOf(a.getActionBar().getTitle());
    }

    /** The camera: writes the picture to the file of the media row it was given (read back as a stream). */
    static void takePhoto(Intent camera, Bitmap picture) throws Exception {
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png.toByteArray());
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    @Test
    public void createLiveOnHomeRaisesLiveCountAndAllowsPhoto() {
        login("13900000004");
        int lives = ConfigManager.getLiveCount();
        MainActivity main = home();
        main.findViewById(R.id.main_create_live).performClick();
        TravelPublishActivity publish = start(TravelPublishActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("创建直播", title(publish));
        publish.findViewById(R.id.commitBtn).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.title)).setText("断桥看雪");
        publish.findViewById(R.id.commitBtn).performClick();
        TestSupport.await(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(lives + 1, ConfigManager.getLiveCount());

        main.findViewById(R.id.main_photo).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void consultShowsRequestCallsAndCreatesTravelPrefilled() throws Exception {
        login("13900000003");
        SelvetraApplication.mHashMap.put("json", new JSONObject().put("uid", "100").put("nickname", "小旅")
                .put("mobile", "13800000000").put("start_time", "2030-05-01").put("end_time", "2030-05-02"));
        ConsultActivity consult = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        LinearLayout rows = consult.findViewById(R.id.content_layout);
        // No "content" in the request: the remark row is left out.
        assertEquals(3, rows.getChildCount());
        assertEquals("2030-05-01 - 2030-05-02", text(rows.getChildAt(2).findViewById(R.id.info_content)));
        ShadowActivity shadow = shadowOf(consult);
        consult.findViewById(R.id.callBtn).performClick();
        assertEquals("tel:13800000000", shadow.getNextStartedActivity().getDataString());
        consult.findViewById(R.id.avator).performClick();
        assertEquals("100", start(UserPageActivity.class, shadow.getNextStartedActivity()).getIntent().getStringExtra("UserID"));

        consult.findViewById(R.id.createTravelBtn).performClick();
        TravelPublishActivity publish = start(TravelPublishActivity.class, shadow.getNextStartedActivity());
        assertEquals("发布旅行", title(publish));
        assertEquals("小旅", text(publish.findViewById(R.id.title)));
        assertEquals("2030-05-02", text(publish.findViewById(R.id.end_time)));
        // A travel (unlike a live) needs its fee: the stand-in refuses it.
        publish.findViewById(R.id.commitBtn).performClick();
        TestSupport.await(() -> "请输入费用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void photoWithoutLivePointsToLiveList() {
        login("13900000002");
        MainActivity main = home();
        main.findViewById(R.id.main_photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.dialog_content)).contains("尚未参加任何直播"));
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(LiveListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoFromCameraIsPublishedToTheChosenLive() throws Exception {
        login("13900000001");
        MainActivity main = home();
        main.findViewById(R.id.main_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        takePhoto(camera, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        LiveListActivity list = start(LiveListActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("选择直播", title(list));
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.live_list)).getRefreshableView();
        TestSupport.await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        rows.performItemClick(null, 1, 0);
        LiveDetailActivity live = start(LiveDetailActivity.class, shadowOf(list).getNextStartedActivity());
        final ListView items = live.findViewById(R.id.item_list);
        TestSupport.await(() -> items.getAdapter().getCount() > 0);
        JSONObject last = (JSONObject) items.getAdapter().getItem(items.getAdapter().getCount() - 1);
        assertTrue(last.optString("image"), last.optString("image").matches(".*/img/up\\d+\\.png"));
    }
}
