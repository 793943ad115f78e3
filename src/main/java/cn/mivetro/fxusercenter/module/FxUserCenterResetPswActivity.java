/*
 * Drives a password reset screen: the user enters an account, the server reports which phone or
 * email is bound to it, and the reset then goes either by SMS code plus new password or by an
 * email request. Next validates the account against the stored login type and records in
 * realloginType which kind it matched. getBindingInfo then sends the account off in the
 * background, and showBindinginfo masks the returned phone and email and reveals the matching
 * panel or a chooser dialog. The phone path needs getCode and then resetByPhone, and both read
 * originalphone, so they work only after binding info has arrived. Every server call runs in an
 * AsyncTask, wraps its values with FxSecurity.encrypt2, shows the inherited waiting dialog and
 * parses a JSON reply carrying a success flag and an error code.
 */
package cn.mivetro.fxusercenter.module;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FxUserCenterResetPswActivity extends
        FxUserCenterCountDownActivity {
    private View layoutphone;
    private TextView tv_codeNum;
    private View layoutphoneedit;
    private View codeView;
    /**
     * Chooser between phone and email verification, built once in initChooseDialog and shown only
     * when the server reports bind type 3.
     */
    private Dialog dialog;
    private View layoutemail;
    private View layoutemailedit;
    private View btn_next;

    private EditText etUserName;
    private EditText etPassWord;
    private EditText etConfirmPsw;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etCode;

    private FloatLabel phoneFloatLabel;
    private FloatLabel emailFloatLabel;

    /**
     * Masked copies of the bound phone and email, used only for display in the read-only fields.
     */
    private String bindPhone;
    private String bindEmail;

    private FloatLabel accountFloatLabel;
    private FloatLabel passwordFloatLabel;
    private FloatLabel pswConfirmFloatLabel;

    /**
     * loginType is the stored set of accepted account formats (1 to 7), while realloginType is the
     * single kind the entered account matched: 1 phone, 2 email or 4 plain account.
     */
    private int loginType;
    private int realloginType;

    /**
     * Unmasked values from the binding reply; these, not the masked ones, are encrypted and sent
     * in the SMS code, phone reset and email reset requests.
     */
    private String originalphone;
    private String originalemail;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_usercenter_activity_resetpsw);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        init();
    }


    /**
     * The order matters: initEdit reads the FloatLabels that initView looks up, and the chooser's
     * listeners later use the edit texts that initEdit assigns.
     */
    private void init() {
        setTitle("密码重置");
        initView();
        initEdit();
        initChooseDialog();
    }


    private void initView() {
        layoutphone = findViewById(R.id.fx_usercenter_resetpsw_layout_phone);
        layoutphoneedit = findViewById(R.id.fx_usercenter_resetpsw_layout_editephone);
        phoneFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_resetpsw_edit_phone);
        codeView = findViewById(R.id.fx_usercenter_resetpsw_layout_getCode);
        layoutemail = findViewById(R.id.fx_usercenter_resetpsw_layout_email);
        layoutemailedit = findViewById(R.id.fx_usercenter_restepsw_layout_email_edit);
        emailFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_resetpsw_edit_email);
        accountFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_resetpsw_edit_account);
        passwordFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_resetpsw_edit_newpsw);
        pswConfirmFloatLabel = (FloatLabel) findViewById(R.id.fx_usercenter_resetpsw_edit_confirmpsw);
        btn_next = findViewById(R.id.fx_usercenter_resetpsw_btn_next);
        etCode = (EditText) findViewById(R.id.fx_usercenter_resetpsw_edt_getnum);
        tv_codeNum = (TextView) findViewById(R.id.fx_usercenter_resetpsw_tv_codeNum);
        // Next starts the flow; the three buttons below act only once binding info has filled
        // originalphone or originalemail.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next();
            }
        });
        findViewById(R.id.fx_usercenter_resetpsw_btn_phoneconfirm)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetByPhone();
                    }
                });
        findViewById(R.id.fx_usercenter_resetpsw_btn_getCode)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCode();
                    }
                });
        findViewById(R.id.fx_usercenter_resetpsw_btn_emailconfirm)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetByEmail();
                    }
                });

    }

    private void initChooseDialog() {
        dialog = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
        View choose = getLayoutInflater().inflate(R.layout.fx_usercenter_dialog_photo_check, null);

        // Reuses a photo-picker dialog layout, relabelling its camera button as phone verification
        // and its photo button as email verification.
        TextView phonereset = (TextView) choose.findViewById(R.id.fx_usercenter_user_info_dialog_camera_btn);
        phonereset.setText("手机验证");
        phonereset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the account typed was itself a phone number, the phone entry row is hidden
                // and the account field is locked and greyed, since the account already names the
                // phone.
                if (realloginType == 1) {
                    layoutphoneedit.setVisibility(View.GONE);
                    etUserName.setFocusable(false);
                    etUserName.setTextColor(getResources().getColor(R.color.fx_usercenter_pub_unfocus_textcolor));
                }
                layoutphone.setVisibility(View.VISIBLE);
                etPhone.setText(bindPhone);
                dialog.dismiss();
                // Hiding Next stops a second binding lookup once a verification panel is open.
                btn_next.setVisibility(View.GONE);
            }
        });
        TextView emailreset = (TextView) choose.findViewById(R.id.fx_usercenter_user_info_dialog_photo_btn);
        emailreset.setText("邮箱验证");
        emailreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the phone branch: an account typed as an email locks the account field
                // and hides the email entry row.
                if (realloginType == 2) {
                    layoutemailedit.setVisibility(View.GONE);
                    etUserName.setFocusable(false);
                    etUserName.setTextColor(getResources().getColor(R.color.fx_usercenter_pub_unfocus_textcolor));
                }
                layoutemail.setVisibility(View.VISIBLE);
                etEmail.setText(bindEmail);
                dialog.dismiss();
                btn_next.setVisibility(View.GONE);
            }
        });
        TextView btnDismis = (TextView) choose.findViewById(R.id.fx_usercenter_user_info_dialog_cancel_btn);
        btnDismis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(choose);
    }

    private void initEdit() {

        String hint = "请输入账号";

        etUserName = accountFloatLabel.getEditText();
        // Plain visible text, but with password-style keyboard behaviour for the account entry.
        etUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etPassWord = passwordFloatLabel.getEditText();
        etPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPsw = pswConfirmFloatLabel.getEditText();
        etConfirmPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Reads the stored login type, passing 4 as the default, which selects both the hint below
        // and the checks in checkAccout.
        loginType = PreTool.getInt("user_logintype", 4, "user_info", this);

        etEmail = emailFloatLabel.getEditText();
        etPhone = phoneFloatLabel.getEditText();

        // The phone and email fields only display the masked bound values, so they are made
        // unfocusable and greyed.
        etEmail.setFocusable(false);
        etEmail.setTextColor(getResources().getColor(R.color.fx_usercenter_pub_unfocus_textcolor));
        etPhone.setFocusable(false);
        etPhone.setTextColor(getResources().getColor(R.color.fx_usercenter_pub_unfocus_textcolor));


        // Each login type gets a hint naming the formats it accepts; for example, type 5 asks for
        // a phone number or account. Any value outside 1 to 7 keeps the plain account hint.
        switch (loginType) {
            case 1:
                hint = "请输入手机号";
                break;
            case 2:
                hint = "请输入邮箱";
                break;
            case 3:
                hint = "请输入手机号/邮箱";
                break;
            case 4:
                hint = "请输入账号";
                break;
            case 5:
                hint = "请输入手机号/账号";
                break;
            case 6:
                hint = "请输入邮箱/账号";
                break;
            case 7:
                hint = "请输入手机号/账号/邮箱";
                break;
            default:
                break;
        }
        etUserName.setHint(hint);
        etPassWord.setHint(getResources().getString(R.string.fx_usercenter_login_passwordhint));
        etConfirmPsw.setHint(getResources().getString(R.string.fx_usercenter_login_passwordhint));
        accountFloatLabel.setLabelAnimator(null);
        accountFloatLabel.OnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears any earlier error; losing focus re-runs checkAccout, which
                // also updates realloginType as a side effect.
                if (hasFocus) {
                    accountFloatLabel.hideHint();
                } else {
                    String account = etUserName.getText().toString().trim();
                    if (!checkAccout(account)) {
                        accountFloatLabel.getTextView().setText("账号输入格式有误");
                        accountFloatLabel.showHint();
                    }
                }
            }
        });

        passwordFloatLabel.setLayoutAnimation(null);
        passwordFloatLabel.OnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same blur check as the account field, using the shared password format rule.
                if (hasFocus) {
                    passwordFloatLabel.hideHint();
                } else {
                    String pass = etPassWord.getText().toString();
                    if (!FxUserCenterCodeTool.checkPassword(pass)) {
                        passwordFloatLabel.getTextView().setText("输入密码格式 不正确");
                        passwordFloatLabel.showHint();
                    }
                }
            }
        });
        pswConfirmFloatLabel.setLayoutAnimation(null);
        pswConfirmFloatLabel.OnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the format is checked here; whether the two passwords match is checked
                // later in resetByPhone.
                if (hasFocus) {
                    pswConfirmFloatLabel.hideHint();
                } else {
                    String pass = etConfirmPsw.getText().toString();
                    if (!FxUserCenterCodeTool.checkPassword(pass)) {
                        pswConfirmFloatLabel.getTextView().setText("输入密码格式 不正确");
                        pswConfirmFloatLabel.showHint();
                    }
                }
            }
        });

    }

    private void Next() {
        // Focus moves to the parent layout before the fields are read, which, when it succeeds,
        // ends editing in the focused field and fires its blur check.
        findViewById(R.id.fx_usercenter_resetpsw_layout_parent).requestFocus();
        String account = etUserName.getText().toString().trim();
        if (!checkAccout(account)) {
            accountFloatLabel.getTextView().setText("账号输入格式有误");
            accountFloatLabel.showHint();
        } else {
            // checkAccout has just set realloginType, which getBindingInfo sends with the account.
            getBindingInfo();
        }
    }

    /**
     * Runs only the checks that loginType allows and returns true if any passes. When more than
     * one passes, realloginType takes the last assignment, so phone beats email and email beats
     * plain account. For example, with type 7 and an account that passes both the phone and
     * account checks, the result is true with realloginType 1. When nothing passes, realloginType
     * keeps its previous value.
     */
    private boolean checkAccout(String account) {

        boolean isAcount = false;
        boolean isEmail = false;
        boolean isPhone = false;

        switch (loginType) {
            case 1:
                isPhone = FxUserCenterCodeTool.checkPhone(account);
                break;
            case 2:
                isEmail = FxUserCenterCodeTool.checkEmail(account);
                break;
            case 3:
                isEmail = FxUserCenterCodeTool.checkEmail(account);
                isPhone = FxUserCenterCodeTool.checkPhone(account);
                break;
            case 4:
                isAcount = FxUserCenterCodeTool.checkAcount(account);
                break;
            case 5:
                isPhone = FxUserCenterCodeTool.checkPhone(account);
                isAcount = FxUserCenterCodeTool.checkAcount(account);
                break;
            case 6:
                isEmail = FxUserCenterCodeTool.checkEmail(account);
                isAcount = FxUserCenterCodeTool.checkAcount(account);
                break;
            case 7:
                isAcount = FxUserCenterCodeTool.checkAcount(account);
                isEmail = FxUserCenterCodeTool.checkEmail(account);
                isPhone = FxUserCenterCodeTool.checkPhone(account);
                break;
            default:
                break;
        }


        // The non-short-circuit or is harmless here, since all the checks have already run.
        boolean isRight = isAcount | isEmail | isPhone;
        if (isAcount) {
            realloginType = 4;
        }
        if (isEmail) {
            realloginType = 2;
        }
        if (isPhone) {
            realloginType = 1;
        }
        return isRight;
    }


    private void resetByPhone() {
        findViewById(R.id.fx_usercenter_resetpsw_layout_parent).requestFocus();
        String code = etCode.getText().toString().trim();
        String newpsw = etPassWord.getText().toString().trim();
        String cfmpsw = etConfirmPsw.getText().toString().trim();
        // Checks run in this order: both passwords present, code present, both passwords well
        // formed, then the two passwords equal; the first failure shows a toast and stops.
        if (!TextUtils.isEmpty(newpsw) && !TextUtils.isEmpty(cfmpsw)) {
            if (TextUtils.isEmpty(code)) {
                PubTool.showToast(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_wrong_putcode));
                return;
            }
            if (!FxUserCenterCodeTool.checkPassword(newpsw) || !FxUserCenterCodeTool.checkPassword(cfmpsw)) {
                PubTool.showToast(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_wrong_psw));
                return;
            }
            if (!newpsw.equals(cfmpsw)) {
                PubTool.showToast(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_wrong_pswtwo));
                return;
            }
            // The request carries the unmasked bound phone, not the account text, along with the
            // encrypted new password and the plain code.
            String sphone = new FxSecurity().encrypt2(originalphone);
            String spsw = new FxSecurity().encrypt2(newpsw);
            resetPhoneServer(sphone, code, spsw);
        } else {
            PubTool.showToast(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_wrong_putpsw));
        }

    }

    private void resetPhoneServer(String phone, String code, String newpsw) {
        showWaittingDialog();
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterResetPswActivity.this);
                // The params order of phone, code and password must match the array passed to
                // execute below.
                return tool.findPswBySms(params[0], params[1], params[2]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                removeDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    // A failed reply is read for its error code under the key held in the
                    // fx_usercenter_pub_errorCode string resource and mapped to a message. A reply
                    // that is not valid JSON, or lacks these keys, lands in the JSONException
                    // branch.
                    if (!success) {
                        int errorCode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
                        PubTool.showToast(FxUserCenterResetPswActivity.this, FxUserCenterErrorCode.show(errorCode));
                        // resetFailed runs on both a server failure and an unreadable reply, while
                        // resetSucess runs only after a successful reply.
                        resetFailed();
                    } else {
                        PubTool.showToast(FxUserCenterResetPswActivity.this, "修改成功");

                        resetSucess();
                    }
                } catch (JSONException e) {
                    PubTool.showToast(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
                    Log.e(e.getMessage());
                    resetFailed();
                }
            }
        }.execute(new String[]{phone, code, newpsw});
    }

    /**
     * Empty here; a subclass can override it to react after the password is changed.
     */
    public void resetSucess() {
    }

    /**
     * 重置失败的回调函数
     */
    public void resetFailed() {
    }

    /**
     * Uses the unmasked bound email from showBindinginfo; no fields are validated on this path,
     * because the server sends the reset by email.
     */
    private void resetByEmail() {
        String semail = new FxSecurity().encrypt2(originalemail);
        resetEmailServer(semail);
    }

    private void resetEmailServer(String email) {
        showWaittingDialog();
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterResetPswActivity.this);
                return tool.findPswByEmail(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                removeDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (!success) {
                        int errorCode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
                        PubTool.showToast(FxUserCenterResetPswActivity.this, FxUserCenterErrorCode.show(errorCode));
                    } else {
                        DialogTool.showDialog(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_notice),
                                getString(R.string.fx_usercenter_resetpsw_emailsend), false);
                    }
                } catch (JSONException e) {
                    PubTool.showToast(FxUserCenterResetPswActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
                    Log.e(e.getMessage());
                }
            }
        }.execute(new String[]{email});
    }

    private void getBindingInfo() {
        showWaittingDialog();
        FxSecurity fx = new FxSecurity();
        // The encrypted account reaches the task through this captured final variable; the empty
        // string given to execute is never read.
        final String saccount = fx.encrypt2(etUserName.getText().toString().trim());

        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(FxUserCenterResetPswActivity.this);
                // realloginType tells the server which kind of identifier the encrypted account
                // is.
                return tool.getBindingInfo(saccount, realloginType);
            }

            @Override
            protected void onPostExecute(String result) {
                // Unlike the other tasks, parsing is handed to showBindinginfo, so its JSON errors
                // are handled there.
                removeDialog();
                showBindinginfo(result);
            }
        }.execute(new String[]{""});
    }

    private void showBindinginfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("success");
            if (!success) {
                int errorCode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
                PubTool.showToast(this, FxUserCenterErrorCode.show(errorCode));
            } else {
                JSONObject data = json.getJSONObject("data");
                String bt = data.getString("bindType");
                // bindType arrives as a string and is parsed to an int; a non-numeric value would
                // raise NumberFormatException, which the JSONException catch does not handle.
                int bindingtype = Integer.valueOf(bt);
                String sidphone = data.getString("sencryptPhone");

                // A missing value can arrive as the text "null", so that is treated like empty,
                // and the fields then keep their earlier values.
                if (!TextUtils.isEmpty(sidphone) && !sidphone.equals("null")) {
                    originalphone = sidphone;
                    StringBuilder sbp = new StringBuilder(sidphone);
                    // Characters 3 to 6 are replaced by four stars, so 13812345678 becomes
                    // 138****5678.
                    bindPhone = sbp.replace(3, 7, "****").toString();
                }
                String sidemail = data.getString("sencryptEmail");
                if (!TextUtils.isEmpty(sidemail) && !sidemail.equals("null")) {
                    originalemail = sidemail;
                    StringBuilder dbe = new StringBuilder(sidemail);
                    StringBuilder dbe_help = new StringBuilder();
                    for (int i = 2; i < dbe.lastIndexOf("@"); i++) {
                        dbe_help.append("*");
                    }
                    // Mask only when the local part is long enough to keep two characters
                    if (dbe.lastIndexOf("@") >= 2) {
                        bindEmail = dbe.replace(2, dbe.lastIndexOf("@"), dbe_help.toString()).toString();
                    } else {
                        // With a one-character local part, or no @ at all, lastIndexOf is below 2
                        // and the address is shown unmasked.
                        bindEmail = sidemail;
                    }
                }
                // Bind type 1 opens the phone panel and 2 the email panel, both hiding Next. Type
                // 3 lets the user pick through the chooser, and type 4 shows a notice without
                // opening any panel. Other values change nothing.
                switch (bindingtype) {
                    case 1:
                        layoutphone.setVisibility(View.VISIBLE);
                        if (realloginType == 1) {
                            layoutphoneedit.setVisibility(View.GONE);
                            etUserName.setFocusable(false);
                            etUserName.setTextColor(getResources().getColor(R.color.fx_usercenter_pub_unfocus_textcolor));
                        }
                        etPhone.setText(bindPhone);
                        btn_next.setVisibility(View.GONE);
                        break;
                    case 2:
                        layoutemail.setVisibility(View.VISIBLE);
                        if (realloginType == 2) {
                            layoutemailedit.setVisibility(View.GONE);
                            etUserName.setFocusable(false);
                            etUserName.setTextColor(getResources().getColor(R.color.fx_usercenter_pub_unfocus_textcolor));
                        }
                        etEmail.setText(bindEmail);
                        btn_next.setVisibility(View.GONE);
                        break;
                    case 3:
                        // Display values for both channels were filled above, so either choice in
                        // the dialog has its masked text ready.
                        dialog.show();
                        break;
                    case 4:

                        DialogTool.showDialog(this, getString(R.string.fx_usercenter_notice),
                                getString(R.string.fx_usercenter_resetpsw_nosecurity), false);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            PubTool.showToast(this, getString(R.string.fx_usercenter_wrong_neterror));
            Log.e(e.getMessage());
        }

    }

    /**
     * Needs originalphone from a successful binding lookup; before that, it only shows a toast
     * saying the phone number cannot be empty.
     */
    protected void getCode() {
        String userPhone = originalphone;
        if (null != userPhone && !userPhone.equals("")) {
            FxSecurity fx = new FxSecurity();
            userPhone = fx.encrypt2(userPhone);
        } else {
            PubTool.showToast(this, "手机号不能为空");
            return;
        }
        // The network check comes after encryption but before the waiting dialog, so an offline
        // device returns without leaving a spinner showing.
        if (!PubTool.checkNetWorkAndShowDialog(this)) {
            return;
        }
        showWaittingDialog();
        new AsyncTask<String, String, String>() {


            @Override
            protected String doInBackground(String... params) {
                FxUserCenterInterfaceTool tool = new FxUserCenterInterfaceTool(
                        FxUserCenterResetPswActivity.this);
                return tool.getPhoneCode(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                removeDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (!success) {
                        int errorCode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
                        PubTool.showToast(FxUserCenterResetPswActivity.this, FxUserCenterErrorCode.show(errorCode));
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        // The server's num value goes into the code field's hint with a label
                        // prefix, and the inherited countDown then takes the get-code button id
                        // and the code field.
                        etCode.setHint("编号:" + data.getString("num"));
                        countDown(R.id.fx_usercenter_resetpsw_btn_getCode,
                                etCode);

                    }
                } catch (JSONException e) {
                    PubTool.showToast(
                            FxUserCenterResetPswActivity.this,
                            getString(R.string.fx_usercenter_wrong_neterror));
                    Log.e(e);
                }
            }

        }.execute(new String[]{userPhone});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


}
