/*
 * Sets up the shared Universal Image Loader singleton and returns it. Every image uses the default
 * head drawable while loading, on failure and for an empty URI, and fades in over 300 ms as
 * ARGB_8888. Images are cached both in memory and on disk. Each call rebuilds the configuration
 * and calls init again on the same singleton.
 */
package cn.mivetro.mysport.tools;

import android.content.Context;
import android.graphics.Bitmap;

import cn.mivetro.mysport.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderUtils {
    public static ImageLoader getInstance(Context context) {
        ImageLoader instance = ImageLoader.getInstance();


        // These options become the defaults for any display call that passes none of its own.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_default_head)
                .showImageOnFail(R.drawable.ic_default_head)
                .showImageForEmptyUri(R.drawable.ic_default_head)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        instance.init(config);
        return instance;
    }
}
