/*
 * Checks the splash, the first-start guide and the home screen against the test backend. On the
 * home it covers the banner pager and its auto-advance, the recommendation cards, the
 * pull-to-refresh feed and its cache, the drawer, back handling and the "mine" panel. Each test
 * starts signed out. Robolectric neither draws nor runs the main looper by itself, so the helpers
 * idle the looper, step the drawer's scroll by hand and send raw touch events. Timers that follow
 * the wall clock are waited out with Thread.sleep. Screens that get started are mostly checked
 * with opens() rather than run.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.TravelInfo;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void reset() {
        signOut();
    }

    /**
     * Runs the main looper's work that falls due within the given seconds, moving the Robolectric
     * clock that far.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The splash after its delay has run. */
    private static StartActivity start() {
        // The splash posts its next step with a delay; one second of idling runs it, so the caller
        // can read which screen was started.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(1);
        return start;
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The indicator dots, ● for the focused one. */
    private static String dots(ViewGroup flags) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.getChildCount(); i++) {
            ImageView dot = (ImageView) flags.getChildAt(i);
            sb.append(shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.point_focus ? "●" : "○");
        }
        return sb.toString();
    }

    @Test
    public void firstStartShowsTheGuideOnceAndItsButtonsOpenTheHome() {
        // With nothing stored yet, the splash opens the guide.
        opens(GuideShowActivity.class, start());
        GuideShowActivity guide = Robolectric.buildActivity(GuideShowActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        ViewGroup flags = guide.findViewById(R.id.banner_flag);
        View buttons = guide.findViewById(R.id.opLayout);
        // Five pages; the buttons show only on the last, index 4, and hide again on going back to
        // index 3.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("●○○○○", dots(flags));
        assertEquals(View.GONE, buttons.getVisibility());
        pager.setCurrentItem(4);
        idle(1);
        assertEquals("○○○○●", dots(flags));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        pager.setCurrentItem(3);
        assertEquals("○○○●○", dots(flags));
        assertEquals(View.GONE, buttons.getVisibility());

        guide.findViewById(R.id.enter).performClick();
        assertTrue(guide.isFinishing());
        opens(MainActivity.class, guide);

        // The guide's login button opens the home with an intent that makes the home open the
        // login screen in turn.
        GuideShowActivity again = Robolectric.buildActivity(GuideShowActivity.class).setup().get();
        again.findViewById(R.id.login).performClick();
        Intent home = opens(MainActivity.class, again);
        opens(LoginAndRegisterActivity.class, Robolectric.buildActivity(MainActivity.class, home).setup().get());
        // The next start goes straight to the home, which opens nothing by itself.
        home = opens(MainActivity.class, start());
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, home).setup().get()).getNextStartedActivity());
    }

    @Test
    public void splashShowsTheStartBannerOfTheInitDataAndTappingItOpensItsScreen() {
        start();
        // The first splash fetched the init data; a second splash then finds the start info and
        // loads its image.
        TestSupport.await(() -> MainManager.instance().getStartInfo() != null);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView banner = splash.findViewById(R.id.start_img);
        TestSupport.await(() -> banner.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // The shown bitmap must be the very object held in the image loader's memory cache under a
        // key for the start image.
        assertTrue(cache.keys().stream().anyMatch(key -> key.contains("/img/start.png") && cache.get(key) == shown));
        banner.performClick();
        Intent detail = opens(TravelDetailActivity.class, splash);
        assertEquals("1", ((TravelInfo) detail.getSerializableExtra("travelInfo")).getTravelID());
    }

    @Test
    public void homeShowsTheBannersAndEveryCardTypeOpensItsScreen() {
        MainActivity main = home();
        ViewGroup flags = main.findViewById(R.id.banner_flag);
        ViewGroup cards = main.findViewById(R.id.main_recommend_layout);
        // The three banners and four cards come from the backend; the wait ends once both are laid
        // out.
        TestSupport.await(() -> flags.getChildCount() == 3 && cards.getChildCount() == 4);
        ViewPager pager = main.findViewById(R.id.index_viewpager);
        TextView caption = main.findViewById(R.id.bannerName);
        // Each banner page moves the focused dot and swaps the caption.
        pager.setCurrentItem(1);
        assertEquals("○●○", dots(flags));
        assertEquals("正在直播：西湖徒步", caption.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("●○○", dots(flags));
        assertEquals("春季踏青", caption.getText().toString());

        // Cards in order are a user, a web page, a travel and a live; the web card hands its URL
        // through the shared map under "id", not in the intent.
        cards.getChildAt(0).performClick();
        assertEquals("1", opens(UserPageActivity.class, main).getStringExtra("UserID"));
        cards.getChildAt(1).performClick();
        opens(UrlActivity.class, main);
        assertTrue(((String) SelvetraApplication.mHashMap.get("id")).endsWith("/share/guide"));
        cards.getChildAt(2).performClick();
        Intent travel = opens(TravelDetailActivity.class, main);
        assertEquals("1", ((TravelInfo) travel.getSerializableExtra("travelInfo")).getTravelID());
        cards.getChildAt(3).performClick();
        Intent live = opens(LiveDetailActivity.class, main);
        assertEquals("1", ((LivingInfo) live.getSerializableExtra("liveInfo")).getTravelID());
    }

    /** A finger pulling the view down from its top. */
    private static void pull(View view) {
        // All events share one timestamp; the finger moves from y=10 to y=400, 390 px down, and
        // lets go there.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 60, 100, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void pullToRefreshAsksAgainAndOfflineANewStartShowsTheCachedFeed() throws Exception {
        MainActivity main = home();
        // The home writes its feed to index.bin; deleting the file and then pulling shows that the
        // refresh writes it again.
        File cache = new File(ConfigManager.getAppFilePath(main, "index.bin"));
        TestSupport.await(cache::exists);
        assertTrue(cache.delete());
        PullToRefreshScrollView scroll = main.findViewById(R.id.scroll_view);
        pull(scroll);
        assertTrue(scroll.isRefreshing());
        TestSupport.await(() -> cache.exists() && !scroll.isRefreshing());

        // Offline, a new home can only get its 3 banner dots and 4 cards from index.bin.
        offline(() -> {
            MainActivity offline = home();
            idle(1);
            assertEquals(3, ((ViewGroup) offline.findViewById(R.id.banner_flag)).getChildCount());
            assertEquals(4, ((ViewGroup) offline.findViewById(R.id.main_recommend_layout)).getChildCount());
        });
    }

    @Test
    public void homeButtonsOpenSearchScanAndTheDrawerAndBackTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity main = home();
        // Search and scan only start other screens, so the home stays usable for the next checks.
        main.findViewById(R.id.main_search).performClick();
        opens(SearchActivity.class, main);
        main.findViewById(R.id.main_scan).performClick();
        opens(BarCodeActivity.class, main);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View mine = main.findViewById(R.id.main_mine);
        mine.performClick();
        // The first click opens the drawer and the second closes it; each needs slide to run the
        // movement.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.findViewById(R.id.navigation_drawer).findViewById(R.id.coupon_layout).isShown());
        mine.performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Back first closes the "more" menu.
        main.findViewById(R.id.main_more).performClick();
        // With the more menu open, back only hides its cover view and shows no toast.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.main_cover_view).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first back with nothing open shows the exit hint. A press more than two seconds
        // later counts as a new first press and shows a second toast; a press within two seconds
        // finishes the screen.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app times presses with the wall clock
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterARecreateBackStillClosesTheMoreMenu() {
        // recreate builds a new instance from the saved state; the more-menu back handling must
        // still work on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        main.findViewById(R.id.main_more).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.main_cover_view).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerAdvancesAgainAfterTheScrollViewTakesOverADrag() throws Exception {
        ViewPager pager = home().findViewById(R.id.index_viewpager);
        TestSupport.await(() -> pager.getAdapter().getCount() == 3);
        long t = SystemClock.uptimeMillis();
        // A down event holds the banner while a finger is on it; the cancel, as a parent scroll
        // view sends when it takes over the drag, must start the timer again.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(0);
        int before = pager.getCurrentItem();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 100, 0));
        Thread.sleep(3500); // the banner timer runs on the wall clock
        idle(0);
        // The pager must have moved one page, wrapping after the third: from page 2 it goes to 0.
        assertEquals((before + 1) % 3, pager.getCurrentItem());
    }

    /** Robolectric does not draw: runs the frames that move the drawer. */
    private static void slide(DrawerLayout drawer) {
        // Idles, computes one scroll step of the drawer, then idles again so the drawer settles
        // open or closed.
        idle(1);
        drawer.computeScroll();
        idle(1);
    }

    @Test
    public void minePanelSendsLoggedOutUsersToLoginAndOpensTheUsersOwnLists() {
        MainActivity main = home();
        // Logged out, the coupon and people rows open the login screen, and the publish row opens
        // a travel list that finishes in onCreate.
        main.findViewById(R.id.coupon_layout).performClick();
        opens(LoginAndRegisterActivity.class, main);
        main.findViewById(R.id.people_layout).performClick();
        opens(LoginAndRegisterActivity.class, main);
        main.findViewById(R.id.publish_travel_layout).performClick();
        // A real activity that finishes in onCreate goes on to onDestroy without onResume.
        Intent published = opens(SimpleTravelListActivity.class, main);
        assertTrue(Robolectric.buildActivity(SimpleTravelListActivity.class, published).create().get().isFinishing());

        // Logged in with the seeded account, the panel shows its one coupon, and each row opens
        // its list with what it needs put into the shared map.
        login("13800000000");
        main = home();
        assertEquals("1张", ((TextView) main.findViewById(R.id.couponCount)).getText().toString());
        main.findViewById(R.id.coupon_layout).performClick();
        opens(CouponListActivity.class, main);
        assertEquals(CouponListActivity.TYPE_SHOW, SelvetraApplication.mHashMap.get("type"));
        main.findViewById(R.id.people_layout).performClick();
        opens(PeopleListActivity.class, main);
        main.findViewById(R.id.live_layout).performClick();
        opens(LiveListActivity.class, main);
        // The logged-in user's id, 100, goes into the map for the live list.
        assertEquals("100", SelvetraApplication.mHashMap.get("UserID"));
        // Clearing the map first shows that the publish row sets listType itself, so the list
        // screen then stays open.
        SelvetraApplication.mHashMap.clear();
        main.findViewById(R.id.publish_travel_layout).performClick();
        published = opens(SimpleTravelListActivity.class, main);
        assertEquals(SimpleTravelListActivity.TRAVEL_LISTTYPE_PUBLISH, SelvetraApplication.mHashMap.get("listType"));
        assertFalse(Robolectric.buildActivity(SimpleTravelListActivity.class, published).setup().get().isFinishing());
    }
}
