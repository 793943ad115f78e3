/*
 * Home-screen fragment that shows today's steps, distance, calorie and active-time figures, plus
 * last night's sleep, in two round progress bars and several text views. The host activity pushes
 * data in through the OnMainFragmentRefresh callbacks, and this fragment only formats and renders
 * what it receives. The daily step goal is read from the device-info preferences once the activity
 * exists and is read again whenever the host asks for a progress refresh. Both the sport ring's
 * maximum and the completion percentage depend on that goal. Reaching 100% posts a notification,
 * which is skipped when the stored notification date already equals today.
 */
package cn.mivetro.mysport.module.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.RoundTextProgressBar;
import cn.mivetro.mysport.module.user.SportAnalysisActivity;
import cn.mivetro.mysport.pub.Constants;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainFragment extends Fragment implements View.OnClickListener, BukoMainActivity.OnMainFragmentRefresh{

	private View vRoot;
	private TextView mTvCal;//卡路里
	private TextView  mTvDis;//距离
	private TextView mTvSportTime;//运动总时间
	private TextView mTvStepRadio;//步数完成度
	private TextView mTvSleepDeep;//深度睡眠
	private TextView mTvSleepShallow;//浅度睡眠
	private TextView mTvSleepTime;//详细睡眠时间
	private RoundTextProgressBar mRoundSport;
	private RoundTextProgressBar mRoundSleep;
	private ImageView mIvSport;
	/**
	 * Daily step goal shared by the ring maximum and the percentage math; it stays 0 until
	 * initData runs.
	 */
	private int targetStep;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.layout_main, null);
		init(vRoot);
		return vRoot;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mRoundSport has already been looked up by initUi when
		// initData sets its maximum.
		initData();	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void init(View rootView) {
		initUi(rootView);
		initClick(rootView);
	}
	
	private void initData() {
		// A missing key yields 10000, and a stored 0 is also turned into 10000, so the goal the
		// percentage divides by is never zero.
		int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
		if (target == 0) {
			target = 10000;
		}
		targetStep = target;
		mRoundSport.setProgressMax(targetStep);
	}
	
	private void initUi(View rootView) {
		mTvCal = (TextView) rootView.findViewById(R.id.layout_main_tv_kcal);
		mTvDis = (TextView) rootView.findViewById(R.id.layout_main_tv_distance);
		mTvSportTime = (TextView) rootView.findViewById(R.id.layout_main_tv_sport_time);
		mTvStepRadio = (TextView) rootView.findViewById(R.id.layout_main_tv_step_ratio);
		mTvSleepDeep = (TextView) rootView.findViewById(R.id.layout_main_tv_sleep_deep);
		mTvSleepShallow = (TextView) rootView.findViewById(R.id.layout_main_tv_sleep_shallow);
		mTvSleepTime = (TextView) rootView.findViewById(R.id.layout_main_tv_sleep_start);
		mRoundSport = (RoundTextProgressBar) rootView.findViewById(R.id.layout_main_rtpb_sport);
		mRoundSleep = (RoundTextProgressBar) rootView.findViewById(R.id.layout_main_rtpb_sleep);
		mRoundSport.setUnit("步");
		mRoundSport.setProgressMax(10000);
		// Renders each animated value as whole steps padded to five digits, e.g. 823.6 becomes
		// "00823".
		mRoundSport.setDataFormatter(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float resultf = (Float) animation.getAnimatedValue();
				int result = (int)resultf;
				mRoundSport.setContent(String.format("%05d", result));
			}
		});
		// On first creation targetStep is still 0 here; initData sets the real goal once the
		// activity is created.
		mRoundSport.setProgressMax(targetStep);
		mRoundSport.setTipTop("当前总步数");
		mRoundSport.setTipBottom("目标未完成");
		mRoundSport.setProgress(0);
		mRoundSport.setValueType(1);
		
		mRoundSleep.setUnit("小时");
		mRoundSleep.setTipTop("昨晚共睡了");
		mRoundSleep.setProgressMax(8);
		// The sleep ring counts hours against an 8-hour maximum, shown with one decimal.
		mRoundSleep.setValueLength("0.0");
		mRoundSleep.setProgress(0);
		mRoundSleep.setDataFormatter("%.1f");
	}
	
	private void initClick(View rootView) {
		rootView.findViewById(R.id.layout_main_v_sleep).setOnClickListener(this);
		rootView.findViewById(R.id.layout_main_v_sport).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		// Both panels open the same analysis screen; only the TYPE_NAME extra tells it whether to
		// show sport or sleep.
		switch (id) {
		//运动数据
		case R.id.layout_main_v_sport:
			intent.putExtra(SportAnalysisActivity.TYPE_NAME, SportAnalysisActivity.TYPE_SPORT);
			intent.setClass(getActivity(), SportAnalysisActivity.class);
			startActivity(intent);
			break;
		//睡眠数据
		case R.id.layout_main_v_sleep:
			intent.putExtra(SportAnalysisActivity.TYPE_NAME, SportAnalysisActivity.TYPE_SLEEP);
			intent.setClass(getActivity(), SportAnalysisActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing unless the stored goal changed. When it did, it re-animates the current
	 * progress against the new maximum and recomputes the percentage; the bottom tip text is left
	 * as it is. Example: progress 7500 and a new goal of 5000 give 1.5, then 150, which is capped
	 * to 100%.
	 */
	private void refreshProgress() {
		int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
		if (target == 0) {
			target = 10000;
		}
		if (targetStep != target) {
			targetStep = target;
			mRoundSport.setProgressMax(targetStep);
			mRoundSport.setProgressAnim(mRoundSport.getProgress());
			float step = mRoundSport.getProgress();
			float s = step/targetStep;
			// Rounds the fraction half-up to two decimals before scaling to a whole percent, e.g.
			// 0.6789 becomes 0.68 and then 68.
			s = new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			int ratio = (int) (s * 100);
			if (ratio > 100) {
				ratio = 100;
			}
			mTvStepRadio.setText(new StringBuilder().append(ratio).append("%").toString());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefreshSportData(int stepTotal,int disTotal, int heatTotal,
			int time) {
		// Heat and distance are divided by 1000 and time by 60. For example, distance 3456 shows
		// "3.46", and that same string is reused as the kilometre figure in the notification text.
		mTvCal.setText(String.format("%.1f", heatTotal/1000.0f));
		String dis = String.format("%.2f", disTotal/1000.0f);
		mTvDis.setText(dis);
		mTvSportTime.setText(String.format("%.1f", time/60.0f));
		int step = Integer.valueOf(stepTotal);
		mRoundSport.setProgressAnim(step);
		// The float cast avoids integer division, which would give 0 for any count below the goal.
		// Example: 8765 / 10000 gives 0.8765, which rounds to 0.88, so 88%.
		float s = step/(float)targetStep;
		Log.e(s);
		s = new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		int ratio = (int) (s * 100);
		if (ratio > 100) {
			ratio = 100;
		}
		mTvStepRadio.setText(new StringBuilder().append(ratio).append("%").toString());
		// The test uses the rounded ratio, so 9960 of 10000 steps (0.996, which rounds to 1.00)
		// already counts as complete.
		if (ratio >= 100) {
			mRoundSport.setTipBottom("目标已完成");
			// Date of the last goal notification; empty means none has been posted yet.
			String date = PreTool.getString(Constants.PRE_KEY_DEVICE_VIBRATE_DATE, "", Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Both branches build the same notification. Only the branch for a stored date other
			// than today also sets DEFAULT_ALL.
			if (TextUtils.isEmpty(date)) {
				// The one-shot intent opens SportAnalysisActivity without a TYPE_NAME extra.
				PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0,
						new Intent(getActivity(), SportAnalysisActivity.class), PendingIntent.FLAG_ONE_SHOT);
				Notification notice = new Notification.Builder(getActivity())
				.setSmallIcon(R.drawable.ic_small_logo)
				.setTicker("今日目标已完成!").setContentTitle("今日目标已完成!")
				.setContentIntent(contentIntent)
				.setContentText("目标已完成，共完成:" + step + "步," 
						+ dis + "公里").build();
				notice.flags = Notification.FLAG_AUTO_CANCEL;
				 
				NotificationManager manager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
				// A fixed id of 4 means a later goal notification replaces the earlier one instead
				// of stacking.
				manager.notify(4, notice);
				// Storing today after posting keeps further refreshes on the same day out of both
				// branches.
				PreTool.putString(Constants.PRE_KEY_DEVICE_VIBRATE_DATE, today, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
			}else if (!today.equals(date)) {
				PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0,
						new Intent(getActivity(), SportAnalysisActivity.class), PendingIntent.FLAG_ONE_SHOT);
				Notification notice = new Notification.Builder(getActivity())
				.setSmallIcon(R.drawable.ic_small_logo)
				.setTicker("今日目标已完成!").setContentTitle("今日目标已完成!")
				.setContentIntent(contentIntent)
				.setContentText("目标已完成，共完成:" + step + "步," 
						+ dis + "公里").build();
				notice.flags = Notification.FLAG_AUTO_CANCEL;
				notice.defaults = Notification.DEFAULT_ALL;
				 
				NotificationManager manager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
				manager.notify(4, notice);
				PreTool.putString(Constants.PRE_KEY_DEVICE_VIBRATE_DATE, today, Constants.PRE_FILE_NAME_DEVICE_INFO, getActivity());
			}
		}else {
			mRoundSport.setTipBottom("目标 未完成");
		}
	}

	@Override
	public void onRefreshSleepData(int deepSleep,int shallowSleep, int sleepTime,
			String sleepRange) {
		// This branch does not return, so the general path below still runs and overwrites these
		// views.
		if (sleepTime == 0) {
			mTvSleepDeep.setText("0.0");
			mTvSleepShallow.setText("0.0");
			mRoundSleep.setProgressAnim(0);
			mTvSleepTime.setText("0");
		}
		// Widens the value template to two integer digits at 10 hours or more, e.g. 615 minutes
		// gives 10.25 hours.
		if (sleepTime/60.0f>=10) {
			mRoundSleep.setValueLength("00.0");
		}else {
			mRoundSleep.setValueLength("0.0");
		}
		// Converts minutes to hours rounded to one decimal. The shallow figure is the total minus
		// the rounded deep figure. Example: 450 total and 130 deep give 7.5 and 2.2, so shallow is
		// 5.3.
		float sleepHour = sleepTime/60.0f;
		BigDecimal bigDecimal = new BigDecimal(sleepHour);
		sleepHour = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		float dSleep = new BigDecimal(deepSleep/60.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		float sSleep = new BigDecimal(sleepHour - dSleep).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		mTvSleepDeep.setText(new StringBuilder().append(dSleep).toString());
		mTvSleepShallow.setText(new StringBuilder().append(sSleep).toString());
		mRoundSleep.setProgressAnim(sleepHour);
		if (!TextUtils.isEmpty(sleepRange)) {
			// Keeps the text before the last colon. The range needs at least one colon; otherwise
			// lastIndexOf returns -1 and subSequence throws StringIndexOutOfBoundsException.
			mTvSleepTime.setText(sleepRange.subSequence(0, sleepRange.lastIndexOf(":")));
		}
	}

	@Override
	public void onRefreshProgress() {
		refreshProgress();
	}

	public interface onRefreshMainFragment {
		public void refreshSportData();
		public void refreshSleepData();
	}
}
