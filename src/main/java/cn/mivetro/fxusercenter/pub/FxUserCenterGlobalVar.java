/*
 * Static fields that several screens share while the app process lives.
 */
package cn.mivetro.fxusercenter.pub;

import cn.mivetro.fxusercenter.module.FxUserCenterCountDownActivity;

public class FxUserCenterGlobalVar {
	public static String PwdFindPhoneInput;//如果从手机找回密码验证码界面到登录界面，输入帐号时需要带入手机号
	public static FxUserCenterCountDownActivity.CustomCountDownTimer FindDownTimer;//用于判断是否已经有计时器在启用，动态显示
}
