/*
 * Drives the user-centre screens through Robolectric against an in-process test server: first-run
 * login, login and registration checks, SMS-code registration with the profile wizard, password
 * reset by SMS or e-mail, password change, e-mail binding, profile editing with log-out, and
 * auto-login with re-login after a lost session. Each test seeds accounts on `server` and often
 * the `user_info` preferences, then types into screens and clicks. It asserts on three things: the
 * server's accounts and sessions, the preference files the app writes, and the screens or toasts
 * that follow. `next` and `nextName` consume the next recorded activity start, so their calls must
 * follow the order in which the app starts screens. `session` reads the cookie the app saved,
 * which ties a server session to the account under test.
 */
package cn.mivetro.mysport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.custom.FloatLabel;
import cn.mivetro.fxusercenter.module.FxUserCenterBindingActivity;
import cn.mivetro.fxusercenter.module.FxUserCenterChangePswActivity;
import cn.mivetro.mysport.module.user.ProUserInfoActivity;
import cn.mivetro.mysport.module.user.UserInfoInitActivity;
import cn.mivetro.mysport.module.user.WebViewActivity;
import cn.mivetro.mysport.pojo.UserInfo;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.stub.server.StubServer.Account;

/** The user centre through the app's own screens, against the accounts of the server stand-in. */
public class UserCentreTest extends AppTestBase {
	/**
	 * The account number most tests register. The reset test relies on its first three and last
	 * four digits, which give the masked form `138****0001`.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Meets the app's password rules in these flows. The changed passwords used later differ from
	 * it, so an assertion can tell which one the server holds.
	 */
	private static final String PWD = "secret1";

	/**
	 * Mode 0 is `MODE_PRIVATE`, the same file the app itself opens, so tests read and seed exactly
	 * what the screens store.
	 */
	private SharedPreferences prefs(String file) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
	}

	/**
	 * The user-centre ids name `FloatLabel` containers rather than their inner `EditText`, so
	 * using a plain `EditText` id here would throw `ClassCastException`.
	 */
	private static EditText field(Activity a, int id) {
		return ((FloatLabel) a.findViewById(id)).getEditText();
	}

	/**
	 * `performClick` runs the listener at once on the test thread; anything the app does over the
	 * network finishes later, which is why callers follow it with a `waitFor`.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Only the latest toast is compared, so if the app shows another toast after the expected one
	 * before polling sees it, the wait times out.
	 */
	private void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a dialog holding the view id to show. */
	private Dialog waitDialog(int id) {
		// All three checks are needed: an earlier dialog can still be the latest, or be showing,
		// without holding the wanted view. The dialog returned is the one checked unless a newer
		// one opens in between.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private void tapInDialog(int id) {
		waitDialog(id).findViewById(id).performClick();
	}

	/** Waits for the app to start the next screen and starts it (it must be of class c). */
	private <T extends Activity> T next(Class<T> c) {
		// `peekNextStartedActivity` does not consume the start, leaving it for `startNext`. `cast`
		// fails the test with `ClassCastException` if the app started a screen of another class.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return c.cast(startNext());
	}

	private String nextName() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// `getNextStartedActivity` removes the start it returns, so a second call sees the
		// following start. An implicit intent would have a null component here and throw.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** The server session the app's cookie names. */
	private String session() {
		// The cookie is stored as `SID=<id>`, so stripping the prefix leaves the key of
		// `server.sessions`. With no cookie the result is the empty string, which matches no
		// session.
		return prefs("web").getString("SESSION", "").replace("SID=", "");
	}

	/** What an earlier login leaves behind: account, encoded password, auto-login on, not the first run. */
	private void remembered(String pwd) {
		// The password goes through `encrypt2`, the same encoding the login writes back (decoded
		// with `decipher2` in the first test). `first_run` false with auto-login on is the state
		// in which `autoLoginOnStartAndReloginAfterTimeOut` sees the splash go straight to the
		// main screen.
		prefs("user_info").edit().putString("user_name", PHONE).putString("pwd", new FxSecurity().encrypt2(pwd))
				.putInt("user_realloginType", 1).putBoolean("user_isautologin", true).putBoolean("first_run", false).commit();
	}

	private SplashActivity launch() {
		// Set before the activity is built so the splash already finds the adapter enabled during
		// `setup()`.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// `setup()` runs create, start, post-create, resume and visible, so the splash's start-up
		// logic has begun when this returns.
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** First run: the splash shows its two buttons; taps one. */
	private void firstRun(int button) {
		SplashActivity splash = launch();
		// The two buttons only become visible once the splash shows its first-run choice, so
		// clicking earlier would hit a hidden view.
		waitFor(() -> splash.findViewById(R.id.splash_ll_loginAndRegister).getVisibility() == View.VISIBLE);
		click(splash, button);
	}

	private BukoLoginActivity loginScreen() {
		// Opens the login screen directly with these extras instead of going through the splash.
		return start(BukoLoginActivity.class, new Intent().putExtra("logintype", 1).putExtra("isAutologin", true));
	}

	@Test
	public void logInFromFirstRun() {
		Account a = server.user.register(PHONE, null, null, PWD);
		a.photo = "photo/a.jpg"; // the account's picture, kept on this device by the login
		// The route answers with three bytes, which is what the length check below expects of the
		// file the login saves.
		server.routes.put("/photo/a.jpg", c -> new byte[] { 1, 2, 3 });
		firstRun(R.id.splash_btn_login);
		BukoLoginActivity login = next(BukoLoginActivity.class);
		field(login, R.id.fx_usercenter_login_username_edit).setText(PHONE);
		field(login, R.id.fx_usercenter_login_password_edit).setText(PWD);
		click(login, R.id.fx_usercenter_login_btn);
		// This consumes the start of the main screen; the login screen then finishes itself.
		assertEquals(BukoMainActivity.class.getName(), nextName());
		assertTrue(login.isFinishing());
		// The cookie the app kept names a session the server opened for exactly this account
		// object.
		assertSame(a, server.sessions.get(session()));
		SharedPreferences p = prefs("user_info");
		assertEquals(a.id, p.getString("id", ""));
		assertEquals(PHONE, p.getString("user_name", ""));
		assertEquals(PWD, new FxSecurity().decipher2(p.getString("pwd", "")));
		assertTrue(p.getBoolean("user_islogin", false) && p.getBoolean("user_isautologin", false));
		// `user_photo_url` holds a local file path, and its length of 3 proves the three served
		// bytes were written to disk.
		assertEquals(3, new java.io.File(p.getString("user_photo_url", "")).length());
		// The loop keeps the last login broadcast. If none was sent, `sent` stays null and the
		// next line fails the test with `NullPointerException`.
		Intent sent = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("cn.mivetro.fxusercenter.login".equals(i.getAction()))
				sent = i;
		assertTrue(sent.getBooleanExtra("login_result", false));
	}

	@Test
	public void logInChecksFieldsAccountAndPassword() {
		server.user.register(PHONE, null, null, PWD);
		BukoLoginActivity login = loginScreen();
		click(login, R.id.fx_usercenter_login_btn);
		// With both fields empty the screen only toasts "please enter account and password" and
		// contacts no one.
		waitToast("请输入账号和密码");
		// leaving the account field looks the number up
		EditText user = field(login, R.id.fx_usercenter_login_username_edit);
		// The `FloatLabel`'s own `TextView` is where the screen writes the account-lookup result.
		TextView label = ((FloatLabel) login.findViewById(R.id.fx_usercenter_login_username_edit)).getTextView();
		// Focus is taken first and then moved to the parent layout, so the field sees a focus loss
		// after the text changed, which is what triggers the lookup.
		user.requestFocus();
		user.setText("13900000009");
		login.findViewById(R.id.fx_usercenter_login_layout_parent).requestFocus();
		// The label must both be shown and read "account not registered" for the unknown number.
		waitFor(() -> label.isShown() && "帐号未注册".equals(label.getText().toString()));
		user.setText(PHONE);
		field(login, R.id.fx_usercenter_login_password_edit).setText("wrong12");
		click(login, R.id.fx_usercenter_login_btn);
		// "Wrong password": no session may have been created and the screen stays open.
		waitToast("密码错误");
		assertTrue(server.sessions.isEmpty());
		assertFalse(login.isFinishing());
		// the agreement link
		TextView notice = (TextView) login.findViewById(R.id.fx_usercenter_login_tv_login_notice);
		((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
		WebViewActivity web = next(WebViewActivity.class);
		assertEquals("http://www.fitband.example/public/useragreement.html",
				shadowOf((WebView) web.findViewById(R.id.webview_wv)).getLastLoadedUrl());
		// an account with no picture does not keep the picture an earlier account left
		prefs("user_info").edit().putString("user_photo_url", "/data/earlier.jpg").commit();
		// With the right password the login succeeds and the screen finishes; the account
		// registered here has no photo set.
		field(login, R.id.fx_usercenter_login_password_edit).setText(PWD);
		click(login, R.id.fx_usercenter_login_btn);
		waitFor(login::isFinishing);
		// The default is null so a missing key fails; the login must write an empty string over
		// the earlier path.
		assertEquals("", prefs("user_info").getString("user_photo_url", null));
	}

	@Test
	public void registerWithSmsCodeThenProfileWizard() throws Exception {
		firstRun(R.id.splash_btn_register);
		BukoRegisterActivity reg = next(BukoRegisterActivity.class);
		field(reg, R.id.fx_usercenter_register_fl_account).setText(PHONE);
		// The SMS-code row shows once an account number is typed.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.fx_usercenter_register_layout_code).getVisibility());
		View getCode = reg.findViewById(R.id.fx_usercenter_register_btn_getnum);
		getCode.performClick();
		// The button is disabled after a request, so waiting for that means the code request has
		// gone out before the server's SMS record is read.
		waitFor(() -> !getCode.isEnabled());
		String code = server.user.sms.get(PHONE).code;
		EditText codeField = (EditText) reg.findViewById(R.id.fx_usercenter_register_edt_getnum);
		// The hint shows the SMS record's `num` after a prefix, letting the user match the field
		// to the message.
		assertEquals("编号:" + server.user.sms.get(PHONE).num, codeField.getHint().toString());
		// the SMS arrives and the screen fills the code in itself
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu("1069000", "【步客】验证码" + code + "，3分钟内有效") }));
		waitFor(() -> code.equals(codeField.getText().toString()));
		field(reg, R.id.fx_usercenter_register_fl_passwd).setText(PWD);
		field(reg, R.id.fx_usercenter_register_fl_passwd_confirm).setText(PWD);
		click(reg, R.id.fx_usercenter_register_btn_register);
		// Registering opens the profile wizard and leaves the app logged in with a session on the
		// new account.
		UserInfoInitActivity wizard = next(UserInfoInitActivity.class);
		Account a = server.user.find(PHONE);
		// The server keeps the plain password, so it can be compared with `PWD` directly.
		assertEquals(PWD, a.password);
		assertSame(a, server.sessions.get(session()));

		// page 1: nickname and a photo from the album, uploaded at once
		((EditText) wizard.findViewById(R.id.layout_user_info_init_photo_et_nickname)).setText("小明");
		click(wizard, R.id.layout_user_info_init_photo_iv_head);
		// The head image opens a chooser dialog whose photo button starts the album pick for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_usercenter_user_info_dialog_photo_btn).performClick();
		// Taking the for-result record and then the plain start record removes the album intent
		// from both lists, so later `next` and `nextName` calls see only the wizard's next screen.
		Intent album = shadowOf(wizard).getNextStartedActivityForResult().intent;
		shadowOf(wizard).getNextStartedActivity();
		// A real file is written because the wizard reads the picked URI's content for the upload.
		File pic = new File(wizard.getCacheDir(), "head.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write("JPEG".getBytes());
		}
		shadowOf(wizard).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// The server sets the account's photo path only once the upload arrives. The preference
		// check then proves the app stored a URI ending in that same path.
		waitFor(() -> a.photo.length() > 0);
		waitFor(() -> prefs("user_info").getString("user_photo_uri", "").endsWith("/" + a.photo));
		// sex, birthday, height, weight, step target keep their first values
		click(wizard, R.id.layout_init_user_info_btn_next);
		click(wizard, R.id.layout_init_user_info_btn_next);
		// February has 28 days in the default 1991 and 29 in 1992
		View year = wizard.findViewById(R.id.layout_user_info_init_birthday_np_year);
		View month = wizard.findViewById(R.id.layout_user_info_init_birthday_np_month);
		android.widget.NumberPicker days = wheel(wizard.findViewById(R.id.layout_user_info_init_birthday_np_day));
		// The month is turned first with the year at its default. 1991 gives February a 28-day
		// maximum and 1992 gives 29. Turning back to 1991 and January leaves the birthday asserted
		// below as `1991-01-01`.
		turn(month, 2);
		assertEquals(28, days.getMaxValue());
		turn(year, 1992);
		assertEquals(29, days.getMaxValue());
		turn(year, 1991);
		turn(month, 1);
		// Four more clicks, pages 2 to 5, finish the wizard, which then starts the band-binding
		// guide.
		for (int page = 2; page < 6; page++)
			click(wizard, R.id.layout_init_user_info_btn_next);
		assertEquals("cn.mivetro.mysport.module.user.BindGuideActivity", nextName());
		assertEquals("小明", a.nick);
		// Sex `"1"`, height 170, weight 60 and the 6000-step target are the wizard's initial
		// values, saved untouched.
		assertEquals("1", a.info.get("nsex"));
		assertEquals("1991-01-01", a.info.get("sbirthday"));
		// Weight reaches the server and the `weight` preference asynchronously, hence a wait
		// instead of a plain assertion.
		waitFor(() -> Integer.valueOf(60).equals(a.info.get("nweight")) && "60".equals(prefs("user_info").getString("weight", "")));
		assertEquals(170, a.info.get("nheight"));
		assertEquals("小明", prefs("user_info").getString("user_nick", ""));
		assertEquals(6000, prefs("device_info").getInt("device_target", 0));
		// The height must also be in the local database row for `UserInfo`, not only on the
		// server.
		assertEquals(170, GlobalVar.getDbUtils().findFirst(UserInfo.class).getHeight());
	}

	private static android.widget.NumberPicker wheel(View picker) {
		// The picker widgets hold the platform `NumberPicker` as their first child; the cast
		// throws if the layout ever places another view there.
		return (android.widget.NumberPicker) ((android.view.ViewGroup) picker).getChildAt(0);
	}

	/** Turns a picker to a value as a user does, so its change listener hears of it. */
	private static void turn(View picker, int value) {
		// `setValue` alone does not notify the change listener, so the listener is called by hand
		// with the old and new value. Turning the month from 1 to 2, for example, calls
		// `onValueChange(wheel, 1, 2)`, which is what makes the day wheel's maximum update.
		android.widget.NumberPicker wheel = wheel(picker);
		int old = wheel.getValue();
		wheel.setValue(value);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
	}

	/** A GSM SMS-DELIVER PDU (UCS-2 text) as the radio hands it over. */
	private static byte[] smsPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(4); // SMS-DELIVER
		// The address length counts digits, not bytes: 7 for `1069000`.
		pdu.write(from.length());
		// The type-of-address octet comes right before the digit bytes, as the PDU layout
		// requires.
		pdu.write(0x81);
		// Digits are packed two per byte with each pair swapped, padding an odd count with `F`.
		// For example, `1069000` becomes `1069000F`, then the bytes 0x01, 0x96, 0x00, 0xF0.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(8); // UCS-2
		pdu.write(new byte[] { 0x52, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00 }, 0, 7);
		// UCS-2 text is written as big-endian UTF-16.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// With UCS-2 coding the length field counts bytes of text. `write(int)` keeps only the low
		// eight bits, so the body must stay below 256 bytes.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	@Test
	public void registerChecksFieldsTakenNumberAndCode() {
		server.user.register(PHONE, null, null, PWD);
		BukoRegisterActivity reg = start(BukoRegisterActivity.class, new Intent());
		click(reg, R.id.fx_usercenter_register_btn_register);
		// With an empty form, registering only toasts "please enter phone number".
		waitToast("请输入手机号");
		FloatLabel account = (FloatLabel) reg.findViewById(R.id.fx_usercenter_register_fl_account);
		account.getEditText().setText(PHONE);
		click(reg, R.id.fx_usercenter_register_btn_getnum);
		// For a taken number the label reads "account already registered" and the server records
		// no SMS.
		waitFor(() -> account.getTextView().isShown());
		assertEquals("帐号已被注册", account.getTextView().getText().toString());
		assertTrue(server.user.sms.isEmpty());
		String other = "13800000002";
		account.getEditText().setText(other);
		click(reg, R.id.fx_usercenter_register_btn_getnum);
		waitFor(() -> server.user.sms.containsKey(other));
		String code = server.user.sms.get(other).code;
		field(reg, R.id.fx_usercenter_register_fl_passwd).setText(PWD);
		field(reg, R.id.fx_usercenter_register_fl_passwd_confirm).setText(PWD);
		EditText codeField = (EditText) reg.findViewById(R.id.fx_usercenter_register_edt_getnum);
		// The last of the code's first six characters is changed so it surely differs, e.g.
		// `123450` becomes `123451`; this assumes the code has at least six characters.
		codeField.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
		click(reg, R.id.fx_usercenter_register_btn_register);
		waitToast("验证码输入错误");
		// Setting the expiry to 0 makes the correct code stale, so entering it now gives "code
		// expired" and no account is created.
		server.user.sms.get(other).expires = 0;
		codeField.setText(code);
		click(reg, R.id.fx_usercenter_register_btn_register);
		waitToast("验证码失效");
		assertNull(server.user.find(other));
		click(reg, R.id.register_tittle_back); // the title's back leaves the screen as the system back does
		assertTrue(reg.isFinishing());
	}

	@Test
	public void resetPasswordBySmsOrEmail() {
		Account a = server.user.register(PHONE, null, null, PWD);
		a.email = "ming@example.com";
		BukoLoginActivity login = loginScreen();
		click(login, R.id.fx_usercenter_login_tv_forgetpassword);
		BukoResetPwdActivity reset = next(BukoResetPwdActivity.class);
		field(reset, R.id.fx_usercenter_resetpsw_edit_account).setText(PHONE);
		click(reset, R.id.fx_usercenter_resetpsw_btn_next);
		// phone and e-mail both bound: the user picks
		tapInDialog(R.id.fx_usercenter_user_info_dialog_camera_btn);
		// The number is masked to its first three and last four digits.
		assertEquals("138****0001", field(reset, R.id.fx_usercenter_resetpsw_edit_phone).getText().toString());
		click(reset, R.id.fx_usercenter_resetpsw_btn_getCode);
		waitFor(() -> server.user.sms.containsKey(PHONE));
		((EditText) reset.findViewById(R.id.fx_usercenter_resetpsw_edt_getnum)).setText(server.user.sms.get(PHONE).code);
		field(reset, R.id.fx_usercenter_resetpsw_edit_newpsw).setText("newpass1");
		field(reset, R.id.fx_usercenter_resetpsw_edit_confirmpsw).setText("newpass1");
		click(reset, R.id.fx_usercenter_resetpsw_btn_phoneconfirm);
		waitToast("修改成功");
		assertTrue(reset.isFinishing());
		assertEquals("newpass1", a.password);

		BukoResetPwdActivity byMail = start(BukoResetPwdActivity.class, new Intent());
		field(byMail, R.id.fx_usercenter_resetpsw_edit_account).setText(PHONE);
		click(byMail, R.id.fx_usercenter_resetpsw_btn_next);
		tapInDialog(R.id.fx_usercenter_user_info_dialog_photo_btn);
		// The e-mail keeps its first two characters before the masked rest, `ming` becoming
		// `mi**`.
		assertEquals("mi**@example.com", field(byMail, R.id.fx_usercenter_resetpsw_edit_email).getText().toString());
		click(byMail, R.id.fx_usercenter_resetpsw_btn_emailconfirm);
		Dialog sent = waitDialog(R.id.fx_android_tools_dialog_ok_msg);
		assertEquals(byMail.getString(R.string.fx_usercenter_resetpsw_emailsend),
				((TextView) sent.findViewById(R.id.fx_android_tools_dialog_ok_msg)).getText().toString());
		// The server records the address it sent the reset link to.
		assertEquals("ming@example.com", server.user.resetMails.get(0));
	}

	@Test
	public void changePasswordFromProfile() {
		Account a = server.user.register(PHONE, null, null, PWD);
		// A remembered login lets the profile and change screens act on this account.
		remembered(PWD);
		ProUserInfoActivity profile = start(ProUserInfoActivity.class, new Intent());
		click(profile, R.id.fx_usercenter_user_info_go_change_pwd);
		FxUserCenterChangePswActivity change = next(FxUserCenterChangePswActivity.class);
		click(change, R.id.fx_usercenter_changepsw_btn_confirm);
		waitToast("请输入密码");
		field(change, R.id.fx_usercenter_changepsw_oldpsw).setText("wrong12");
		field(change, R.id.fx_usercenter_changepsw_newpsw).setText("newpass1");
		field(change, R.id.fx_usercenter_changepsw_confirmpsw).setText("newpass2");
		click(change, R.id.fx_usercenter_changepsw_btn_confirm);
		// The mismatch is reported while the old password is still wrong, so the two new fields
		// are checked before the old password is.
		waitToast("两次输入的密码不一致");
		field(change, R.id.fx_usercenter_changepsw_confirmpsw).setText("newpass1");
		click(change, R.id.fx_usercenter_changepsw_btn_confirm);
		// With matching new fields the wrong old password is refused, and the server's password
		// stays unchanged.
		waitToast("密码错误");
		assertEquals(PWD, a.password);
		field(change, R.id.fx_usercenter_changepsw_oldpsw).setText(PWD);
		click(change, R.id.fx_usercenter_changepsw_btn_confirm);
		waitToast("修改成功");
		assertTrue(change.isFinishing());
		assertEquals("newpass1", a.password);
		// The saved local password is updated with the new one, still in the `encrypt2` form.
		assertEquals("newpass1", new FxSecurity().decipher2(prefs("user_info").getString("pwd", "")));
	}

	@Test
	public void bindAndUnbindEmailFromProfile() {
		Account a = server.user.register(PHONE, null, null, PWD);
		remembered(PWD);
		ProUserInfoActivity profile = start(ProUserInfoActivity.class, new Intent());
		TextView bindEmail = (TextView) profile.findViewById(R.id.fx_usercenter_userinfo_isemailbind);
		// Clicking before the profile has loaded the account from the server could act on an empty
		// profile.
		waitFor(() -> PHONE.equals(((TextView) profile.findViewById(R.id.fx_usercenter_userinfo_phone_edit)).getText().toString()));
		bindEmail.performClick();
		// Only peeked, so `next` can still start the binding screen and the same intent is later
		// handed to `receiveResult`.
		Intent started = shadowOf(profile).peekNextStartedActivityForResult().intent;
		FxUserCenterBindingActivity bind = next(FxUserCenterBindingActivity.class);
		// Started from the e-mail row, the binding screen hides the phone part.
		assertEquals(View.GONE, bind.findViewById(R.id.fx_usercenter_binding_layout_phone).getVisibility());
		field(bind, R.id.fx_usercenter_binding_email_edit).setText("ming@example.com");
		click(bind, R.id.fx_usercenter_binding_email_btn);
		// Confirming the dialog finishes the screen with `RESULT_OK` after the server has stored
		// the e-mail.
		tapInDialog(R.id.fx_android_tools_dialog_ok_btn_ok);
		assertTrue(bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("ming@example.com", a.email);
		// back on the profile, the binding is read again
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, null);
		waitFor(() -> "解除绑定".equals(bindEmail.getText().toString()));
		bindEmail.performClick();
		FxUserCenterBindingActivity unbind = next(FxUserCenterBindingActivity.class);
		assertEquals(21, unbind.getIntent().getIntExtra("bindType", 0));
		click(unbind, R.id.fx_usercenter_binding_email_btn);
		// In the unbinding mode the same button removes the e-mail on the server.
		waitFor(() -> a.email == null);
	}

	@Test
	public void profileEditSaveAndLogOut() {
		Account a = server.user.register(PHONE, null, null, PWD);
		a.nick = "老王";
		a.info.put("nheight", 175);
		a.info.put("nweight", 70);
		remembered(PWD);
		ProUserInfoActivity profile = start(ProUserInfoActivity.class, new Intent());
		EditText nick = (EditText) profile.findViewById(R.id.fx_usercenter_userinfo_name_edit);
		TextView weight = (TextView) profile.findViewById(R.id.userinfo_fl_weight);
		// Both values come from the server fetch, so waiting on two fields makes sure the whole
		// profile has loaded.
		waitFor(() -> "老王".equals(nick.getText().toString()) && "70".equals(weight.getText().toString()));
		assertEquals("175", ((TextView) profile.findViewById(R.id.userinfo_fl_height)).getText().toString());
		// The phone appears in parentheses next to its row label.
		assertEquals("(" + PHONE + ")", ((TextView) profile.findViewById(R.id.fx_usercenter_userinfo_tv_phone)).getText().toString());
		nick.setText("小王");
		click(profile, R.id.fx_usercenter_userinfo_ll_sex);
		// Choosing "woman" is saved as sex `"2"` on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_usercenter_userinfo_sex_woman).performClick();
		click(profile, R.id.fx_usercenter_userinfo_ll_weight);
		Dialog picker = ShadowDialog.getLatestDialog();
		((net.simonvt.numberpicker.NumberPicker) picker.findViewById(R.id.layout_dialog_picker_np)).setValue(68);
		picker.findViewById(R.id.layout_dialog_picker_confirm).performClick();
		assertEquals("68", weight.getText().toString());
		click(profile, R.id.fx_usercenter_userinfo_submit_btn);
		// Saving is asynchronous; the nickname and weight land on the server before the "saved"
		// toast is checked.
		waitFor(() -> "小王".equals(a.nick) && Integer.valueOf(68).equals(a.info.get("nweight")));
		assertEquals("2", a.info.get("nsex"));
		waitToast("保存成功");
		assertEquals("小王", prefs("user_info").getString("user_nick", ""));
		// what was saved is not a change: back leaves without asking
		waitFor(() -> "68".equals(prefs("user_info").getString("weight", "")));
		// The latest dialog is taken before pressing back. If back opened a prompt it would become
		// the latest, so the `assertSame` proves no prompt appeared.
		Dialog asked = ShadowDialog.getLatestDialog();
		profile.onBackPressed();
		assertTrue(profile.isFinishing());
		assertSame(asked, ShadowDialog.getLatestDialog());
		// log out
		String sid = session();
		click(profile, R.id.fx_usercenter_user_info_login_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok).performClick();
		assertEquals(BukoLoginActivity.class.getName(), nextName());
		assertTrue(profile.isFinishing());
		// Logging out ends the server session and turns auto-login off, so the next start shows
		// the login screen.
		assertFalse(server.sessions.containsKey(sid));
		assertFalse(prefs("user_info").getBoolean("user_isautologin", true));
	}

	@Test
	public void autoLoginOnStartAndReloginAfterTimeOut() {
		Account a = server.user.register(PHONE, null, null, PWD);
		a.nick = "老王";
		remembered(PWD);
		// An earlier picture URI is seeded; this account has no photo, so auto-login must clear
		// it.
		prefs("user_info").edit().putString("user_photo_uri", "http://127.0.0.1:18080/photo/old.jpg").commit();
		SplashActivity splash = launch();
		// With a remembered password and auto-login on, the splash logs in by itself and opens the
		// main screen.
		assertEquals(BukoMainActivity.class.getName(), nextName());
		assertTrue(splash.isFinishing());
		assertEquals("", prefs("user_info").getString("user_photo_uri", null)); // no picture: an earlier one is cleared
		String sid = session();
		assertSame(a, server.sessions.get(sid));
		// the server forgets the session: the next call gets 700, logs in again and is repeated
		server.sessions.clear();
		// Opening the profile makes a server call on the dropped session. The app then logs in
		// again and repeats the call, so the nickname still appears and a new session id replaces
		// the old one.
		ProUserInfoActivity profile = start(ProUserInfoActivity.class, new Intent());
		waitFor(() -> "老王".equals(((EditText) profile.findViewById(R.id.fx_usercenter_userinfo_name_edit)).getText().toString()));
		assertNotEquals(sid, session());
		assertSame(a, server.sessions.get(session()));
	}

	@Test
	public void autoLoginWithStalePasswordOpensLogin() {
		// The server's password differs from the remembered one, so auto-login fails, the login
		// screen opens and "wrong password" is toasted.
		server.user.register(PHONE, null, null, "changed1");
		remembered(PWD);
		launch();
		assertEquals(BukoLoginActivity.class.getName(), nextName());
		waitToast("密码错误");
	}
}
