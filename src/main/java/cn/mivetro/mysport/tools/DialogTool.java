/*
 * Shows two kinds of modal dialog built from inflated layouts. showPicker pins a number picker to
 * the bottom of the screen and, on confirm, passes the chosen integer as a string to the caller's
 * OnPickerClick before closing. showMsgDialog shows a title and message with a single OK button,
 * and it cannot be dismissed by back or by an outside tap. Each call creates its own Dialog, so no
 * state is shared between calls.
 */
package cn.mivetro.mysport.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import cn.mivetro.mysport.R;

import net.simonvt.numberpicker.NumberPicker;

public abstract class DialogTool {
    public interface OnPickerClick {
        void onClick(String select);
    }

    /**
     * 显示数字选择器
     *
     * @param context
     */
    public static void showPicker(Context context, String title, String unit, int start, int end, int select, OnPickerClick onPickerClick) {
        final Dialog dialog = new Dialog(context,
                R.style.fx_usercenter_dialog_bottom);

        View viewBottomDialog = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_picker, null);

        // A minimum width far above any screen width makes the content ask for all the width the
        // window allows.
        viewBottomDialog.setMinimumWidth(10000);
        View mPickerCancel = viewBottomDialog.findViewById(R.id.layout_dialog_picker_cancel);
        View mPickerConfirm = viewBottomDialog.findViewById(R.id.layout_dialog_picker_confirm);

        // 标题
        TextView mTvTitle = (TextView) viewBottomDialog.findViewById(R.id.layout_dialog_picker_tv_title);
        // 单位
        TextView mTvUnit = (TextView) viewBottomDialog.findViewById(R.id.layout_dialog_picker_tv_unit);
        // Null or empty title and unit leave whatever text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(unit)) {
            mTvUnit.setText(unit);
        }
        // 选择器
        final NumberPicker numberPicker = (NumberPicker) viewBottomDialog.findViewById(R.id.layout_dialog_picker_np);
        // Range and initial value come straight from the caller, so select is expected to lie
        // within start..end.
        numberPicker.setMinValue(start);
        numberPicker.setMaxValue(end);
        numberPicker.setValue(select);
        numberPicker.setTextColor(context.getResources().getColor(R.color.cSecondaryGray));
        numberPicker.enableInput(false);

        mPickerCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mPickerConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null callback is allowed; the dialog still closes. The value is turned into
                // decimal text, so 65 reaches the callback as "65".
                if (onPickerClick != null) {
                    int value = numberPicker.getValue();
                    onPickerClick.onClick(value + "");
                }
                dialog.dismiss();
            }
        });

        Window w = dialog.getWindow();
        LayoutParams lp = w.getAttributes();
        // With Gravity.BOTTOM, lp.y is an offset from the bottom edge rather than from the top.
        lp.x = 0;
        final int cMakeBottom = -1000;// 设置y坐标
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        // Attributes are applied before setContentView and show, so the window opens already at
        // the bottom.
        dialog.onWindowAttributesChanged(lp);
        // Closing by an outside tap or by Cancel never calls onPickerClick.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(viewBottomDialog);
        dialog.show();

    }


    /**
     * 通用tip提示框
     *
     * @param act
     * @param title
     * @param msg
     * @param okClickListener
     */
    public static void showMsgDialog(Activity act, String title, String msg,
                                     final OnClickListener okClickListener) {
        final Dialog dialog = new Dialog(act,
                R.style.fx_android_tools_transparent_dialog);
        View dialogView = act.getLayoutInflater().inflate(
                R.layout.fx_android_tools_dialog_ok_cancel, null);
        // 两个TextView，一个显示title，一个显示提示内容
        final TextView txtTitle = (TextView) dialogView
                .findViewById(R.id.fx_android_tools_dialog_ok_cancel_title);
        final TextView txtContent = (TextView) dialogView
                .findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
        final View vOK = dialogView
                .findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok);// 确定
        final View vCancel = dialogView
                .findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_cancel);// 取消
        // Hiding the cancel button leaves OK as the only way to close, together with
        // setCancelable(false) below.
        vCancel.setVisibility(View.GONE);
        dialog.setContentView(dialogView);
        // Only null keeps the layout's default text; an empty string is still set and blanks the
        // view.
        if (title != null) {
            txtTitle.setText(title);
        }
        if (msg != null) {
            txtContent.setText(msg);
        }

        vOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and the listener receives the OK
                // view, not a dialog.
                dialog.dismiss();
                if (okClickListener != null) {
                    okClickListener.onClick(vOK);// 回调通用
                }
            }
        });

        dialog.setCancelable(false);// 要求用户必须点确认，不能直接取消
        dialog.show();
    }

}
