// Stand-in for the MaterialDesign library's ripple layout (library not available here): a clickable RelativeLayout
// that shows the ripple colour over itself while pressed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

	private float rippleSpeed;

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setRippleColor(0x22000000);
	}

	public void setRippleColor(int color) {
		StateListDrawable pressed = new StateListDrawable();
		pressed.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
		setForeground(pressed);
	}

	public void setRippleSpeed(float rippleSpeed) {
		this.rippleSpeed = rippleSpeed;
	}
}
