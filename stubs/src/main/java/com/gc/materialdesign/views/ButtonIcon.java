// Stand-in for the MaterialDesign library's icon button (library not available here): an ImageButton showing a drawable
// given by android:src, the app attribute iconDrawable or setDrawableIcon.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonIcon extends ImageButton {

	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("iconDrawable".equals(attrs.getAttributeName(i))) {
				setImageResource(attrs.getAttributeResourceValue(i, 0));
			}
		}
	}

	public void setDrawableIcon(Drawable drawable) {
		setImageDrawable(drawable);
	}
}
