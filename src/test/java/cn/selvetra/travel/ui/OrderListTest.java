/*
 * Robolectric tests of the order list and the screens it leads to: detail, payment, comment and
 * the done page. Each test signs out, sets PayTask's test flag back to unpaid, and logs in with
 * its own phone number before booking fresh orders, so no test sees another's orders. When a test
 * needs a paid order, sServer marks it paid directly. Together the tests check paging and
 * reloading on resume, which buttons each order state shows, the confirm dialogs for cancel and
 * refund, commenting only once, paying from both the list and the detail, and sharing from the
 * done page.
 */
package cn.selvetra.travel.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.TestSupport;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.server.BackendStandIn;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.selvetra.travel.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private static BackendStandIn sServer;

    @BeforeClass
    public static void server() throws Exception {
        sServer = TestSupport.server();
    }

    @Before
    public void reset() {
        signOut();
        // Without this reset, a test that turned the flag on would make the next test's Alipay
        // payment succeed.
        PayTask.setPaidForTest(false);
    }

    /**
     * Waits until at least count rows are bound; it is a lower bound, so more rows don't fail the
     * wait.
     */
    private static ListView orders(OrderListActivity activity, int count) {
        final ListView list = activity.findViewById(R.id.live_list);
        TestSupport.await(() -> list.getCount() >= count);
        return list;
    }

    /**
     * The button's own visibility isn't enough: a button inside a hidden opLayout counts as not
     * shown.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(R.id.opLayout).getVisibility() == View.VISIBLE
                && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ordersArePagedNewestFirstAndARowOpensItsDetail() {
        login("13900000012");
        // Eleven orders, one more than the ten rows the first wait expects, so a second page is
        // needed.
        for (int i = 1; i <= 11; i++) {
            book(String.valueOf(i));
        }
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
        OrderListActivity activity = controller.get();
        ListView list = orders(activity, 10);
        // Selecting row 9 makes the list ask for the next page.
        list.setSelection(9);
        // Back on the screen while page 2 loads: the list starts again from page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.pause().resume();
        orders(activity, 11);
        assertEquals("￥11", text(row(list, 0), R.id.order_amount));
        assertEquals("￥1", text(row(list, 10), R.id.order_amount));

        // The last row opens the detail, and the code it passes matches the code shown in that
        // row.
        list.performItemClick(row(list, 10), 10, 0);
        Intent detail = opens(OrderDetaiActivity.class, activity);
        assertEquals("订单编号：" + detail.getStringExtra("orderCode"), text(row(list, 10), R.id.order_code));
    }

    /** Taps the row's button, answers the dialog and returns its question. */
    private static String ask(View row, int button, int answer) {
        row.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(answer).performClick();
        return text(dialog.getWindow().getDecorView(), R.id.dialog_content);
    }

    @Test
    public void cancelAndRefundAskFirstThenUpdateTheRow() throws Exception {
        login("13900000013");
        String id = book("30");
        // Booked last and marked paid, this order is the newest and so sits at row 0.
        sServer.markPaid(book("40"));
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = orders(activity, 2);
        View paid = row(list, 0), unpaid = row(list, 1);
        assertTrue(shown(unpaid, R.id.order_cancel) && shown(unpaid, R.id.order_pay));
        assertFalse(shown(unpaid, R.id.order_refund) || shown(unpaid, R.id.order_comment));
        assertTrue(shown(paid, R.id.order_refund) && shown(paid, R.id.order_comment));
        assertFalse(shown(paid, R.id.order_cancel) || shown(paid, R.id.order_pay));

        // Declining the dialog leaves the order unpaid on the server.
        assertEquals("确认取消该笔订单?", ask(unpaid, R.id.order_cancel, R.id.dialog_cancel));
        assertEquals("待支付", order(id).getStatusName());
        // Confirming cancels the order; the row changes in place and its buttons are hidden.
        ask(unpaid, R.id.order_cancel, R.id.dialog_ok);
        awaitToast("订单已取消");
        assertEquals("报名取消", text(row(list, 1), R.id.order_status));
        assertFalse(shown(row(list, 1), R.id.opLayout));

        // A paid order asks before refunding; once it is refunded, its row shows no buttons.
        assertEquals("有话好好说，一定要退款吗？", ask(paid, R.id.order_refund, R.id.dialog_ok));
        awaitToast("退款成功，款项将原路退回");
        assertEquals("已退款", text(row(list, 0), R.id.order_status));
        assertFalse(shown(row(list, 0), R.id.opLayout));
    }

    @Test
    public void paidOrderIsCommentedOnce() throws Exception {
        login("13900000014");
        // Both orders are paid, and order 25, booked last, is row 0, so its comment button opens
        // the review.
        sServer.markPaid(book("26"));
        String id = book("25");
        sServer.markPaid(id);
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class).setup();
        ListView list = orders(controller.get(), 1);
        row(list, 0).findViewById(R.id.order_comment).performClick();

        CommentActivity comment = next(controller.get(), CommentActivity.class);
        assertEquals("约 阿杰(杭州) 接待", text(comment, R.id.comment_travel_name));
        // The rating is checked first, then the text; the screen stays open until both are given.
        click(comment, R.id.comment_commit);
        assertEquals("请先评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(4);
        click(comment, R.id.comment_commit);
        awaitToast("请输入评价内容");
        assertFalse(comment.isFinishing());
        ((EditText) comment.findViewById(R.id.comment_content)).setText("阿杰很靠谱");
        click(comment, R.id.comment_commit);
        awaitToast("评价成功");
        assertTrue(comment.isFinishing());
        assertTrue(order(id).isHasEvaluate());

        // Resuming reloads the list, and the reviewed row's button then reads as done and is
        // disabled.
        controller.pause().resume();
        TestSupport.await(() -> "已评价".equals(text(row(list, 0), R.id.order_comment)));
        assertFalse(row(list, 0).findViewById(R.id.order_comment).isEnabled());
        // A row that showed the reviewed order, reused for the other one, can review again.
        View reused = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals("评价", text(reused, R.id.order_comment));
        assertTrue(reused.findViewById(R.id.order_comment).isEnabled());
    }

    @Test
    public void unpaidOrderIsPaidFromTheListAndFromItsDetail() throws Exception {
        login("13900000006");
        String id = book("50");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        View unpaid = row(orders(activity, 1), 0);
        // The list's pay button opens PayActivity for this order; its amount reads ￥50.
        unpaid.findViewById(R.id.order_pay).performClick();
        final PayActivity fromList = next(activity, PayActivity.class);
        TestSupport.await(() -> "￥50".equals(text(fromList, R.id.order_amount)));
        // The WeChat path fails here with a toast, yet the screen finishes and the order code is
        // still stored in mHashMap.
        click(fromList, R.id.pay_weixin_layout);
        click(fromList, R.id.payBtn);
        awaitToast("微信启动失败.");
        assertTrue(fromList.isFinishing());
        assertEquals(id, SelvetraApplication.mHashMap.get("orderCode"));

        Intent open = new Intent().putExtra("orderCode", id);
        final OrderDetaiActivity detail = Robolectric.buildActivity(OrderDetaiActivity.class, open).setup().get();
        TestSupport.await(() -> detail.findViewById(R.id.payBtn).getVisibility() == View.VISIBLE);
        click(detail, R.id.payBtn);
        final PayActivity fromDetail = next(detail, PayActivity.class);
        // With the test flag on, the Alipay path succeeds, the payment screen finishes and
        // OrderDoneActivity opens.
        PayTask.setPaidForTest(true);
        click(fromDetail, R.id.pay_ali_layout);
        click(fromDetail, R.id.payBtn);
        TestSupport.await(fromDetail::isFinishing);
        opens(OrderDoneActivity.class, fromDetail);

        // The order is confirmed with the stand-in first: once paid, the stale row can't pay again.
        sServer.markPaid(id);
        // The stale row still offers to pay; the order is checked with the server first, so a
        // toast blocks it and the screen stays open.
        unpaid.findViewById(R.id.order_pay).performClick();
        PayActivity again = next(activity, PayActivity.class);
        click(again, R.id.payBtn);
        awaitToast("该订单已支付，不能支付");
        assertFalse(again.isFinishing());
    }

    @Test
    public void donePageSharesTheOrderAndOpensIt() {
        login("13900000005");
        // Init data is loaded before the done page is built.
        TestSupport.<String>reply(l -> MainManager.instance().getInitData(l));
        Intent intent = new Intent().putExtra("orderCode", book("10"));
        final OrderDoneActivity done = Robolectric.buildActivity(OrderDoneActivity.class, intent).setup().get();
        ImageView share = done.findViewById(R.id.share_img);
        assertEquals(R.drawable.share_hongbao, shadowOf(share.getDrawable()).getCreatedFromResId());

        final ClipboardManager clipboard = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share content loads asynchronously, so the test clicks share and copy again until
        // the clipboard holds the user link.
        TestSupport.await(() -> {
            share.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_lly).performClick();
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/share/user/1");
        });
        assertEquals("我在又旅行报名了「约 阿杰(杭州) 接待」|详情：" + sServer.baseHost() + "/share/user/1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "Show order" opens the detail for the same order code and finishes the done page.
        click(done, R.id.show_order);
        assertEquals(intent.getStringExtra("orderCode"), next(done, OrderDetaiActivity.class).getIntent().getStringExtra("orderCode"));
        assertTrue(done.isFinishing());
    }
}
