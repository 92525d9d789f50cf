/*
 * Shows a share dialog and turns one set of inputs (title, description, link, local image file,
 * remote image URL) into a request for WeChat chat, WeChat Moments, Weibo, QQ, Qzone or the
 * clipboard. The constructor must run first, because the WeChat click handlers call the shared
 * SelvetraApplication.mWXApi handle that it creates. The local image file feeds the WeChat
 * thumbnails and the Weibo stream, and the remote URL feeds QQ and Qzone. Thumbnails pass through
 * comp, which shrinks the bitmap to about 150 px, and then through compressImage, which lowers
 * JPEG quality until the bytes drop under 32 KB.
 */
package cn.selvetra.travel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShareUtil {

    /**
     * The WeChat API handle is created and registered only once and kept in
     * SelvetraApplication.mWXApi, so later instances reuse it with the context of the first.
     */
    public ShareUtil(Context mContext) {
        if (SelvetraApplication.mWXApi == null) {
            SelvetraApplication.mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
            // 将该app注册到微信
            SelvetraApplication.mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * 分享给好友
     */
    public void showShareDialog(final Activity activity, final String title, final String description,
            final String shareUrl, final String imgFile, final String imgUrl) {

        // With onlyPic false, the WeChat chat button sends a webpage card rather than a bare
        // image.
        showShareDialog(activity, title, description, shareUrl, imgFile, imgUrl, false);
    }

    /**
     * 分享给好友
     */
    public void showShareDialog(final Activity activity, final String title, final String description,
            final String shareUrl, final String imgFile, final String imgUrl, final boolean onlyPic) {

        final Dialog dialog;
        dialog = new Dialog(activity, R.style.ShareDialog);
        dialog.setContentView(R.layout.item_share_dialog);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The dialog width is 90% of the stored screen width, e.g. 1080 px gives 972 px, and its
        // height wraps the content.
        layoutParams.width = (int) (SelvetraApplication.SCREEN_W * 0.9); // set layout width
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // set layout height
        dialog.getWindow().setAttributes(layoutParams);

        // Each id must exist in item_share_dialog, since a missing view would be null when its
        // click listener is set below.
        View vShareWeixin, vShareWeixinpengyou, vShareSina, vShareQQ, vShareQZone, vShareCopy, vShareCancle;
        vShareWeixin = dialog.findViewById(R.id.share_weixin_lly);
        vShareWeixinpengyou = dialog.findViewById(R.id.share_weixinpengyou_lly);
        vShareSina = dialog.findViewById(R.id.share_sina_lly);
        vShareQQ = dialog.findViewById(R.id.share_qq_lly);
        vShareQZone = dialog.findViewById(R.id.share_qzone_lly);
        vShareCopy = dialog.findViewById(R.id.share_copy_lly);
        vShareCancle = dialog.findViewById(R.id.share_cancle_lly);

        vShareWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查微信客户端
                if (!SelvetraApplication.mWXApi.isWXAppInstalled()) {
                    UIUtil.showShortMessage("未检测到微信客户端,请安装");
                    return;
                }
                WXMediaMessage msg;
                // In image-only mode the image is sent from its local path and no title or
                // description is set.
                if (onlyPic) {
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(imgFile);
                    msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                }
                // Both branches build the thumbnail from the same local file; decodeFile gives
                // null for a missing or undecodable path, and the message then goes out without
                // thumbData.
                Bitmap thumb = BitmapFactory.decodeFile(imgFile);
                if (thumb != null) {
                    msg.thumbData = comp(thumb);
                    // The bitmap is recycled only after comp has turned it into bytes, because
                    // comp reads its pixels.
                    thumb.recycle();
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // The current time in milliseconds tags the request, so two shares in the same
                // millisecond get the same transaction string.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.scene = SendMessageToWX.Req.WXSceneSession;
                boolean isSuccess = SelvetraApplication.mWXApi.sendReq(req);
                // The dialog closes only when sendReq reports success; otherwise it stays open for
                // another choice.
                if (isSuccess && dialog != null) dialog.dismiss();
            }
        });

        // Moments ignores onlyPic and always sends a webpage card, and the dialog closes whether
        // or not WeChat is installed.
        vShareWeixinpengyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查微信客户端
                if (!SelvetraApplication.mWXApi.isWXAppInstalled()) {
                    UIUtil.showShortMessage("未检测到微信客户端,请安装");
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;

                    Bitmap thumb = BitmapFactory.decodeFile(imgFile);
                    if (thumb != null) {
                        msg.thumbData = comp(thumb);
                        thumb.recycle();
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    SelvetraApplication.mWXApi.sendReq(req);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        vShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The Weibo text is the description, a label and the link; a null intent means
                    // no Weibo activity was found, and any exception from starting it gets the
                    // same message.
                    Intent shareIntent = share2sina(activity, description + "详情：" + shareUrl, imgFile, title);
                    if (shareIntent != null) {
                        activity.startActivity(shareIntent);
                        dialog.cancel();
                    } else {
                        UIUtil.showShortMessage("未检测到微博客户端,请安装");
                    }
                } catch (Exception e) {
                    UIUtil.showShortMessage("未检测到微博客户端,请安装");
                }
            }
        });

        vShareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ gets the remote image URL, not the local file; the dialog closes at once and
                // the result arrives later through listener.
                shareToQQ(activity, title, description, shareUrl, imgUrl);
                dialog.cancel();
            }
        });
        vShareQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQzone(activity, title, description, shareUrl, imgUrl);
                dialog.cancel();
            }
        });

        vShareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the title, a separator, a label and the link, with no
                // description.
                ClipData clip = ClipData.newPlainText("simple text", title + "|详情：" + shareUrl);
                cmb.setPrimaryClip(clip);
                UIUtil.showShortMessage("复制到剪贴板");
                dialog.cancel();
            }
        });

        vShareCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * QQ and Qzone shares both report through this listener: errors show the SDK's error message,
     * cancelling shows a short message, and completion shows nothing.
     */
    IUiListener listener = new IUiListener() {

		@Override
		public void onError(UiError es) {
			UIUtil.showShortMessage(es.errorMessage);
		}

		@Override
		public void onComplete(Object arg0) {
		      JSONObject obj = (JSONObject) arg0;
		}

		@Override
		public void onCancel() {
			UIUtil.showShortMessage("用户取消");
		}
	};
    /**
     * 分享到qq
     */
    private void shareToQQ(Activity activity, String title, String desc, String url, String imageUrl) {

        // A new Tencent instance is created on each share, bound to the application context rather
        // than the activity.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        // The app name comes from the app_name string resource.
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        mTencent.shareToQQ(activity, params,listener);
    }

    /**
     * 分享到qzone
     */
    private void shareToQzone(Activity activity, String title, String desc, String url, String imageUrl) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        // Qzone takes its images as a string list under "imageUrl", here holding the single remote
        // URL.
        ArrayList<String> list = new ArrayList<String>(2);
        list.add(imageUrl);
        params.putStringArrayList("imageUrl", list);
        mTencent.shareToQzone(activity, params,listener);
    }

    /**
     * 分享到新浪微博
     */
    private Intent share2sina(Context context, String content, String path, String title) {
        boolean result = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = null;
        // A null or empty path leaves file null, so no image stream is attached.
        if (path != null && path.length() > 0) {
            file = new File(path);
        }
        shareIntent.setType("image/*");
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.packageName.toLowerCase(Locale.ENGLISH).contains("com.sina.weibo")
                        || resolveInfo.activityInfo.name.toLowerCase(Locale.ENGLISH).contains("com.sina.weibo")) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                    if (file != null && file.exists()) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }

                    shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                    result = true;
                    break;
                }
            }
        }
        if (!result) {
            shareIntent = null;
        }
        return shareIntent;
    }

    /**
     * 图片压缩
     */
    private byte[] comp(Bitmap image) {
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is first encoded at full quality; if that exceeds 512 KB, it is encoded again
        // at quality 50 before the size-reduction step.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length > 512 * 1024) { // 判断压缩后图片是否大于512kb,大于则再压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里以质量50压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 150f;// 这里设置高度为150f
        float ww = 150f;// 这里设置宽度为150f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // E.g. 1200x800 gives be = 1200 / 150 = 8, about 150x100; a square image scales by its width.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            // For portrait images the height sets the factor, e.g. 600x1000 gives be = 1000 / 150
            // = 6; the decoder rounds inSampleSize down to a power of two, so this decodes at a
            // quarter size, 150x250.
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // A fresh stream is built from the same bytes, since the first decode consumed the
        // previous one.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }

    // 质量压缩方法
    private byte[] compressImage(Bitmap image) {

        // The result is the JPEG byte array from the last pass. If even quality 0 stays over 32
        // KB, the loop still ends once options goes below 0, and those bytes are returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Quality drops by 2 per pass: 100, 98, 96 and so on down to 0. The first pass repeats
        // quality 100 because options is lowered after encoding.
        while (baos.toByteArray().length > 32 * 1024 && options >= 0) {  //循环判断如果压缩后图片是否大于32kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//每次都减少2
            options -= 2;
        }
        return baos.toByteArray();
    }
}
