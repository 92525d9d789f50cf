/*
 * Thin singleton over Universal Image Loader. create must run before getInstance is used, because
 * getInstance returns null until then and the constructor sets up the library's global ImageLoader
 * with memory and disk caching as the default options. displayImage picks plain or circle-cropped
 * options and an optional fixed target size. loadImageForPathSync returns the path of the image's
 * file in the disk cache.
 */
package cn.selvetra.travel.util.Imageload;

import android.content.Context;
import android.widget.ImageView;

import cn.yohoutils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * 图片加载：交给 Universal Image Loader 下载、做内存与磁盘缓存并显示
 */
public class SelvetraImageLoader {
    private static SelvetraImageLoader mInstance;
    /**
     * Shared defaults: loaded images are kept in memory and on disk.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private final DisplayImageOptions mRoundOptions = new DisplayImageOptions.Builder()
            .cloneFrom(mOptions).displayer(new CircleBitmapDisplayer()).build();

    private SelvetraImageLoader(Context context) {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(mOptions).build());
    }

    public static void create(Context context) {
        // Later calls are ignored, so the library is set up only once.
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
     * @param sizePx 目标边长(像素)，0 表示按 view 的大小
     */
    public void displayImage(String url, ImageView imageView, boolean round, int sizePx) {
        // An empty URL returns early, leaving whatever the view already shows.
        if (imageView == null || StringUtil.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), round ? mRoundOptions : mOptions,
                sizePx > 0 ? new ImageSize(sizePx, sizePx) : null, null, null);
    }

    /**
     * 同步下载图片到磁盘缓存(已下载则直接返回)，返回本地路径，失败返回 null；不能在主线程调用
     */
    public String loadImageForPathSync(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        if (file == null) {
            // The call is made for its side effect of writing the disk cache, after which the
            // cache is looked up again. If loading fails, the second lookup stays null.
            ImageLoader.getInstance().loadImageSync(url);
            file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        }
        return file == null ? null : file.getAbsolutePath();
    }
}
