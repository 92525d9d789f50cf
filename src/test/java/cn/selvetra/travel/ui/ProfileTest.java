/*
 * Robolectric tests for the profile screens: binding a mobile with an SMS code, settings, about,
 * logout and feedback. They also cover touch and SMS-observer handling on the bind screen,
 * nickname and signature edits, the user page and the contact list. sServer is kept so a test can
 * read what the app sent: the last code for a mobile, and the feedback list. onServer reads the
 * logged-in user back from the server, so a test can compare it with saved(), the copy kept on the
 * device. Each test begins signed out.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.server.BackendStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept across tests so they can read codes and feedback that the app sent to the server.
     */
    private static BackendStandIn sServer;

    @BeforeClass
    public static void server() throws Exception {
        sServer = TestSupport.server();
    }

    @Before
    public void loggedOut() {
        signOut();
    }

    /** The logged-in user as the stand-in has it. */
    private static User onServer() {
        // Uses the id that ConfigManager holds for the current login.
        return reply(l -> UserManager.instance().getUserInfo(ConfigManager.getUserID(), l));
    }

    @Test
    public void bindANewMobileWithItsCode() {
        newUser();
        String mobile = freshMobile();
        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class).setup().get();
        type(bind, R.id.reg_mobile, mobile);
        bind.findViewById(R.id.get_authcode).performClick();
        awaitToast("验证码已发送");
        shadowOf(bind).clickMenuItem(R.id.menu_commit);
        assertFalse(bind.isFinishing());
        type(bind, R.id.login_authcode, sServer.lastCode(mobile));
        shadowOf(bind).clickMenuItem(R.id.menu_commit);
        TestSupport.await(bind::isFinishing);
        assertEquals(mobile, saved().getMobile());
        assertEquals(mobile, onServer().getMobile());
    }

    @Test
    public void bindScreenGetsEachTouchOnceAndStopsWatchingSmsWhenClosed() {
        newUser();
        // The controller is kept so the activity can be destroyed later and its observer removal
        // checked.
        ActivityController<BindingMobileActivity> controller = Robolectric.buildActivity(BindingMobileActivity.class).setup();
        BindingMobileActivity bind = controller.get();
        int[] touches = {0};
        // The listener counts each event and returns true, so the decor view consumes it.
        bind.getWindow().getDecorView().setOnTouchListener((v, e) -> ++touches[0] > 0);
        long t = SystemClock.uptimeMillis();
        bind.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // Exactly one: the screen must not pass the same event on twice.
        assertEquals(1, touches[0]);

        type(bind, R.id.reg_mobile, freshMobile());
        bind.findViewById(R.id.get_authcode).performClick();
        awaitToast("验证码已发送");
        Uri sms = Uri.parse("content://sms/");
        // Requesting a code registers one observer on the SMS content URI; destroying the screen
        // must remove it.
        assertEquals(1, shadowOf(bind.getContentResolver()).getContentObservers(sms).size());
        controller.destroy();
        assertTrue(shadowOf(bind.getContentResolver()).getContentObservers(sms).isEmpty());
    }

    @Test
    public void editNicknameAndSignature() {
        newUser();
        SelvetraApplication.mHashMap.put("id", EditActivity.INFOTYE_NICKNAME);
        SelvetraApplication.mHashMap.put("UserInfo", ConfigManager.getUser().getNickname());
        EditActivity nickname = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals(ConfigManager.getUser().getNickname(), text(nickname, R.id.edit_text));
        type(nickname, R.id.edit_text, "山间旅人");
        shadowOf(nickname).clickMenuItem(R.id.menu_commit);
        TestSupport.await(nickname::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());

        SelvetraApplication.mHashMap.put("id", EditActivity.INFOTYE_DESC);
        EditActivity desc = Robolectric.buildActivity(EditActivity.class).setup().get();
        type(desc, R.id.edit_text, "走遍名山大川");
        shadowOf(desc).clickMenuItem(R.id.menu_commit);
        TestSupport.await(desc::isFinishing);

        // saved() is the device's stored user and onServer() is the server's copy; each must hold
        // both edits.
        User device = saved(), server = onServer();
        assertEquals("山间旅人", device.getNickname());
        assertEquals("山间旅人", server.getNickname());
        assertEquals("走遍名山大川", device.getDesc());
        assertEquals("走遍名山大川", server.getDesc());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsContactAndText() {
        String mobile = newUser().getMobile();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.feedback_layout).performClick();
        FeedbackActivity feedback = next(setting, FeedbackActivity.class);
        assertEquals(mobile, text(feedback, R.id.mobile));
        // Counting first keeps the check right whatever earlier tests sent.
        int sent = sServer.feedback().size();
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        assertEquals("写点什么吧，你的每一次反馈我们都会用心对待", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, sServer.feedback().size());
        type(feedback, R.id.connent, "地图打不开");
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        awaitToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // For example, mobile 139… and text 地图打不开 give "139…:地图打不开".
        assertEquals(mobile + ":地图打不开", sServer.feedback().get(sent));
    }

    @Test
    public void settingsShowAboutAndLogOut() {
        String mobile = newUser().getMobile();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        View logout = setting.findViewById(R.id.logout_layout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        setting.findViewById(R.id.about_layout).performClick();
        AboutActivity about = next(setting, AboutActivity.class);
        assertEquals("又旅行", text(about, R.id.about_name));
        assertEquals("版本 1.0", text(about, R.id.about_version));

        logout.performClick();
        assertNull(ConfigManager.getUserID());
        assertNull(saved());
        // The last account number survives logout.
        assertEquals(mobile, ConfigManager.getAccount(RuntimeEnvironment.getApplication()));
        opens(LoginAndRegisterActivity.class, setting);
        // After a pause and resume the screen has refreshed, and the logout row is hidden.
        controller.pause().resume();
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void userPageShowsTheProfileAndNeedsAnId() {
        SelvetraApplication.mHashMap.put("UserID", "1");
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class).putExtra("UserID", "1")).setup().get();
        // The screen has consumed the map entry by the time setup ends.
        assertFalse(SelvetraApplication.mHashMap.containsKey("UserID"));
        TestSupport.await(() -> text(page, R.id.name).length() > 0);
        assertEquals("阿杰(杭州)", text(page, R.id.name));
        assertEquals("男 23岁", text(page, R.id.sex));
        assertEquals("带你看不一样的西湖", text(page, R.id.desc));
        // Ratings are floats, so they are compared with a small tolerance.
        assertEquals(4.0f, ((RatingBar) page.findViewById(R.id.score)).getRating(), 0.01f);

        UserPageActivity none = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("缺少用户信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsListAndAddOne() {
        newUser();
        TestSupport.<ContactInfo>reply(l -> UserManager.instance().setContact("韩梅梅", "13711110000", l));
        PeopleListActivity people = Robolectric.buildActivity(PeopleListActivity.class).setup().get();
        ListAdapter list = ((ListView) people.findViewById(R.id.people_list)).getAdapter();
        TestSupport.await(() -> list.getCount() == 1);
        assertEquals("韩梅梅 13711110000", list.getItem(0));

        people.findViewById(R.id.commitBtn).performClick();
        assertEquals("请输入姓名和手机号", ShadowToast.getTextOfLatestToast());
        type(people, R.id.name, "李雷");
        type(people, R.id.mobile, "13711112222");
        people.findViewById(R.id.commitBtn).performClick();
        TestSupport.await(() -> list.getCount() == 2);
        assertEquals("李雷 13711112222", list.getItem(1));
        assertEquals("", text(people, R.id.name));
    }
}
