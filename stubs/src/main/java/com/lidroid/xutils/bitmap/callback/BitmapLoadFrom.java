// Small stand-in for xUtils 2 (bitmap.callback.BitmapLoadFrom) written for this project: where a bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
