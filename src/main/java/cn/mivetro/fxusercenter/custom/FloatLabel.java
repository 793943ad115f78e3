package cn.mivetro.fxusercenter.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivetro.fxusercenter.R;

/**
 * An input field with a message label under it (layout fx_usercenter_float_label, or the one given by
 * android:layout). The label is hidden until showHint(); the screens put their format and server errors
 * in it. The styleable FloatLabel sets the field's text, hint, input type, gravity and colours and the
 * label's colour, size and background.
 */
public class FloatLabel extends LinearLayout {

	/** Shows and hides the label; without one (null) the label just appears and disappears. */
	public interface LabelAnimator {
		void onDisplayLabel(View label);

		void onHideLabel(View label);
	}

	private EditText editText;
	private TextView label;
	private LabelAnimator labelAnimator;

	public FloatLabel(Context context) {
		this(context, null);
	}

	public FloatLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabel);
		LayoutInflater.from(context).inflate(
				a.getResourceId(R.styleable.FloatLabel_android_layout, R.layout.fx_usercenter_float_label), this, true);
		editText = (EditText) findViewById(R.id.fx_usercenter_edt_text);
		label = (TextView) findViewById(R.id.fx_usercenter_float_label);
		label.setVisibility(GONE);
		editText.setText(a.getText(R.styleable.FloatLabel_android_text));
		editText.setHint(a.getText(R.styleable.FloatLabel_android_hint));
		if (a.hasValue(R.styleable.FloatLabel_android_inputType))
			editText.setInputType(a.getInt(R.styleable.FloatLabel_android_inputType, 0));
		if (a.hasValue(R.styleable.FloatLabel_android_gravity))
			editText.setGravity(a.getInt(R.styleable.FloatLabel_android_gravity, 0));
		ColorStateList hint = a.getColorStateList(R.styleable.FloatLabel_floatLabelHintTextColor);
		if (hint == null)
			hint = a.getColorStateList(R.styleable.FloatLabel_android_textColorHint);
		if (hint != null)
			editText.setHintTextColor(hint);
		if (a.hasValue(R.styleable.FloatLabel_floatLabelTextColor))
			editText.setTextColor(a.getColor(R.styleable.FloatLabel_floatLabelTextColor, 0));
		if (a.hasValue(R.styleable.FloatLabel_floatLabelBackground))
			editText.setBackgroundDrawable(a.getDrawable(R.styleable.FloatLabel_floatLabelBackground));
		if (a.hasValue(R.styleable.FloatLabel_floatLabelColor))
			label.setTextColor(a.getColor(R.styleable.FloatLabel_floatLabelColor, 0));
		if (a.hasValue(R.styleable.FloatLabel_floatLabelTextSize))
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					a.getDimensionPixelSize(R.styleable.FloatLabel_floatLabelTextSize, 0));
		if (a.hasValue(R.styleable.FloatLabel_floatLabelMsgBack))
			label.setBackgroundDrawable(a.getDrawable(R.styleable.FloatLabel_floatLabelMsgBack));
		a.recycle();
	}

	public EditText getEditText() {
		return editText;
	}

	/** The message label. */
	public TextView getTextView() {
		return label;
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void showHint() {
		label.setVisibility(VISIBLE);
		if (labelAnimator != null)
			labelAnimator.onDisplayLabel(label);
	}

	public void hideHint() {
		if (labelAnimator != null)
			labelAnimator.onHideLabel(label);
		label.setVisibility(GONE);
	}

	public void setLabelAnimator(LabelAnimator animator) {
		labelAnimator = animator;
	}

	/** Listens to the focus of the input field. */
	public void OnFocusChangeListener(View.OnFocusChangeListener listener) {
		editText.setOnFocusChangeListener(listener);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}
}
