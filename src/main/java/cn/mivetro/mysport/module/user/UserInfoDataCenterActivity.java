/*
 * Shows the signed-in user's body and activity summary: a BMI ring and tip worked out from the
 * stored height and weight, plus nickname, photo, birthday and sex, and the top and average steps
 * and calories over the last 30 days. onCreate binds the views, builds the date range and starts
 * two background tasks, one for the profile and one for the step data. Their onPostExecute
 * callbacks fill fields that the two tap handlers later read to switch between single-day top and
 * daily average. onResume re-reads the locally stored nickname, height, weight and photo path each
 * time the screen is shown.
 */
package cn.mivetro.mysport.module.user;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.ImageTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.custom.WaittingMessageDialog;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.EmbossRoundProgressBar2;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.andexert.library.RippleView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDataCenterActivity extends BaseActivity {

	/**
	 * 身高
	 */
	private float height;

	/**
	 * 体重
	 */
	private float weight;

	/**
	 * 返回
	 */
	private ViewGroup rl_userinfo_data_back;

	/**
	 * 身体数据分析
	 */
	private EmbossRoundProgressBar2 ebrp_userinfo_data_center;

	/**
	 * 运动分析
	 */
	private ViewGroup rl_userinfo_data_sport_analysis;

	/**
	 * 睡眠分析
	 */
	private ViewGroup rl_userinfo_data_sleep_analysis;

	/**
	 * 头像
	 */
	private ImageView userinfo_data_portrait;

	/**
	 * 昵称
	 */
	private TextView tv_userdata_nickname;

	/**
	 * 生日
	 */
	private TextView tv_userdata_birthday;

	/**
	 * 性别
	 */
	private TextView tv_userinfo_data_sexs;

	/**
	 * 身高
	 */
	private TextView tv_userinfo_data_height;

	/**
	 * 体重
	 */
	private TextView tv_userinfo_data_weight;

	private TextView tv_userinfo_datacenter_tips;

	/**
	 * One tip per BMI band, chosen in onResume by index: below 18.5, 18.5 up to 24, 24 up to 28,
	 * and 28 or more.
	 */
	static String tips[] = {"你有点偏瘦哦！","恭喜！您的体重非常标准，请继续保持！","您偏胖哦，可以适当做做有氧运动哈。","肥胖了啊，该做运动减肥啦！"};

	/**
	 * 等待提示对话框
	 */
	protected Dialog dialogWaitting = null;

	private RippleView rv_top_steps;

	private RippleView rv_top_calorie;

	private TextView tv_userinfo_data_steps;

	private TextView tv_userinfo_data_calorie;

	private TextView tv_userinfo_daily_top;

	private TextView tv_userinfo_daily_top2;

	/**
	 * True while the steps panel shows the daily average, false while it shows the single-day top;
	 * the click handler on rv_top_steps flips it.
	 */
	private boolean steps_istop = false;

	private boolean calorie_istop = false;

	/**
	 * Truncated copies of the step figures, set in onPostExecute and read back by the steps
	 * toggle.
	 */
	private int int_avg_steps;

	private int int_max_steps;

	private double avg_steps;

	private double max_steps;

	/**
	 * Per-day step counts from the server, sorted ascending after loading so the last element is
	 * the maximum.
	 */
	private List<Double> liststeps;

	/**
	 * Query range for the trace request: index 0 is the date 30 days back and index 1 is today,
	 * both as yyyy-MM-dd.
	 */
	private String[] date;

	/**
	 * Loads per-day steps and calories for date[0]..date[1] off the UI thread, then sets the max
	 * and average fields and shows both maxima. The lists are never cleared, so it relies on being
	 * called once per activity instance.
	 */
	private void getTracedataByDate(final String[] date, boolean isDialog) {
		if (isDialog) {
			showWaittingDialog();
		}
		// execute(date) passes the two-element array as varargs, so params[0] is the start date
		// and params[1] the end date.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {

				return new InterfaceTool(UserInfoDataCenterActivity.this)
						.getTracedataByDate(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				removeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json=jsonArray.getJSONObject(i);
							// A missing or JSON-null value comes back as an empty string and
							// counts as 0 for that day.
							String steps=getJsonIfNull(json, "nsteps");
							double double_steps=TextUtils.isEmpty(steps)?0:Double.parseDouble(steps);
							liststeps.add(double_steps);
							String calorie=getJsonIfNull(json, "nkcals");
							double double_calorie=TextUtils.isEmpty(calorie)?0:Double.parseDouble(calorie);
							// Calories are divided by 1000 and rounded half-up to one decimal,
							// e.g. 1250 becomes 1.25 and then 1.3.
							BigDecimal b = new BigDecimal(double_calorie/1000);
							double cals = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
							listcalorie.add(cals);
						}
						// Each list is sorted on its own, so the shown top steps and top calories
						// can come from different days.
						Collections.sort(liststeps);
						Collections.sort(listcalorie);
						// Both lists gain one entry per array element, so liststeps.size()-1 is
						// also the last index of listcalorie. With no data the maxima stay at
						// their previous value, 0 on first load.
						if (!liststeps.isEmpty()) {
							max_steps=liststeps.get(liststeps.size()-1);
							max_calorie=listcalorie.get(liststeps.size()-1);
						}
						int_max_steps=(int)max_steps;
						tv_userinfo_data_steps.setText((int_max_steps)+"");

						// Rounds the calorie maximum again to one decimal before it is shown and
						// later redisplayed by the calorie toggle.
						BigDecimal bgmax = new BigDecimal(max_calorie);
						max_calorie=bgmax.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						tv_userinfo_data_calorie.setText(max_calorie+"");
						
						double sum_steps=0;
						double sum_calorie=0;
						for (int i = 0; i < liststeps.size(); i++) {
							sum_steps+=liststeps.get(i);
							sum_calorie+=listcalorie.get(i);
						}
						// Mean over the loaded days, e.g. steps 3000, 5000 and 7000 give 5000; an
						// empty list leaves the averages unchanged and avoids dividing by zero.
						if(liststeps.size()!=0&&listcalorie.size()!=0){
							avg_steps=sum_steps/liststeps.size();
							avg_calorie=sum_calorie/listcalorie.size();
						}
						// The cast drops the fraction, so an average of 4999.7 steps is shown as
						// 4999.
						int_avg_steps=(int)avg_steps;
						BigDecimal bg1 = new BigDecimal(avg_calorie);
						avg_calorie=bg1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PubTool.showToast(UserInfoDataCenterActivity.this,
							getString(R.string.fx_usercenter_wrong_neterror));
				}
			}
		}.execute(date);
	}

	/**
	 * Returns the value of key as a string, or an empty string when the key is absent, holds JSON
	 * null or cannot be read.
	 */
	private String getJsonIfNull(JSONObject json,String key){
		String s;
		if (json.isNull(key)) {
			s = "";
		} else {
			try {
				s = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				s = "";
			}
		}
		return s;
	}

	/**
	 * Calorie figures in the divided-by-1000 unit, one decimal, set in onPostExecute and shown by
	 * the calorie toggle.
	 */
	private double max_calorie;

	private double avg_calorie;

	private List<Double> listcalorie;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_activity_userinfo_datacenter);
		
		// The ring shows the BMI value itself rather than a percentage, with a scale that tops out
		// at 50.
		ebrp_userinfo_data_center=(EmbossRoundProgressBar2) findViewById(R.id.ebrp_userinfo_data_center);
		// 设置最大值
		ebrp_userinfo_data_center.setMax(50);
		ebrp_userinfo_data_center.setUnit("BMI");

		// 设置渐变
		int[] colorSleep={getResources().getColor(R.color.color_sport_10k),
				getResources().getColor(R.color.color_sport_20k),
				Color.parseColor("#FF0033")};
		ebrp_userinfo_data_center.setGradientColor1(new int[] {colorSleep[0],colorSleep[1], colorSleep[2], Color.WHITE,colorSleep[0] }, new float[] { 0F, 0.36F, 0.48F, 0.75F, 0.9F });
		// The ring shows the animated value at each frame, to at most one decimal, e.g. 22.857 is
		// shown as 22.9.
		final DecimalFormat formater = new DecimalFormat("#.#");
		ebrp_userinfo_data_center.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 在动画进行过程中实时改变界面上的数值
				 ebrp_userinfo_data_center.setContent(formater.format(animation.getAnimatedValue()));
			}
		});
		
		// The lists must exist before getTracedataByDate runs, because its callback appends to
		// them.
		date=new String[2];
		liststeps=new ArrayList<Double>();
		listcalorie=new ArrayList<Double>();

		Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		java.util.Date now =ca.getTime(); //结果是一个Date
		// 以当前时间为基准，往前推30天
		ca.setTime(new java.util.Date());
		// The start date is today minus 30 days by calendar day, so month lengths are handled by
		// Calendar.
		ca.add(Calendar.DAY_OF_MONTH,-30);
		Date lastMonth = ca.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		date[1]=sf.format(now);//转换一下格式
		date[0]=sf.format(lastMonth);//转换一下格式
		
		rl_userinfo_data_back = (ViewGroup) findViewById(R.id.rl_userinfo_data_back);
		rl_userinfo_data_back
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		rl_userinfo_data_sport_analysis = (ViewGroup) findViewById(R.id.rl_userinfo_data_sport_analysis);
		rl_userinfo_data_sport_analysis
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										UserInfoDataCenterActivity.this,
										SportAnalysisActivity.class);
								intent.putExtra(SportAnalysisActivity.TYPE_NAME,
										SportAnalysisActivity.TYPE_SPORT);
								startActivity(intent);
							}
						});
		rl_userinfo_data_sleep_analysis = (ViewGroup) findViewById(R.id.rl_userinfo_data_sleep_analysis);
		rl_userinfo_data_sleep_analysis
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										UserInfoDataCenterActivity.this,
										SportAnalysisActivity.class);
								intent.putExtra(SportAnalysisActivity.TYPE_NAME,
										SportAnalysisActivity.TYPE_SLEEP);
								startActivity(intent);
							}
						});
		
		userinfo_data_portrait = (ImageView) findViewById(R.id.userinfo_data_portrait);
		tv_userdata_nickname = (TextView) findViewById(R.id.tv_userdata_nickname);
		tv_userdata_birthday = (TextView) findViewById(R.id.tv_userdata_birthday);
		tv_userinfo_data_sexs = (TextView) findViewById(R.id.tv_userinfo_data_sexs);
		tv_userinfo_data_height = (TextView) findViewById(R.id.tv_userinfo_data_height);
		tv_userinfo_data_weight = (TextView) findViewById(R.id.tv_userinfo_data_weight);
		tv_userinfo_datacenter_tips = (TextView) findViewById(R.id.tv_userinfo_datacenter_tips);
		
		
		tv_userinfo_data_steps = (TextView) findViewById(R.id.tv_userinfo_data_steps);
		tv_userinfo_data_calorie = (TextView) findViewById(R.id.tv_userinfo_data_calorie);

		tv_userinfo_daily_top=(TextView) findViewById(R.id.tv_userinfo_daily_top);
		tv_userinfo_daily_top2=(TextView) findViewById(R.id.tv_userinfo_daily_top2);
		rv_top_steps=(RippleView) findViewById(R.id.rv_top_steps);
		rv_top_steps.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each tap swaps the label and value between single-day top and daily average,
				// using figures already computed, so nothing is fetched again.
				if(steps_istop){
					tv_userinfo_daily_top.setText("单日TOP：");
					steps_istop=false;
					tv_userinfo_data_steps.setText(int_max_steps+"");
				}else{
					tv_userinfo_daily_top.setText("每日平均：");
					steps_istop=true;
					tv_userinfo_data_steps.setText(int_avg_steps+"");
				}	
			}
		});
		rv_top_calorie=(RippleView) findViewById(R.id.rv_top_calorie);
		rv_top_calorie.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(calorie_istop){
					tv_userinfo_daily_top2.setText("单日TOP：");
					calorie_istop=false;
					tv_userinfo_data_calorie.setText(max_calorie+"");			
				}else{
					tv_userinfo_daily_top2.setText("每日平均：");
					calorie_istop=true;
					tv_userinfo_data_calorie.setText(avg_calorie+"");
				}	
			}
		});
		
		// Both calls open the same waiting dialog; showWaittingDialog replaces the first, and the
		// first task to finish dismisses the one that is open.
		getUserInfo();
		
		//获取运动数据
		getTracedataByDate(date,true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 昵称
		String nickName=PreTool.getString("user_nick", "", "user_info", this);
		// Leaves the nickname untouched when the stored value is empty or the literal text "null".
		if(!(TextUtils.isEmpty(nickName)||nickName.equals("null"))){
			tv_userdata_nickname.setText(nickName);
		}
		
		//身高体重
		String s_height=PreTool.getString("height","","user_info", this);
		String s_weight=PreTool.getString("weight","","user_info", this);
		tv_userinfo_data_height.setText(s_height);
		tv_userinfo_data_weight.setText(s_weight);
		// BMI is only computed when both values are present; the text views still show whatever
		// strings were stored.
		if(!TextUtils.isEmpty(s_height)&&!TextUtils.isEmpty(s_weight)){
			height=Float.parseFloat(s_height);
			weight=Float.parseFloat(s_weight);
			// Height is taken in centimetres and weight in kilograms, e.g. 70 / 175 / 175 * 10000
			// ≈ 22.86, which falls in the second band.
			float bmi=(weight/height/height)*10000;
			Log.d("BMI", bmi+"");
			ebrp_userinfo_data_center.setProgressAnimate(bmi);//百分比进度条
		
			if(bmi<18.5){
				tv_userinfo_datacenter_tips.setText(tips[0]);
			}else if(bmi>=18.5&&bmi<24){
				tv_userinfo_datacenter_tips.setText(tips[1]);
			}else if(bmi>=24&&bmi<28){
				tv_userinfo_datacenter_tips.setText(tips[2]);
			}else{
				tv_userinfo_datacenter_tips.setText(tips[3]);
			}
		}
		
		//头像
		String url=PreTool.getString("user_photo_url","", "user_info",context);
		// Decodes the stored file path, scales it to a 124dp square and rounds the corners with
		// half that size, which gives a circle; an unreadable file leaves the current image.
		if(!TextUtils.isEmpty(url)){
			Bitmap round=BitmapFactory.decodeFile(url);
			if(round!=null){
				round=ImageTool.scaleBitmapBySize(round, DrawUtils.dip2px(context,124), DrawUtils.dip2px(context,124));
				round=ImageTool.toRoundCorner(round, DrawUtils.dip2px(context,124)/2);
				userinfo_data_portrait.setImageBitmap(round);
			}
		}
	}

	/**
	 * Dismisses any dialog still held before creating a new non-cancelable one, so only one
	 * waiting dialog is tracked in this field.
	 */
	public void showWaittingDialog() {
		if (dialogWaitting != null) {
			dialogWaitting.dismiss();
		}
		dialogWaitting = new WaittingMessageDialog(this, "", "请稍后,加载中...");
		View view = getLayoutInflater().inflate(
				R.layout.fx_android_tools_dialog_wait, null);
		dialogWaitting.setContentView(view);
		dialogWaitting.setCancelable(false);
		dialogWaitting.show();
	}

	/**
	 * Does nothing when no dialog was ever shown; dismissing leaves the field set, so later calls
	 * dismiss the same dialog again.
	 */
	public void removeDialog() {
		if (dialogWaitting != null) {
			dialogWaitting.dismiss();
		}
	}

	/**
	 * 获取用户信息
	 *
	 */
	private void getUserInfo() {
		// Fetches the profile in the background and hands the raw response to showUserinfo on the
		// UI thread.
		showWaittingDialog();
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(
						UserInfoDataCenterActivity.this).getUserInfo();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				removeDialog();
				showUserinfo(result);
			}
		}.execute("");
	}

	/**
	 * 展示用户信息
	 *
	 * @param result
	 */
	private void showUserinfo(String result) {
		// Fills birthday and sex from the profile response; on failure shows a toast with the
		// server error code mapped by FxUserCenterErrorCode.
		String s_dbirthday = null;
		int s_nsex = 0;
		try {

			// "data" is read only after "success" is checked. A successful response without it goes
			// to the catch branch and shows the network error toast.
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				int errorCode = json
						.getInt(getString(R.string.fx_usercenter_pub_errorCode));
				PubTool.showToast(UserInfoDataCenterActivity.this,
						FxUserCenterErrorCode.show(errorCode));
			} else {
				JSONObject data = json.getJSONObject("data");
				// The server can send the literal text "null" for a missing birthday, which is
				// treated as empty.
				if(data.getString("sbirthday").trim().equals("null")){
					s_dbirthday="";
				}else{
					s_dbirthday=data.getString("sbirthday").trim();
				}
				// Only values of at least ten characters are shown, cut to the first ten, the
				// length of a yyyy-MM-dd date; shorter values leave the view unchanged.
				if(!TextUtils.isEmpty(s_dbirthday)&&s_dbirthday.length()>9){
					s_dbirthday=s_dbirthday.substring(0,10);
					tv_userdata_birthday.setText(s_dbirthday);
				}
				
				
				// 1 shows 男, 2 shows 女, and any other code shows 保密.
				s_nsex = data.getInt("nsex");
				if (s_nsex == 1) {
					tv_userinfo_data_sexs.setText("男");
				} else if (s_nsex == 2) {
					tv_userinfo_data_sexs.setText("女");
				} else {
					tv_userinfo_data_sexs.setText("保密");
				}
			}
		} catch (JSONException e) {
			PubTool.showToast(UserInfoDataCenterActivity.this,
					getString(R.string.fx_usercenter_wrong_neterror));
			cn.mivetro.android.tools.log.Log.e(e);
		}
	}

}
