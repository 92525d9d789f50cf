/*
 * Reacts to content changes by reading the newest inbox SMS body, taking the first standalone 4 to
 * 6 digit run from it and posting that run into the EditText through the same handler the observer
 * was built on.
 */
package cn.selvetra.travel.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，把最新一条收件箱短信中的 4-6 位验证码填入输入框
 */
public class SmsContentUtil extends ContentObserver {
    /**
     * Digits next to the match are not allowed, so "code 83921, valid 5 min" yields 83921, while a
     * lone 8-digit run yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private final Activity mActivity;
    private final Handler mHandler;
    private final EditText vCode;

    public SmsContentUtil(Activity activity, Handler handler, EditText editText) {
        super(handler);
        mActivity = activity;
        mHandler = handler;
        vCode = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (mActivity == null) {
            return;
        }
        // Ordered by date descending, so the first row is the most recent message; a null body
        // ends the call with the field untouched.
        String body = SelvetraPublicFunction.queryFirstString(mActivity, Uri.parse("content://sms/inbox"), "body",
                "date desc");
        if (body == null) {
            return;
        }
        Matcher m = CODE.matcher(body);
        if (m.find()) {
            final String code = m.group();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    vCode.setText(code);
                    vCode.setSelection(code.length());
                }
            });
        }
    }
}
