/*
 * Static helpers for an Android travel app: they read a file or stream fully into a byte array,
 * show toasts through one guarded path, build a progress dialog, and inflate card views for live,
 * banner, user and travel items. Each create method returns null for null info. Otherwise it
 * inflates a layout, sizes it to the given width and height, loads images through
 * SelvetraImageLoader, fills the texts, and attaches a click listener that opens a detail
 * activity. That data goes over either as an Intent extra or through the shared
 * SelvetraApplication.mHashMap. The travel card builds its tag row by calling createDaySingleView
 * once per tag, and every toast overload funnels into showToastMessage.
 */
package cn.selvetra.travel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.model.BannerInfo;
import cn.selvetra.travel.model.GeneralInfo;
import cn.selvetra.travel.model.LivingInfo;
import cn.selvetra.travel.model.TravelInfo;
import cn.selvetra.travel.model.User;
import cn.selvetra.travel.ui.LiveDetailActivity;
import cn.selvetra.travel.ui.TravelDetailActivity;
import cn.selvetra.travel.ui.UrlActivity;
import cn.selvetra.travel.ui.UserPageActivity;
import cn.selvetra.travel.util.Imageload.SelvetraImageLoader;
import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * UI相关功能
 */
public final class UIUtil {

    /**
     * Log tag used when showing a toast fails.
     */
    private static final String TAG = "UIUtil";

    /**
     * 关闭构造函数<br>
     * UI相关功能
     */
    private UIUtil() {
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks; for example, a 2500-byte file is read
     * as 1000, 1000 and 500 bytes, and then read returns -1. Returns null when the file is missing
     * or any read fails, so callers must check for null.
     */
    public static byte[] getBytes(String filepath) {
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            File file = new File(filepath);
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            // The closeQuietly call in finally covers the paths where an exception skips this
            // close.
            fis.close();
            bos.close();
            // The buffer is assigned only after the full read, so a failed read yields null, never
            // partial data.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            closeQuietly(fis);
        }
        return buffer;
    }

    /**
     * Same chunked read as getBytes, but for a stream the caller supplies. The stream is closed
     * here either way, so the caller must not reuse it. A null input throws inside the try, is
     * swallowed by the generic catch, and returns null.
     */
    public static byte[] getBytesByInput(InputStream input) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = input.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            input.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            closeQuietly(input);
        }
        return buffer;
    }

    /**
     * Closes the stream if it is non-null and ignores any IOException from close.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Single point through which every toast is shown. A null context or message shows nothing,
     * and any Throwable from building or showing the toast is logged rather than passed up to the
     * caller.
     */
    private static void showToastMessage(Context context, String message,
                                         int duration) {
        if (context != null && message != null) {
            try {
                Toast.makeText(context, message, duration).show();
            } catch (Throwable e) {
                if (e != null) {
                    Logger.e(TAG, "show toast error ,e :" + e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the application context, so it needs no caller context; unlike the Context overload, it
     * does not check that context for null before the resource lookup.
     */
    public static void showShortMessage(int resId) {
        Context context = SelvetraApplication.getContext();
        showShortMessage(context, context.getString(resId));
    }

    /**
     * Resolves the network_error string and shows it as a short toast.
     */
    public static void showNetErrorMessage() {
        Context context = SelvetraApplication.getContext();
        showShortMessage(context.getResources().getString(R.string.network_error));
    }

    public static void showShortMessage(String message) {
        showToastMessage(SelvetraApplication.getContext(), message,
                Toast.LENGTH_SHORT);
    }

    public static void showShortMessage(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_LONG);
    }

    /**
     * A null context is skipped here, before the string resource is looked up.
     */
    public static void showShortMessage(Context context, int resId) {
        if (context != null) {
            showShortMessage(context, context.getString(resId));
        }
    }

    /**
     * Only builds the dialog; the caller must call show() and later dismiss it.
     */
    public static ProgressDialog getLoadingDialog(Context context,
                                                  String hintMessage) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(hintMessage);
        return dialog;
    }

    /**
     * Builds a live-stream card whose content area is w by h pixels. It shows the cover image, the
     * name, and like, comment and hit counts. Tapping it opens LiveDetailActivity with the whole
     * info object.
     */
    public static View createLiveSingleView(final Context context,
                                            final LivingInfo info, int w, int h) {
        View view = null;
        if (info == null) {
            return view;
        }
        view = View.inflate(context, R.layout.item_live_list, null);
        RelativeLayout vContentLayout = (RelativeLayout) view.findViewById(R.id.live_item_content);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        vContentLayout.setLayoutParams(lp);
        ImageView vImg = (ImageView) view.findViewById(R.id.item_live_img);
        TextView vTravelName = (TextView) view.findViewById(R.id.live_name);
        TextView vLikeCount = (TextView) view.findViewById(R.id.liveing_like);
        TextView vCommentCount = (TextView) view.findViewById(R.id.comment_count);
        TextView vHitsCount = (TextView) view.findViewById(R.id.record_count);
        TextView vUpdateTime = (TextView) view.findViewById(R.id.update_time);

        String bgImgUrl = ImageUrlUtil.getUserBgImage_720(info.getLiveImg(), 1);
        SelvetraImageLoader.getInstance().displayImage(bgImgUrl, vImg);

        vTravelName.setText(info.getTravelName());
        // Empty count strings are shown as "0" so the counter never appears blank; the same rule
        // applies to the comment and hit counts below.
        if (StringUtil.isEmpty(info.getLikeCount()))
            vLikeCount.setText("0");
        else
            vLikeCount.setText(info.getLikeCount());
        if (StringUtil.isEmpty(info.getCommnetCount()))
            vCommentCount.setText("0");
        else
            vCommentCount.setText(info.getCommnetCount());
        if (StringUtil.isEmpty(info.getHitsCount()))
            vHitsCount.setText("0");
        else
            vHitsCount.setText(info.getHitsCount());
        // The stored time is treated as seconds and scaled to milliseconds. The long literal keeps
        // the product a long, so 1500000000 becomes 1500000000000 without int overflow.
        vUpdateTime.setText(SelvetraPublicFunction.getTimeByMillis("yyyy-MM-dd HH:mm:ss", info.getLastUpdateTime() * 1000L));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveDetailActivity.class);
                // LiveDetailActivity reads the item under the key "liveInfo".
                intent.putExtra("liveInfo", info);
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Builds a banner card of w by h pixels that shows only the banner image and opens UrlActivity
     * when tapped.
     */
    public static View createUrlSingleView(final Context context,
                                           final BannerInfo info, int w, int h) {
        View view = null;
        if (info == null) {
            return view;
        }
        view = View.inflate(context, R.layout.item_index_url, null);
        RelativeLayout vContentLayout = (RelativeLayout) view.findViewById(R.id.url_item_content);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        vContentLayout.setLayoutParams(lp);
        ImageView vImg = (ImageView) view.findViewById(R.id.item_url_img);

        String bgImgUrl = ImageUrlUtil.getUserBgImage_720(info.getBannerImg(), 1);
        SelvetraImageLoader.getInstance().displayImage(bgImgUrl, vImg);

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UrlActivity.class);
                // The banner value travels through the shared static map under "id", not as an
                // intent extra, so UrlActivity must read it from there; each tap overwrites the
                // previous entry.
                SelvetraApplication.mHashMap.put("id", info.getBannerValue());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * 显示用户简介
     */
    public static View createUserSingleView(final Context context, final User info, int w, int h) {
        // Builds the larger user card with an 80dp avatar, the big sex badge and the mark text.
        // Tapping it opens UserPageActivity.
        View view = null;
        if (info == null) {
            return view;
        }
        view = View.inflate(context, R.layout.item_index_captain, null);
        RelativeLayout vCaptainLayout = (RelativeLayout) view.findViewById(R.id.captain_item_content);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        vCaptainLayout.setLayoutParams(lp);
        ImageView vImg = (ImageView) view.findViewById(R.id.contact_img);
        TextView vNickname = (TextView) view.findViewById(R.id.contact_name);
        TextView vExplain = (TextView) view.findViewById(R.id.contact_explain);

        RatingBar vScore = (RatingBar) view.findViewById(R.id.score);
        TextView vType = (TextView) view.findViewById(R.id.contact_type);
        TextView vSex = (TextView) view.findViewById(R.id.sex);
        TextView vInfo = (TextView) view.findViewById(R.id.contact_info);

        String avatar = ImageUrlUtil.getHeadImageUrl(info.getAvatar());
        SelvetraImageLoader.getInstance().displayImage(avatar, vImg, true, SystemUtil.dip2px(context, 80));
        vNickname.setText(info.getNickname());
        // The description is hidden when it is empty or is the literal text "null".
        if (StringUtil.isEmpty(info.getDesc()) || "null".equals(info.getDesc())) {
            vExplain.setVisibility(View.GONE);
        } else {
            vExplain.setVisibility(View.VISIBLE);
            vExplain.setText(info.getDesc());
        }

        vScore.setRating(info.getScore());
        vInfo.setText(info.getMark().trim());
        String type = info.getType();
        if (!StringUtil.isEmpty(type)) {
            // The type is shown in parentheses; when it is empty, the view keeps whatever text the
            // layout gives it.
            vType.setText("(" + type + ")");
        }
        String sex = info.getSex();
        // The girl drawable is the default; only a sex value of "1" switches to the boy drawable,
        // so null or any other value keeps the default.
        int resId = R.drawable.age_girl_b;
        if ("1".equals(sex))
            resId = R.drawable.age_boy_b;
        vSex.setBackgroundResource(resId);

        String age = info.getAge();
        // A missing age, or the literal "null", is shown as "..." inside the sex badge.
        if (StringUtil.isEmpty(age) || "null".equals(age))
            age = "...";
        vSex.setText(age);


        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserPageActivity.class);
                // Unlike the smaller user card, this passes the user id only as an intent extra.
                intent.putExtra("UserID", info.getId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * 返回一个旅行简要信息view
     *
     * @param context 上下文
     * @param info    旅行简要信息
     * @param w       宽度
     * @param h       高度
     */
    public static View createTravelSingleView(final Context context,
                                              final TravelInfo info, int w, int h) {
        // Builds a travel card. Only the image is resized to w by h, and it uses a 600-size image
        // URL instead of the 720 one used by the other cards.
        View v = null;
        if (info == null) {
            return v;
        }
        v = View.inflate(context, R.layout.item_travel_list, null);
        ImageView vImg = (ImageView) v.findViewById(R.id.item_travel_img);
        // Reuses the params already attached to the image in the layout, cast to
        // RelativeLayout.LayoutParams, and changes only their size.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vImg
                .getLayoutParams();
        lp.height = h;
        lp.width = w;
        vImg.setLayoutParams(lp);

        TextView vTravelName = (TextView) v.findViewById(R.id.travel_name);
        TextView vTravelTime = (TextView) v.findViewById(R.id.travel_time);
        TextView vPrice = (TextView) v.findViewById(R.id.price);
        LinearLayout vStatusLayout = (LinearLayout) v
                .findViewById(R.id.status_layout);
        RelativeLayout vCoverLayout = (RelativeLayout) v
                .findViewById(R.id.cover_layout);

        String bgImgUrl = ImageUrlUtil.getUserBgImage_600(info.getTravelImg(), 1);
        SelvetraImageLoader.getInstance().displayImage(bgImgUrl, vImg);

        vTravelName.setText(info.getTravelName());

        // The fee is appended as-is after a yuan sign; for example, a fee of 1200 shows as
        // "￥1200".
        String price = "￥" + info.getFee();
        vPrice.setText(price);
        // The cover overlay is shown only when the trip cannot be joined.
        if (info.isCanJoin()) {
            vCoverLayout.setVisibility(View.GONE);
        } else {
            vCoverLayout.setVisibility(View.VISIBLE);
        }
        vTravelTime.setText(info.getTimeDesc());
        // 绘制日期view
        vStatusLayout.removeAllViews();
        // The row is cleared first, then filled with one day view per tag. A null list adds
        // nothing, and null tags are skipped.
        List<GeneralInfo> tagList = info.getTagList();
        if (tagList != null) {
            for (int i = 0; i < tagList.size(); i++) {
                GeneralInfo tag = tagList.get(i);
                if (tag != null) {
                    View view = createDaySingleView(context, tag);
                    if (view != null) {
                        vStatusLayout.addView(view);
                    }
                }
            }
        }

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TravelDetailActivity.class);
                Bundle bundle = new Bundle();
                // The info object goes into a Bundle under "travelInfo", which requires TravelInfo
                // to be Serializable.
                bundle.putSerializable("travelInfo", info);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * 获取普通用户view
     */
    public static View createSampleCaptainSingleView(final Context context, final User info) {
        // Smaller user row: it has a 48dp avatar and the small sex badges, and shows no mark text.
        View v = null;
        if (info == null) {
            return v;
        }
        v = View.inflate(context, R.layout.item_captain_list, null);
        ImageView vImg = (ImageView) v.findViewById(R.id.contact_img);
        TextView vNickname = (TextView) v.findViewById(R.id.contact_name);
        TextView vExplain = (TextView) v.findViewById(R.id.contact_explain);

        RatingBar vScore = (RatingBar) v.findViewById(R.id.score);
        TextView vType = (TextView) v.findViewById(R.id.contact_type);
        TextView vSex = (TextView) v.findViewById(R.id.sex);

        String avatar = ImageUrlUtil.getHeadImageUrl(info.getAvatar());
        SelvetraImageLoader.getInstance().displayImage(avatar, vImg, true, SystemUtil.dip2px(context, 48));
        vNickname.setText(info.getNickname());
        if (StringUtil.isEmpty(info.getDesc()) || "null".equals(info.getDesc())) {
            // An empty description is replaced by a single space instead of being hidden, so the
            // text view keeps its place in the row.
            vExplain.setText(" ");
        } else {
            vExplain.setVisibility(View.VISIBLE);
            vExplain.setText(info.getDesc());
        }

        vScore.setRating(info.getScore());
        String type = info.getType();
        if (!StringUtil.isEmpty(type)) {
            vType.setText("(" + type + ")");
        }

        String sex = info.getSex();
        int resId = R.drawable.age_girl_s;
        if ("1".equals(sex))
            resId = R.drawable.age_boy_s;
        vSex.setBackgroundResource(resId);

        String age = info.getAge();
        if (StringUtil.isEmpty(age) || "null".equals(age)) {
            age = "...";
        }
        vSex.setText(age);

        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserPageActivity.class);
                // The id is stored in the shared map and also sent as an extra, both under
                // "UserID", so the page can read it either way.
                SelvetraApplication.mHashMap.put("UserID", info.getId());
                intent.putExtra("UserID", info.getId());
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * 获取日期view
     */
    public static View createDaySingleView(Context context, GeneralInfo info) {
        // Builds a 12sp centred label sized to its content, with an 8dp right margin that spaces
        // the tags in the row. Its text is the tag's id, and a content value of "1" picks the
        // selected background with white text. Any other value picks the plain background with
        // main_red text.
        TextView v = null;
        if (info == null) {
            return v;
        }
        v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = SystemUtil.dip2px(context, 8f);
        lp.rightMargin = margin;
        v.setLayoutParams(lp);

        String name = info.getId();
        String status = info.getContent();
        v.setText(name);
        if ("1".equals(status)) {
            v.setBackgroundResource(R.drawable.shape_day_selected);
            v.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            v.setBackgroundResource(R.drawable.shape_day_bg);
            v.setTextColor(context.getResources().getColor(R.color.main_red));
        }
        return v;
    }
}
