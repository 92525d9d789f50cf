/*
 * Checks the captain and live list screens against the test backend. It covers paging by scrolling
 * to the end, switching city through CityListActivity, search results that lead into filtered
 * lists, a user's own lives with their offline cache, and the blank view on empty lists. Each test
 * signs out with the init data loaded and the request counter cleared, so calls() counts only that
 * test's requests. Which list a screen shows depends on what the test puts into
 * SelvetraApplication.mHashMap before opening it, under "UserID" or "id".
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.model.User;
import cn.yohoutils.EfficientAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Captains and lives. */
@RunWith(RobolectricTestRunner.class)
public class CaptainAndLiveListTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void prepare() {
        signOutWithInitData();
    }

    /** Picks a city in the city screen the list opens from its menu, and hands the choice back. */
    private static void switchCity(Activity from, int index) {
        // The menu starts CityListActivity for a result, which Robolectric only records. The test
        // therefore opens the city screen itself, picks a row, checks RESULT_OK and hands the
        // result back, and the list then reloads for that city.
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
        // The second page adds 4 rows, 14 in all; a further scroll to the end asks for nothing, so
        // exactly 2 list requests were made.
        awaitRows(l, 14);
        assertEquals("辣妹子", text(l, 13, R.id.contact_name));
        scrollToEnd(l); // past the last page nothing more is asked for
        assertEquals(2, calls("/captain/list"));

        // The city at index 1 has a single captain.
        switchCity(captains, 1);
        awaitRows(l, 1);
        assertEquals("北漂老王", text(l, 0, R.id.contact_name));

        // The row recycled for a user with neither mark nor job keeps no info text of the last one.
        View recycled = row(l, 0);
        ((EfficientAdapter<User>) l.getAdapter()).setDataSource(Collections.singletonList(new User(new JSONObject())));
        // A User built from an empty JSON object has neither mark nor job; reusing the previous
        // row view must set contact_info to an empty string rather than keep the old text.
        assertEquals("", text(l.getAdapter().getView(0, recycled, l), R.id.contact_info));
    }

    @Test
    public void whereToGoPicksACityAndShowsItsCaptains() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.index_goplay).performClick();
        CityListActivity cities = next(main, CityListActivity.class);
        click((ListView) cities.findViewById(R.id.city_list), 2);
        // Picking index 2 sets the current city, and the city screen then opens the captain list
        // for it.
        assertEquals("成都", ConfigManager.getCurCity());
        ListView l = list(next(cities, CaptainListActivity.class));
        awaitRows(l, 1);
        assertEquals("辣妹子", text(l, 0, R.id.contact_name));
    }

    @Test
    public void searchResultUserTotalListsTheMatchingUsers() throws Exception {
        // The search keyword reaches SearchResultActivity through the shared map under "id".
        SelvetraApplication.mHashMap.put("id", "杭州");
        SearchResultActivity result = open(SearchResultActivity.class, null);
        ViewGroup users = result.findViewById(R.id.user_layout);
        // Four user previews plus a fifth child that shows the total of 12 and opens the full
        // list.
        TestSupport.await(() -> users.getChildCount() == 5);
        View total = users.getChildAt(4);
        assertEquals("共12人", ((TextView) total.findViewById(R.id.more)).getText().toString());
        total.performClick();
        CaptainListActivity captains = next(result, CaptainListActivity.class);
        assertEquals("\"杭州\"的人", title(captains));
        ListView l = list(captains);
        TestSupport.await(() -> rows(l) >= 10);
        scrollToEnd(l);
        // The 12 matches arrive as a first page of at least 10 rows, then the rest after
        // scrolling.
        awaitRows(l, 12);
        assertEquals("米粒(杭州)", text(l, 11, R.id.contact_name));
    }

    @Test
    public void allLivesPageByPageThenRefreshAndSwitchCity() throws Exception {
        LiveListActivity lives = open(LiveListActivity.class, null);
        ListView l = list(lives);
        awaitRows(l, 10);
        scrollToEnd(l);
        TestSupport.await(() -> rows(l) >= 11); // more if other tests published
        scrollToEnd(l); // past the last page nothing more is asked for
        // Two requests: the first page and the second; the last scroll found nothing more to ask
        // for.
        assertEquals(2, calls("/live/getLiveList"));
        // Pulling down reloads from page 1, a third request, so the list goes back to the first 10
        // rows.
        pull((PullToRefreshListView) lives.findViewById(R.id.live_list));
        TestSupport.await(() -> calls("/live/getLiveList") == 3);
        awaitRows(l, 10);

        switchCity(lives, 1);
        awaitRows(l, 1);
        assertEquals("胡同美食之旅", text(l, 0, R.id.live_name));
    }

    /** Drags the list down from its top by more than its header, then lets go. */
    private static void pull(PullToRefreshListView v) {
        // Scrolls to the top first so the refresh view accepts the drag. The loop sends 16 events:
        // a down at y=10, moves every 40 px, and an up at y=610, 600 px below the start.
        v.getRefreshableView().setSelection(0);
        shadowOf(getMainLooper()).idle();
        for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 610; y += 40, action = MotionEvent.ACTION_MOVE) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 610 ? MotionEvent.ACTION_UP : action, 50, y, 0));
        }
    }

    @Test
    public void aUsersLivesHaveOwnRowsNoMenuAndShowTheCacheNextTime() throws Exception {
        // With a UserID in the map the screen lists that user's lives: rows without the live_tag
        // view, and no options menu.
        SelvetraApplication.mHashMap.put("UserID", "13");
        LiveListActivity lives = open(LiveListActivity.class, null);
        ListView l = list(lives);
        awaitRows(l, 1);
        assertEquals("胡同美食之旅", text(l, 0, R.id.live_name));
        assertNull(row(l, 0).findViewById(R.id.live_tag));
        assertEquals(0, shadowOf(lives).getOptionsMenu().size());
        lives.finish();

        // next visit offline: the cached rows show
        SelvetraApplication.mHashMap.put("UserID", "13");
        // Offline, the screen can only show what the first visit cached, and the single row is
        // there at once with no waiting.
        offline(() -> {
            ListView again = list(open(LiveListActivity.class, null));
            assertEquals(1, rows(again));
            assertEquals("胡同美食之旅", text(again, 0, R.id.live_name));
        });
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
        // A freshly registered user has no lives, so the blank view's button offers a look around
        // and opens the general live list.
        SelvetraApplication.mHashMap.put("UserID", newUser().getId());
        LiveListActivity own = open(LiveListActivity.class, null);
        TextView lookAround = retry(blank(own));
        assertEquals("随便看看", lookAround.getText().toString());
        lookAround.performClick();
        opens(LiveListActivity.class, own);

        // For another user's empty list, the same button is hidden.
        SelvetraApplication.mHashMap.put("UserID", "2");
        LiveListActivity other = open(LiveListActivity.class, null);
        assertEquals(View.GONE, retry(blank(other)).getVisibility());
    }
}
