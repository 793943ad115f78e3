package cn.mivetro.fxusercenter.module;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.R;
import cn.mivetro.fxusercenter.pub.FxUserCenterDialogActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterFileTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: the profile read from and saved to the user-centre server (nickname, sex, birthday, QQ,
 * signature), the avatar upload, and the phone / e-mail binding (FxUserCenterBindingActivity, bindType
 * 1 or 2 to bind, 11 or 21 to unbind). Subclasses add their own fields through the hooks initExtraView,
 * getExtraInfo and saveExtraInfo.
 */
public class FxUserCenterUserInfoActivity extends FxUserCenterDialogActivity {
	private static final int REQUEST_BIND = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CAMERA = 3;

	protected EditText etNickName, etqq, etemail, etSignature;
	protected TextView tvBirthday;
	/** The values last read from (or saved to) the server, to tell what the user changed. */
	protected String lastNickName = "", lastBirthDay = "", lastEmail = "", lastQQ = "", lastSignaTure = "", lastSex = "";
	/** Sex being edited: "1" man, "2" woman, "3" secret. */
	protected String usersex = "";
	/** Whether the profile was read from the server. */
	protected boolean isGetUser = false;

	private TextView tvSex, tvPhone, btnPhone, btnEmail;
	private ImageView ivPortrait;
	private String phone = "";
	private File cameraFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_activity_userinfo);
		setTitle("个人信息");
		initView();
		initExtraView();
		getUserInfo();
		getExtraInfo();
	}

	private void initView() {
		etNickName = (EditText) findViewById(R.id.fx_usercenter_userinfo_name_edit);
		etqq = (EditText) findViewById(R.id.fx_usercenter_userinfo_qq_edit);
		etemail = (EditText) findViewById(R.id.fx_usercenter_userinfo_email_edit);
		etSignature = (EditText) findViewById(R.id.fx_usercenter_userinfo_sig_edit);
		tvBirthday = (TextView) findViewById(R.id.fx_usercenter_userinfo_birthday_edit);
		tvSex = (TextView) findViewById(R.id.fx_usercenter_userinfo_sexs_choose);
		tvPhone = (TextView) findViewById(R.id.fx_usercenter_userinfo_phone_edit);
		btnPhone = (TextView) findViewById(R.id.fx_usercenter_userinfo_isphonebind);
		btnEmail = (TextView) findViewById(R.id.fx_usercenter_userinfo_isemailbind);
		ivPortrait = (ImageView) findViewById(R.id.fx_usercenter_userinfo_portrait_img);
		String photo = PreTool.getString("user_photo_url", "", "user_info", this);
		if (!TextUtils.isEmpty(photo) && new File(photo).exists())
			ivPortrait.setImageBitmap(BitmapFactory.decodeFile(photo));

		findViewById(R.id.fx_usercenter_userinfo_ll_sex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSex();
			}
		});
		findViewById(R.id.fx_usercenter_userinfo_ll_birth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseBirthday();
			}
		});
		findViewById(R.id.fx_usercenter_userinfo_iv_choose_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FxUserCenterUserInfoActivity.this, FxUserCenterBindingActivity.class);
				intent.putExtra("bindType", TextUtils.isEmpty(phone) ? 1 : 11);
				intent.putExtra("phone", phone);
				startActivityForResult(intent, REQUEST_BIND);
			}
		});
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FxUserCenterUserInfoActivity.this, FxUserCenterBindingActivity.class);
				intent.putExtra("bindType", TextUtils.isEmpty(lastEmail) ? 2 : 21);
				intent.putExtra("email", lastEmail);
				startActivityForResult(intent, REQUEST_BIND);
			}
		});
		findViewById(R.id.fx_usercenter_userinfo_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savedata();
			}
		});
	}

	/** Hook: finds the subclass's own views (runs after the layout is set). */
	public void initExtraView() {
	}

	/** Hook: reads the subclass's own fields from its server. */
	public void getExtraInfo() {
	}

	/** Hook: checks and saves the subclass's own fields; false when they are not valid (nothing is saved then). */
	protected boolean saveExtraInfo() {
		return true;
	}

	private void getUserInfo() {
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(FxUserCenterUserInfoActivity.this).getUserInfo();
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (!json.getBoolean("success")) {
						PubTool.showToast(FxUserCenterUserInfoActivity.this, FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						return;
					}
					JSONObject data = json.getJSONObject("data");
					lastNickName = data.optString("snickname");
					lastQQ = data.optString("sqq");
					lastSignaTure = data.optString("ssignature");
					lastEmail = data.optString("semail");
					lastSex = data.optString("nsex", "3");
					String birthday = data.optString("sbirthday");
					lastBirthDay = birthday.length() >= 10 ? birthday.substring(0, 10) : birthday;
					phone = data.optString("sphone");
					etNickName.setText(lastNickName);
					etqq.setText(lastQQ);
					etSignature.setText(lastSignaTure);
					etemail.setText(lastEmail);
					tvBirthday.setText(lastBirthDay);
					tvPhone.setText(phone);
					setSex(lastSex);
					btnPhone.setText(TextUtils.isEmpty(phone) ? getString(R.string.fx_usercenter_userinfo_btn_bindingphone) : "解除绑定");
					btnEmail.setText(TextUtils.isEmpty(lastEmail) ? getString(R.string.fx_usercenter_userinfo_btn_bindingemail) : "解除绑定");
					isGetUser = true;
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterUserInfoActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					Log.e(e);
				}
			}
		}.execute("");
	}

	/** Sends the profile (only once it was read, so unread fields never overwrite the server's). */
	protected void savedata() {
		if (!isGetUser || !saveExtraInfo())
			return;
		final String nick = etNickName.getText().toString().trim();
		final String qq = etqq.getText().toString().trim();
		final String signature = etSignature.getText().toString().trim();
		final String birthday = tvBirthday.getText().toString().trim();
		final String sex = usersex;
		final String email = etemail.getText().toString().trim();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(FxUserCenterUserInfoActivity.this).updateUserInfo(nick, phone, sex,
						birthday, qq, email, signature);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (!json.getBoolean("success")) {
						PubTool.showToast(FxUserCenterUserInfoActivity.this, FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						return;
					}
					PreTool.putString("user_nick", nick, "user_info", FxUserCenterUserInfoActivity.this);
					PreTool.putString("user_signature", signature, "user_info", FxUserCenterUserInfoActivity.this);
					lastNickName = nick;
					lastQQ = qq;
					lastSignaTure = signature;
					lastBirthDay = birthday;
					lastSex = sex;
					PubTool.showToast(FxUserCenterUserInfoActivity.this, "保存成功");
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterUserInfoActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					Log.e(e);
				}
			}
		}.execute("");
	}

	private void setSex(String sex) {
		usersex = sex;
		tvSex.setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "保密");
	}

	/** A dialog sliding up from the bottom of the screen. */
	private Dialog bottomDialog(View view) {
		Dialog dialog = new Dialog(this, R.style.fx_usercenter_dialog_bottom);
		view.setMinimumWidth(10000);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void chooseSex() {
		View view = getLayoutInflater().inflate(R.layout.fx_usercenter_dialog_choose_sex, null);
		final Dialog dialog = bottomDialog(view);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.fx_usercenter_userinfo_sex_man)
					setSex("1");
				else if (v.getId() == R.id.fx_usercenter_userinfo_sex_woman)
					setSex("2");
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.fx_usercenter_userinfo_sex_man).setOnClickListener(click);
		view.findViewById(R.id.fx_usercenter_userinfo_sex_woman).setOnClickListener(click);
		view.findViewById(R.id.fx_usercenter_userinfo_sex_cancel).setOnClickListener(click);
		dialog.show();
	}

	private void chooseBirthday() {
		View view = getLayoutInflater().inflate(R.layout.fx_usercenter_dialog_choose_birth, null);
		final Dialog dialog = bottomDialog(view);
		final NumberPicker year = (NumberPicker) view.findViewById(R.id.layout_dialog_picker_birth_np_year);
		final NumberPicker month = (NumberPicker) view.findViewById(R.id.layout_dialog_picker_birth_np_month);
		final NumberPicker day = (NumberPicker) view.findViewById(R.id.layout_dialog_picker_birth_np_day);
		final Calendar cal = Calendar.getInstance();
		year.setMinValue(1900);
		year.setMaxValue(cal.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		day.setMinValue(1);
		String[] ymd = tvBirthday.getText().toString().split("-");
		year.setValue(ymd.length == 3 ? PubTool.parseInt(ymd[0]) : 1990);
		month.setValue(ymd.length == 3 ? PubTool.parseInt(ymd[1]) : 1);
		// the days of the chosen month
		NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cal.set(year.getValue(), month.getValue() - 1, 1);
				day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		days.onValueChange(null, 0, 0);
		day.setValue(ymd.length == 3 ? PubTool.parseInt(ymd[2]) : 1);
		year.setOnValueChangedListener(days);
		month.setOnValueChangedListener(days);
		view.findViewById(R.id.layout_dialog_picker_birth_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvBirthday.setText(String.format("%d-%02d-%02d", year.getValue(), month.getValue(), day.getValue()));
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.layout_dialog_picker_birth_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void choosePhoto() {
		View view = getLayoutInflater().inflate(R.layout.fx_usercenter_dialog_photo_check, null);
		final Dialog dialog = bottomDialog(view);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() == R.id.fx_usercenter_user_info_dialog_camera_btn) {
					cameraFile = new File(getExternalCacheDir(), "fx_usercenter_camera.jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (v.getId() == R.id.fx_usercenter_user_info_dialog_photo_btn) {
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
				}
			}
		};
		view.findViewById(R.id.fx_usercenter_user_info_dialog_camera_btn).setOnClickListener(click);
		view.findViewById(R.id.fx_usercenter_user_info_dialog_photo_btn).setOnClickListener(click);
		view.findViewById(R.id.fx_usercenter_user_info_dialog_cancel_btn).setOnClickListener(click);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_BIND)
			getUserInfo();
		else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null)
			uploadPhoto(FxUserCenterFileTool.getPath(this, data.getData()));
		else if (requestCode == REQUEST_CAMERA && cameraFile != null)
			uploadPhoto(cameraFile.getAbsolutePath());
	}

	/** Uploads the picture; on success it becomes the avatar here and on the login screen (user_photo_url). */
	private void uploadPhoto(final String path) {
		showWaittingDialog();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(FxUserCenterUserInfoActivity.this).updateUserPhoto(path);
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					JSONObject json = new JSONObject(result);
					if (!json.getBoolean("success")) {
						PubTool.showToast(FxUserCenterUserInfoActivity.this, FxUserCenterErrorCode.show(json
								.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						return;
					}
					String url = FxUserCenterInterfaceTool.getBaseUrlPrefix(FxUserCenterUserInfoActivity.this)
							+ File.separator + json.getJSONObject("data").getString("url");
					PreTool.putString("user_photo_uri", url, "user_info", FxUserCenterUserInfoActivity.this);
					PreTool.putString("user_photo_url", path, "user_info", FxUserCenterUserInfoActivity.this);
					ivPortrait.setImageBitmap(BitmapFactory.decodeFile(path));
				} catch (JSONException e) {
					PubTool.showToast(FxUserCenterUserInfoActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					Log.e(e);
				}
			}
		}.execute("");
	}
}
