/*
 * Starts an Alipay payment and sends the user to the next screen afterwards. The order string is
 * built from quoted key=value pairs joined by &. PayTask.pay then runs on the shared background
 * pool, and the result is handled back on the UI thread. A reply containing resultStatus={9000}
 * opens the order-done screen, and anything else opens the order detail screen. Both screens
 * receive the order id as orderCode, and the calling activity is finished in both cases.
 */
package cn.selvetra.travel.alipay;

import android.app.Activity;
import android.content.Intent;

import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.core.SelvetraPoolExecutor;
import cn.selvetra.travel.ui.OrderDetaiActivity;
import cn.selvetra.travel.ui.OrderDoneActivity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单串，在后台线程调用 PayTask.pay，成功(9000)打开支付完成页，否则打开订单详情
 */
public final class AlipayManager {
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    public static final String SELLER = "YOUR_ALIPAY_SELLER";

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private AlipayManager() {
    }

    /**
     * @param paymentType 支付类型(payment_type)，商品购买为 1
     * @param timeoutHour 未付款交易的超时时间(小时)
     * @param notifyUrl   服务器异步通知地址，可为 null
     */
    public static void callAlipay(final Activity activity, String subject, String body, final String orderId,
                                  String amount, int paymentType, int timeoutHour, String notifyUrl) {
        // Each field is written as key="value" and fields are joined by &, so the string starts
        // partner="…"&seller_id="…"&out_trade_no="…".
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(PARTNER).append('"');
        sb.append("&seller_id=\"").append(SELLER).append('"');
        sb.append("&out_trade_no=\"").append(orderId).append('"');
        sb.append("&subject=\"").append(subject).append('"');
        sb.append("&body=\"").append(body).append('"');
        sb.append("&total_fee=\"").append(amount).append('"');
        // When notifyUrl is null, the notify_url field is left out entirely rather than sent
        // empty.
        if (notifyUrl != null) {
            sb.append("&notify_url=\"").append(notifyUrl).append('"');
        }
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"").append(paymentType).append('"');
        sb.append("&_input_charset=\"utf-8\"");
        // The timeout is sent with an h suffix, so timeoutHour 2 produces it_b_pay="2h".
        sb.append("&it_b_pay=\"").append(timeoutHour).append("h\"");
        final String orderInfo = sb.toString();
        SelvetraPoolExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The pay call runs on a pool thread, and its result text is only inspected after
                // the switch back to the UI thread below.
                final String result = new PayTask(activity).pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared orderCode entry is cleared on every outcome, before either
                        // screen is opened.
                        SelvetraApplication.mHashMap.remove("orderCode");
                        // Success is found by a substring match, and a null result counts as
                        // unpaid, so cancellations and failures both go to the detail screen.
                        boolean paid = result != null && result.contains("resultStatus={9000}");
                        Intent intent = new Intent(activity, paid ? OrderDoneActivity.class : OrderDetaiActivity.class);
                        intent.putExtra("orderCode", orderId);
                        activity.startActivity(intent);
                        // Finishing the paying activity removes it from the back stack, so
                        // pressing back does not return to it.
                        activity.finish();
                    }
                });
            }
        });
    }
}
