// Small stand-in for xUtils 2 (bitmap.callback.DefaultBitmapLoadCallBack) written for this project: shows the result.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		setBitmap(container, bitmap);
		Animation animation = config.getAnimation();
		if (animation != null && from != BitmapLoadFrom.MEMORY_CACHE) {
			container.startAnimation(animation);
		}
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
		setDrawable(container, failedDrawable);
	}
}
