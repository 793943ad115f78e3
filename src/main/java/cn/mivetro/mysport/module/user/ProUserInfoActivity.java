/*
 * Adds height and weight to the inherited user-info form, loading them from the server, letting
 * the user pick new values, checking them and saving them back. getExtraInfo fills the text views
 * in the background and records what it loaded in lastHeight and lastWeight. saveExtraInfo checks
 * the text views, posts them, and on success writes them to the user_info preferences and moves
 * those baselines. isChange compares the form with the baselines, so leaving the screen asks about
 * saving only when something differs. A logout receiver, registered in onCreate and unregistered
 * in onDestroy, sends the user to the login screen.
 */
package cn.mivetro.mysport.module.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.custom.NumberPickerDialog;
import cn.mivetro.fxusercenter.module.FxUserCenterChangePswActivity;
import cn.mivetro.fxusercenter.module.FxUserCenterUserInfoActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCommonTools;
import cn.mivetro.mysport.BukoLoginActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.tools.InterfaceTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides initExtraView, getExtraInfo and saveExtraInfo from the parent screen and relies on its
 * form fields and last-known values in isChange.
 */
public class ProUserInfoActivity extends FxUserCenterUserInfoActivity {
	private TextView tv_height;
	private TextView tv_weight;

	/**
	 * Set to the same ranges that checkHeight and checkWeight accept (50 to 250 and 20 to 300),
	 * and kept in step with loaded and confirmed values.
	 */
	private NumberPickerDialog height_picker;
	private NumberPickerDialog weight_picker;
	private TextView tv_userinfo_tittle_back;

	/**
	 * Last values loaded from or saved to the server. While they are empty, any entered height or
	 * weight differs from them and counts as a change.
	 */
	private String lastWeight = "";
	private String lastHeight = "";

	/**
	 * Values shown on screen before recreation, read back from the saved state in onCreate.
	 */
	private String initWeight = "";
	private String initHeight = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the keys written by onSaveInstanceState: the baselines under the last keys and
		// the displayed values under weight and height.
		if (savedInstanceState != null) {
			lastWeight = savedInstanceState.getString("lastWeight");
			lastHeight = savedInstanceState.getString("lastHeight");

			initWeight = savedInstanceState.getString("weight");
			initHeight = savedInstanceState.getString("height");
			Log.e("dasdasdasdadasdas:" + initWeight);
		}

		initTitle();
		initClick();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.mivetro.fxusercenter.loginOut");
		// Registered once per instance and paired with the unregister call in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);

		// tv_weight and tv_height must already be bound by initExtraView here. Empty restored
		// values are skipped, so the views keep what they already show.
		if (!TextUtils.isEmpty(initWeight)) {
			tv_weight.setText(initWeight);
		}
		if (!TextUtils.isEmpty(initHeight)) {
			tv_height.setText(initHeight);
		}
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.layout_pub_title_content);
		tvTitle.setText("个人信息");
		findViewById(R.id.layout_pub_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBack();
					}

				});
	}

	private void initClick() {
		// 跳转到修改密码页面
		findViewById(R.id.fx_usercenter_user_info_go_change_pwd)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ProUserInfoActivity.this,
								FxUserCenterChangePswActivity.class));
					}
				});
		// 注销按钮点击
		findViewById(R.id.fx_usercenter_user_info_login_out)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogTool.showOkCancelDialog(ProUserInfoActivity.this,
								"提示", "是否注销?",
								new DialogTool.OnDialogClickListener() {

									@Override
									public void onClick(Dialog dialog) {
										FxUserCenterCommonTools
												.loginOut(ProUserInfoActivity.this);
									}
								});
					}
				});
		// 设置手机号
		TextView tvPhone = (TextView) findViewById(R.id.fx_usercenter_userinfo_tv_phone);
		// Falls back to an empty name, in which case the label shows just the brackets.
		String phone = PreTool.getString("user_name", "",
				"user_info", ProUserInfoActivity.this);
		tvPhone.setText("(" + phone + ")");
	}

	@Override
	public void initExtraView() {
		tv_height = (TextView) findViewById(R.id.userinfo_fl_height);
		tv_weight = (TextView) findViewById(R.id.userinfo_fl_weight);

		// Initial picker values of 150 and 65 apply until getExtraInfo or a confirm replaces them.
		height_picker = new NumberPickerDialog(this);
		height_picker.setTitle("设置身高");
		height_picker.setMinValue(50);
		height_picker.setMaxValue(250);
		height_picker.setValue(150);
		height_picker
				.setOnNumPickerListener(new NumberPickerDialog.OnNumberPickerListener() {
					@Override
					public void onConfirm(int value) {
						tv_height.setText(Integer.toString(value));
						height_picker.setValue(value);
					}
				});

		weight_picker = new NumberPickerDialog(this);
		weight_picker.setTitle("设置体重");
		weight_picker.setMinValue(20);
		weight_picker.setMaxValue(300);
		weight_picker.setValue(65);
		weight_picker
				.setOnNumPickerListener(new NumberPickerDialog.OnNumberPickerListener() {
					@Override
					public void onConfirm(int value) {
						tv_weight.setText(Integer.toString(value));
						weight_picker.setValue(value);
					}
				});

		// Seeds the picker with the current height, or 170 when the field is empty. A choice only
		// changes the text view, not lastHeight, so isChange reports a change until the form is
		// saved.
		findViewById(R.id.fx_usercenter_userinfo_ll_height)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String height = tv_height.getText().toString();
						int h = 170;
						if (!TextUtils.isEmpty(height)) {
							h = Integer.valueOf(height);
						}
						cn.mivetro.mysport.tools.DialogTool.showPicker(
								ProUserInfoActivity.this, "身高", "CM", 50, 250,
								h, new cn.mivetro.mysport.tools.DialogTool.OnPickerClick() {

									@Override
									public void onClick(String value) {
										tv_height.setText(value);
									}
								});
					}
				});

		// Same flow as height, with 60 as the default and a range of 20 to 300.
		findViewById(R.id.fx_usercenter_userinfo_ll_weight)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String weight = tv_weight.getText().toString();
						int w = 60;
						if (!TextUtils.isEmpty(weight)) {
							w = Integer.valueOf(weight);
						}
						cn.mivetro.mysport.tools.DialogTool.showPicker(
								ProUserInfoActivity.this, "体重", "KG", 20, 300, w,
								new cn.mivetro.mysport.tools.DialogTool.OnPickerClick() {

									@Override
									public void onClick(String value) {

										tv_weight.setText(value);
									}
								});
					}
				});
	}

	@Override
	public void getExtraInfo() {
		// The request runs off the UI thread, and onPostExecute runs on the UI thread, where it
		// can update views and pickers.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return new InterfaceTool(ProUserInfoActivity.this)
						.getExtraInfo();
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						JSONObject data = json.getJSONObject("data");
						if (data != null) {
							// The cast truncates, so an nheight of 172.6 shows as 172. A zero
							// value is treated as unset, which leaves the view, the picker and the
							// baseline unchanged.
							int height = (int) data.getDouble("nheight");
							int weight = (int) data.getDouble("nweight");
							if (height != 0) {
								tv_height.setText(Integer.toString(height));
								height_picker.setValue(height);
								lastHeight=Integer.toString(height);
							}
							if (weight != 0) {
								tv_weight.setText(Integer.toString(weight));
								weight_picker.setValue(weight);
								lastWeight=Integer.toString(weight);
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute("");
	}

	@Override
	protected boolean saveExtraInfo() {
		boolean isValid = false;
		if (!checkHeight(tv_height.getText().toString())) {
			PubTool.showToast(ProUserInfoActivity.this, "请输入正常的身高");
		} else if (!checkWeight(tv_weight.getText().toString())) {
			PubTool.showToast(ProUserInfoActivity.this, "请输入正常的体重");
		} else {
			final String height = tv_height.getText().toString();
			final String weight = tv_weight.getText().toString();
			isValid = true;
			// Arguments go in as weight, then height, matching the order doInBackground reads.
			// Empty strings would be sent as "0", though the checks above already reject empty
			// text.
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					String weight =params[0].isEmpty()?"0":params[0];
					String height = params[1].isEmpty()?"0":params[1];
					return new InterfaceTool(ProUserInfoActivity.this)
							.saveExtraInfo(weight, height);
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// On failure the server error code is turned into a message, and the
						// baselines stay as they were, so isChange still reports a change.
						if (!json.getBoolean("success")) {
							PubTool.showToast(
									ProUserInfoActivity.this,
									FxUserCenterErrorCode.show(json.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						} else {
							// Only a confirmed save stores the values locally and makes them the
							// new baseline.
							PreTool.putString("height", height,
									"user_info", ProUserInfoActivity.this);
							PreTool.putString("weight", weight,
									"user_info", ProUserInfoActivity.this);
							lastHeight = height;
							lastWeight = weight;
						}
					} catch (JSONException e) {
						// An unparseable reply shows a server-busy toast instead of failing
						// silently.
						Log.e(e);
						PubTool.showToast(ProUserInfoActivity.this,
								"服务器繁忙，数据保存错误");
					}
				}
			}.execute(weight,height);

		}
		return isValid;
	}

	/**
	 * Empty text is invalid. Otherwise the number must lie between 50 and 250 inclusive: "49"
	 * fails and "250" passes.
	 */
	private boolean checkHeight(String height) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(height)) {
			int h = Integer.valueOf(height);
			if (h >= 50 && h <= 250) {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Same rule as checkHeight, with an inclusive range of 20 to 300.
	 */
	private boolean checkWeight(String weight) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(weight)) {
			int w = Integer.valueOf(weight);
			if (w >= 20 && w <= 300) {
				isValid = true;
			}
		}
		return isValid;
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Both the title back button and the system back key end here. An unchanged form closes at
	 * once, and a changed one asks whether to save.
	 */
	private void onBack() {
		if (isChange())
			showSaveDialog();
		else
			finish();
	}

	/**
	 * Acts only on the logout action with loginOut_data set to true. It broadcasts a
	 * device-disconnect request, opens the login screen and closes this one.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.mivetro.fxusercenter.loginOut")) {
				boolean isLoginOut = intent.getBooleanExtra(
						"loginOut_data", false);
				if (isLoginOut) {
					sendBroadcast(new Intent("cn.mivetro.ble.disconnect_device"));
					Intent it = new Intent(ProUserInfoActivity.this,
							BukoLoginActivity.class);
					startActivity(it);
					ProUserInfoActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver is released with the activity.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Both buttons dismiss the dialog and finish the activity. OK also calls the inherited
	 * savedata, which still runs in the same click because finish only requests closing.
	 */
	private void showSaveDialog() {
		final Dialog dialog = new Dialog(ProUserInfoActivity.this,
				R.style.fx_android_tools_transparent_dialog);
		View dialogView = getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_ok_cancel, null);
		TextView txtTitle = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_title);
		TextView txtContent = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		View vOK = dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok);
		View vCancel = dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_cancel);
		dialog.setContentView(dialogView);
		txtTitle.setText("提示");
		txtContent.setText("是否保存修改信息?");
		vOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				savedata();
			}
		});
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Compares each trimmed field with its last-known value. Any difference, or isGetUser being
	 * false, counts as a change, and the initial true is always overwritten.
	 */
	private boolean isChange() {
		boolean isChange = true;
		String userNickName = etNickName.getText().toString().trim();
		String userbrithday = tvBirthday.getText().toString().trim();
		String userQQ = etqq.getText().toString().trim();
		String userEmail = etemail.getText().toString().trim();
		String userHeight = tv_height.getText().toString().trim();
		String userWeight = tv_weight.getText().toString().trim();
		String userSignature = etSignature.getText().toString().trim();
		isChange = !userNickName.equals(lastNickName)
				|| !userbrithday.equals(lastBirthDay)
				|| !userEmail.equals(lastEmail) || !userQQ.equals(lastQQ)
				|| !userSignature.equals(lastSignaTure) || !usersex.equals(lastSex)
				|| !userHeight.equals(lastHeight)|| !userWeight.equals(lastWeight)|| !isGetUser;
		return isChange;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(tv_weight.getText().toString().trim());
		outState.putString("weight", tv_weight.getText().toString().trim());
		outState.putString("height", tv_height.getText().toString().trim());
		outState.putString("lastWeight", lastWeight);
		outState.putString("lastHeight", lastHeight);
	}
}
