package cn.mivetro.mysport.custom.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A wheel of text items (the platform NumberPicker showing the items), telling its listener the
 * item the user scrolls to.
 */
public class ScrollerNumberPicker extends NumberPicker {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private ArrayList<String> data = new ArrayList<String>();

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, data.size() - 1));
		setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[data.size()]));
	}

	public void setOnSelectListener(final onSelectListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onSelect(data.get(newVal));
			}
		});
	}

	/** Shows the item at index. */
	public void setSelected(int index) {
		setValue(index);
	}
}
