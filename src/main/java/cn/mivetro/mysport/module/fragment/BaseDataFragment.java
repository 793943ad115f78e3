/*
 * Fetches a user's sport and sleep records for a chosen day, week or month over HTTP and reduces
 * them on a background AsyncTask into chart series and summary strings held in protected fields.
 * It then calls the abstract showTraceData or showSleepData on the UI thread. Each fetch first
 * cancels the previous request and processing task of the same kind, so only the latest selection
 * fills the shared lists. A reply carrying error code 700 starts a login with stored credentials,
 * and the same fetch runs again after it succeeds. Subclasses read the filled fields inside their
 * show callbacks.
 */
package cn.mivetro.mysport.module.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.user.SportAnalysisActivity;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.InterfaceTool;
import cn.mivetro.mysport.tools.TimeUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign pDataLoad before any fetch, because every request callback and every
 * processing task's onPostExecute changes its visibility.
 */
public abstract class BaseDataFragment extends BaseActivity {
	protected boolean firstIn;
	// ================运动====================
	protected ArrayList<Integer> dataList = new ArrayList<Integer>();
	/**
	 * Per-bucket step, distance and calorie series for the current day or month view.
	 * disposeTraceData clears and refills them on its background thread, and its onPostExecute
	 * copies one of them into dataList according to the subclass's dataType.
	 */
	protected ArrayList<Integer> stepDataList = new ArrayList<Integer>();
	protected ArrayList<Integer> disDataList = new ArrayList<Integer>();
	protected ArrayList<Integer> heatDataList = new ArrayList<Integer>();
	// ========睡眠=========
	protected ArrayList<ArrayList<Float>> sleepDataList = new ArrayList<ArrayList<Float>>();
	/**
	 * Labels for sleepDataList, one yyyy-MM-dd date per day of the month. The three inner lists of
	 * sleepDataList hold per-day deep hours, remaining hours and total hours, in that order.
	 * disposeSleepData clears the old list and then points this field at a new one.
	 */
	protected ArrayList<String> sleepMonthBottomList = new ArrayList<String>();// 底栏时间
	// =======月数据=========
	protected ArrayList<Integer> stepDataMonthList = new ArrayList<Integer>();
	/**
	 * Month-only copies of the sport series, filled alongside stepDataList and the other series by
	 * the month branch of disposeTraceData. The day branch never clears them, so month data
	 * survives a later day fetch.
	 */
	protected ArrayList<Integer> disDataMonthList = new ArrayList<Integer>();
	protected ArrayList<Integer> heatDataMonthList = new ArrayList<Integer>();
	// ============切换左右手势数据===============
	protected ArrayList<Integer> dataOtherList = new ArrayList<Integer>();
	protected ArrayList<Integer> stepOtherDataList = new ArrayList<Integer>();
	protected ArrayList<Integer> disOtherDataList = new ArrayList<Integer>();
	protected ArrayList<Integer> heatOtherDataList = new ArrayList<Integer>();
	// ===========切换月数据=============
	protected ArrayList<ArrayList<Integer>> otherDataList = new ArrayList<ArrayList<Integer>>();
	
	protected ArrayList<String> bottomOtherList = new ArrayList<String>();// 底栏时间
	/**
	 * Chart labels: hour labels for a day of sport, one date per day for a month of sport, or, for
	 * a day of sleep, the sleep-phase time labels or defaultBottomList.
	 */
	protected ArrayList<String> bottomList = new ArrayList<String>();// 底栏时间
	/**
	 * Month date labels; the sleep month branch makes this the same list object as
	 * sleepMonthBottomList.
	 */
	protected ArrayList<String> bottomMonthList = new ArrayList<String>();// 底栏时间
	
	/**
	 * Twenty-four hour labels and matching zeros built in onCreate; they are used as the empty
	 * sleep chart whenever a day has no usable data.
	 */
	protected ArrayList<String> defaultBottomList = new ArrayList<String>();
	protected ArrayList<Integer> defaultDataList = new ArrayList<Integer>();
	// 当前日期
	protected String sDate;
	/**
	 * Last requested TIME_DAY, TIME_WEEK or TIME_MONTH. Each fetch sets it and the processing
	 * tasks read it. The sleep task compares it with its own copy to drop results for a type the
	 * user has since left.
	 */
	protected int timeType;
	public static final int TIME_DAY = 0;
	public static final int TIME_WEEK = 1;
	public static final int TIME_MONTH = 2;

	/**
	 * Live HTTP request and background processing task for sport data, with the matching pair for
	 * sleep below. They are kept so a new fetch, clearSportBackThread, clearSleepBackThread or
	 * onDestroy can cancel them.
	 */
	protected HttpHandler<String> sportHandler;
	protected HttpHandler<String> sleepHandler;
	protected AsyncTask<String, String, JSONObject> sportHandleAsyncTask;
	protected AsyncTask<String, String, JSONObject> sleepHandleAsyncTask;
	// 查看按钮
	protected Button btnPopSelect;
	// =============加载进度圈==================
	protected ProgressBar pDataLoad;
	protected int avgStep = 0;

	/**
	 * Summary strings written by disposeTraceData: non-month totals go here and month totals go in
	 * the Month fields. Distance and calories print as whole numbers because each row is truncated
	 * to int before summing.
	 */
	protected String sStep;
	protected String sStepMonth;
	protected String sDistance;
	protected String sDistanceMonth;
	protected String sHeat;
	protected String sHeatMonth;
	protected String sOtherStep;
	protected String sOtherDistance;
	protected String sOtherHeat;

	/**
	 * Keys of the small JSON object each processing task passes from doInBackground to
	 * onPostExecute. RESULT_TYPE holds "error" or a success marker, and RESULT_DATA may carry the
	 * server's error reply.
	 */
	protected final String RESULT_TYPE = "result_type";
	protected final String RESULT_DATA = "result_data";

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Builds the 24-entry default sleep axis. Each label is TimeUtil.minuteToTime for hours 1
		// through 24, cut at its last colon, and each is paired with a zero value.
		for (int i = 0; i < 24; i++) {
			String item = TimeUtil.minuteToTime(60 + 60 * i);
			defaultBottomList.add(item.substring(0, item.lastIndexOf(":")));
			defaultDataList.add(0);
		}
	}

	/**
	 * Fetch without a PK; "-1" is the sentinel that keeps pkId out of the request.
	 */
	protected void getSelectedTrackerData(String dateTime, int timeType) {
		getSelectedTrackerData(dateTime, "-1", timeType, false);
	}

	protected void getSelectedTrackerData(String dateTime, final String pkId, int timeType,
			final boolean isGoPk) {
		// Cancels the previous sport request and its processing task, so a slow earlier reply
		// cannot overwrite the lists for this newer selection.
		if (sportHandler != null && !sportHandler.isCancelled()) {
			sportHandler.cancel();
		}
		if (sportHandleAsyncTask != null) {
			sportHandleAsyncTask.cancel(true);
		}
		// Stored on the instance because disposeTraceData's task reads the timeType field when the
		// reply arrives, not this argument.
		this.timeType = timeType;
		String sStartDate = dateTime;
		String sEndDate = dateTime;
		// The unexpanded input is kept so a re-login can repeat the fetch with the same arguments,
		// and so the month branch can rebuild its list of days.
		final String dataTime = dateTime;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// Week input is "year-week". The range runs from the Monday of that week to one day before
		// the next Monday; for example, week 10 gives Monday of week 10 and the Sunday after it.
		// Week numbering follows the default Calendar's rules.
		if (timeType == TIME_WEEK) {
			String year = sStartDate.split("-")[0];
			String week = sStartDate.split("-")[1];
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			calendar.set(Calendar.WEEK_OF_YEAR, Integer.valueOf(week));
			sStartDate = format.format(calendar.getTime());
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			sEndDate = format.format(calendar.getTime());
		} else if (timeType == TIME_MONTH) {
			String year = sStartDate.split("-")[0];
			String mouth = sStartDate.split("-")[1];
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.MONTH, Integer.valueOf(mouth) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			sStartDate = format.format(calendar.getTime());
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			sEndDate = format.format(calendar.getTime());
		}

		// 15 000 ms timeout; the session cookie from InterfaceTool is sent as a header on the
		// POST.
		HttpUtils http = new HttpUtils(15 * 1000);
		RequestParams params = new RequestParams();
		String cookie = new InterfaceTool(this).getCookie();
		params.addHeader("Cookie", cookie);
		params.addBodyParameter("sstartDate", sStartDate);
		params.addBodyParameter("sendDate", sEndDate);
		// Any value other than "-1", compared with equals, is sent as pkId.
		if (!pkId.equals("-1")) {
			params.addBodyParameter("pkId", pkId);
		}
		sportHandler = http.send(HttpRequest.HttpMethod.POST,
				new InterfaceTool(this).getTrackDetailUrl(), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The bar is hidden again on failure, on cancel, or in the processing
						// task's onPostExecute.
						pDataLoad.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						PubTool.showToast(BaseDataFragment.this, "请求失败，请重试");
						pDataLoad.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// 处理返回数据
						Log.e(result);
						// The raw body goes to disposeTraceData, and the progress bar stays
						// visible until that task finishes.
						disposeTraceData(result, pkId, isGoPk,dataTime);
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						pDataLoad.setVisibility(View.GONE);
					}
				});
	}

	/*
	 * 获取睡眠数据
	 */
	protected void getSleepData(String dateTime, int timeType) {
		// Same cancel-before-refetch rule as the sport fetch, applied to the sleep request and
		// task.
		if (sleepHandler != null && !sleepHandler.isCancelled()) {
			sleepHandler.cancel();
		}
		if (sleepHandleAsyncTask != null) {
			sleepHandleAsyncTask.cancel(true);
		}
		String sStartDate = dateTime;
		String sEndDate = dateTime;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		this.timeType = timeType;
		// The month range runs from day 1 to the first day of the next month, not to the last day.
		// disposeSleepData uses that extra day to collect the morning points of the month's final
		// night.
		if (timeType == TIME_MONTH) {
			String year = sStartDate.split("-")[0];
			String mouth = sStartDate.split("-")[1];
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.MONTH, Integer.valueOf(mouth) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			sStartDate = format.format(calendar.getTime());
			calendar.add(Calendar.MONTH, 1);
			sEndDate = format.format(calendar.getTime());
		} else {
			// The day range runs from the given date to the next day, so one request covers that
			// evening and the following morning. Calendar.add rolls the month and year over as
			// needed, so day 31 of month 12 becomes day 1 of the next year.
			String year = dateTime.split("-")[0];
			String mouth = dateTime.split("-")[1];
			String day = dateTime.split("-")[2];
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.MONTH, Integer.valueOf(mouth) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
			calendar.add(Calendar.DATE, 1);
			sEndDate = format.format(calendar.getTime());
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sstartDate", sStartDate);
		params.addBodyParameter("sendDate", sEndDate);
		String cookie = new InterfaceTool(this).getCookie();
		params.addHeader("Cookie", cookie);
		
		// Copied into finals so the callback can hand the exact expanded range on to
		// disposeSleepData.
		final String sleepStartDate=sStartDate;
		final String sleepEndDate=sEndDate;
		sleepHandler = http.send(HttpRequest.HttpMethod.POST,
				new InterfaceTool(BaseDataFragment.this)
						.getSleepDataUrl(), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pDataLoad.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						PubTool.showToast(BaseDataFragment.this, "请求失败，请重试");
						pDataLoad.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i(result);
						disposeSleepData(result, sleepStartDate, sleepEndDate);
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						pDataLoad.setVisibility(View.GONE);
					}
				});
	}
	
	/*
	 * 重新登陆获取睡眠数据
	 */
	protected void reloginForSleep(final String startDate,final String endDate,final int timeType) {
		// Reads the saved account name and password from the user_info preferences; only the
		// account goes through FxSecurity.encrypt2 before login.
		String account = PreTool.getString("user_name", "", "user_info", this);
		String psw = PreTool.getString("pwd", "", "user_info", this);
		String seaccount = new FxSecurity().encrypt2(account);
		AsyncTask<String, String, String> asyncLogin = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Login runs off the UI thread; the final argument 1 is passed unchanged to
				// FxUserCenterInterfaceTool.login.
				return new FxUserCenterInterfaceTool(BaseDataFragment.this).login(params[0], params[1], 1);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// On success the sleep fetch restarts with the original start date and the
					// current timeType. On failure only a toast appears, and a reply that is not
					// JSON is just logged.
					if (!json.getBoolean("success")) {
						PubTool.showToast(BaseDataFragment.this, "网络异常，请重新登录");
					} else {
						Log.i("重新登录成功！");
						getSleepData(startDate, timeType);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		asyncLogin.execute(seaccount, psw);
	}

	/**
	 * Returns true only when the reply parses, has success false, and its error code field equals
	 * 700; malformed JSON yields false.
	 */
	protected boolean isNeedReLogin(final String result) {
		try {
			long ts = System.currentTimeMillis();
			JSONObject temp = new JSONObject(result);
			if (!temp.getBoolean("success")) {
				int errorCode = temp.getInt(getString(R.string.fx_usercenter_pub_errorCode));
				if (errorCode == 700)
					return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same re-login flow as reloginForSleep, but on success it repeats getSelectedTrackerData with
	 * the original date string, pkId, type and PK flag.
	 */
	private void reLoginForGetTrack(final String sData, final String pkId,
			final int timeType, final boolean isGoPk) {
		String account = PreTool.getString("user_name", "", "user_info", this);
		String psw = PreTool.getString("pwd", "", "user_info", this);
		String seaccount = new FxSecurity().encrypt2(account);
		AsyncTask<String, String, String> asyncLogin = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(BaseDataFragment.this)
						.login(params[0], params[1], 1);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (!json.getBoolean("success")) {
						PubTool.showToast(BaseDataFragment.this, "网络异常，请重新登录");
					} else {
						Log.i("重新登录成功！");
						getSelectedTrackerData(sData, pkId, timeType, isGoPk);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		asyncLogin.execute(seaccount, psw);
	}

	/**
	 * Stops an in-flight sport request and processing task without starting a new one;
	 * clearSleepBackThread does the same for sleep.
	 */
	protected void clearSportBackThread() {
		if (sportHandler != null && !sportHandler.isCancelled()) {
			sportHandler.cancel();
		}
		if (sportHandleAsyncTask != null) {
			sportHandleAsyncTask.cancel(true);
		}
	}

	protected void clearSleepBackThread() {
		if (sleepHandler != null && !sleepHandler.isCancelled()) {
			sleepHandler.cancel();
		}
		if (sleepHandleAsyncTask != null) {
			sleepHandleAsyncTask.cancel(true);
		}
	}

	// 显示运动信息
	public abstract void showTraceData();

	// 显示睡眠信息
	public abstract void showSleepData(String q, String sTime, String sAct);

	/**
	 * 后台处理返回数据
	 */
	private void disposeTraceData(final String result, final String pkId,
			final boolean isGoPk,final String time) {
		// Parses the reply on a background thread, and every exit returns a JSON object carrying
		// RESULT_TYPE. Cancellation is checked before and after parsing and after each branch, so
		// a cancelled task returns "error" instead of reaching showTraceData.
		sportHandleAsyncTask = new AsyncTask<String, String, JSONObject>() {
			private long ts;

			@Override
			protected JSONObject doInBackground(String... arg) {
				JSONObject jsonReturn = new JSONObject();
				String result = arg[0];
				ts = System.currentTimeMillis();
				try {
					// 判断task是否已被cancel掉，被cancel时直接返回error
					if (isCancelled()) {
						jsonReturn.put(RESULT_TYPE, "error");
					} else {
						JSONObject jsonObject = new JSONObject(result);
						if (isCancelled()) {
							jsonReturn.put(RESULT_TYPE, "error");
						} else {
							// A failure reply with code 700 starts re-login and returns error
							// without data, so no toast appears. Any other code returns the whole
							// reply in RESULT_DATA, which onPostExecute turns into a message.
							if (!jsonObject.getBoolean("success")) {
								int errorCode = jsonObject
										.getInt(getString(R.string.fx_usercenter_pub_errorCode));
								if (errorCode == 700) {
									reLoginForGetTrack(time, pkId, timeType,
											isGoPk);
									jsonReturn.put(RESULT_TYPE, "error");
								} else {
									jsonReturn.put(RESULT_TYPE, "error");
									jsonReturn.put(RESULT_DATA, jsonObject);
								}
							} else {
								// The shared series are cleared before the new values exist, so
								// they stay empty until the branch below refills them.
								dataList.clear();
								stepDataList.clear();
								disDataList.clear();
								heatDataList.clear();
								List<String> tempList = new ArrayList<String>();
								List<Integer> iStepTempList = new ArrayList<Integer>();
								List<Integer> iDisTempList = new ArrayList<Integer>();
								List<Integer> iHeatTempList = new ArrayList<Integer>();

								ArrayList<Integer> delStepDataList = new ArrayList<Integer>();
								ArrayList<Integer> delDisDataList = new ArrayList<Integer>();
								ArrayList<Integer> delHeatDataList = new ArrayList<Integer>();
								ArrayList<String> delBottomList = new ArrayList<String>();

								int totleStep = 0;
								int totleDistance = 0;
								int totleHeat = 0;
								switch (timeType) {
								case TIME_DAY:
									if (isCancelled()) {
										jsonReturn.put(RESULT_TYPE, "error");
										return jsonReturn;
									}
									// Day chart: 11 axis labels over 10 buckets that all start at
									// zero. The labels are "00:00" plus ten from
									// TimeUtil.formateTime called with 6, 8, … 24.
									tempList.add("00:00");
									for (int m = 0; m < 10; m++) {
										final String time = TimeUtil
												.formateTime(6 + m * 2);
										tempList.add(time);
										iStepTempList.add(0);
										iDisTempList.add(0);
										iHeatTempList.add(0);
									}
									if (!jsonObject.isNull("rows")) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("rows");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonChild = jsonArray
													.getJSONObject(i);
											String dateItem = jsonChild
													.getString("drecordTime");
											int iStep = jsonChild
													.getInt("nstep");
											int iDis = (int) jsonChild
													.getDouble("ndistance");
											int iHeat = (int) jsonChild
													.getDouble("nkcal");
											// Totals include every row, whatever bucket it lands
											// in.
											totleStep += iStep;
											totleDistance += iDis;
											totleHeat += iHeat;
											String[] hAndm = dateItem
													.split(":");
											// Maps an "HH:mm" record time to one of 10 buckets. On
											// the hour it is round(hour/2)-3, so 06:00→0, 07:00
											// and 08:00→1, 23:00→9. Otherwise it is hour/2-3 plus
											// one, so 07:30→1, 08:30→2, 23:30→9. Earlier times
											// fall into bucket 0, so indices stay within 0..9.
											int hour = Integer.valueOf(hAndm[0]);
											int index;
											if (Integer.valueOf(hAndm[1]) == 0) {
												index = Math
														.round((float) hour / 2) - 3;
												index = index < 0 ? 0 : index;
											} else {
												index = hour / 2 - 3;
												index = index < 0 ? 0
														: index + 1;
											}
											// Records that land in the same bucket are summed.
											iStepTempList.set(index,
													iStepTempList.get(index)
															+ iStep);
											iDisTempList.set(index,
													iDisTempList.get(index)
															+ iDis);
											iHeatTempList.set(index,
													iHeatTempList.get(index)
															+ iHeat);
										}
									}
									bottomList.clear();
									bottomList.addAll(tempList);
									stepDataList.addAll(iStepTempList);
									disDataList.addAll(iDisTempList);
									heatDataList.addAll(iHeatTempList);
									
									if (isCancelled()) {
										jsonReturn.put(RESULT_TYPE, "error");
										return jsonReturn;
									}
									break;
								case TIME_MONTH:
									// Calendar.set keeps the current time of day, so startmill and
									// endmill fall at that clock time on day 1 of this month and
									// of the next. Stepping by 86 400 000 ms yields one yyyy-MM-dd
									// label and three zero values per day.
									Calendar calendar = Calendar.getInstance();
									SimpleDateFormat format = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.getDefault());
									String[] t = time.split("-");
									calendar.set(
											Integer.valueOf(t[0]), 
											Integer.valueOf(t[1]) - 1, 
											1);
									long startmill = calendar.getTimeInMillis();
									calendar.add(Calendar.MONTH, 1);
									long endmill = calendar.getTimeInMillis();
									long dayTime = 86400 * 1000;
									for (long m = startmill; m < endmill; m += dayTime) {
										final String time = format.format(new Date(m));
										delBottomList.add(time);
										delDisDataList.add(0);
										delHeatDataList.add(0);
										delStepDataList.add(0);
									}
									
									// Rows are expected to be grouped by their "date" field.
									// Values accumulate while the date repeats and are written to
									// index day-of-month minus one when it changes. For example,
									// rows on days 3, 3, 5 put the first two rows' sum at index 2
									// and the third row at index 4.
									String datebegin = "";
									String thedate;
									int totlestep2 = 0;
									int totledis2 = 0;
									int totlecal2 = 0;
									
									int day;
									if (!jsonObject.isNull("rows")) {
										JSONArray jsonArray = jsonObject.getJSONArray("rows");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject json = jsonArray.getJSONObject(i);
											String[] date;
											thedate = json.getString("date");
											if(TextUtils.isEmpty(datebegin)) {
												datebegin = thedate;
											}
											String dateend = thedate;
											if(!datebegin.equals(dateend)) {
												date = datebegin.split("-");
												calendar.set(
														Integer.valueOf(date[0]), 
														Integer.valueOf(date[1]) - 1, 
														Integer.valueOf(date[2]));
												day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
												delStepDataList.set(day, totlestep2);
												delDisDataList.set(day, totledis2);
												delHeatDataList.set(day, totlecal2);
												totleStep += totlestep2;
												totleDistance += totledis2;
												totleHeat += totlecal2;
												totlestep2 = 0;
												totledis2 = 0;
												totlecal2 = 0;
												datebegin = thedate;
											}
											totlestep2 += json.getInt("nstep");
											totledis2+=(int) json.getDouble("ndistance");
											totlecal2+=(int) json.getDouble("nkcal");
											// The change-of-date check only writes the previous
											// group, so this final write is what stores the last
											// group.
											if (i == jsonArray.length() - 1) {
												date = dateend.split("-");
												calendar.set(
														Integer.valueOf(date[0]),
														Integer.valueOf(date[1]) - 1,
														Integer.valueOf(date[2]));
												day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
												delStepDataList.set(day, totlestep2);
												delDisDataList.set(day, totledis2);
												delHeatDataList.set(day, totlecal2);
												totleStep += totlestep2;
												totleDistance += totledis2;
												totleHeat += totlecal2;
											}
										}
									}
									
									// The month lists and bottomList are replaced only after this
									// cancel check, so a cancelled month task leaves their
									// previous contents in place.
									if (isCancelled()) {
										jsonReturn.put(RESULT_TYPE, "error");
										return jsonReturn;
									}
									// The month result goes both to the month-only lists and to
									// the general series that onPostExecute reads.
									stepDataMonthList.clear();
									disDataMonthList.clear();
									heatDataMonthList.clear();
									bottomMonthList.clear();
									bottomList.clear();
									stepDataList.clear();
									disDataList.clear();
									heatDataList.clear();
									bottomList.addAll(delBottomList);
									bottomMonthList.addAll(delBottomList);
									stepDataMonthList.addAll(delStepDataList);
									disDataMonthList.addAll(delDisDataList);
									heatDataMonthList.addAll(delHeatDataList);
									stepDataList.addAll(delStepDataList);
									disDataList.addAll(delDisDataList);
									heatDataList.addAll(delHeatDataList);
									break;
								// Any other timeType, TIME_WEEK included, adds no values, so the
								// series stay empty and all three totals stay 0.
								default:
									break;
								}
								// "#.#" on the integer totals prints whole numbers with no decimal
								// point; for example, 1234 becomes "1234".
								DecimalFormat decimalFormat = new DecimalFormat(
										"#.#");
								String sStep = String.valueOf(totleStep);
								String sDis = decimalFormat
										.format(totleDistance);
								String sHeat = decimalFormat.format(totleHeat);
								if (timeType == TIME_MONTH) {
									sStepMonth = sStep;
									sDistanceMonth = sDis;
									sHeatMonth = sHeat;
								} else {
									BaseDataFragment.this.sStep = sStep;
									BaseDataFragment.this.sDistance = sDis;
									BaseDataFragment.this.sHeat = sHeat;
								}
								if (isCancelled()) {
									jsonReturn.put(RESULT_TYPE, "error");
								} else {
									// onPostExecute treats any marker other than "error" as
									// success; isGoPk only changes the marker text.
									String type = isGoPk ? "true" : "false";
									jsonReturn.put(RESULT_TYPE, type);
								}
							}
						}
					}
				} catch (JSONException e) {
					// A missing key or malformed reply ends in "error" with no RESULT_DATA, so no
					// message is shown.
					Log.e(e);
					try {
						jsonReturn.put(RESULT_TYPE, "error");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				return jsonReturn;
			}

			@SuppressWarnings("incomplete-switch")
			@Override
			protected void onPostExecute(JSONObject jsonResult) {
				// Runs on the UI thread and hides the progress bar whatever the outcome.
				pDataLoad.setVisibility(View.GONE);
				try {
					if (jsonResult.getString(RESULT_TYPE).equals("error")) {
						if (!jsonResult.isNull(RESULT_DATA)) {
							JSONObject jobject = jsonResult
									.getJSONObject(RESULT_DATA);
							PubTool.showToast(
									BaseDataFragment.this,
									FxUserCenterErrorCode.show(jobject
											.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						}

					} else {
						// dataList was cleared in doInBackground and is filled here from the
						// series chosen by the subclass's dataType. 4 selects steps, 5 distance
						// and 6 calories; any other value selects steps.
						if (BaseDataFragment.this instanceof SportAnalysisActivity) {
							SportAnalysisActivity savt = (SportAnalysisActivity) BaseDataFragment.this;
							switch (savt.dataType) {
							case 4:
								dataList.addAll(stepDataList);
								break;
							case 5:
								dataList.addAll(disDataList);
								break;
							case 6:
								dataList.addAll(heatDataList);
								break;
							default:
								dataList.addAll(stepDataList);
								break;

							}

						}
						// showTraceData then reads the filled lists and summary fields.
						showTraceData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		// The task does not read the second argument; it uses the timeType field instead.
		sportHandleAsyncTask.execute(result, Integer.toString(timeType));
	}

	/*
	 * 后台处理睡眠返回数据
	 */
	private void disposeSleepData(String result,
			final String startDate, final String endDate) {
		// The sleep task records the timeType it started with, so onPostExecute can discard the
		// result if the user has switched type since.
		sleepHandleAsyncTask = new AsyncTask<String, String, JSONObject>() {
			private int sleepTimeType;

			@Override
			protected JSONObject doInBackground(String... arg) {
				String result = arg[0];
				sleepTimeType = Integer.parseInt(arg[1]);
				JSONObject jsonResult = new JSONObject();
				JSONObject jsonResultData = new JSONObject();
				// A task cancelled before parsing returns "error" at once.
				if (isCancelled()) {
					try {
						jsonResult.put("result_type", "error");
						return jsonResult;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JSONObject json;
				try {
					long ts = System.currentTimeMillis();
					json = new JSONObject(result);
					if (isCancelled()) {
						jsonResult.put(RESULT_TYPE, "error");
						return jsonResult;
					} else {
						// Same error handling as the sport task: code 700 re-logs in and returns
						// error without data, while other codes carry the reply for a toast.
						if (!json.getBoolean("success")) {
							int errorCode = json
									.getInt(getString(R.string.fx_usercenter_pub_errorCode));
							if (errorCode == 700) {

								reloginForSleep(startDate, endDate, timeType);
								jsonResult.put(RESULT_TYPE, "error");
								return jsonResult;
							} else {
								jsonResult.put(RESULT_TYPE, "error");
								jsonResult.put(RESULT_DATA, json);
								return jsonResult;
							}
						} else {
							// 查询成功后得到的所有值
							SimpleDateFormat format = new SimpleDateFormat(
									"HH:mm:ss", Locale.getDefault());
							SimpleDateFormat ymdformat = new SimpleDateFormat("yyyy-MM-dd",
									Locale.getDefault());
							// 仅天
							ArrayList<Integer> data = new ArrayList<Integer>();
							// 底栏时间
							ArrayList<String> bottom = new ArrayList<String>();
							// 入睡起床时间戳
							ArrayList<String> sleepInterval = new ArrayList<String>();
							int totlequality = 0;
							int totleTimeCount=0;
							int sleepDeepCount = 0;
							int countDeep = 0;

							// 日期
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							DecimalFormat decimalFormat = new DecimalFormat(
									"#.#");
							// Only TIME_DAY and TIME_MONTH are handled; any other type falls out
							// of the switch, and the method returns "error".
							switch (sleepTimeType) {
							case TIME_DAY:
								// A day without rows reports zeros and shows the 24-point default
								// axis.
								if (json.isNull("rows")) {
									jsonResult.put(RESULT_TYPE, "day");
									JSONObject jsonResultData1 = new JSONObject();
									jsonResultData1.put("Quality", "0");
									jsonResultData1.put("SleepTime", "0");
									jsonResultData1.put("SleepActive", "0");
									jsonResult.put("result_data",
											jsonResultData1);

									dataList.clear();
									bottomList.clear();
									bottomList.addAll(defaultBottomList);
									for (int i = 0; i < bottomList.size(); i++) {
										dataList.add(0);
									}
									return jsonResult;
								}
								JSONArray jsonDataArray = json
										.getJSONArray("rows");
								int p6Hour = -1;
								int length = jsonDataArray.length();
								Calendar calendarStart = Calendar.getInstance();
								Calendar calendarToday = Calendar.getInstance();
								try {
									// Keeps points on the start date from 12:00 on, and points on
									// any other date before 12:00, so the series runs from noon on
									// the start date to noon the next day. A bad date string stops
									// the scan, keeping whatever was collected so far.
									calendarStart.setTime(ymdformat.parse(startDate));
									for (int i = 0; i < length; i++) {
										JSONObject jsonSleepData = jsonDataArray
												.getJSONObject(i);
										JSONArray jsonSleepArray = jsonSleepData
												.getJSONArray("sleepData");
										String today=jsonSleepData.getString("ddate");
										//对应当天
										calendarToday.setTime(ymdformat.parse(today));
										int length2 = jsonSleepArray.length();
										for (int j = 0; j < length2; j++) {
											JSONObject jOSleepData = jsonSleepArray
													.getJSONObject(j);
											String time = jOSleepData
													.getString("sleepTime");
											
											String[] timeHandM = time.split(":");
											int hour = Integer
													.valueOf(timeHandM[0]);
											int minute = Integer
													.valueOf(timeHandM[1]);

											// 起始日取12点之后，次日取12点之前
											if (calendarStart.equals(calendarToday)
													? (hour >= 12)
													: (hour < 12)) {
												// The label keeps "HH:mm" by cutting off the
												// seconds.
												String bottomTime = time
														.substring(
																0,
																time.lastIndexOf(":"));
												int quality = jOSleepData
														.getInt("nsleepRquality");
												// p6Hour remembers the index of the first 06:02
												// point, which later caps the deep-sleep window; it
												// stays -1 when no such point exists.
												if (p6Hour == -1 && hour == 6
														&& minute == 2) {
													// 记录06:02所在位置
													p6Hour = bottom.size();
												}
												data.add(quality);
												bottom.add(bottomTime);
											}
										}
									}
								} catch (ParseException e) {
									// 考虑日期不对齐问题
									e.printStackTrace();
								}
								if (bottom.size() > 0) {
									int length3 = data.size();
									
									// Starts as the point count; it is replaced below by the
									// minutes between the fall-asleep and wake-up labels when both
									// parse.
									totleTimeCount=length3;
									
									
									int startDeepIndex = 0;// 记录深睡开始点的索引
									boolean startDeep = true;// 记录深睡开始点的标志
									boolean isIntoSleepOver = false;
									int intoSleepStartCount = -1;
									int intosleepCount = 0;
									int wakeUpSleepStartCount = -1;

									final int[] sleepWakeDataTemp = new int[5];
									int sleepWakeUpIndex = 0;
									boolean isWakeUpOver = false;
									// 超过40个点才分析入睡、起床和深睡
									if (length3 > 40) {
										// Only runs when there are more than 40 points. With 40 or
										// fewer, the interval is just the first and last labels
										// and totlequality stays 0, so the day reports zeros.
										for (int i = 0; i < length3; i++) {
											int k = data.get(i);
											// Fall-asleep mark: the first run of 5 consecutive
											// points with quality 5 or less, whose first label
											// becomes the first interval entry. For example,
											// qualities 9,4,3,5,2,1 start a run at index 1 and
											// complete it at index 5, adding index 1's label. Any
											// higher value resets the run.
											if (!isIntoSleepOver) {
												if (k <= 5) {
													if (intoSleepStartCount == -1) {
														intoSleepStartCount = i;
													}
													intosleepCount++;
													if (intosleepCount == 5) {
														intosleepCount = 0;
														isIntoSleepOver = true;
														sleepInterval
																.add(bottom
																		.get(intoSleepStartCount));
													}
												} else {
													intosleepCount = 0;
													intoSleepStartCount = -1;
												}
											}
											String time = bottom.get(i);
											int hour = Integer.valueOf((time.split(":"))[0]);
											// Wake mark: among points from 05:00 to 11:59, a
											// rolling buffer holds the last five qualities. Once
											// their sum reaches 300, the wake index is set four
											// points back, clamped to 0; five values of 60 in a
											// row mark the first of them. The buffer starts as
											// zeros.
											if (!isWakeUpOver && (hour < 12 && hour >= 5)) {
												// 液醒
												sleepWakeDataTemp[sleepWakeUpIndex
														% 5] = k;
												sleepWakeUpIndex++;
												int sumSleepWakeUpData = 0;
												for (int j : sleepWakeDataTemp) {
													sumSleepWakeUpData += j;
												}
												if (sumSleepWakeUpData >= 300) {
												int	index=i - 4;
												wakeUpSleepStartCount = index < 0 ? 0
														: index;
													isWakeUpOver = true;
												}
											}
										}

										// The deep-sleep window starts at index 40, or at the
										// fall-asleep index if that is later.
										int countDeepStartPosition=40;
										if (intoSleepStartCount != -1) {
											countDeepStartPosition = intoSleepStartCount > countDeepStartPosition ? intoSleepStartCount
													: countDeepStartPosition;
										}
										// The window ends at the 06:02 index if it is above 0,
										// otherwise at the point count. It is then moved earlier
										// to the wake index if one exists, and kept below
										// bottom.size() so it remains a valid label index.
										int deepEndPosition = p6Hour < length3 ? p6Hour
												: length3;
										int countDeepEndPosition = deepEndPosition > 0 ? deepEndPosition
												: length3;
										if (wakeUpSleepStartCount != -1) {
											countDeepEndPosition = wakeUpSleepStartCount < countDeepEndPosition ? wakeUpSleepStartCount
													: countDeepEndPosition;
										}
										countDeepEndPosition = bottom.size() <= countDeepEndPosition ? bottom.size() - 1
												: countDeepEndPosition;
										if (countDeepStartPosition < countDeepEndPosition) {
											// Inside the window, every quality is added to
											// totlequality, and runs of values below 8 are
											// measured. A run of at least 10 points adds its
											// length to sleepDeepCount. Its start label is added
											// unless it is at index 0, and its end label unless it
											// equals the start.
											for (int i = countDeepStartPosition; i < countDeepEndPosition; i++) {
												int k = data.get(i);
												
												totlequality+=k;

												if (k < 8) {
													countDeep++;

													if (startDeep) {
														startDeep = false;
														startDeepIndex = i;

													}
												} else {
													if (countDeep >= 10) {
														sleepDeepCount += countDeep;
														if (startDeepIndex != 0) {
															sleepInterval.add(bottom
																	.get(startDeepIndex));

														}
														int endIndex = i - 1;
														if (endIndex != startDeepIndex) {
															sleepInterval
																	.add(bottom
																			.get(endIndex));
														}
													}
													startDeep = true;
													countDeep = 0;
												}
											}
											// A run still open at the window end is closed here.
											// Its labels are added only when its start index is
											// not 0, and the window end serves as its end label.
											if (countDeep >= 10) {
												sleepDeepCount += countDeep;
												if (startDeepIndex != 0) {
													sleepInterval
															.add(bottom
																	.get(startDeepIndex));
													sleepInterval
															.add(bottom
																	.get(countDeepEndPosition));
												}
											}

										}
										// 质量总和过低视为无有效数据
										if(totlequality<=p6Hour-40+10) {
											totlequality=-1;
										}
										
										
										// The last interval entry is the wake label, or the final
										// label when no wake mark was found.
										if (wakeUpSleepStartCount != -1) {
											sleepInterval.add(bottom
													.get(wakeUpSleepStartCount));
										} else {
											sleepInterval.add(bottom
													.get(bottom.size() - 1));
										}
									} else {
										sleepInterval.add(bottom.get(0));
										sleepInterval.add(bottom
												.get(bottom.size() - 1));
									}
									// Duration comes from the first and last interval labels. A
									// fall-asleep time at or after 12:00 is moved to the previous
									// day before subtracting, so 23:10 to 07:00 gives 470 minutes.
									SimpleDateFormat yMdHmsFormate = new SimpleDateFormat(
											"HH:mm");
									String dayIntoSleepTime = sleepInterval
											.get(0);
									String dayWakeUpTime = sleepInterval
											.get(sleepInterval.size() - 1);
									if (!TextUtils.isEmpty(dayIntoSleepTime)
											&& !TextUtils
													.isEmpty(dayWakeUpTime)) {
										Date dS;
										Date dW;
										try {
											dS = yMdHmsFormate
													.parse(dayIntoSleepTime);
											dW = yMdHmsFormate
													.parse(dayWakeUpTime);
											Calendar calendar = Calendar
													.getInstance();
											calendar.setTime(dS);
											int hour = calendar
													.get(Calendar.HOUR_OF_DAY);
											if (hour >= 12) {
												calendar.add(Calendar.DATE, -1);
											}
											dS = calendar.getTime();
											totleTimeCount = (int) ((dW
													.getTime() - dS.getTime()) / (60 * 1000));
										} catch (ParseException e) {
											// 考虑日期不对齐问题
											e.printStackTrace();
										}
									}

								}
								// A total of zero or -1 gives the zero summary with the default
								// axis.
								if (totlequality == 0|| totlequality==-1) {
									jsonResult.put("result_type", "day");
									JSONObject jsonResultData1 = new JSONObject();
									jsonResultData1.put("Quality", "0");
									jsonResultData1.put("SleepTime", "0");
									jsonResultData1.put("SleepActive", "0");
									jsonResult.put("result_data", jsonResultData1);

									dataList.clear();
									bottomList.clear();
									bottomList.addAll(defaultBottomList);
									for (int i = 0; i < bottomList.size(); i++) {
										dataList.add(0);
									}
								} else {
									
									// Average quality is the window's quality sum divided by
									// totleTimeCount: the minute span when the labels parsed,
									// otherwise the point count. Each deep point counts as 2
									// minutes, so a sleepDeepCount of 60 gives 2.0 hours.
									float avgSleepQuality=(float)totlequality/totleTimeCount;
									float sleepTimeMinute=(float)totleTimeCount/60;
									float sleepDeepTime=(float)(sleepDeepCount*2)/60;

									jsonResult.put("result_type", "day");
									
									String avgSq = decimalFormat.format(avgSleepQuality);
									String stm = decimalFormat.format(sleepTimeMinute);
									String sdt = decimalFormat.format(sleepDeepTime);
									jsonResultData.put("Quality", avgSq);
									jsonResultData.put("SleepTime", stm);
									jsonResultData.put("SleepActive", sdt);
									jsonResult.put("result_data", jsonResultData);
									// dataList gets every kept point, but bottomList gets only the
									// interval labels, so the two lists differ in length.
									dataList.clear();
									bottomList.clear();
									dataList.addAll(data);
									bottomList.addAll(sleepInterval);
								}
								return jsonResult;
							case TIME_MONTH:
								long ts2 = System.currentTimeMillis();
								Calendar calendarToDate = Calendar.getInstance();
								Calendar calendarToEnd = Calendar.getInstance();
								
								ArrayList<ArrayList<Float>> listDataToMonth = new ArrayList<ArrayList<Float>>();
								ArrayList<Float> listq = new ArrayList<Float>();
								ArrayList<Float> listt = new ArrayList<Float>();
								ArrayList<Float> listTimes = new ArrayList<Float>();
								
								// startDate is day 1 and endDate is the first day of the next
								// month, so the loop adds one date label and zero entries per day
								// of the month. morning gets one extra slot for the morning after
								// the last night.
								calendar1.setTime(ymdformat.parse(startDate));
								calendar2.setTime(ymdformat.parse(endDate));
								ArrayList<ArrayList<Integer>> morning = new ArrayList<ArrayList<Integer>>();
								ArrayList<ArrayList<Integer>> afternoon = new ArrayList<ArrayList<Integer>>();

								while (calendar1.before(calendar2)) {
									bottom.add(ymdformat.format(calendar1.getTime()));
									morning.add(new ArrayList<Integer>());
									afternoon.add(new ArrayList<Integer>());
									listq.add(0f);
									listt.add(0f);
									listTimes.add(0f);
									calendar1.add(Calendar.DAY_OF_MONTH, 1);
								}
								morning.add(new ArrayList<Integer>());
								// With no rows, the month reports zeros and three zero-filled
								// series with one entry per day.
								if (json.isNull("rows")) {
									listDataToMonth.add(listq);
									listDataToMonth.add(listt);
									listDataToMonth.add(listTimes);
									jsonResult.put("result_type", "month");
									JSONObject jsonResultData1 = new JSONObject();
									jsonResultData1.put("Quality", "0");
									jsonResultData1.put("SleepTime", "0");
									jsonResultData1.put("SleepActive", "0");
									jsonResult.put("result_data",jsonResultData1);
									sleepDataList.clear();
									sleepMonthBottomList.clear();
									sleepDataList = listDataToMonth;
									sleepMonthBottomList = bottom;
									return jsonResult;
								}
								// The zero series are cleared because the per-day loop below
								// appends fresh values.
								calendar1.clear();
								calendar2.clear();
								listq.clear();
								listt.clear();
								listTimes.clear();
								calendar2.setTime(format.parse("12:00:00"));
								
								JSONArray jsonData2Array = json.getJSONArray("rows");
								int lengthMonth = jsonData2Array.length();
								calendarToEnd.setTime(ymdformat.parse(endDate));
								// Each row's points are split at 12:00 into morning and afternoon
								// lists, stored at day-of-month minus one. A row dated endDate,
								// the next month's first day, only fills the extra last morning
								// slot.
								for (int i = 0; i < lengthMonth; i++) {
									JSONObject jsonSleepData = jsonData2Array.getJSONObject(i);
									
									String theDate = jsonSleepData.getString("ddate");
									
									JSONArray jsonSleepArray = jsonSleepData.getJSONArray("sleepData");
									int length2 = jsonSleepArray.length();
									
									ArrayList<Integer> tomoring = new ArrayList<Integer>();
									ArrayList<Integer> toafternoon = new ArrayList<Integer>();
									for (int j = 0; j < length2; j++) {
										JSONObject jOSleepData = jsonSleepArray.getJSONObject(j);
										String time = jOSleepData.getString("sleepTime");
										int quality = jOSleepData.getInt("nsleepRquality");
										int hour = Integer.parseInt((time.split(":"))[0]);
										if (hour < 12) {
											tomoring.add(quality);
										} else {
											toafternoon.add(quality);
										}
									}
									calendarToDate.setTime(ymdformat.parse(theDate));
									int p = calendarToDate.get(Calendar.DAY_OF_MONTH) - 1;
									if (calendarToDate.equals(calendarToEnd)) {
										p = morning.size()-1;
										morning.set(p, tomoring);
									} else {
										morning.set(p, tomoring);
										afternoon.set(p, toafternoon);
									}
								}
								if (isCancelled()) {
									jsonResult.put("result_type", "error");
									return jsonResult;
								}
								float totleMq = 0;
								float totleMTime = 0;
								float totleMActive = 0;
								float haveDataDay=0;
								
								int monthlength=afternoon.size();
								// Night i joins morning slot i+1 with afternoon slot i, and the
								// morning list is walked first. Zero qualities are skipped; other
								// points add to the quality sum and count. Runs below 8 lasting at
								// least 10 points count as deep; the run counter carries across
								// both lists and is closed once after them.
								for (int i = 0; i < monthlength; i++) {
									int dayQuality=0;
									int daySleepTime=0;
									int dayActive=0;
									int dayActiveTime=0;
									
									ArrayList<Integer> af = afternoon.get(i);
									ArrayList<Integer> mo=morning.get(i+1);
									for(int q:mo) {
										if (q == 0) {
											continue;
										}
										dayQuality+=q;
										daySleepTime++;
										if(q<8) {
											dayActiveTime++;
										}else {
											if(dayActiveTime>=10) {
												dayActive+=dayActiveTime;
											}
											dayActiveTime=0;
										}
									}
									
									for(int q:af) {
										if (q == 0) {
											continue;
										}
										dayQuality+=q;
										daySleepTime++;
										if(q<8) {
											dayActiveTime++;
										}else {
											if(dayActiveTime>=10) {
												dayActive+=dayActiveTime;
											}
											dayActiveTime=0;
										}
									}
									if(dayActiveTime>=10) {
										dayActive+=dayActiveTime;
									}
									
									float dayqAvg=0;
									float daysleeph=0;
									float daysleepDeep=0;
									
									// Each point counts as 2 minutes. For example, 240 points with
									// 90 deep points give 8.0 hours in total, 3.0 deep and 5.0
									// remaining. Only such days are counted in haveDataDay.
									if(dayQuality!=0) {
										daysleeph=(float)(daySleepTime*2)/60;
										daysleepDeep=(float)(dayActive*2)/60;
										dayqAvg=daysleeph-daysleepDeep;
										haveDataDay++;
									}
									totleMq+=dayqAvg;
									totleMTime+=daysleeph;
									totleMActive+=daysleepDeep;
									// Each value is rounded to one decimal by formatting with
									// "#.#" and parsing back. The three lists hold deep, remaining
									// and total hours per day.
									listq.add(decimalFormat.parse(decimalFormat.format(daysleepDeep)).floatValue());
									listt.add(decimalFormat.parse(decimalFormat.format(dayqAvg)).floatValue());
									listTimes.add(decimalFormat.parse(decimalFormat.format(daysleeph)).floatValue());
								}							
								listDataToMonth.add(listq);
								listDataToMonth.add(listt);
								listDataToMonth.add(listTimes);
								jsonResult.put("result_type", "month");
								// Summary values are averages over days with data; when the summed
								// remaining hours are 0 the summary is zeros.
								if(totleMq!=0) {
									jsonResultData.put("Quality", decimalFormat.format(totleMq/haveDataDay));
									jsonResultData.put("SleepTime", decimalFormat.format(totleMTime/haveDataDay));
									jsonResultData.put("SleepActive", decimalFormat.format(totleMActive/haveDataDay));
								}else {
									jsonResultData.put("Quality", "0");
									jsonResultData.put("SleepTime", "0");
									jsonResultData.put("SleepActive", "0");
								}

								jsonResult.put("result_data", jsonResultData);
								
								bottomMonthList.clear();
								
								// The old lists are cleared, then the fields point to the new
								// ones, so bottomMonthList and sleepMonthBottomList end up as the
								// same list object.
								sleepDataList.clear();
								sleepMonthBottomList.clear();
								sleepDataList = listDataToMonth;
								sleepMonthBottomList = bottom;
								bottomMonthList = bottom;
								
								return jsonResult;
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Reached on a parse error or an unhandled type. The result is a bare "error", so
				// no toast is shown.
				try {
					jsonResult.put("result_type", "error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonResult;
			}

			@SuppressWarnings("incomplete-switch")
			@Override
			protected void onPostExecute(JSONObject result) {
				pDataLoad.setVisibility(View.GONE);
				// A result for a type other than the current timeType is dropped, and only the
				// progress bar is hidden.
				if (sleepTimeType == timeType) {
					try {
						if (result.getString("result_type").equals("error")) {
							if (!result.isNull("result_data")) {
								JSONObject jobject = result
										.getJSONObject("result_data");
								PubTool.showToast(
										BaseDataFragment.this,
										FxUserCenterErrorCode.show(jobject
												.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
							}

						} else {
							JSONObject jsonData = result
									.getJSONObject("result_data");
							String q = jsonData.getString("Quality");
							String st = jsonData.getString("SleepTime");
							String sa = jsonData.getString("SleepActive");
							// Day and month results both carry Quality, SleepTime and SleepActive
							// strings for showSleepData.
							showSleepData(q, st, sa);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The timeType string becomes sleepTimeType inside the task.
		sleepHandleAsyncTask.execute(result, Integer.toString(timeType));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only processing tasks whose status is RUNNING.
		if (sportHandleAsyncTask != null
				&& sportHandleAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			sportHandleAsyncTask.cancel(true);
		if (sleepHandleAsyncTask != null
				&& sleepHandleAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			sleepHandleAsyncTask.cancel(true);
	}

}
