/*
 * Builds its whole view in code: a title row, a weekday header row and a container of week rows,
 * which refresh rebuilds each time the shown month changes. Arrows and flings go through
 * changeMonth to moveToDate, which stores the new year and month and calls refresh. refresh
 * refills dayViews so that setDataDrawList can reach the shown month's days by index. A click or
 * long-click on any cell, greyed days of the neighbouring months included, reports that cell's
 * date to the listener.
 */
package cn.mivetro.mysport.custom.customcalendar.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The month calendar fragment the chart and analysis screens embed: a month title
 * with previous/next arrows over six weeks of SquareTextView days. Arguments "month" (1-based),
 * "year", "enableSwipe" (fling to change month) and "sixWeeksInCalendar". Each shown month is
 * reported through CaldroidListener.onChangeMonth, the first one when the view is made.
 */
public class CaldroidFragment extends Fragment {

	/**
	 * The weekday headers start on Sunday, matching refresh, which counts the leading cells from
	 * Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private CaldroidListener caldroidListener;
	private int month;
	private int year;
	private boolean sixWeeks = true;
	private TextView tvMonth;
	private LinearLayout weeks;
	private GestureDetector swipe;
	/** The cells of the shown month's days; index = day - 1. */
	private final ArrayList<SquareTextView> dayViews = new ArrayList<SquareTextView>();

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		// A fragment made without arguments falls back to an empty Bundle, so each setting takes
		// its default: the current month and year, swiping on, six rows.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		month = args.getInt("month", now.get(Calendar.MONTH) + 1);
		year = args.getInt("year", now.get(Calendar.YEAR));
		sixWeeks = args.getBoolean("sixWeeksInCalendar", true);
		if (args.getBoolean("enableSwipe", true)) {
			swipe = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					// Only a mostly horizontal fling turns the month; a mainly vertical one
					// returns false and is left alone.
					if (Math.abs(vx) <= Math.abs(vy)) {
						return false;
					}
					// A leftward fling (negative x velocity) moves to the next month, a rightward
					// one to the previous month.
					changeMonth(vx < 0 ? 1 : -1);
					return true;
				}
			});
		}

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout title = new LinearLayout(getActivity());
		title.addView(arrow("<", -1), new LinearLayout.LayoutParams(0, -2, 1));
		tvMonth = cell(new TextView(getActivity()), "");
		tvMonth.setTextSize(18);
		tvMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (caldroidListener != null) {
					caldroidListener.onMonthClick(String.valueOf(year), String.valueOf(month));
				}
			}
		});
		title.addView(tvMonth, new LinearLayout.LayoutParams(0, -2, 3));
		title.addView(arrow(">", 1), new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(title);
		LinearLayout header = new LinearLayout(getActivity());
		for (String w : WEEK) {
			header.addView(cell(new TextView(getActivity()), w), new LinearLayout.LayoutParams(0, -2, 1));
		}
		root.addView(header);
		weeks = new LinearLayout(getActivity()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent e) {
				// a fling turns the month; the day under the finger is then not picked
				if (swipe != null && swipe.onTouchEvent(e)) {
					// Rewriting the event as a cancel before passing it on lets the touched day
					// cell drop its pressed state instead of firing its click.
					e.setAction(MotionEvent.ACTION_CANCEL);
				}
				return super.dispatchTouchEvent(e);
			}
		};
		weeks.setOrientation(LinearLayout.VERTICAL);
		root.addView(weeks);
		// This is called before the first refresh, so the listener hears onCaldroidViewCreated
		// before the onChangeMonth for the first month.
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
		refresh();
		return root;
	}

	/**
	 * Returns the same view it was given, typed as passed, so a SquareTextView comes back styled
	 * and still usable as one.
	 */
	private <T extends TextView> T cell(T tv, String text) {
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 8, 0, 8);
		tv.setTextColor(Color.DKGRAY);
		return tv;
	}

	private View arrow(String text, final int step) {
		TextView tv = cell(new TextView(getActivity()), text);
		tv.setTextSize(18);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(step);
			}
		});
		return tv;
	}

	private void changeMonth(int step) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The Calendar is lenient, so a month index outside 0..11 rolls into the neighbouring
		// year: from January 2020, step -1 sets month index -1, which becomes December 2019.
		c.set(year, month - 1 + step, 1);
		moveToDate(c.getTime());
	}

	/** Shows the month of the date, if it is not the one shown. */
	public void moveToDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Returning early keeps the same month from being rebuilt and from raising onChangeMonth
		// again.
		if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
			return;
		}
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		// weeks exists only once onCreateView has run; before that, only the fields change.
		if (weeks != null) {
			refresh();
		}
	}

	/** Fills each day's cell with its value (1 = one colour band; see SquareTextView); null empties them. */
	public void setDataDrawList(ArrayList<Float> dataDrawList) {
		for (int i = 0; i < dayViews.size(); i++) {
			// Days with no entry in the list, or every day when the list is null, get 0; entries
			// beyond the month's last day are ignored.
			dayViews.get(i).setTarget(dataDrawList == null || i >= dataDrawList.size() ? 0 : dataDrawList.get(i));
		}
	}

	private void refresh() {
		tvMonth.setText(year + "年" + month + "月");
		weeks.removeAllViews();
		dayViews.clear();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// The number of cells before day 1 that are taken from the previous month: a month
		// starting on a Wednesday gives 4 - 1 = 3.
		int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Without six fixed rows, the count is the cells needed rounded up to full weeks: a lead
		// of 3 and 31 days give (3 + 31 + 6) / 7 = 5.
		int rows = sixWeeks ? 6 : (lead + c.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		// Steps back to the Sunday that opens the first row, so the grid is then walked one day
		// per cell.
		c.add(Calendar.DATE, -lead);
		for (int r = 0; r < rows; r++) {
			LinearLayout row = new LinearLayout(getActivity());
			for (int d = 0; d < 7; d++) {
				final Date date = c.getTime();
				SquareTextView day = cell(new SquareTextView(getActivity()), String.valueOf(c.get(Calendar.DATE)));
				// Only the shown month's days go into dayViews, in date order, which keeps index =
				// day - 1; leading and trailing days are greyed.
				if (c.get(Calendar.MONTH) == month - 1) {
					dayViews.add(day);
					day.setTextColor(Color.BLACK);
				} else {
					day.setTextColor(Color.LTGRAY);
				}
				day.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (caldroidListener != null) {
							caldroidListener.onSelectDate(date, v);
						}
					}
				});
				day.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (caldroidListener != null) {
							caldroidListener.onLongClickDate(date, v);
						}
						return true;
					}
				});
				row.addView(day, new LinearLayout.LayoutParams(0, -2, 1));
				c.add(Calendar.DATE, 1);
			}
			weeks.addView(row);
		}
		// Fires after every rebuild, including the first one from onCreateView.
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}
}
