package cn.selvetra.travel.util.Imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.selvetra.travel.core.SelvetraPoolExecutor;
import cn.yohoutils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 简单的图片加载：后台线程下载到缓存目录，解码后在主线程显示，内存中缓存最近的图片
 */
public class SelvetraImageLoader {
    private static SelvetraImageLoader mInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private SelvetraImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void create(Context context) {
        if (mInstance == null) {
            mInstance = new SelvetraImageLoader(context);
        }
    }

    public static SelvetraImageLoader getInstance() {
        return mInstance;
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, false, 0);
    }

    /**
     * @param round  是否裁成圆形
     * @param sizePx 目标边长(像素)，0 表示不限制
     */
    public void displayImage(final String url, final ImageView imageView, final boolean round, final int sizePx) {
        if (imageView == null || StringUtil.isEmpty(url)) {
            return;
        }
        final String key = url + "#" + round + "#" + sizePx;
        imageView.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        SelvetraPoolExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = loadImageForPathSync(url);
                if (path == null) {
                    return;
                }
                final Bitmap bitmap = decode(path, sizePx > 0 ? sizePx : 1080, round);
                if (bitmap == null) {
                    return;
                }
                mCache.put(key, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用时只显示该 view 最后请求的图片
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步下载图片到缓存目录(已下载则直接返回)，返回本地路径，失败返回 null；不能在主线程调用
     */
    public String loadImageForPathSync(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        File dir = mContext.getExternalCacheDir();
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        dir = new File(dir, "images");
        File file = new File(dir, md5(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            dir.mkdirs();
            tmp = File.createTempFile("img", ".tmp", dir);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                tmp.delete();
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            if (file.exists() || tmp.renameTo(file)) {
                tmp.delete();
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (tmp != null) {
            tmp.delete();
        }
        return null;
    }

    private static Bitmap decode(String path, int size, boolean round) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || !round) {
            return bitmap;
        }
        int d = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(-(bitmap.getWidth() - d) / 2f, -(bitmap.getHeight() - d) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        new Canvas(out).drawCircle(d / 2f, d / 2f, d / 2f, paint);
        return out;
    }

    private static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
