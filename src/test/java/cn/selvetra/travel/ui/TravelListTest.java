/*
 * Tests three parts of the travel lists. TravelListActivity has one tab per travel type and a
 * weekday filter, and it has a single-page keyword mode opened from search results.
 * SimpleTravelListActivity shows a user's joined, published and favourite travels, and each empty
 * list offers its own button. Screens read their inputs from SelvetraApplication.mHashMap ("id",
 * "listType", "UserID"), which the tests fill before opening them. Row counts are awaited rather
 * than read at once, and counts of server calls confirm that reloads happen.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.ServiceInfo;
import cn.selvetra.travel.model.TravelInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static cn.selvetra.travel.ui.SimpleTravelListActivity.*;
import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelListTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void prepare() {
        signOutWithInitData();
    }

    /** The view of the travel tab at position. */
    private static View page(Activity a, int position) {
        // This is the tag a FragmentPagerAdapter gives its pages: "android:switcher:" plus the
        // pager id and the position. The lookup uses the framework fragment manager and finds only
        // pages the pager has already added.
        return a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_content + ":" + position).getView();
    }

    @Test
    public void oneTabPerTravelTypeAndTheWeekdayFilterReloadsEveryTab() {
        TravelListActivity travels = open(TravelListActivity.class, null);
        ViewGroup strip = (ViewGroup) ((ViewGroup) travels.findViewById(R.id.travel_slidingtablayout_tab)).getChildAt(0);
        String[] titles = {"全部", "徒步", "骑行", "摄影", "美食"};
        // Expected rows per tab, in the same order as titles: first unfiltered, then only Saturday
        // travels; 0 means the tab should show its blank page.
        int[] all = {5, 1, 1, 1, 2}, saturday = {2, 1, 0, 0, 1};
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i).findViewById(R.id.textview_slidingtitle)).getText());
            awaitTab(list(page(travels, i)), all[i], i == 0);
        }
        assertEquals("西湖徒步一日游", text(list(page(travels, 1)), 0, R.id.travel_name));

        shadowOf(travels).clickMenuItem(R.id.menu_filter);
        ((ViewGroup) travels.findViewById(R.id.multi_view)).getChildAt(6).performClick(); // 星期六
        travels.findViewById(R.id.filter).performClick();
        assertEquals(View.GONE, travels.findViewById(R.id.filterLayout).getVisibility());
        // Ten list requests in all: five when the tabs first loaded and five more as the filter
        // reloads every tab.
        TestSupport.await(() -> calls("/activity/list") == 10);
        for (int i = 0; i < titles.length; i++) {
            if (saturday[i] > 0) {
                awaitTab(list(page(travels, i)), saturday[i], i == 0);
            } else {
                // A tab with no Saturday travels shows the blank page with its retry button.
                assertEquals("刷新试试", retry(blank(page(travels, i))).getText().toString());
            }
        }
        assertEquals("成都火锅探店", text(list(page(travels, 4)), 0, R.id.travel_name));
    }

    /** 全部 may also hold travels other tests published (they have no type). */
    private static void awaitTab(ListView l, int n, boolean orMore) {
        // For example, n = 5 with orMore passes at 5 or 6 rows, while n = 1 without it fails at 2.
        TestSupport.await(() -> orMore ? rows(l) >= n : rows(l) == n);
    }

    @Test
    public void keywordFromSearchResultsShowsOnePageWithoutTabsOrFilter() {
        // SearchResultActivity takes its keyword from the shared map, so the keyword is put there
        // before the screen opens.
        SelvetraApplication.mHashMap.put("id", "西湖");
        SearchResultActivity result = open(SearchResultActivity.class, null);
        TextView travelNum = result.findViewById(R.id.travel_num);
        TestSupport.await(() -> travelNum.getText().toString().equals("旅行(2个结果)"));
        travelNum.performClick();
        TravelListActivity travels = next(result, TravelListActivity.class);
        assertEquals("\"西湖\"的旅行", title(travels));
        // Opened from the result count, the list is in keyword mode: the tab strip is hidden,
        // there is one page and the filter item is hidden.
        assertEquals(View.GONE, travels.findViewById(R.id.travel_slidingtablayout_tab).getVisibility());
        assertEquals(1, ((ViewPager) travels.findViewById(R.id.viewpager_content)).getAdapter().getCount());
        assertFalse(shadowOf(travels).getOptionsMenu().findItem(R.id.menu_filter).isVisible());
        ListView l = list(page(travels, 0));
        awaitRows(l, 2);
        assertEquals("西湖夜景摄影", text(l, 1, R.id.travel_name));
    }

    private static SimpleTravelListActivity simpleList(int listType, String userId) {
        // SimpleTravelListActivity reads its list type and user from the shared map, so both are
        // set before it opens.
        SelvetraApplication.mHashMap.put("listType", listType);
        SelvetraApplication.mHashMap.put("UserID", userId);
        return open(SimpleTravelListActivity.class, null);
    }

    /** Opens the row's travel, taps its favourite button and goes back to the list with the result. */
    private static TravelInfo toggleFavourite(SimpleTravelListActivity from, String after) {
        click(list(from), 0);
        // The row starts the detail for a result; the started record is kept so the result can be
        // sent back below.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        TravelDetailActivity detail = open(TravelDetailActivity.class, started.intent);
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the detail has loaded
        Button fav = detail.findViewById(R.id.fav);
        fav.performClick();
        // The label flips once the change took effect: 取消收藏 after adding, 收藏 after removing.
        TestSupport.await(() -> after.equals(fav.getText().toString()));
        detail.finish();
        // Passing the detail's result code back runs the list's result handling; only then is row
        // 0 read to check its isFav flag.
        shadowOf(from).receiveResult(started.intent, shadowOf(detail).getResultCode(), null);
        return (TravelInfo) list(from).getAdapter().getItem(0);
    }

    @Test
    public void aUsersJoinedPublishedAndFavouriteTravels() throws Exception {
        String me = newUser().getId();
        // The new user orders one travel through MainManager and the test waits for the reply, so
        // the joined list then has exactly one row.
        TestSupport.<ServiceInfo>reply(l -> MainManager.instance().takeOrder("2", "21", "小旅",
                ConfigManager.getUser().getMobile(), 1, null, "", null, l));
        SimpleTravelListActivity joined = simpleList(TRAVEL_LISTTYPE_JOIN, me);
        awaitRows(list(joined), 1);
        assertEquals("龙井茶园骑行", text(list(joined), 0, R.id.travel_name));
        assertEquals("￥168", text(list(joined), 0, R.id.travel_price));

        // User "13" is not the signed-in user, so the title reads TA发布的旅行 rather than 我发布的旅行.
        SimpleTravelListActivity published = simpleList(TRAVEL_LISTTYPE_PUBLISH, "13");
        assertEquals("TA发布的旅行", title(published));
        TestSupport.await(() -> rows(list(published)) >= 1);
        assertEquals("胡同美食之旅", text(list(published), 0, R.id.travel_name));
        // Adding this favourite is what fills the favourite list checked next, where removing it
        // clears the flag again.
        assertTrue(toggleFavourite(published, "取消收藏").isFav());

        SimpleTravelListActivity favs = simpleList(TRAVEL_LISTTYPE_FAV, me);
        awaitRows(list(favs), 1);
        assertFalse(toggleFavourite(favs, "收藏").isFav());
    }

    @Test
    public void emptyListsOfferWhatSuitsTheirType() throws Exception {
        String me = newUser().getId();
        SimpleTravelListActivity favs = simpleList(TRAVEL_LISTTYPE_FAV, me);
        // A new user has no favourites, so the blank page offers 随便看看, which opens the full travel
        // list.
        TextView button = retry(blank(favs));
        assertEquals("随便看看", button.getText().toString());
        button.performClick();
        opens(TravelListActivity.class, favs);

        SimpleTravelListActivity mine = simpleList(TRAVEL_LISTTYPE_PUBLISH, me);
        assertEquals("我发布的旅行", title(mine));
        button = retry(blank(mine));
        assertEquals("去 发 布", button.getText().toString());
        button.performClick();
        opens(TravelPublishActivity.class, mine);
        // The publish screen receives its mode through the shared map, here type 1.
        assertEquals(1, SelvetraApplication.mHashMap.get("type"));

        button = retry(blank(simpleList(TRAVEL_LISTTYPE_JOIN, me)));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("刷新试试", button.getText().toString());
        button.performClick();
        // Two joinList calls are expected: the first load and the reload from the retry button.
        TestSupport.await(() -> calls("/activity/joinList") == 2);

        // Another user's empty published list shows no button at all.
        assertEquals(View.GONE, retry(blank(simpleList(TRAVEL_LISTTYPE_PUBLISH, "2"))).getVisibility());
    }
}
