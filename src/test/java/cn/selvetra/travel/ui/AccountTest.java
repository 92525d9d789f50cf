/*
 * Drives the login, register and password reset screens against the test backend started once for
 * the class, and checks what ConfigManager keeps afterwards. Each test starts from signOut, so
 * login state, the shared hand-off map and kept login screens do not leak between tests. Codes
 * sent by SMS are read back from the backend with lastCode. Replies arrive through the request
 * pool, so checks that follow a network call wait with await or awaitToast, while pure form checks
 * read the toast at once.
 */
package cn.selvetra.travel.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.UserManager;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static BackendStandIn sServer;

    @BeforeClass
    public static void server() throws Exception {
        sServer = TestSupport.server();
    }

    @Before
    public void loggedOut() {
        signOut();
    }

    /**
     * Login completes asynchronously; a non-null user id in ConfigManager shows the reply has been
     * handled.
     */
    private static final Callable<Boolean> LOGGED_IN = () -> ConfigManager.getUserID() != null;

    /**
     * The screen opens on the login page; clicking the register radio button moves the pager to
     * the register form, page 1.
     */
    private static LoginAndRegisterActivity registerForm() {
        LoginAndRegisterActivity register = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        register.findViewById(R.id.main_radioButton_register).performClick();
        return register;
    }

    @Test
    public void registerWithSmsCodeThenLogOutAndLogInAgain() {
        final String mobile = "13912345678";
        LoginAndRegisterActivity register = registerForm();
        type(register, R.id.reg_mobile, mobile);
        register.findViewById(R.id.get_authcode).performClick();
        // The code request runs off the main thread, so the test polls until the backend has
        // recorded a code for this mobile.
        TestSupport.await(() -> sServer.lastCode(mobile) != null);
        type(register, R.id.login_authcode, sServer.lastCode(mobile));
        type(register, R.id.pwd, "secret88");
        register.findViewById(R.id.commitBtn).performClick();
        TestSupport.await(LOGGED_IN);
        assertTrue(register.isFinishing());
        assertEquals(mobile, saved().getMobile());

        // Logout clears the user id but keeps the account, the mobile, that getAccount reads back.
        ConfigManager.logout(RuntimeEnvironment.getApplication());
        assertNull(ConfigManager.getUserID());
        assertEquals(mobile, ConfigManager.getAccount(RuntimeEnvironment.getApplication()));

        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_pwd, "secret88");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.await(LOGGED_IN);
        assertEquals(mobile, ConfigManager.getUser().getMobile());
        assertTrue(login.isFinishing());

        // The login time is kept, so the check logs out only once a week has passed since it.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(ConfigManager.PREFS_CAT, Context.MODE_PRIVATE);
        long loggedInAt = prefs.getLong("login_time", 0);
        // A fresh login stores the current time, so it lies within a minute of now and the first
        // check keeps the user.
        assertTrue(System.currentTimeMillis() - loggedInAt < 60000);
        ConfigManager.getCheckLastLogin(RuntimeEnvironment.getApplication());
        assertNotNull(ConfigManager.getUserID());
        // Moving the stored time back by 604800000 ms, which is 7 × 86400000 ms, makes the next
        // check log the user out.
        prefs.edit().putLong("login_time", loggedInAt - 604800000L).commit();
        ConfigManager.getCheckLastLogin(RuntimeEnvironment.getApplication());
        assertNull(ConfigManager.getUserID());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        // The empty-field checks send no request, so their toasts are there without waiting; only
        // the wrong password needs a backend reply.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "13800000000");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "not-the-password");
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("密码错误");
        assertNull(ConfigManager.getUserID());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tabsSwitchTheFormAndForgetOpensReset() {
        LoginAndRegisterActivity activity = registerForm();
        ViewPager pager = activity.findViewById(R.id.main_viewPager_fragmentContainer);
        // registerForm left the pager on page 1; setting page 0 must check the login radio button,
        // keeping the tabs and the pager in step.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) activity.findViewById(R.id.main_radioButton_login)).isChecked());
        activity.findViewById(R.id.forget_pwd).performClick();
        opens(MobileLoginActivity.class, activity);
    }

    @Test
    public void registerRefusesBadFieldsAndAWrongCode() {
        LoginAndRegisterActivity register = registerForm();
        // The checks run in order: empty mobile, then empty code, then password length; each
        // failure stops before the next check.
        register.findViewById(R.id.commitBtn).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.reg_mobile, freshMobile());
        register.findViewById(R.id.commitBtn).performClick();
        assertEquals(register.getString(R.string.null_authcode), ShadowToast.getTextOfLatestToast());
        type(register, R.id.login_authcode, "000000");
        // Seventeen characters, one over the 16 allowed, fail locally before anything goes to the
        // backend.
        type(register, R.id.pwd, "12345678901234567");
        register.findViewById(R.id.commitBtn).performClick();
        assertEquals("输入6~16字符作为密码", ShadowToast.getTextOfLatestToast());
        // Six characters is the shortest allowed password, so the request goes out and the backend
        // rejects the code 000000.
        type(register, R.id.pwd, "123456");
        register.findViewById(R.id.commitBtn).performClick();
        awaitToast("验证码错误");
        assertNull(ConfigManager.getUserID());
    }

    @Test
    public void codeButtonCountsDownAndComesBackAtOnceOnError() {
        LoginAndRegisterActivity register = registerForm();
        TextView button = register.findViewById(R.id.get_authcode);
        // Ten digits fail the format check, so no request is sent and the button stays enabled.
        type(register, R.id.reg_mobile, "1380000000");
        button.performClick();
        assertEquals("输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        String mobile = freshMobile();
        type(register, R.id.reg_mobile, mobile);
        button.performClick();
        // A valid mobile disables the button at once, before any reply arrives.
        assertFalse(button.isEnabled());
        awaitToast("验证码已发送");
        assertNotNull(sServer.lastCode(mobile));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after sending, the label shows 59 of the 60 seconds left.
        assertEquals("59秒后重发", button.getText().toString());
        // Typing another number during the countdown does not enable the button again.
        type(register, R.id.reg_mobile, freshMobile());
        assertFalse(button.isEnabled());
        // Robolectric's frames also move the clock, so the 60 ticks take a little longer than a minute.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());

        // The backend refuses this already registered number; the error enables the button at
        // once, and a second later the label is still the plain one, so no countdown is running.
        type(register, R.id.reg_mobile, "13800000000");
        button.performClick();
        awaitToast("该手机号已注册");
        assertTrue(button.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        // newUser registers with the password secret88 and logs in; logging out lets the reset run
        // as a logged-out user would.
        String mobile = newUser().getMobile();
        ConfigManager.logout(RuntimeEnvironment.getApplication());
        ActivityController<MobileLoginActivity> controller = Robolectric.buildActivity(MobileLoginActivity.class).setup();
        MobileLoginActivity reset = controller.get();
        type(reset, R.id.reg_mobile, mobile);
        reset.findViewById(R.id.get_authcode).performClick();
        awaitToast("验证码已发送");
        type(reset, R.id.login_authcode, sServer.lastCode(mobile));
        type(reset, R.id.pwd, "12345");
        reset.findViewById(R.id.commitBtn).performClick();
        // Five characters is one below the minimum of six.
        assertEquals("输入6~16字符作为新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.pwd, "new-secret-16chr");
        reset.findViewById(R.id.commitBtn).performClick();
        awaitToast("密码设置成功,请使用新密码登录");
        assertTrue(reset.isFinishing());
        controller.destroy();
        assertTrue(shadowOf(reset.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());

        // Calls the manager directly, without the UI: the old password is refused, and the new one
        // logs the same mobile in.
        Reply<User> old = new Reply<User>();
        UserManager.instance().login(mobile, "secret88", old);
        assertEquals("密码错误", old.await().error);
        Reply<User> renewed = new Reply<User>();
        UserManager.instance().login(mobile, "new-secret-16chr", renewed);
        assertEquals(mobile, renewed.await().result.getMobile());
    }
}
