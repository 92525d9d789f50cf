/*
 * Tests the search flow in Robolectric: hot keywords, recommendations, typed searches, the kept
 * keyword history, and empty or unmatched input. Before each test, SelvetraApplication.mHashMap is
 * cleared and the splash screen loads the init data. mHashMap is the static map the screens also
 * use to pass values. The helper search types a keyword into SearchActivity and builds the
 * SearchResultActivity from the Intent it started. The helper text flattens a view tree into the
 * one string that assertions compare.
 */
package cn.selvetra.travel.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.TravelInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static cn.selvetra.travel.TestSupport.awaitToast;
import static cn.selvetra.travel.TestSupport.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    /** The splash fetches the init data the search screen reads. */
    @Before
    public void initData() {
        // Cleared first so that a keyword or id left by an earlier test cannot reach the screens
        // opened now.
        SelvetraApplication.mHashMap.clear();
        Robolectric.buildActivity(StartActivity.class).setup();
        // The splash fetches in the background, so setup blocks until the hot keywords are
        // non-empty; otherwise SearchActivity could be built before its data arrived.
        TestSupport.await(() -> !MainManager.instance().getHotKeywords().isEmpty());
    }

    /** The visible texts under the view, space separated. */
    private static String text(View view) {
        // INVISIBLE and GONE views both give an empty string, so a hidden section adds nothing;
        // the tests use this to assert that a section is not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Checked before ViewGroup, so each TextView, including subclasses such as Button, adds
        // its text and one space; two visible labels 西湖 and 徒步 give "西湖 徒步 ", which callers trim.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        // Children are visited depth-first in order; a view that is neither a TextView nor a
        // ViewGroup fails the loop test at once and gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Types the keyword and presses the keyboard's search key; the result screen it opens, or null. */
    private static SearchResultActivity search(SearchActivity search, String keyword) {
        EditText edit = search.findViewById(R.id.editKeyword);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // getNextStartedActivity removes the Intent it returns, so each call sees only what this
        // search started; null means no screen was started, as with an empty keyword.
        Intent next = shadowOf(search).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
    }

    @Test
    public void hotKeywordsAndRecommendationsComeFromTheInitDataAndOpenTheirScreens() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.keywords_view);
        assertEquals("西湖 徒步 摄影 火锅", text(hot).trim());
        hot.getChildAt(0).performClick();
        Intent list = opens(TravelListActivity.class, search);
        // The tapped keyword reaches the list screen as the "id" extra, and the list shows it
        // quoted in its title.
        assertEquals("西湖", list.getStringExtra("id"));
        TravelListActivity travels = Robolectric.buildActivity(TravelListActivity.class, list).setup().get();
        assertEquals("\"西湖\"的旅行", travels.getActionBar().getTitle());

        View recomm = search.findViewById(R.id.recomm_layout);
        // The first recommendation opens a travel detail and the second a live detail; each
        // carries its item, with travel id "1", as a Serializable extra.
        recomm.findViewById(R.id.item01).performClick();
        Intent travel = opens(TravelDetailActivity.class, search);
        assertEquals("1", ((TravelInfo) travel.getSerializableExtra("travelInfo")).getTravelID());
        recomm.findViewById(R.id.item02).performClick();
        Intent live = opens(LiveDetailActivity.class, search);
        assertEquals("1", ((LivingInfo) live.getSerializableExtra("liveInfo")).getTravelID());
    }

    @Test
    public void typedKeywordShowsMatchingUsersLivesAndTravelsAndIsKeptAsUsed() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        SearchResultActivity users = search(search, "杭州");
        ViewGroup userLayout = users.findViewById(R.id.user_layout);
        // Five rows are expected: four users plus the total line "共12人".
        TestSupport.await(() -> userLayout.getChildCount() == 5);
        assertEquals("阿杰(杭州) 小雨(杭州) 老周(杭州) 木子(杭州) 共12人", text(userLayout).trim());
        assertEquals("", text(users.findViewById(R.id.live_layout)) + text(users.findViewById(R.id.travel_layout)));
        userLayout.getChildAt(0).performClick();
        assertEquals("1", opens(UserPageActivity.class, users).getStringExtra("UserID"));

        // The same SearchActivity is reused, so both keywords end up in its history.
        SearchResultActivity matches = search(search, "西湖");
        View travelLayout = matches.findViewById(R.id.travel_layout);
        TestSupport.await(() -> text(travelLayout).contains("西湖夜景摄影"));
        assertEquals(View.GONE, matches.findViewById(R.id.user_layout).getVisibility());
        String lives = text(matches.findViewById(R.id.live_layout));
        assertTrue(lives, lives.startsWith("直播 (1个结果) 直播 西湖徒步一日游 "));
        // The travel header has no spaces, so the first space-separated token is the whole header.
        assertEquals("旅行(2个结果)", text(travelLayout).split(" ")[0]);

        // The history is checked after a pause and resume and is expected newest first: 西湖, then
        // 杭州.
        controller.pause().resume();
        ViewGroup used = search.findViewById(R.id.keyword_view);
        assertEquals("西湖 杭州", text(used).trim());
        used.getChildAt(1).performClick();
        opens(SearchResultActivity.class, search);
        // A history tap passes its keyword through the shared map under "id", not as an Intent
        // extra.
        assertEquals("杭州", SelvetraApplication.mHashMap.get("id"));
        // Deleting row 0 removes 西湖 and leaves only 杭州.
        used.getChildAt(0).findViewById(R.id.del).performClick();
        assertEquals("杭州", text(used).trim());
    }

    @Test
    public void emptyKeywordAsksForOneAndAKeywordWithoutMatchesSaysNoData() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertNull(search(search, ""));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        SearchResultActivity none = search(search, "火星");
        // An unmatched keyword still opens the result screen, which reports no data by toast and
        // keeps all three sections hidden.
        awaitToast("暂无数据");
        assertEquals("", text(none.findViewById(R.id.user_layout)) + text(none.findViewById(R.id.live_layout))
                + text(none.findViewById(R.id.travel_layout)));
    }
}
