/*
 * Runs the launch screen: a second after the layout is set, it asks the server whether this
 * version code must be updated, and the answer routes everything else. A parsed success response
 * opens a forced-update dialog that hands off to the Umeng update agent, and an unparsable
 * response offers a retry. Otherwise Bluetooth must exist and be enabled, possibly through a
 * system request answered in onActivityResult, before either the first-run logo animation or the
 * login step runs. Login either starts auto-login and waits for a broadcast through a receiver
 * kept in a field and unregistered in onDestroy, or opens the login screen.
 */
package cn.mivetro.mysport;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.module.FxUserCenterLoginActivity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCommonTools;
import cn.mivetro.mysport.pojo.response.ResponseBase;
import cn.mivetro.mysport.tools.DialogTool;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SplashActivity
 * @Description: 启动界面
 */
public class SplashActivity extends Activity implements OnClickListener {

	/**
	 * Set to this in onCreate before init, so the delayed login runnable and onClick can build
	 * intents with it.
	 */
	SplashActivity context;

	ImageView ivLogo;
	View llLoginAndRegister;
	Button btnLogin;
	Button btnRegister;
	BroadcastReceiver broadcastReceiver;
	/**
	 * Set in onDestroy and checked by the delayed goLogin runnable, so a login step posted before
	 * destruction does nothing afterwards.
	 */
	boolean destroyed;

	/**
	 * Request code sent with the Bluetooth enable request and matched in onActivityResult.
	 */
	private static final int REQUEST_BLUE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come ahead of
		// init.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState);

		// Activity不可旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;
		
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		setContentView(R.layout.activity_splash);

		ivLogo = (ImageView) findViewById(R.id.splash_iv_center);
		llLoginAndRegister = findViewById(R.id.splash_ll_loginAndRegister);
		btnLogin = (Button) findViewById(R.id.splash_btn_login);
		btnRegister = (Button) findViewById(R.id.splash_btn_register);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		
		// The update check is posted one second later on the main thread's handler; its result
		// decides every later step of this screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isNeedUpdate();
			}
		}, 1000);

	}

	/**
	 * 动画
	 */
	private void animate() {

		// 将“是第一次运行”标志设为false
		PreTool.putBoolean("first_run", false, "user_info", SplashActivity.this);

		// 动画定义
		final Animation logoAnimation = AnimationUtils.loadAnimation(this,
				R.anim.anim_logo);
		// first_run has just been cleared, so later launches with Bluetooth on take goLogin
		// instead of this animation.
		final Animation alphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The login and register row becomes visible at the moment its fade begins; from
				// then on the user continues only through onClick.
				llLoginAndRegister.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		// 动画开始
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始
				ivLogo.startAnimation(logoAnimation);
				// Both animations start together, one second after animate is called.
				llLoginAndRegister.startAnimation(alphaAnimation);
			}
		}, 1000);
	}

	/**
	 * After one second, either starts auto-login and waits for its result broadcast, or opens the
	 * login screen with logintype 1 and finishes this activity.
	 */
	private void goLogin() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Without this check a runnable still pending when the activity is destroyed would
				// start login or register a receiver on a dead activity.
				if (destroyed)
					return;
				// 自动登录
				if (FxUserCenterCommonTools.isAutoLogin(SplashActivity.this)) {

					FxUserCenterCommonTools.autoLogin(SplashActivity.this);

					// The receiver is kept in the field so onDestroy can unregister it; this
					// activity stays open here and LoginReceiver finishes it when the broadcast
					// arrives.
					broadcastReceiver = new LoginReceiver();
					registerReceiver(broadcastReceiver, new IntentFilter(
							"cn.mivetro.fxusercenter.login"));

				}
				// 不自动登录，进入登陆界面
				else {

					// 去登录
					Intent intent = new Intent(context, BukoLoginActivity.class);
					// Same extras as the login button in onClick.
					Bundle bundle = new Bundle();
					bundle.putInt("logintype", 1);
					// 是否自动登录
					bundle.putBoolean("isAutologin", true);
					bundle.putBoolean("isAutoLoginView", false);
					intent.putExtras(bundle);
					context.startActivity(intent);

					finish();

				}
			}
		}, 1000);

	}

	/**
	 * Fetches extra user info in the background; on success nheight and nweight are truncated to
	 * ints, so 172.6 is stored as "172", saved under user_info, and gotoMain runs.
	 */
	private void getExtraInfo() {

		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				InterfaceTool interfaceTool = new InterfaceTool(
						SplashActivity.this);

				return interfaceTool.getExtraInfo();
			}

			@Override
			protected void onPostExecute(String result) {

				try {
					// 处理返回数据
					JSONObject json = new JSONObject(result);
					// 接口调用成功
					if (json.getBoolean("success")) {
						JSONObject data = json.getJSONObject("data");
						int height = (int) data.getDouble("nheight");
						int weight = (int) data.getDouble("nweight");
						PreTool.putString("height", Integer.toString(height),
								"user_info", SplashActivity.this);
						PreTool.putString("weight", Integer.toString(weight),
								"user_info", SplashActivity.this);
						gotoMain();
					}
					// 接口调用失败，显示错误信息
					else {
						// On a reported failure only the error code's message is shown and
						// gotoMain is not called, so the activity stays on this screen.
						PubTool.showToast(SplashActivity.this,
								FxUserCenterErrorCode.show(json
										.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
					}
				} catch (JSONException e) {
					// A malformed response is logged and still moves on to the main screen,
					// without saving height or weight.
					Log.e(e);
					gotoMain();
				}

			}
		}.execute("");
	}

	/**
	 * getLastMaxDate runs on a plain worker thread, and the main screen is started only after that
	 * call returns.
	 */
	private void gotoMain() {
		new Thread() {
			@Override
			public void run() {
				// 获取最近同步数据的最大时间
				InterfaceTool interfaceTool = new InterfaceTool(
						SplashActivity.this);
				interfaceTool.getLastMaxDate();
				startActivity(new Intent(SplashActivity.this,
						BukoMainActivity.class));
				finish();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks destruction so a pending goLogin runnable returns early; the receiver is
		// unregistered only if goLogin registered one.
		destroyed = true;

		// 取消动态注册的广播
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 响应Button事件
	 */
	@Override
	public void onClick(View v) {

		// Both buttons finish this activity after starting the next screen, so back does not
		// return to the splash.
		switch (v.getId()) {
		// 登陆
		case R.id.splash_btn_login:

			// 去登录
			Intent intent = new Intent(context, BukoLoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("logintype", 1);
			// 是否自动登录
			bundle.putBoolean("isAutologin", true);
			bundle.putBoolean("isAutoLoginView", false);
			intent.putExtras(bundle);
			startActivity(intent);

			finish();

			break;
		// 注册
		case R.id.splash_btn_register:

			Intent intent1 = new Intent(this, BukoRegisterActivity.class);
			startActivity(intent1);

			finish();

			break;

		default:
			break;
		}

	}

	/**
	 * Sends the current version code, parsed to an int, to the server and picks one of three paths
	 * from the reply. The retry dialog calls this again, each time starting a new task.
	 */
	private void isNeedUpdate() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				InterfaceTool interfaceTool = new InterfaceTool(
						SplashActivity.this);

				String version = PubTool
						.getCurrentVersionCode(SplashActivity.this);

				return interfaceTool.isNeedUpdate(PubTool.parseInt(version));
			}

			@Override
			protected void onPostExecute(String result) {

				ResponseBase responseBase = FastJsonUtils.parseObject(result,
						ResponseBase.class);

				// A null parse means no usable reply: a toast plus a dialog whose button reruns
				// the whole check.
				if (responseBase == null) {

					PubTool.showToast(SplashActivity.this, "网络异常");

					DialogTool.showMsgDialog(SplashActivity.this, "提示", "网络异常,请重试",
							new OnClickListener() {

								@Override
								public void onClick(View v) {

									isNeedUpdate();

								}
							});

				}
				// 需要更新
				else if (responseBase.isSuccess()) {
					
					// Here success true means the server requires an update, and the only way
					// forward is through this dialog.
					showForceUpdateDialog();
					
				}
				// 不需要更新
				else {

					//第一次使用
					boolean isFirst = PreTool.getBoolean("first_run", true,
							"user_info", SplashActivity.this);

					// 判断蓝牙是否可用
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
							.getDefaultAdapter();
					// Without a Bluetooth adapter the app closes at this point.
					if (mBluetoothAdapter == null) {
						PubTool.showToast(SplashActivity.this, "未发现蓝牙设备");
						finish();
						return;
					}

					// 开启蓝牙
					if (!mBluetoothAdapter.isEnabled()) {

						// 等待用户手动开启
						Intent mIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The flow resumes in onActivityResult with REQUEST_BLUE, which repeats
						// the same first-run or login choice made below.
						startActivityForResult(mIntent, REQUEST_BLUE);
					}

					// 蓝牙已开启，第一次使用
					else if (isFirst) {

						animate();// 动画

					}

					// 自动登录
					else {
						goLogin();
					}

				}
			}
		}.execute();

	}

	
	/**
	 * Shows a two-button dialog: OK configures the Umeng update agent and forces an update check,
	 * cancel finishes this activity, so the splash cannot be passed without updating.
	 */
	public void showForceUpdateDialog(){
		
		final Dialog dialog = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
		
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater
				.inflate(R.layout.fx_android_tools_dialog_ok_cancel, null);
		
		TextView txtTitle = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_title);
		final TextView txtContent = (TextView) dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		View vOK = dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok);
		View vCancel = dialogView
				.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_cancel);
		
		dialog.setContentView(dialogView);
		
		txtTitle.setText("提示");
		txtContent.setText("需要更新新版才能使用");
		vOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				
				// Defaults are reset and updates allowed on any network, then all listeners are
				// set before forceUpdate, so they are in place when the check returns.
				UmengUpdateAgent.setDefault();

                UmengUpdateAgent.setUpdateOnlyWifi(false);

				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {

							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {

								Log.i(updateStatus + ","
										+ updateInfo.updateLog);

								// Statuses other than the three commented ones produce no toast
								// here.
								switch (updateStatus) {
								case 1: // has no update
									PubTool.showToast(SplashActivity.this,
											"已是最新版本");
									break;
								case 2: // none wifi
									PubTool.showToast(SplashActivity.this,
											"没有wifi连接， 只在wifi下更新");
									break;
								case 3: // time out
									PubTool.showToast(SplashActivity.this,
											"超时");
									break;
								default:
									break;
								}
							}
						});

				UmengUpdateAgent
						.setDialogListener(new UmengDialogButtonListener() {

							@Override
							public void onClick(int status) {

								Log.i(status);

								// Choosing ignore or not now in the update dialog finishes this
								// activity, so the current version cannot be used.
								switch (status) {
								case 6: // ignore

									finish();
									break;

								case 7: // not now

									finish();

									break;

								default:
									break;
								}
							}
						});

				UmengUpdateAgent
						.setDownloadListener(new UmengDownloadListener() {

							@Override
							public void OnDownloadUpdate(int progress) {

								Log.i(progress);
							}

							@Override
							public void OnDownloadStart() {

							}

							@Override
							public void OnDownloadEnd(int result, String file) {

								Log.i(file);
								// When the download ends, installation starts from the file path
								// the agent reports.
								UmengUpdateAgent.startInstall(
										SplashActivity.this, new File(file));

							}
						});

				UmengUpdateAgent.forceUpdate(SplashActivity.this);

				Log.i("update");

			}
		});
		vCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				

				// Dismissing first, then finishing, closes both the dialog and the app's launch
				// screen.
				dialog.dismiss();
				
				finish();

			}
		});
		
		dialog.show();
	}
	
	/**
	 * 开启蓝牙成功后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than an accepted Bluetooth request shows a toast and finishes;
		// acceptance repeats the first-run check used in isNeedUpdate.
		super.onActivityResult(requestCode, resultCode, data);

		// 跳转和用户选择
		if (requestCode == REQUEST_BLUE) {
			// 选择了“允许”
			if (resultCode == RESULT_OK) {
				// 是否第一次使用
				boolean isFirst = PreTool.getBoolean("first_run", true,
						"user_info", SplashActivity.this);

				if (isFirst) {
					animate();
				} else {
					goLogin();
				}

			} else {
				PubTool.showToast(SplashActivity.this, "开启蓝牙失败");
				finish();
			}
		} else {
			PubTool.showToast(SplashActivity.this, "开启蓝牙失败");
			finish();
		}
	}

	/**
	 * 接收登陆请求广播自动登录
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Handles the broadcast sent after autoLogin: login_result true opens the main screen
			// tagged from Splash, false or absent opens the login screen, and this activity
			// finishes either way.
			String action = intent.getAction();

			// 登录广播
			if (action.equals("cn.mivetro.fxusercenter.login")) {

				boolean isLoginSucess = intent.getBooleanExtra("login_result",
						false);

				// 登陆成功
				if (isLoginSucess) {
					// 进入主界面
					Intent intent2 = new Intent(context, BukoMainActivity.class);
					intent2.putExtra("from", "Splash");
					startActivity(intent2);
				}
				// 登陆失败
				else {
					// 进入到登录界面
					Intent intent3 = new Intent(context, BukoLoginActivity.class);
					startActivity(intent3);

				}

				finish();

			}

		}
	}

	/**
	 * 登录回调
	 */
	public class LoginCall implements FxUserCenterLoginActivity.LoginCallback {

		/**
		 * Implements the user-center login callback; success opens the main screen tagged from
		 * Splash and finishes this activity, while failure does nothing.
		 */
		@Override
		public void OnLoginSuccess() {

			// 进入主界面
			Intent intent2 = new Intent(SplashActivity.this,
					BukoMainActivity.class);
			intent2.putExtra("from", "Splash");
			startActivity(intent2);

			finish();
		}

		@Override
		public void OnLoginFailed() {

		}

	}

}
