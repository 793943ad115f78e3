/*
 * Lets a user change their password: three floating-label fields collect the old password, the new
 * one and a repeat of it, and each field checks itself when it loses focus. The confirm button
 * runs confirm(), which checks all three fields, needs a network connection, passes both passwords
 * through FxSecurity.encrypt2 and hands them to changePswServer. That method sends the request on
 * an AsyncTask, parses the JSON reply, shows the result as a toast and notifies the static
 * changePswCallBack when one is set. On success it also saves the new password under "pwd" in
 * "user_info" preferences and closes the screen.
 */
package cn.mivetro.fxusercenter.module;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.pub.FxUserCenterDialogActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FxUserCenterChangePswActivity extends FxUserCenterDialogActivity {

	
	private View rl_changepassword_back;
	private FloatLabel etOldlabel;
	private FloatLabel etNewlabel;
	private FloatLabel etConfirmlabel;
	public interface ChangePswCallBack{
		public void onChangePswSucess();
		public void onChangePswFailed();
	}
	
	/**
	 * Static, so it is shared by every instance of this screen; when it is null, the outcome is
	 * only shown as a toast.
	 */
	public static ChangePswCallBack changePswCallBack;
	
	private EditText etOldpsw,etNewpsw,etConfirmpsw;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_activity_changepsw);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init();
	}

	/**
	 * initView must run before initEdit, because initEdit reads the EditTexts out of the
	 * FloatLabels that initView looks up.
	 */
	private void init() {
		setTitle("修改密码");
		initView();
		initEdit();
	}

	private void initView() {
		etConfirmlabel = (FloatLabel) findViewById(R.id.fx_usercenter_changepsw_confirmpsw);
		etNewlabel = (FloatLabel) findViewById(R.id.fx_usercenter_changepsw_newpsw);
		etOldlabel = (FloatLabel) findViewById(R.id.fx_usercenter_changepsw_oldpsw);
		rl_changepassword_back = findViewById(R.id.rl_changepassword_back);
		rl_changepassword_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.fx_usercenter_changepsw_btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		
		
	}

	private void initEdit() {
		etOldpsw = etOldlabel.getEditText();
		// The password variation masks the typed characters; all three fields get the same input
		// type.
		etOldpsw.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		etOldpsw.setHint("请输入旧密码");

		etNewpsw = etNewlabel.getEditText();
		etNewpsw.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		etNewpsw.setHint("请输入新密码");

		etConfirmpsw = etConfirmlabel.getEditText();
		etConfirmpsw.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		etConfirmpsw.setHint("请输入新密码");

		// When the field gains focus, any earlier error label is hidden. When it loses focus, text
		// that is not empty but fails checkPassword shows the wrong-password label. An empty field
		// is left unflagged; confirm() catches it.
		etOldlabel.OnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etOldlabel.hideHint();
				}else{
					String psw = etOldpsw.getText().toString().trim();
					if(!TextUtils.isEmpty(psw)){
						
						if(!FxUserCenterCodeTool.checkPassword(psw)){
							etOldlabel.setLabel(getResources().getString(R.string.fx_usercenter_wrong_psw));
							etOldlabel.showHint();	
						}
					}
				}
			}
		});
		
		etNewlabel.OnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etNewlabel.hideHint();
				}else{
					String psw = etNewpsw.getText().toString().trim();
					if(!TextUtils.isEmpty(psw)){
						
						if(!FxUserCenterCodeTool.checkPassword(psw)){
							etNewlabel.setLabel(getResources().getString(R.string.fx_usercenter_wrong_psw));
							etNewlabel.showHint();	
						}
					}
				}
			}
		});
		
		// Compares against the new-password field as it is when focus leaves. Editing the new
		// password later does not re-run this check; confirm() compares the two again.
		etConfirmlabel.OnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etConfirmlabel.hideHint();
				}else{
					String npsw = etNewpsw.getText().toString().trim();
					String cpsw = etConfirmpsw.getText().toString().trim();
					if(!TextUtils.isEmpty(cpsw)){
						
						if(!npsw.equals(cpsw)){
							etConfirmlabel.setLabel(getResources().getString(R.string.fx_usercenter_wrong_pswtwo));
							etConfirmlabel.showHint();	
						}
					}
				}
			}
		});
		
	}

	
	private void confirm() {
		
		String oldpsw = etOldpsw.getText().toString().trim();
		String newpsw = etNewpsw.getText().toString().trim();
		String confirmpsw = etConfirmpsw.getText().toString().trim();
		
		// Moves focus to the parent layout so that no password field keeps focus while the checks
		// below run.
		findViewById(R.id.fx_usercenter_changepsw_parent).requestFocus();
		// Only the first failing check is reported, in this order: empty, then format, then
		// mismatch. For example, old "", new "abc" and confirm "xyz" shows only the "enter
		// password" toast.
		if(TextUtils.isEmpty(oldpsw) | TextUtils.isEmpty(newpsw)|TextUtils.isEmpty(confirmpsw)){
			PubTool.showToast(this, getResources().getString(R.string.fx_usercenter_wrong_putpsw));
		}else if(!FxUserCenterCodeTool.checkPassword(oldpsw) | !FxUserCenterCodeTool.checkPassword(newpsw)){
			PubTool.showToast(this, getResources().getString(R.string.fx_usercenter_wrong_psw));
		}else if(!newpsw.equals(confirmpsw)){
			PubTool.showToast(this, getResources().getString(R.string.fx_usercenter_wrong_pswtwo));
		}else{
			// If the network check fails, nothing is encrypted or sent.
			if(PubTool.checkNetWorkAndShowDialog(this)==true){
				FxSecurity security1 = new FxSecurity();
				String oldp = security1.encrypt2(oldpsw);
				FxSecurity security2 = new FxSecurity();
				String newp = security2.encrypt2(newpsw);
				changePswServer(oldp,newp);
			}
			
		}
	}
	
	
	/**
	 * 修改密码
	 * @param oldpsw
	 * @param newpsw
	 */
	public void changePswServer(String oldpsw,String newpsw) {
		// The waiting dialog opened here is closed at the start of onPostExecute, so it goes away
		// whether the reply succeeds, fails or cannot be parsed.
		showWaittingDialog();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// params[0] is the old password and params[1] the new one, in the order given to
				// execute() below; both are already encrypted by confirm().
				return new FxUserCenterInterfaceTool(FxUserCenterChangePswActivity.this).changePsw(params[0],
						params[1]);
			}
			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					// A reply that is not JSON, or that lacks "success" (or the error-code key on
					// failure), throws JSONException and ends in the network-error toast, without
					// calling the callback.
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (!success) {
						// The error-code key name comes from a string resource;
						// FxUserCenterErrorCode.show turns the number into the toast text.
						int errorCode = json.getInt(getString(R.string.fx_usercenter_pub_errorCode));
						PubTool.showToast(FxUserCenterChangePswActivity.this, FxUserCenterErrorCode
								.show(errorCode));
						if (changePswCallBack != null) {
							changePswCallBack.onChangePswFailed();
						}
					} else {
						
						// Reads the new-password field again, not the argument, and stores its
						// encrypt2 output.
						PreTool.putString("pwd", new FxSecurity().encrypt2(etNewpsw.getText().toString().trim()), "user_info", FxUserCenterChangePswActivity.this);
						
						PubTool.showToast(FxUserCenterChangePswActivity.this, "修改成功");
						if (changePswCallBack != null) {
							changePswCallBack.onChangePswSucess();
						}
						// Only a successful change closes the screen; after a failure the user
						// stays on it to try again.
						finish();
					}
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterChangePswActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					Log.e(e.getMessage());
				}
				
			}
		}.execute(oldpsw,newpsw);
	}


}
