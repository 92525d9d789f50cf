/*
 * Robolectric tests that drive the booking and payment screens against the server from
 * TestSupport.server(), which starts once per class. They cover captain appointments, coupon
 * pricing, the remembered pay method, joining a trip and the WeChat pay result. Each test starts
 * signed out, and PayTask is set so that a payment comes back unpaid. The helpers fetch users, add
 * coupons and open a PayActivity through the managers' listener-based calls, using
 * TestSupport.reply. Screens pass data through intent extras and also through the static
 * SelvetraApplication.mHashMap, which a test fills before it builds the next activity.
 */
package cn.selvetra.travel.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.core.Constants.PAY_FROM;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.cotroller.UserManager;
import cn.selvetra.travel.model.ContactInfo;
import cn.selvetra.travel.model.CouponInfo;
import cn.selvetra.travel.model.ResultInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The server is started once for the whole class, and every test reaches it through the
     * managers.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.server();
    }

    @Before
    public void reset() {
        // Each test starts with no user, and with PayTask set not to report a payment, so an
        // Alipay payment leaves its order unpaid.
        signOut();
        PayTask.setPaidForTest(false);
    }

    /**
     * reply gives the manager call a listener l and returns the value that listener receives, so
     * this yields the server's user with the given id.
     */
    private static User captain(String id) {
        return reply(l -> UserManager.instance().getUserInfo(id, l));
    }

    private static void addCoupon(String code) {
        // The explicit type witness is needed because the result is discarded, so Java cannot
        // infer the type from an assignment.
        TestSupport.<ResultInfo<CouponInfo>>reply(l -> MainManager.instance().addCoupon(code, l));
    }

    /**
     * Opens the pay screen as a captain booking, with captain "3", the amount as a string and a
     * fixed mobile number; setup() runs create, start and resume, so the views are ready to read.
     */
    private static PayActivity bookingPay(String amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("from", PAY_FROM.FROM_CAPTAIN)
                .putExtra("UserInfo", captain("3")).putExtra("amount", amount).putExtra("mobile", "13912340000");
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void bookCaptainAndPayByAlipayLeavesTheOrderUnpaid() {
        // The logged-in number becomes the appointment's mobile, as the assertion below checks.
        login("13900000007");
        // AppointmentActivity takes its captain from mHashMap["UserInfo"] rather than from an
        // intent; with no captain the screen closes, as the next test shows.
        SelvetraApplication.mHashMap.put("UserInfo", captain("3"));
        AppointmentActivity appointment = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        assertEquals("又旅行-预约老周(杭州)", text(appointment, R.id.title));
        assertEquals("13900000007", text(appointment, R.id.mobile));
        ((EditText) appointment.findViewById(R.id.amount)).setText("66");
        click(appointment, R.id.payBtn);

        final PayActivity pay = next(appointment, PayActivity.class);
        assertEquals("又旅行-约 老周(杭州) 接待", text(pay, R.id.order_name));
        assertEquals("￥66", text(pay, R.id.order_amount));
        // Tapping the Alipay row chooses that pay method before the pay button is pressed.
        click(pay, R.id.pay_ali_layout);
        click(pay, R.id.payBtn);
        // The payment answer arrives asynchronously; once it does, both the pay screen and the
        // appointment behind it are finishing.
        TestSupport.await(pay::isFinishing);
        assertTrue(appointment.isFinishing());

        final OrderDetaiActivity detail = next(pay, OrderDetaiActivity.class);
        // The detail screen loads the order from the server, and for this unpaid order the wait
        // ends when the pay button shows.
        TestSupport.await(() -> detail.findViewById(R.id.payBtn).getVisibility() == View.VISIBLE);
        assertEquals("状态：待支付", text(detail, R.id.order_status));
        assertEquals("金额：￥66", text(detail, R.id.order_amount));
    }

    @Test
    public void appointmentNeedsCaptainThenMobileThenPositiveAmount() {
        AppointmentActivity noCaptain = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        assertTrue(noCaptain.isFinishing());
        assertEquals("缺少小友数据", ShadowToast.getTextOfLatestToast());

        SelvetraApplication.mHashMap.put("UserInfo", captain("3"));
        AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.amount)).setText("0");
        click(a, R.id.payBtn);
        assertEquals("输入手机号，以便小友和您联系", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.mobile)).setText("13912340000");
        click(a, R.id.payBtn);
        // With a mobile present, amount 0 is now the one refused.
        assertEquals("请输入不小于0的金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void bookingCoveredByACouponIsDoneWithoutPaying() {
        login("13900000008");
        addCoupon("XINREN20");
        final PayActivity pay = bookingPay("20");
        // The price first shows the full amount; the coupon is applied once it loads, so the test
        // waits for ￥0.
        TestSupport.await(() -> "￥0".equals(text(pay, R.id.order_amount)));
        click(pay, R.id.payBtn);
        TestSupport.await(pay::isFinishing);
        Intent done = opens(OrderDoneActivity.class, pay);
        // The server's record of the order from the done screen's orderCode is already marked
        // paid.
        assertEquals("已支付", order(done.getStringExtra("orderCode")).getStatusName());
    }

    @Test
    public void payMethodMustBeChosenAndIsRemembered() {
        PayActivity pay = bookingPay("30");
        click(pay, R.id.payBtn);
        assertEquals("请选择一种付款方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Ticking the WeChat box is enough to store it for the next pay screen.
        click(pay, R.id.pay_wechat_cb);
        PayActivity again = bookingPay("30");
        assertTrue(((CheckBox) again.findViewById(R.id.pay_wechat_cb)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.pay_ali_cb)).isChecked());
        click(again, R.id.pay_ali_layout);
        // The latest choice wins: tapping the Alipay row replaces the stored WeChat choice.
        assertTrue(((CheckBox) bookingPay("30").findViewById(R.id.pay_ali_cb)).isChecked());
    }

    @Test
    public void joinTravelCreatesTheOrderAtTheStandInsPrice() throws Exception {
        login("13900000009");
        Reply<ContactInfo> contact = new Reply<>();
        // The contact is saved on the server first; contact.get() later yields it for the list the
        // pay screen reads.
        UserManager.instance().setContact("阿彬", "13912349999", contact);
        Intent open = new Intent().putExtra("travelInfo", new TravelInfo(new JSONObject().put("travel_id", "1")));
        final TravelDetailActivity travel = Robolectric.buildActivity(TravelDetailActivity.class, open).setup().get();
        // The join button shows only once the travel detail has loaded.
        TestSupport.await(() -> travel.findViewById(R.id.join).getVisibility() == View.VISIBLE);
        click(travel, R.id.join);
        // Two people with a stored contact, as a sign-up screen would hand them over.
        Intent join = shadowOf(travel).getNextStartedActivity().putExtra("index", 2);
        // The pay screen reads the chosen contacts from mHashMap["list"].
        SelvetraApplication.mHashMap.put("list", new ArrayList<>(Arrays.asList(contact.get())));
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, join).setup().get();
        assertEquals("￥99", text(pay, R.id.order_amount));
        click(pay, R.id.pay_ali_cb);
        click(pay, R.id.payBtn);
        TestSupport.await(pay::isFinishing);
        // Paying closes the travel detail screen as well.
        assertTrue(travel.isFinishing());
        final OrderDetaiActivity detail = next(pay, OrderDetaiActivity.class);
        TestSupport.await(() -> text(detail, R.id.order_amount).length() > 0);
        // The total is 99 × 2 people = 198.
        assertEquals("金额：￥198", text(detail, R.id.order_amount));
        assertEquals("人数：2", text(detail, R.id.order_num));
    }

    /**
     * Opens the coupon list and waits for more than one row. The header counts as a row, so a
     * count above 1 means at least one coupon has loaded.
     */
    private static CouponListActivity coupons() {
        final CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        TestSupport.await(() -> ((ListView) list.findViewById(R.id.list)).getCount() > 1);
        return list;
    }

    @Test
    public void couponAddedByCodeGoesOnTopAndAWrongCodeIsRefused() {
        login("13900000010");
        addCoupon("XINREN20");
        CouponListActivity list = coupons();
        EditText code = list.findViewById(R.id.coupon_id);
        click(list, R.id.coupon_commit);
        assertEquals("请输入优惠券号码", ShadowToast.getTextOfLatestToast());
        code.setText("man50");
        click(list, R.id.coupon_commit);
        // Adding is asynchronous, so the test waits for its toast rather than checking right away.
        awaitToast("添加 man50 成功");
        ListView rows = list.findViewById(R.id.list);
        assertEquals("踏青券", text(rows, 0, R.id.name));
        assertEquals("新人红包", text(rows, 1, R.id.name));
        code.setText("NOPE99");
        click(list, R.id.coupon_commit);
        awaitToast("优惠码不存在");
        // 3 is the header plus the two coupons; the refused code added no row.
        assertEquals(3, rows.getCount());
    }

    /** Lays the list out now, as the next frame would; its scroll listener hears each layout. */
    private static void layOut(ListView l) {
        // requestLayout marks the list as needing layout, so measure and layout do work again.
        // Measuring with its current size keeps its bounds the same.
        l.requestLayout();
        l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
    }

    @Test
    public void couponPagesLoadOnceEachAndATapOnTheHeaderIsNoRow() throws Exception {
        newUser();
        for (String code : "XINREN20 MAN50 OLD10 P1 P2 P3 P4 P5 P6 P7 P8".split(" ")) {
            addCoupon(code);
        }
        ListView rows = coupons().findViewById(R.id.list);
        // Position 0 is the header row, not a coupon.
        rows.performItemClick(null, 0, 0); // the header
        // Jumping near the end of the loaded rows makes the scroll listener ask for the next page
        // at the next layout.
        rows.setSelection(10);
        layOut(rows);
        // A second layout arrives before page 2; a repeated fetch would add the same coupons
        // again.
        layOut(rows); // page 2 is still on its way
        TestSupport.await(() -> rows.getCount() >= 12);
        scrollToEnd(rows);
        // 12 is the header plus 11 coupons, each shown once; scrolling to the end fetched nothing
        // more.
        assertEquals(12, rows.getCount());
    }

    @Test
    public void payScreenAppliesTheBestCouponAndTheUserCanChooseAnotherOrNone() throws Exception {
        login("13900000011");
        addCoupon("XINREN20");
        addCoupon("MAN50");
        Intent join = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("from", PAY_FROM.FROM_ORDER_COMMIT)
                .putExtra("amount", "168").putExtra("Original", "168")
                .putExtra("travelInfo", new TravelInfo(new JSONObject().put("travel_id", "2")));
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, join).setup().get();
        TestSupport.await(() -> "￥118".equals(text(pay, R.id.order_amount)));
        assertEquals("-￥50", text(pay, R.id.coupon_amount));

        click(pay, R.id.coupon_layout);
        CouponListActivity list = coupons();
        ListView rows = list.findViewById(R.id.list);
        // The first row carries the selection mark for the coupon already in use.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.isselect).getVisibility());
        // Position 2 is the second coupon, counting the header at 0.
        rows.performItemClick(null, 2, 0);
        TestSupport.await(list::isFinishing);
        // Robolectric does not return results by itself, so the list's result is handed to the pay
        // screen here. Its data is null, so the new price does not come from result extras.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("￥148", text(pay, R.id.order_amount));
        assertEquals("-￥20", text(pay, R.id.coupon_amount));

        click(pay, R.id.coupon_layout);
        list = coupons();
        assertFalse(((CheckBox) list.findViewById(R.id.check_use)).isChecked());
        // Tapping the row with the unticked box closes the list and leaves no coupon in use.
        click(list, R.id.check_layout);
        TestSupport.await(list::isFinishing);
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("￥168", text(pay, R.id.order_amount));
        // With no coupon, the coupon line returns to its prompt text.
        assertEquals("点击使用优惠券", text(pay, R.id.coupon_amount));
    }

    @Test
    public void weChatResultOpensDoneOnSuccessAndDetailOtherwise() {
        for (int code : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            SelvetraApplication.mHashMap.put("orderCode", "2024" + code);
            // These extras use the keys the WeChat SDK uses to carry a response, so the entry
            // screen reads them as a pay result with the given error code.
            Intent result = new Intent().putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("_wxapi_baseresp_errcode", code);
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
            assertTrue(entry.isFinishing());
            Intent next = opens(code == BaseResp.ErrCode.ERR_OK ? OrderDoneActivity.class : OrderDetaiActivity.class, entry);
            assertEquals("2024" + code, next.getStringExtra("orderCode"));
            // The key is gone after each pass, so the next pass sees only the code it put in.
            assertFalse(SelvetraApplication.mHashMap.containsKey("orderCode"));
        }
    }
}
