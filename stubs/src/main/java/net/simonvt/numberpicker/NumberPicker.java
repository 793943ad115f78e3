// Stand-in for the modified net.simonvt number picker (library not available here): a horizontal LinearLayout holding
// the platform NumberPicker wheel and a unit label, with the fork's extra members (text colours, unit, input switch,
// scale, update).
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private final android.widget.NumberPicker wheel;
	private final TextView unit;
	private Formatter formatter;
	private int textColor;
	private Integer selectTextColor;
	private boolean scale = true;
	private float textSize;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		wheel = new android.widget.NumberPicker(context);
		addView(wheel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		unit = new TextView(context);
		unit.setVisibility(GONE);
		addView(unit, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textSize = wheel.getTextSize();
		textColor = wheel.getTextColor();
		applyStyle();
	}

	public void setMinValue(int minValue) {
		wheel.setDisplayedValues(null);
		wheel.setMinValue(minValue);
		showFormatted();
	}

	public void setMaxValue(int maxValue) {
		wheel.setDisplayedValues(null);
		wheel.setMaxValue(maxValue);
		showFormatted();
	}

	public void setValue(int value) {
		wheel.setValue(value);
	}

	public int getValue() {
		return wheel.getValue();
	}

	public void setFormatter(final Formatter formatter) {
		this.formatter = formatter;
		wheel.setDisplayedValues(null);
		wheel.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return formatter.format(value);
			}
		});
		showFormatted();
	}

	/**
	 * The platform's field for the selected value takes only a number up to the maximum and reads it back as the value,
	 * so texts that aren't the value itself (8 shown as 8000) go to the wheel as its displayed values: it shows them
	 * and maps them back by position.
	 */
	private void showFormatted() {
		if (formatter == null)
			return;
		int min = wheel.getMinValue();
		String[] texts = new String[wheel.getMaxValue() - min + 1];
		boolean numbers = true;
		for (int i = 0; i < texts.length; i++) {
			texts[i] = formatter.format(min + i);
			numbers &= texts[i].matches("\\d{1,9}") && Integer.parseInt(texts[i]) == min + i;
		}
		if (!numbers)
			wheel.setDisplayedValues(texts);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		wheel.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/** false: the value can only be changed by scrolling, not typed in. */
	public void enableInput(boolean enable) {
		wheel.setDescendantFocusability(enable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	/** Colour of the values around the selected one (and of the selected one unless setSelectTextColor is used). */
	public void setTextColor(int color) {
		textColor = color;
		applyStyle();
	}

	public void setSelectTextColor(int color) {
		selectTextColor = color;
		applyStyle();
	}

	/** true: the selected value is drawn larger than the others. */
	public void setScale(boolean scale) {
		this.scale = scale;
		applyStyle();
	}

	/** A unit label shown beside the selected value. */
	public void setUnit(String text) {
		unit.setText(text);
		unit.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	/** Takes over a value still being typed or scrolled, so getValue gives what the user sees. */
	public void update() {
		wheel.clearFocus();
	}

	private void applyStyle() {
		wheel.setTextColor(textColor);
		unit.setTextColor(selectTextColor != null ? selectTextColor : textColor);
		for (int i = 0; i < wheel.getChildCount(); i++) {
			if (wheel.getChildAt(i) instanceof EditText) {
				EditText selected = (EditText) wheel.getChildAt(i);
				selected.setTextColor(selectTextColor != null ? selectTextColor : textColor);
				selected.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale ? textSize * 1.2f : textSize);
			}
		}
		wheel.invalidate();
	}
}
