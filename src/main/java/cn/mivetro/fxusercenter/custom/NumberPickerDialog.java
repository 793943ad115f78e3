/*
 * A dialog anchored to the bottom of the screen, wrapping a NumberPicker whose labels are each
 * value followed by a unit suffix. The constructor inflates the layout and wires the picker and
 * both buttons, so the setters can be called before the dialog is shown. Confirm passes the
 * picker's current value to an optional listener and then dismisses; cancel or a touch outside
 * only dismisses.
 */
package cn.mivetro.fxusercenter.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.R;

public class NumberPickerDialog extends Dialog {

	private int minValue;
	private int maxValue;
	private String unit;
	private NumberPicker numberPicker;
	private NumberPicker.Formatter formatter;
	private Button btn_confirm;
	private OnNumberPickerListener numberPickerListener;

	public NumberPickerDialog(Context context) {
		super(context);
		init();
	}

	public NumberPickerDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {
		View view = getLayoutInflater().inflate(R.layout.fx_usercenter_number_picker_dialog, null);
		setContentView(view);
		Window w = getWindow();
		// Anchor the dialog to the bottom of the screen
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
		setCanceledOnTouchOutside(true);
		// Starts empty so labels show bare numbers until setUnit is called.
		unit = "";
		numberPicker = (NumberPicker) view.findViewById(R.id.fx_usercenter_number_picker_dialog_picker);
		formatter = new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				// Reads unit when each label is built, e.g. value 5 with unit "kg" gives "5kg"; a
				// null unit would append "null".
				return value + unit;
			}
		};
		numberPicker.setFormatter(formatter);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Log.e("oldVal:" + oldVal + "  newVal:" + newVal);
			}
		});

		btn_confirm = (Button) view.findViewById(R.id.fx_usercenter_number_picker_dialog_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing focus first commits any number typed into the picker's text field, so
				// getValue returns it.
				numberPicker.clearFocus();
				// With no listener the dialog still closes, but the chosen value goes nowhere.
				if (numberPickerListener != null) {
					numberPickerListener.onConfirm(numberPicker.getValue());
				}
				dismiss();
			}
		});
		findViewById(R.id.fx_usercenter_number_picker_dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setMinValue(int value) {
		this.minValue = value;
		numberPicker.setMinValue(value);
	}

	public void setMaxValue(int value) {
		this.maxValue = value;
		numberPicker.setMaxValue(value);
	}

	public void setUnit(String unit) {
		this.unit = unit;
		// Setting the formatter again makes the picker rebuild its cached labels.
		numberPicker.setFormatter(null);
		numberPicker.setFormatter(formatter);
	}

	/**
	 * Replaces the logging listener set in init, since the picker holds only one change listener.
	 */
	public void setOnValueChange(NumberPicker.OnValueChangeListener valueChange) {
		numberPicker.setOnValueChangedListener(valueChange);
	}

	public void setDisplayValues(String[] string) {
		numberPicker.setDisplayedValues(string);
	}

	public void setOnNumPickerListener(OnNumberPickerListener listener) {
		this.numberPickerListener = listener;
	}

	/**
	 * Set the range first, because the picker limits the value to its current min and max.
	 */
	public void setValue(int value) {
		numberPicker.setValue(value);
		numberPicker.invalidate();
	}

	/**
	 * Callback for the confirm button, receiving the picker's value at that moment.
	 */
	public interface OnNumberPickerListener {
		void onConfirm(int number);
	}
}
