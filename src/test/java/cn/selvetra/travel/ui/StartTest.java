/*
 * Launches the splash screen, follows it into MainActivity and checks the home layout: the drawer,
 * the index fragment, the navigation drawer and the mine fragment. It then waits for the banner to
 * fill. Finally it prints the banner name, the page count and every non-empty text in the
 * recommend and player sections.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.TestSupport;
import cn.yohoutils.StorageUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Test
    public void splashOpensHomeWithDrawerAndIndex() {
        // Saves 1 under firstShow in the showFlag preferences before the splash starts; in that
        // state the test expects the splash to go straight to MainActivity.
        StorageUtil.saveIntDataBySharedPreferences(RuntimeEnvironment.getApplication(), "showFlag", "firstShow", 1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances the main looper by one second so the splash's delayed step runs before the
        // assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(start.isFinishing());
        Intent next = TestSupport.opens(MainActivity.class, start);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // The container fragment is looked up in the support manager and the navigation drawer in
        // the framework manager, so each must stay in the manager it is checked in.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IndexFragment);
        assertNotNull(main.getFragmentManager().findFragmentById(R.id.navigation_drawer));
        assertTrue(main.getSupportFragmentManager().getFragments().toString().contains("MineFragment"));

        final ViewGroup flags = main.findViewById(R.id.banner_flag);
        // Waiting for at least one banner indicator keeps the printout below from running before
        // the banner is filled.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flags.getChildCount() > 0;
            }
        });
        // The README's start command runs this test: it prints what the home screen shows.
        System.out.println("首页 banner: " + ((TextView) main.findViewById(R.id.bannerName)).getText()
                + " (" + flags.getChildCount() + " 张)");
        print(main.findViewById(R.id.main_recommend_layout));
        print(main.findViewById(R.id.main_player_layout));
    }

    private static void print(View view) {
        // Unlike SearchTest.text, visibility is ignored, so hidden texts are printed too; empty
        // TextViews are skipped, and a view that is neither a TextView nor a ViewGroup prints
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
