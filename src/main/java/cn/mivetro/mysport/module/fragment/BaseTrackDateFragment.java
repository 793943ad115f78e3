/*
 * Loads step, distance and calorie records from the server for the selected day, week or month and
 * turns them into chart lists and totals for a subclass to draw. getSelectedTrackerData works out
 * the date range, cancels any earlier request, and posts the range with the stored session cookie.
 * On success an AsyncTask parses the JSON off the UI thread, fills the shared lists and total
 * strings, and then calls the abstract showTraceData. A server error code of 700 runs
 * reLoginForGetTrack instead, which logs in again with the saved credentials and repeats the same
 * request.
 */
package cn.mivetro.mysport.module.fragment;

import android.os.AsyncTask;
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
 * Base for track screens: a subclass sets timeType and the views, calls getSelectedTrackerData,
 * and reads the filled lists and strings inside showTraceData.
 */
public abstract class BaseTrackDateFragment extends BaseFragment {
	public static final int TIME_DAY = 0;
	public static final int TIME_WEEK = 1;
	public static final int TIME_MONTH = 2;
	
	protected boolean firstIn;
	protected Button btnPopSelect;	// 选择日期
	protected ProgressBar pDataLoad; // 加载数据
	/**
	 * One of TIME_DAY, TIME_WEEK or TIME_MONTH. It is read when a request starts and read again
	 * when parsing ends, so a result whose period no longer matches is thrown away.
	 */
	protected int timeType; 	

	// 日数据
	protected ArrayList<Integer> dataList = new ArrayList<Integer>(); // 步数数据
	/**
	 * For a day load this has 96 quarter-hour entries; for a month load it has one entry per day
	 * of that month. It is rebuilt on every load.
	 */
	protected ArrayList<Integer> stepDataList = new ArrayList<Integer>(); // 步数数据
	protected ArrayList<Integer> disDataList = new ArrayList<Integer>(); // 距离数据
	protected ArrayList<Integer> heatDataList = new ArrayList<Integer>(); // 卡路里数据
	protected ArrayList<ArrayList<Float>> sleepDataList = new ArrayList<ArrayList<Float>>(); // 睡眠数据（数据类型为xy轴数据）
	protected ArrayList<String> sleepBottomList = new ArrayList<String>(); // 睡眠恢复指数
	protected String sDate; // 当前选择时间
	protected String sStep; // 当前选择时间的步数值
	protected String sDistance; // 当前选择时间的距离值
	protected String sHeat; // 当前选择时间的卡路里值

	// 月数据(全部)
	protected ArrayList<Integer> stepDataMonthList = new ArrayList<Integer>(); // 步数数据
	protected ArrayList<Integer> disDataMonthList = new ArrayList<Integer>(); // 距离数据
	protected ArrayList<Integer> heatDataMonthList = new ArrayList<Integer>(); // 卡路里数据
	protected String sStepMonth; // 当前选择时间的步数值
	protected String sDistanceMonth; // 当前选择时间的距离值
	protected String sHeatMonth; // 当前选择时间的卡路里值
	
	// 月数据(非全部)
	protected ArrayList<Integer> dataOtherList = new ArrayList<Integer>(); // 步数数据
	protected ArrayList<Integer> stepOtherDataList = new ArrayList<Integer>(); // 步数数据
	protected ArrayList<Integer> disOtherDataList = new ArrayList<Integer>(); // 距离数据
	protected ArrayList<Integer> heatOtherDataList = new ArrayList<Integer>(); // 卡路里数据
	protected String sOtherStep; // 当前选择时间的步数值
	protected String sOtherDistance; // 当前选择时间的距离值
	protected String sOtherHeat; // 当前选择时间的卡路里值
	
	// 日，月，年数据
	protected ArrayList<ArrayList<Integer>> otherDataList = new ArrayList<ArrayList<Integer>>();
	
	// 非月更新底部数据
	protected ArrayList<String> bottomOtherList = new ArrayList<String>();
	// 月更新底部填充数据
	protected ArrayList<String> bottomList = new ArrayList<String>(); // 底部日期说明
	protected ArrayList<String> bottomMonthList = new ArrayList<String>(); // 底部日期说明
	
	// 不需要网络请求，默认填充数据
	protected ArrayList<String> defaultBottomList = new ArrayList<String>();

	protected int avgStep = 0; // 平均步数
	
	/**
	 * Kept so that the next request can cancel a parse still running from the previous one.
	 */
	protected AsyncTask<String , String , JSONObject> dataHandleAsyncTask;
	
	/**
	 * Handle of the HTTP call in flight, kept so that a newer request can cancel it.
	 */
	protected HttpHandler<String> htHandler;
	
	/**
	 * The key text matches the literal "result_type" and "result_data" keys used by the parse task
	 * and onPostExecute.
	 */
	protected final String RESULT_TYPE = "result_type";
	protected final String RESULT_DATA = "result_data";
	
	/**
	 * Shortcut with no PK: "-1" keeps pkId out of the request body, and false sends the result on
	 * to showTraceData.
	 */
	protected void getSelectedTrackerData(String sDate) {
		getSelectedTrackerData(sDate, "-1", false);
	}
	
	/**
	 * 服务器获取运动数据
	 * @param sData
	 */
	protected void getSelectedTrackerData(final String sData, final String pkId, final boolean isGoPk){
		// 上次数据没有请求下来，取消上次请求，开始本次请求 
		if (htHandler != null && !htHandler.isCancelled())
		{
			htHandler.cancel();
		}
		
		if (dataHandleAsyncTask != null) {
			dataHandleAsyncTask.cancel(true);
		}

		String time = sData;
		// The period is captured now and passed to the parse task, because timeType may change
		// before the response comes back.
		final int reqTimeType = timeType;
		String startDate = time;
		String endDate = time;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		// The input is "year-week" here. For example "2015-23" sets the Monday of week 23 as the
		// start; adding one week and taking away one day gives the Sunday six days later as the
		// end.
		if (timeType == TIME_WEEK) {
			String year = startDate.split("-")[0];
			String week = startDate.split("-")[1];
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			calendar.set(Calendar.WEEK_OF_YEAR, Integer.valueOf(week));
			startDate = dateFormat.format(calendar.getTime());

			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = dateFormat.format(calendar.getTime());

		} else if (timeType == TIME_MONTH) {
			String year = startDate.split("-")[0];
			String mouth = startDate.split("-")[1];

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.valueOf(year));
			calendar.set(Calendar.MONTH, Integer.valueOf(mouth) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startDate = dateFormat.format(calendar.getTime());

			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = dateFormat.format(calendar.getTime());
		}

		// xUtils client with a 15000 ms timeout.
		HttpUtils httpUtils = new HttpUtils(15000);
		RequestParams requestParams = new RequestParams();
		
		// The session cookie saved in the "web" preferences is sent as-is. An empty value still
		// sends the header, and the server then answers with the 700 code that leads to re-login.
		String sessionInfo = PreTool.getString("SESSION", "", "web", getActivity());
		requestParams.addHeader("Cookie", sessionInfo);
		requestParams.addBodyParameter("sstartDate", startDate);
		requestParams.addBodyParameter("sendDate", endDate);
		if (!pkId.equals("-1")) {
			requestParams.addBodyParameter("pkId", pkId);
		}
		
		// The callbacks run on the UI thread, which is why the heavy JSON work is moved into a
		// separate AsyncTask in onSuccess.
		htHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				new InterfaceTool(rootActivity).getTrackDetailUrl(),
				requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						Log.d("开始获取运动数据");
						pDataLoad.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PubTool.showToast(rootActivity,"请求失败，请重试");
					pDataLoad.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("开始处理运动数据");
						String result = responseInfo.result;
						// The parse runs in the background but writes straight into the fragment's
						// lists. The isCancelled checks between steps stop it early when a newer
						// request has cancelled it.
						dataHandleAsyncTask = new AsyncTask<String, String, JSONObject>() {
							
							private int timeTypes;
							private long ts;
							
							@Override
							protected JSONObject doInBackground(String... params) {
								Log.d("开始处理运动数据");
								JSONObject jsonReturn = new JSONObject();
								String result = params[0];
								// params[1] carries the period captured when the request started,
								// not the current timeType.
								timeTypes = Integer.valueOf(params[1]);
								ts = System.currentTimeMillis();
								
								try {
									if (isCancelled()) {
										jsonReturn.put("result_type", "error");
										return jsonReturn;
									}
									JSONObject jsonObject = new JSONObject(result);
									if (isCancelled()) {
										jsonReturn.put("result_type", "error");
										return jsonReturn;
									}
									Log.d("运动数据JSON填充:"+(System.currentTimeMillis()-ts));
									if (!jsonObject.getBoolean("success")) {
										//若因是因为session失效
										if(jsonObject.getInt(getString(R.string.fx_usercenter_pub_errorCode))==700){
											reLoginForGetTrack(sData, pkId, isGoPk);
											jsonReturn.put("result_type", "error");
											return jsonReturn;
										}
										jsonReturn.put("result_type", "error");
										// The server object is attached so that onPostExecute can
										// map its error code to a message.
										jsonReturn.put("result_data", jsonObject);
										return jsonReturn;
									} 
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
										
										// Totals over every row returned. In day mode a row whose
										// time matches no slot still adds to these totals but
										// appears in no list.
										int totleStep = 0;
										int totleDistance = 0;
										int totleHeat = 0;
										
										switch (timeTypes) {
										case TIME_DAY:// 日数据
											
											if (isCancelled()) {
												jsonReturn.put("result_type", "error");
												return jsonReturn;
											}
											
											// 初始化数据列表
											for (int m = 0; m < (60 * 24 / 15); m++) {
												String time = TimeUtil
														.minuteToTime((m + 1) * 15);
												// 去除秒
												tempList.add(time.substring(0,
														time.lastIndexOf(":")));
												iStepTempList.add(0);
												iDisTempList.add(0);
												iHeatTempList.add(0);
											}
											int countHasValue = 0;
											// 为数据填充
											if (!jsonObject.isNull("rows")) {
												JSONArray jsonArray = jsonObject
														.getJSONArray("rows");
												for (int i = 0; i < jsonArray
														.length(); i++) {
													JSONObject jsonChild = jsonArray
															.getJSONObject(i);

													String date = jsonChild
															.getString("drecordTime");
													// 去除秒
													date = date.substring(0,
															date.lastIndexOf(":"));
													int iStep = jsonChild
															.getInt("nstep");
													int iDis = (int) jsonChild
															.getDouble("ndistance");
													int iHeat = (int) jsonChild
															.getDouble("nkcal");
													totleStep += iStep;
													totleDistance += iDis;
													totleHeat += iHeat;
													
													for (int j = 0; j < tempList
															.size(); j++) {
														// Linear search over the 96 labels. The first match
														// takes the row's values, and a later row with the
														// same time replaces them.
														if (date.equals(tempList
																.get(j))) {
															if (iStep > 0)
																countHasValue++;
															iStepTempList.set(
																	j, iStep);
															iDisTempList.set(j,
																	iDis);
															iHeatTempList.set(
																	j, iHeat);
															break;
														}
													}
												}
											}
											
											bottomList.clear();
											bottomList.addAll(tempList);

											stepDataList.addAll(iStepTempList); // 步数数据集合
											disDataList.addAll(iDisTempList); // 距离数据集合
											heatDataList.addAll(iHeatTempList); // 热量数据集合
											
											if (isCancelled()) {
												jsonReturn.put("result_type", "error");
												return jsonReturn;
											}
											break;
										case TIME_WEEK: // 周数据
											
											break;
										case TIME_MONTH: // 月数据
											
											Log.d("运动数据解析前时间:"+(System.currentTimeMillis()-ts));
											
											// 本月第一天和下月第一天的时间
											Calendar calendar = Calendar
													.getInstance();
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyy-MM-dd",
													Locale.getDefault());
											// This time is the captured request text, e.g.
											// "2015-06", and only its year and month are used.
											String[] dateParts = time
													.split("-");
											calendar.set(
													Integer.valueOf(dateParts[0]),
													Integer.valueOf(dateParts[1]) - 1,
													1);
											long startmill = calendar
													.getTimeInMillis();
											calendar.add(Calendar.MONTH, 1);
											long endmill = calendar
													.getTimeInMillis();
											
											Log.d("运动数据填充底部时间1:"+(System.currentTimeMillis()-ts));
											
											// This makes one zero-filled slot per day, stepping one
											// calendar day from the first of the month at the
											// current clock time, so the count equals the month's
											// length.
											calendar.setTimeInMillis(startmill);
											// Rows are grouped by their "date" field. Values are
											// added up while the date stays the same, and the
											// finished total is written to the slot for that day
											// when the date changes.
											for (long m = startmill; m < endmill; calendar.add(Calendar.DAY_OF_MONTH, 1), m = calendar.getTimeInMillis()) {
												String thedate = dateFormat
														.format(new Date(m));
												delBottomList.add(thedate);
												delDisDataList.add(0);
												delHeatDataList.add(0);
												delStepDataList.add(0);
											}
											
											Log.d("运动数据填充底部时间2:"+(System.currentTimeMillis()-ts));

											// 月统计数据添加
											String datebegin = "";
											int totlestep = 0;
											int totledis = 0;
											int totlecal = 0;

											Log.d("运动数据解析数据前:"+(System.currentTimeMillis()-ts));
											
											if (!jsonObject.isNull("rows")) {
												JSONArray jsonArray = jsonObject
														.getJSONArray("rows");
												JSONObject json;
												String dateend;
												for (int i = 0; i < jsonArray
														.length(); i++) {
													json = jsonArray
															.getJSONObject(i);

													dateend = json
															.getString("date");
													if (TextUtils
															.isEmpty(datebegin))
														datebegin = dateend;
													// Date changed: the running sums belong to
													// datebegin, so they are written to slot day-1 and
													// the counters reset. For example rows dated 03, 03,
													// 05 put the two 03 rows into index 2 when the 05
													// row is reached.
													if (!datebegin
															.equals(dateend)) {
														String[] date = datebegin
																.split("-");
														calendar.set(
																Integer.valueOf(date[0]),
																Integer.valueOf(date[1]) - 1,
																Integer.valueOf(date[2]));
														int day = calendar
																.get(Calendar.DAY_OF_MONTH) - 1;
														delStepDataList
																.set(day,
																		totlestep);
														delDisDataList.set(day,
																totledis);
														delHeatDataList.set(
																day, totlecal);
														totleStep += totlestep;
														totleDistance += totledis;
														totleHeat += totlecal;
														totlestep = 0;
														totledis = 0;
														totlecal = 0;
														datebegin = dateend;

													}
													totlestep += json
															.getInt("nstep");
													totledis += (int) json
															.getDouble("ndistance");
													totlecal += (int) json
															.getDouble("nkcal");

													// The last row has no following date to trigger a
													// flush, so the group still open, such as the 05 in
													// the example, is written to index 4 here.
													if (i == jsonArray.length() - 1) {
														String[] date = dateend
																.split("-");
														calendar.set(
																Integer.valueOf(date[0]),
																Integer.valueOf(date[1]) - 1,
																Integer.valueOf(date[2]));
														int day = calendar
																.get(Calendar.DAY_OF_MONTH) - 1;
														delStepDataList
																.set(day,
																		totlestep);
														delDisDataList.set(day,
																totledis);
														delHeatDataList.set(
																day, totlecal);
														totleStep += totlestep;
														totleDistance += totledis;
														totleHeat += totlecal;
														break;
													}
												}
											}
											
											if (isCancelled()) {
												jsonReturn.put("result_type", "error");
												return jsonReturn;
											}
											
											Log.d("运动数据解析数据后:"+(System.currentTimeMillis()-ts));
											// 当月连续数据存储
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
										}
										// The pattern has no grouping, and the totals are whole
										// numbers, so 1234 becomes "1234" with no decimal part.
										DecimalFormat decimalFormat = new DecimalFormat(
												"#.#");
										String sStep = String.valueOf(totleStep);
										String sDis = decimalFormat.format(totleDistance);
										String sHeat = decimalFormat.format(totleHeat);
										BaseTrackDateFragment.this.sStep = sStep;
										BaseTrackDateFragment.this.sDistance = sDis;
										BaseTrackDateFragment.this.sHeat = sHeat;
										// Month totals are also stored separately, to match the
										// month-only lists filled above.
										if (timeTypes == TIME_MONTH) {
											sStepMonth = sStep;
											sDistanceMonth = sDis;
											sHeatMonth = sHeat;
										}
										
										if (isCancelled()) {
											jsonReturn.put("result_type", "error");
											return jsonReturn;
										}
										
										// "true"/"false" just mirrors isGoPk. onPostExecute hands
										// "false" to showTraceData and does nothing more for
										// "true".
										jsonReturn.put("result_type", isGoPk ? "true" : "false");
								} catch (JSONException e) {
									Log.e(e);
									try {
										jsonReturn.put("result_type", "error");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								return jsonReturn;
							}
							
							@Override
							protected void onPostExecute(JSONObject jsonResult) {
								pDataLoad.setVisibility(View.GONE);
								// If the user switched period while this request was running, the
								// result is dropped; the progress bar is hidden either way.
								if (timeTypes != timeType) {
									return;
								}
								try {
									String result = jsonResult.getString("result_type");
									// An "error" with no result_data comes from a parse failure, a
									// cancelled check or the re-login path; these only hide the
									// progress bar.
									if (result.equals("error")) {
										if (!jsonResult.isNull("result_data")) {
											JSONObject jobject = jsonResult.getJSONObject("result_data");
											PubTool.showToast(
													rootActivity,FxUserCenterErrorCode.show(jobject.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
										}
									} else if (!result.equals("true")) {
										Log.d("运动数据处理结束时间:"+(System.currentTimeMillis()-ts));
										showTraceData();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							};
						};
						// The raw body and the captured period are handed over as strings because
						// the task takes String parameters.
						dataHandleAsyncTask.execute(result,Integer.toString(reqTimeType));
					}
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						pDataLoad.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * Draws the lists and totals a sport load has just filled.
	 */
	protected abstract void showTraceData();

	/**
	 * 检查返回是否因Session失效
	 */
	protected boolean isNeedReLogin(String result){
		try {
			long ts = System.currentTimeMillis();
			JSONObject jsonObject = new JSONObject(result);
			Log.d("get Track Time in JSON 1:"+(System.currentTimeMillis() - ts));
			if (!jsonObject.getBoolean("success")) {
				if (jsonObject.getInt(getString(R.string.fx_usercenter_pub_errorCode)) == 700){
					return true;
				}
			}
			Log.d("get Track Time in JSON 1:"+(System.currentTimeMillis() - ts));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * 重新登陆以获取运动数据
	 */
	
	private void reLoginForGetTrack(final String sData, final String pkId,
			final boolean isGoPk) {
		String account = PreTool.getString("user_name", "", "user_info",
				getActivity());
		String psw = PreTool.getString("pwd", "", "user_info", getActivity());
		String seaccount = new FxSecurity().encrypt2(account);
		AsyncTask<String, String, String> test = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The login call blocks, so it runs in doInBackground; its JSON answer is read on
				// the UI thread.
				return new FxUserCenterInterfaceTool(getActivity())
						.login(params[0], params[1], 1);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.getBoolean("success")) {
						PubTool.showToast(getActivity(), "网络异常，请重新登录");
						return;
					}
					Log.i("重新登录成功！");
					getSelectedTrackerData(sData, pkId, isGoPk);
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};
		test.execute(seaccount, psw);
	}
}
