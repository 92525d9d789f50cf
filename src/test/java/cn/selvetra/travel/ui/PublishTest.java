/*
 * Robolectric tests for publishing from the home screen: creating a live, answering a consult
 * request, and taking a photo with or without a live to post to. home() builds MainActivity and
 * clears whatever it started on its own, so next() and opens() see only the screens a test
 * triggers. Data such as the consult request reaches a screen through SelvetraApplication.mHashMap
 * before it is built.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.selvetra.travel.TestSupport.*;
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

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the screens the home opened at startup, so later lookups find only what the test
        // caused.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void createLiveOnHomeRaisesLiveCountAndAllowsPhoto() {
        login("13900000004");
        // Read first so the check is relative to this user's starting count.
        int lives = ConfigManager.getLiveCount();
        MainActivity main = home();
        main.findViewById(R.id.main_create_live).performClick();
        TravelPublishActivity publish = next(main, TravelPublishActivity.class);
        assertEquals("创建直播", title(publish));
        publish.findViewById(R.id.commitBtn).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.title)).setText("断桥看雪");
        publish.findViewById(R.id.commitBtn).performClick();
        TestSupport.await(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(lives + 1, ConfigManager.getLiveCount());

        main.findViewById(R.id.main_photo).performClick();
        // With a live to post to, the photo button asks the camera for a result.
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
        // The third row shows the start and end dates joined by " - ".
        assertEquals("2030-05-01 - 2030-05-02", text(rows.getChildAt(2).findViewById(R.id.info_content)));
        consult.findViewById(R.id.callBtn).performClick();
        // The dial intent carries the request's mobile as a tel: URI.
        assertEquals("tel:13800000000", shadowOf(consult).getNextStartedActivity().getDataString());
        consult.findViewById(R.id.avator).performClick();
        assertEquals("100", next(consult, UserPageActivity.class).getIntent().getStringExtra("UserID"));

        consult.findViewById(R.id.createTravelBtn).performClick();
        TravelPublishActivity publish = next(consult, TravelPublishActivity.class);
        assertEquals("发布旅行", title(publish));
        // The publish title is prefilled with the requester's nickname.
        assertEquals("小旅", text(publish.findViewById(R.id.title)));
        assertEquals("2030-05-02", text(publish.findViewById(R.id.end_time)));

        // Opened without the request (e.g. recreated after it was read): the screen closes.
        assertTrue(Robolectric.buildActivity(ConsultActivity.class).setup().get().isFinishing());
    }

    @Test
    public void photoWithoutLivePointsToLiveList() {
        login("13900000002");
        MainActivity main = home();
        main.findViewById(R.id.main_photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.dialog_content)).contains("尚未参加任何直播"));
        dialog.findViewById(R.id.dialog_ok).performClick();
        opens(LiveListActivity.class, main);
    }

    @Test
    public void photoFromCameraIsPublishedToTheChosenLive() throws Exception {
        login("13900000001");
        MainActivity main = home();
        main.findViewById(R.id.main_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        takePhoto(camera, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // The result is delivered by hand after the photo file exists.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        LiveListActivity list = next(main, LiveListActivity.class);
        assertEquals("选择直播", title(list));
        final ListView rows = list(list);
        TestSupport.await(() -> rows(rows) > 0);
        rows.performItemClick(null, 1, 0);
        LiveDetailActivity live = next(list, LiveDetailActivity.class);
        final ListView items = live.findViewById(R.id.item_list);
        TestSupport.await(() -> items.getAdapter().getCount() > 0);
        JSONObject last = (JSONObject) items.getAdapter().getItem(items.getAdapter().getCount() - 1);
        // The image URL itself is the assertion message, so a failure shows what was stored.
        assertTrue(last.optString("image"), last.optString("image").matches(".*/img/up\\d+\\.png"));
    }
}
