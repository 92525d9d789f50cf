package cn.selvetra.travel.ui;

import android.widget.EditText;
import android.widget.RadioButton;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.server.BackendStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static BackendStandIn sServer;

    @BeforeClass
    public static void server() throws Exception {
        sServer = TestSupport.server();
    }

    @Before
    public void loggedOut() {
        ConfigManager.logout(RuntimeEnvironment.getApplication());
    }

    private static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return ConfigManager.getUserID() != null;
        }
    };

    private static void type(LoginAndRegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithSmsCodeThenLogOutAndLogInAgain() {
        final String mobile = "13912345678";
        LoginAndRegisterActivity register = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        ((RadioButton) register.findViewById(R.id.main_radioButton_register)).setChecked(true);
        type(register, R.id.reg_mobile, mobile);
        register.findViewById(R.id.get_authcode).performClick();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sServer.lastCode(mobile) != null;
            }
        });
        type(register, R.id.login_authcode, sServer.lastCode(mobile));
        type(register, R.id.pwd, "secret88");
        register.findViewById(R.id.commitBtn).performClick();
        TestSupport.await(LOGGED_IN);
        assertTrue(register.isFinishing());

        ConfigManager.logout(RuntimeEnvironment.getApplication());
        assertNull(ConfigManager.getUserID());

        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_pwd, "secret88");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.await(LOGGED_IN);
        assertEquals(mobile, ConfigManager.getUser().getMobile());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        type(login, R.id.login_account, "13800000000");
        type(login, R.id.login_pwd, "not-the-password");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(ConfigManager.getUserID());
    }
}
