/*
 * Maps numeric server error codes to Chinese messages. When the class is initialised, codes
 * collects each constant's code in declaration order. show() binary-searches that array and uses
 * the index it finds to pick the matching constant's message.
 */
package cn.mivetro.mysport.pub;

import java.util.Arrays;

public enum ErrorCode
{
	//公用错误码
	NORMAL_EXCEPTION(388,"服务器繁忙"),
	PARAMS_ERROR(601,"传入参数错误"),
	SESSION_TRANSGRESS(602,"越界访问"),
	//模块错误码：7(用户管理)
	SESSION_TIMEOUT(700,"登录超时，请重新登录"),
	ACCOUNT_OR_PASSWORD_ERROR(701,"帐号或密码错误"),
	ACCOUNT_UNREGISTERED(702,"帐号未注册"),
	ACCOUNT_REGISTERED(703,"帐号已被注册"),
	ACCOUNT_SEAL(704,"帐号已被停封"),
	PASSWORD_ERROR(705,"密码错误"),
	DATABASE_EXECUTE_FAILED(706,"数据更新失败"),
	SMS_SEND_ERROR(707,"发送短信失败"),
	SMS_CAPTCHA_ERROR(708,"获取短信验证码失败"),
	EMAIL_SEND_ERROR(709,"发送邮件失败"),
	EMAIL_CAPTCHA_ERROR(710,"获取邮件验证码失败"),
	CAPTCHA_TIMEOUT(711,"验证码失效"),
	CAPTCHA_ERROR(712,"验证码输入错误"),
	VISIT_CONFINE(713,"您的操作过于频繁，请稍候再试"),
	EMAIL_UNBOUND(714,"邮箱未绑定帐号"),;
	private int code;
	private String descr;
	
	/**
	 * Initialised after every constant exists, so values() is complete here, and its order matches
	 * this array.
	 */
	private static int[] codes = codeValues();
	
	ErrorCode(int code,String descr)
	{
		this.code = code;
		this.descr = descr;
	}

	public int getCode()
	{
		return code;
	}

	public String getDescr()
	{
		return descr;
	}
	
	private static int[] codeValues()
	{
		ErrorCode[] ecs = ErrorCode.values();
		int[] _codes = new int[ecs.length];
		for(int i =0;i<ecs.length;i++)
		{
			_codes[i] = ecs[i].code;
		}
		return _codes;
	}
	
	public static String show(int code)
	{
		// binarySearch works only because the codes are declared in ascending order (388, 601, …,
		// 714), and the array index doubles as the values() index. Any new constant must keep that
		// order. For example, show(705) finds index 8, which is PASSWORD_ERROR, while show(600) is
		// not found and returns null.
		int index = Arrays.binarySearch(codes, code);
		return index>=0? ErrorCode.values()[index].descr:null;
	}
}
