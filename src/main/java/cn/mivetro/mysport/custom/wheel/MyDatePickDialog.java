/*
 * Wraps a styled Dialog holding a year wheel and a month wheel, and reports the chosen pair
 * through OnDateClickListener. init builds everything once in the constructor; show, dismiss and
 * setDate can be called after that. The dialog registers itself as change listener on both wheels,
 * so each wheel move rewrites the title from the current items. Confirm hands the selected year
 * and month strings to the listener, if one is set, and closes the dialog either way.
 */
package cn.mivetro.mysport.custom.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.mysport.R;

/**
 * 自定义dialog，时间的选择控件（只显示月份）
 * 
 */
public class MyDatePickDialog implements OnWheelChangedListener {

	private OnDateClickListener onDateClick;// 点击确定对应的操作

	private Context context;

	/** 起始年份 **/
	private final static int YEAR_START = 2014;

	private Dialog dialog;

	private TextView dateTitle;// 选中的时间

	private WheelView wlYear, wlMonth;// 年份和月份的滚动界面

	/**
	 * Each array index equals the wheel item index, so a wheel's current item reads straight from
	 * these arrays.
	 */
	private String timeYear[], timeMonth[];// 时间的数组

	public MyDatePickDialog(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		dialog = new Dialog(context, R.style.iphone_progress_dialog);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewDialog = inflate.inflate(R.layout.dialog_date_pick, null);
		dateTitle = (TextView) viewDialog.findViewById(R.id.pick_title);
		wlYear = (WheelView) viewDialog.findViewById(R.id.pick_time_year);
		wlMonth = (WheelView) viewDialog.findViewById(R.id.pick_time_month);

		viewDialog.findViewById(R.id.pick_btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDateClick != null) {
					// Wheel positions are read only at confirm time, so the listener gets whatever
					// is showing at that moment.
					String year = timeYear[wlYear.getCurrentItem()];
					String month = timeMonth[wlMonth.getCurrentItem()];
					onDateClick.onDateConfirm(year, month);
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(viewDialog);
		// 设置WheelView可见数目
		wlYear.setVisibleItems(3);
		wlMonth.setVisibleItems(3);
		wlYear.setLabel("年");
		wlMonth.setLabel("月");

		wlYear.setCyclic(true);
		wlMonth.setCyclic(true);

		// 设置WheelView适配器
		timeYear = new String[11];
		// Eleven entries from YEAR_START: index 0 is 2014, index 10 is 2024; months below are 1 to
		// 12 without zero padding.
		for (int i = 0; i < timeYear.length; i++) {
			timeYear[i] = Integer.toString(i + YEAR_START);
		}
		wlYear.setAdapter(new ArrayWheelAdapter<String>(timeYear));

		timeMonth = new String[12];
		for (int i = 0; i < timeMonth.length; i++) {
			timeMonth[i] = Integer.toString(i + 1);
		}
		wlMonth.setAdapter(new ArrayWheelAdapter<String>(timeMonth));

		wlYear.addChangingListener(this);
		wlMonth.addChangingListener(this);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		String year = timeYear[wlYear.getCurrentItem()];
		String month = timeMonth[wlMonth.getCurrentItem()];

		StringBuilder builder = new StringBuilder();
		builder.append(year).append("年").append(month).append("月");
		dateTitle.setText(builder);
	}

	public void setDate(String year, String month) {
		dateTitle.setText(year + "年" + month + "月");
		// The index is the value minus the first item, e.g. setDate("2016", " 3") selects year
		// item 2 and month item 2; the title, built before trimming, shows the arguments as
		// passed.
		wlYear.setCurrentItem(Integer.valueOf(year.trim()) - YEAR_START);
		wlMonth.setCurrentItem(Integer.valueOf(month.trim()) - 1);
	}

	public void setOnDateClickListener(OnDateClickListener dateClickListener) {
		this.onDateClick = dateClickListener;
	}

	public interface OnDateClickListener {
		public void onDateConfirm(String year, String month);
	}
}
