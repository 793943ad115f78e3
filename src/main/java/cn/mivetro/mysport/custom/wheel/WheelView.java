/*
 * Keeps the adapter and the label, and rebuilds the picker's displayed strings whenever either one
 * changes. Listeners are told of changes made by user scrolls, through the picker's value-change
 * callback, and of those made by setCurrentItem.
 */
package cn.mivetro.mysport.custom.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a WheelAdapter's items, each shown followed by the label (the platform NumberPicker);
 * changing listeners hear of every change of the current item.
 */
public class WheelView extends NumberPicker {
	private WheelAdapter adapter;
	private String label = "";
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener l : changingListeners)
					l.onChanged(WheelView.this, oldVal, newVal);
			}
		});
	}

	/** The platform wheel always shows three rows. */
	public void setVisibleItems(int count) {
	}

	public void setLabel(String label) {
		this.label = label;
		show();
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		show();
	}

	private void show() {
		// With no adapter or no items, the picker keeps what it showed before.
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		String[] items = new String[adapter.getItemsCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = adapter.getItem(i) + label;
		// The displayed values are cleared before the range changes, so the old array and the new
		// range never have to agree.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		int old = getValue();
		// The platform setValue does not call the value-change listener and may clamp or wrap the
		// index, so the value is compared afterwards and any change is reported here.
		setValue(index);
		if (old != getValue())
			for (OnWheelChangedListener l : changingListeners)
				l.onChanged(this, old, getValue());
	}
}
