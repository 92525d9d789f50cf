package cn.selvetra.travel.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.server.BackendStandIn;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Captains and lives; the helpers here serve TravelListTest and MessageAndAlbumTest too. */
@RunWith(RobolectricTestRunner.class)
public class CaptainAndLiveListTest {

    /** Paths of the requests sent: the JDK asks the cookie handler before each one. */
    static final List<String> CALLS = new CopyOnWriteArrayList<String>();
    private static final CookieHandler RECORDER = new CookieHandler() {
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
            CALLS.add(uri.getPath());
            return Collections.emptyMap();
        }

        public void put(URI uri, Map<String, List<String>> headers) {
        }
    };

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void prepare() {
        reset();
    }

    /** Logged out, nothing handed between screens, the init data (cities, travel types) on the device. */
    static void reset() {
        ConfigManager.logout(RuntimeEnvironment.getApplication());
        SelvetraApplication.mHashMap.clear();
        final boolean[] done = {false};
        MainManager.instance().getInitData(on(s -> done[0] = true));
        TestSupport.await(() -> done[0]);
        CookieHandler.setDefault(RECORDER);
        CALLS.clear();
    }

    static <T> ContentListener<T> on(final Consumer<T> success) {
        return new ContentListener<T>() {
            public void onSuccess(T result) { success.accept(result); }
            public void onError(String code, String msg) { }
            public void onPreExecute() { }
        };
    }

    static int calls(String path) {
        return (int) CALLS.stream().filter(one -> one.endsWith(path)).count();
    }

    /** Registers and logs in a new user (no lives, travels, favourites or orders yet); returns the id. */
    static String newUser() throws Exception {
        final BackendStandIn server = TestSupport.server();
        final String mobile = String.valueOf(13700000000L + System.nanoTime() / 1000 % 100000000L);
        MainManager.instance().getAuthCode(mobile, "0", on(r -> { }));
        TestSupport.await(() -> server.lastCode(mobile) != null);
        UserManager.instance().register(mobile, server.lastCode(mobile), "123456",
                on(u -> ConfigManager.setUser(u, "123456", true)));
        TestSupport.await(() -> ConfigManager.getUserID() != null);
        return ConfigManager.getUserID();
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The class of the screen the activity started last. */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the screen the activity started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return open(c, intent);
    }

    static String title(Activity a) {
        return String.valueOf(a.getActionBar().getTitle());
    }

    static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    static ListView list(View root) {
        View v = root.findViewById(R.id.live_list);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    static int rows(ListView l) {
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static void awaitRows(ListView l, int n) {
        TestSupport.await(() -> rows(l) == n);
    }

    /** The row as the list shows it. */
    static View row(ListView l, int row) {
        return l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l);
    }

    static String text(ListView l, int row, int id) {
        return ((TextView) row(l, row).findViewById(id)).getText().toString();
    }

    static void click(ListView l, int row) {
        int pos = row + l.getHeaderViewsCount();
        l.performItemClick(row(l, row), pos, pos);
    }

    static void scrollToEnd(ListView l) throws InterruptedException {
        l.setSelection(l.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        Thread.sleep(200); // a request the scroll started reaches the stand-in
        shadowOf(getMainLooper()).idle();
    }

    /** The blank view of the screen once it shows. */
    static View blank(View root) {
        View blank = root.findViewById(R.id.layout_blank);
        TestSupport.await(() -> blank.getVisibility() == View.VISIBLE);
        return blank;
    }

    static View blank(Activity a) {
        return blank(a.getWindow().getDecorView());
    }

    static TextView retry(View blank) {
        return blank.findViewById(R.id.tryrefreshbtn);
    }

    /** Picks a city in the city screen the list opens from its menu, and hands the choice back. */
    private static void switchCity(Activity from, int index) {
        shadowOf(from).clickMenuItem(R.id.menu_switch);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        CityListActivity cities = open(CityListActivity.class, started.intent);
        click((ListView) cities.findViewById(R.id.city_list), index);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void captainsPageByPageThenOneCity() throws Exception {
        CaptainListActivity captains = open(CaptainListActivity.class, null);
        ListView l = list(captains);
        TestSupport.await(() -> rows(l) >= 10); // a short list may prefetch page 2 at once
        assertEquals("阿杰(杭州)", text(l, 0, R.id.contact_name));
        scrollToEnd(l);
        awaitRows(l, 14);
        assertEquals("辣妹子", text(l, 13, R.id.contact_name));
        scrollToEnd(l); // past the last page nothing more is asked for
        assertEquals(2, calls("/captain/list"));

        switchCity(captains, 1);
        awaitRows(l, 1);
        assertEquals("北漂老王", text(l, 0, R.id.contact_name));
    }

    @Test
    public void whereToGoPicksACityAndShowsItsCaptains() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.index_goplay).performClick();
        CityListActivity cities = next(main, CityListActivity.class);
        click((ListView) cities.findViewById(R.id.city_list), 2);
        assertEquals("成都", ConfigManager.getCurCity());
        ListView l = list(next(cities, CaptainListActivity.class));
        awaitRows(l, 1);
        assertEquals("辣妹子", text(l, 0, R.id.contact_name));
    }

    @Test
    public void searchResultUserTotalListsTheMatchingUsers() throws Exception {
        SelvetraApplication.mHashMap.put("id", "杭州");
        SearchResultActivity result = open(SearchResultActivity.class, null);
        ViewGroup users = result.findViewById(R.id.user_layout);
        TestSupport.await(() -> users.getChildCount() == 5);
        View total = users.getChildAt(4);
        assertEquals("共12人", ((TextView) total.findViewById(R.id.more)).getText().toString());
        total.performClick();
        CaptainListActivity captains = next(result, CaptainListActivity.class);
        assertEquals("\"杭州\"的人", title(captains));
        ListView l = list(captains);
        TestSupport.await(() -> rows(l) >= 10);
        scrollToEnd(l);
        awaitRows(l, 12);
        assertEquals("米粒(杭州)", text(l, 11, R.id.contact_name));
    }

    @Test
    public void allLivesRefreshStayOnOnePageAndSwitchCity() throws Exception {
        LiveListActivity lives = open(LiveListActivity.class, null);
        ListView l = list(lives);
        TestSupport.await(() -> rows(l) >= 3); // more if other tests published
        int n = rows(l);
        scrollToEnd(l);
        assertEquals(1, calls("/live/getLiveList"));
        pull((PullToRefreshListView) lives.findViewById(R.id.live_list));
        TestSupport.await(() -> calls("/live/getLiveList") == 2);
        awaitRows(l, n);

        switchCity(lives, 1);
        awaitRows(l, 1);
        assertEquals("胡同美食之旅", text(l, 0, R.id.live_name));
    }

    /** Drags the list down from its top by more than its header, then lets go. */
    private static void pull(PullToRefreshListView v) {
        v.getRefreshableView().setSelection(0);
        shadowOf(getMainLooper()).idle();
        for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 610; y += 40, action = MotionEvent.ACTION_MOVE) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 610 ? MotionEvent.ACTION_UP : action, 50, y, 0));
        }
    }

    @Test
    public void aUsersLivesHaveOwnRowsNoMenuAndShowTheCacheNextTime() throws Exception {
        SelvetraApplication.mHashMap.put("UserID", "13");
        LiveListActivity lives = open(LiveListActivity.class, null);
        ListView l = list(lives);
        awaitRows(l, 1);
        assertEquals("胡同美食之旅", text(l, 0, R.id.live_name));
        assertNull(row(l, 0).findViewById(R.id.live_tag));
        assertEquals(0, shadowOf(lives).getOptionsMenu().size());
        lives.finish();

        // next visit while the stand-in is busy (its handler holds this lock): the cached rows show at once
        SelvetraApplication.mHashMap.put("UserID", "13");
        synchronized (TestSupport.server()) {
            ListView again = list(open(LiveListActivity.class, null));
            assertEquals(1, rows(again));
            assertEquals("胡同美食之旅", text(again, 0, R.id.live_name));
        }
    }

    @Test
    public void liveKeywordFromSearchResults() {
        SelvetraApplication.mHashMap.put("id", "西湖");
        SearchResultActivity result = open(SearchResultActivity.class, null);
        TextView liveNum = result.findViewById(R.id.live_num);
        TestSupport.await(() -> liveNum.getText().toString().equals("直播 (1个结果)"));
        liveNum.performClick();
        LiveListActivity lives = next(result, LiveListActivity.class);
        assertEquals("\"西湖\"的直播", title(lives));
        awaitRows(list(lives), 1);
        assertEquals("西湖徒步一日游", text(list(lives), 0, R.id.live_name));
    }

    @Test
    public void emptyOwnLivesOfferALookAroundOthersOfferNothing() throws Exception {
        SelvetraApplication.mHashMap.put("UserID", newUser());
        LiveListActivity own = open(LiveListActivity.class, null);
        TextView lookAround = retry(blank(own));
        assertEquals("随便看看", lookAround.getText().toString());
        lookAround.performClick();
        assertEquals(LiveListActivity.class.getName(), started(own));

        SelvetraApplication.mHashMap.put("UserID", "2");
        LiveListActivity other = open(LiveListActivity.class, null);
        assertEquals(View.GONE, retry(blank(other)).getVisibility());
    }
}
