package cn.mivetro.fxusercenter.tools;

import java.util.regex.Pattern;

/**
 * Format checks of what the user types: mobile number (11 digits starting with 1), e-mail, account
 * name (a letter, then 3-19 letters, digits or _) and password (6-16 visible ASCII characters).
 * A null text passes none of them.
 */
public class FxUserCenterCodeTool {

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z]\\w{3,19}");
	private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,16}");

	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean checkAcount(String account) {
		return account != null && ACCOUNT.matcher(account).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
