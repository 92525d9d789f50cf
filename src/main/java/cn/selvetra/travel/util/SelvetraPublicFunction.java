/*
 * Shared helpers: turning a type and value from a push or scanned code into an Intent, parsing and
 * formatting times, coloured text spans, image path lookup, a box blur and the User-Agent string.
 * getIntentByPushInfo maps the four SWITCH_ codes to screens, passing the value as an extra,
 * inside a minimal travel JSON, or through SelvetraApplication.mHashMap. getQRInfo sends scanned
 * text to the server and either opens that Intent or shows the raw text. start adds
 * FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity.
 */
package cn.selvetra.travel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import cn.selvetra.travel.ConfigManager;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.cotroller.MainManager;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.request.ContentListener;
import cn.selvetra.travel.ui.BarCodeResultActivity;
import cn.selvetra.travel.ui.LiveDetailActivity;
import cn.selvetra.travel.ui.TravelDetailActivity;
import cn.selvetra.travel.ui.UrlActivity;
import cn.selvetra.travel.ui.UserPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公共方法
 */
public final class SelvetraPublicFunction {
    /** 用户主页，value 为用户 id */
    public static final String SWITCH_SPACE = "1";
    /** 网页，value 为 url */
    public static final String SWITCH_LINK = "2";
    /** 活动详情，value 为 travel id */
    public static final String SWITCH_TRAVEL = "3";
    /** 直播详情，value 为直播的 travel id */
    public static final String SWITCH_LIVE_DETAIL = "4";

    private SelvetraPublicFunction() {
    }

    /**
     * 根据类型和值生成跳转的 Intent，未知类型返回 null
     */
    public static Intent getIntentByPushInfo(Context context, String type, String value) {
        Intent intent = null;
        if (SWITCH_SPACE.equals(type)) {
            intent = new Intent(context, UserPageActivity.class);
            // Only the extra is set here, and it is what UserPageActivity reads.
            intent.putExtra("UserID", value);
        } else if (SWITCH_LINK.equals(type)) {
            intent = new Intent(context, UrlActivity.class);
            // Unlike the other cases, the URL goes into the shared map under "id" instead of the
            // intent.
            SelvetraApplication.mHashMap.put("id", value);
        } else if (SWITCH_TRAVEL.equals(type)) {
            intent = new Intent(context, TravelDetailActivity.class);
            Bundle bundle = new Bundle();
            // Only the travel id is known, so a TravelInfo is built from a one-field JSON.
            // TravelDetailActivity draws it and then loads the full detail.
            bundle.putSerializable("travelInfo", new TravelInfo(travelJson(value)));
            intent.putExtras(bundle);
        } else if (SWITCH_LIVE_DETAIL.equals(type)) {
            intent = new Intent(context, LiveDetailActivity.class);
            // The live screen likewise receives an object built from just the travel id.
            intent.putExtra("liveInfo", new LivingInfo(travelJson(value)));
        }
        // Any other type, including null, leaves the intent null for the caller to handle.
        return intent;
    }

    private static JSONObject travelJson(String travelId) {
        JSONObject json = new JSONObject();
        try {
            json.put("travel_id", travelId);
        } catch (JSONException e) {
            // The key is a fixed non-null string and the value is a String, so this catch only
            // satisfies the checked exception.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 询问服务器扫描/点击的内容是什么：已知类型打开对应页面，否则在 BarCodeResultActivity 中显示原文
     */
    public static void getQRInfo(final Context context, final String text) {
        MainManager.instance().getQRInfo(text, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(JSONObject content) {
                Intent intent = null;
                if (content != null) {
                    // optString turns missing fields into empty strings, which match no SWITCH_
                    // code and so lead to showText.
                    intent = getIntentByPushInfo(context, content.optString("type"), content.optString("value"));
                }
                if (intent == null) {
                    showText();
                } else {
                    start(context, intent);
                }
            }

            @Override
            public void onError(String code, String msg) {
                showText();
            }

            private void showText() {
                // BarCodeResultActivity takes the raw text from the shared map under its own key.
                SelvetraApplication.mHashMap.put(BarCodeResultActivity.BARCODE_RESULT, text);
                start(context, new Intent(context, BarCodeResultActivity.class));
            }
        });
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting from an application or service context needs a new task, while an Activity
            // context starts the screen within its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 按格式解析时间字符串为毫秒，解析失败返回 0
     */
    public static long getMillisByStringTime(String pattern, String time) {
        try {
            // A new formatter is made per call, so no SimpleDateFormat instance is shared.
            // Example: pattern "HH:mm" with "08:30" gives 30600000 ms after the epoch day's
            // midnight in the default zone, and text that does not fit the pattern gives 0.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getTimeByMillis(String pattern, long millis) {
        // Formats in the device's default time zone and locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getTimeByMillis(long millis) {
        // Uses "yyyy-MM-dd", so the time of day is dropped.
        return getTimeByMillis("yyyy-MM-dd", millis);
    }

    /**
     * [start, end) 区间的文字设置颜色和字号(dp)，区间无效返回 null
     */
    public static SpannableStringBuilder getMultiColor(String text, int start, int end, int color, int textSize) {
        // Example: "共3人" with start 1 and end 2 colours only "3". An end of 4 exceeds the length 3
        // and returns null, as does start equal to end.
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return null;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes textSize a dp value, scaled by screen density.
        style.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * file uri 直接取路径，content uri 查询 MediaStore 的 DATA 列
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // File URIs already carry the path, so no query is needed.
            return uri.getPath();
        }
        // Every other URI, content URIs included, is queried for MediaStore's DATA column.
        // Failures are caught in queryFirstString and give null.
        return queryFirstString(context, uri, MediaStore.Images.Media.DATA, null);
    }

    /**
     * 查询 uri 的第一行的 column 列，没有结果或查询失败返回 null
     */
    static String queryFirstString(Context context, Uri uri, String column, String sortOrder) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read.
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            // Any exception, such as a missing column or permission, is logged and leaves the
            // value null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor on both the success and the error path.
                cursor.close();
            }
        }
        return value;
    }

    /**
     * 简单的均值模糊(3x3 邻域，重复两遍)
     */
    public static Bitmap blurImageAmeliorate(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // src and dst are swapped after each pass, so the second pass blurs the first pass's
        // output.
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        bmp.getPixels(src, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        int yy = y + dy;
                        // Neighbours outside the bitmap are skipped rather than clamped, so n is 9
                        // inside, 6 on an edge and 4 in a corner.
                        if (yy < 0 || yy >= h) continue;
                        for (int dx = -1; dx <= 1; dx++) {
                            int xx = x + dx;
                            if (xx < 0 || xx >= w) continue;
                            int c = src[yy * w + xx];
                            // The unsigned shift keeps alpha in 0..255, and the signed shifts
                            // below are masked to 8 bits.
                            a += c >>> 24;
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                    // Integer division rounds each channel down: red values 10, 20 and 31 with n 3
                    // give 61 / 3 = 20.
                    dst[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            int[] t = src;
            src = dst;
            dst = t;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // After the second swap src holds the last pass's output, which is why src is copied into
        // the result.
        result.setPixels(src, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 生成 User-Agent(应用版本、机型、当前城市)，保存到 SelvetraApplication.USER_AGENT
     */
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            // A failed package lookup leaves an empty version rather than stopping.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String city = ConfigManager.getCurCity();
        try {
            // 请求头只能是 ASCII，城市名编码后放入
            city = city == null ? "" : URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch only satisfies the
            // checked exception.
            city = "";
        }
        // The result has the shape UTravel/<version> (Android <release>; <model>; <city>), so the
        // city Paris appears unchanged as "Paris". The string is kept in the static field as well
        // as returned.
        SelvetraApplication.USER_AGENT = "UTravel/" + version + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + "; " + city + ")";
        return SelvetraApplication.USER_AGENT;
    }
}
