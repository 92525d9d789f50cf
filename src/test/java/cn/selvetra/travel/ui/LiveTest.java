/*
 * Robolectric tests of the live screens, run against a local server that TestSupport.server()
 * starts once per class. Each test starts signed out and logs in by phone number as it needs. One
 * test opens a live the way a push does, has the captain accept a join request, and checks how the
 * applicant row looks when its view is reused; it also checks that a member gets no apply panel.
 * Another test switches invitations on and off, with the live and the captain flag passed through
 * SelvetraApplication.mHashMap. The last test checks the footprint map's markers, its info window,
 * and where the map centres for a user with no visits.
 */
package cn.selvetra.travel.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.PublishManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.core.SelvetraPoolExecutor;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.server.BackendStandIn;
import cn.selvetra.travel.util.SelvetraPublicFunction;
import cn.yohoutils.EfficientAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Used to build the expected invitation link from baseHost().
     */
    private static BackendStandIn sServer;

    @BeforeClass
    public static void server() throws Exception {
        sServer = TestSupport.server();
    }

    @Before
    public void reset() {
        // Every test starts signed out, so a login from an earlier test can't change which user
        // the screens load for.
        signOut();
    }

    /** The live's detail as a push or a scanned code opens it (only the live's id is known). */
    private static LiveDetailActivity openLive(String travelId) {
        // The intent comes from the same push-routing helper with SWITCH_LIVE_DETAIL and only the
        // id, so the activity has to fetch the live itself.
        LiveDetailActivity live = start(LiveDetailActivity.class, SelvetraPublicFunction.getIntentByPushInfo(
                RuntimeEnvironment.getApplication(), SelvetraPublicFunction.SWITCH_LIVE_DETAIL, travelId));
        final ListView items = live.findViewById(R.id.item_list);
        // The list fills asynchronously, so this returns only once the first item has been bound;
        // reading rows earlier would see an empty adapter.
        TestSupport.await(() -> items.getAdapter().getCount() > 0);
        return live;
    }

    @Test
    public void captainSeesItemsAndAcceptsJoinRequest() {
        // This number is the captain of live 1, so the apply fragment is added below the items.
        login("13900000001");
        LiveDetailActivity live = openLive("1");
        assertEquals("西湖徒步一日游", text(live.findViewById(R.id.live_name)));
        ListView items = live.findViewById(R.id.item_list);
        assertTrue(text(items, 0, android.R.id.text1).startsWith("出发啦[微笑]\n"));

        ApplyFragment apply = (ApplyFragment) live.getSupportFragmentManager().findFragmentById(R.id.apply_container);
        final ListView applies = apply.getView().findViewById(R.id.live_list);
        // The seed has exactly one pending applicant for live 1.
        TestSupport.await(() -> applies.getAdapter().getCount() == 1);
        View row = row(applies, 0);
        assertEquals("小旅", text(row.findViewById(R.id.contact_name)));
        // Accepting updates this row in place, then confirms with a toast.
        row.findViewById(R.id.apply).performClick();
        assertEquals("已加入", text(row.findViewById(R.id.status)));
        awaitToast("已同意加入");
        // Its row view recycled for another applicant offers the buttons; back on the accepted one it does not.
        User accepted = (User) applies.getAdapter().getItem(0);
        ((EfficientAdapter<User>) applies.getAdapter()).setDataSource(Arrays.asList(accepted, new User(new JSONObject())));
        // Position 1 is a blank User built from an empty JSONObject; binding it into the accepted
        // row's view hides the status and shows the buttons again, so getView must reset both
        // rather than keep the old state.
        assertEquals(View.GONE, applies.getAdapter().getView(1, row, applies).findViewById(R.id.status).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.opLayout).getVisibility());
        // Binding the same view back to the accepted user hides the buttons again.
        assertEquals(View.GONE, applies.getAdapter().getView(0, row, applies).findViewById(R.id.opLayout).getVisibility());
        // Reopened, the captain's list no longer has the applicant.
        ListView reloaded = list(((ApplyFragment) openLive("1").getSupportFragmentManager()
                .findFragmentById(R.id.apply_container)).getView());
        // The list asks once the live has loaded: wait until the pool has sent that request, then run its reply.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SelvetraPoolExecutor.getInstance().getExecutor();
        // An idle pool with an empty queue means the list request has finished; its reply is
        // posted to the main looper, so idle() below is what delivers it.
        TestSupport.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(getMainLooper()).idle();
        // The accepted applicant is no longer pending, so the reloaded list is empty.
        assertEquals(0, reloaded.getAdapter().getCount());

        // The member sees the live without the captain's parts.
        login("13800000000");
        // This number is not the captain, so the apply fragment is never added.
        LiveDetailActivity member = openLive("1");
        assertNull(member.getSupportFragmentManager().findFragmentById(R.id.apply_container));
    }

    /** The captain's invitations, opened as the host does: the live and the captain flag in the shared map. */
    private static InviteActivity openInvite(String travelId) {
        // reply() turns the callback into a value, so the live is fetched directly instead of
        // through its detail screen.
        ResultInfo<JSONObject> live = reply(l -> PublishManager.instance().getLiveDetail(travelId, "", l));
        // InviteActivity reads both keys when it is created, so they must be in the map before
        // open().
        SelvetraApplication.mHashMap.put("liveInfo", new LivingInfo(live.getInfo()));
        SelvetraApplication.mHashMap.put("isCaptain", true);
        final InviteActivity invite = open(InviteActivity.class, null);
        // The link is filled in by an async request, so the caller waits for it.
        TestSupport.await(() -> text(invite.findViewById(R.id.link)).length() > 0);
        return invite;
    }

    @Test
    public void captainOpensInvitationsAndSharesThemThenClosesThem() {
        login("13900000003");
        final InviteActivity invite = openInvite("2");
        // For live 2 the expected link is baseHost() + "/share/live/2".
        assertEquals(sServer.baseHost() + "/share/live/2", text(invite.findViewById(R.id.link)));
        // The QR image is set after the link, so it needs its own wait.
        TestSupport.await(() -> ((ImageView) invite.findViewById(R.id.qrcode)).getDrawable() != null);
        assertNotNull(shadowOf(invite).getOptionsMenu().findItem(R.id.menu_switch));
        // Closed in the seed: sharing needs them open.
        invite.findViewById(R.id.qr_layout).performClick();
        // The toast appears at once because the closed state is checked before anything is
        // requested.
        assertEquals("请先打开邀请功能", ShadowToast.getTextOfLatestToast());

        shadowOf(invite).clickMenuItem(R.id.menu_switch);
        awaitToast("邀请已开启");
        // The click is repeated inside await because the opened state may not be applied yet; it
        // stops once a showing dialog has the copy row.
        TestSupport.await(() -> {
            invite.findViewById(R.id.link_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.share_copy_lly) != null;
        });

        shadowOf(invite).clickMenuItem(R.id.menu_switch);
        awaitToast("邀请已关闭");
        // A new screen reads the invitation state again from the server, so this shows the close
        // was saved.
        openInvite("2").findViewById(R.id.link_layout).performClick();
        assertEquals("请先打开邀请功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footprintMapMarksEachVisitedPlace() {
        // VisitMapActivity reads the user from mHashMap under "UserInfo" when it is created, so it
        // must be stored first.
        User captain = reply(l -> UserManager.instance().getUserInfo("1", l));
        SelvetraApplication.mHashMap.put("UserInfo", captain);
        VisitMapActivity map = Robolectric.buildActivity(VisitMapActivity.class).setup().get();
        BaiduMap baidu = ((MapView) map.findViewById(R.id.full_mapview)).getMap();
        // One overlay per entry in the user's visit list.
        assertEquals(captain.getVisitList().size(), baidu.getOverlays().size());
        Marker marker = (Marker) baidu.getOverlays().get(0);
        assertEquals(120.15, marker.getPosition().longitude, 1e-4);
        // The test calls the registered listeners directly. A marker click opens an info window
        // whose view is a Button with the place name, and a map click closes it.
        baidu.getOnMarkerClickListener().onMarkerClick(marker);
        assertEquals("西湖", ((Button) baidu.getInfoWindow().getView()).getText().toString());
        baidu.getOnMapClickListener().onMapClick(marker.getPosition());
        assertNull(baidu.getInfoWindow());

        // User 13 has no visits, so no markers are added.
        SelvetraApplication.mHashMap.put("UserInfo", TestSupport.<User>reply(l -> UserManager.instance().getUserInfo("13", l)));
        map = Robolectric.buildActivity(VisitMapActivity.class).setup().get();
        baidu = ((MapView) map.findViewById(R.id.full_mapview)).getMap();
        assertTrue(baidu.getOverlays().isEmpty());
        // With no markers, the test still checks where the map is centred.
        assertEquals(108.9531, baidu.getLastMapStatus().target.longitude, 1e-4);
    }
}
