/*
 * IntentService that, when a network is available, fetches push messages from the server and drops
 * any whose display quota is used up, judged against a local database record. It then shows each
 * remaining message as a status-bar notification. onCreate opens the database and onDestroy closes
 * it, and onHandleIntent runs between them. doFilter reads and writes the per-message record
 * first; showNotifycation then increments showCount and stamps lastShowDate. The moreThan helpers
 * compare that stamp against shifted current dates.
 */
package cn.mivetro.luop.common.ads.push.original;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.mivetro.android.pub.Response;
import cn.mivetro.android.tools.DateTimeTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.db.DBTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.luop.common.ads.pojo.db.PushMsg;
import cn.mivetro.luop.common.ads.pub.InterfaceTool;
import cn.mivetro.luop.common.ads.pub.SimpleDbHelper;
import cn.mivetro.luop.common.ads.push.PushDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 原生版推送
 */
public class PushServiceOriginal extends IntentService {

	public PushServiceOriginal() {
		super("fxCommonAdsPushServiceOriginal");
	}

	/**
	 * Bundle对象存储的Key值
	 */
	public static final String BUNDLE_KEY = "PushServiceOriginal";

	private DBTool dbTool;

	@Override
	public void onCreate() {
		// The database handle is opened before any intent is handled and is shared by doFilter and
		// showNotifycation; onDestroy closes it.
		dbTool = DBTool.getInstance(new SimpleDbHelper(this), this, 2);
		dbTool.openDB();
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// 网络未连接
		if (!PubTool.checkNetWork(this)) {
			return;
		}

		InterfaceTool it = new InterfaceTool(this);
		Response result = it.getPushMsgOriginal();
		// Flag 1 is taken as a successful fetch; any other flag ends the run without
		// notifications, and errors from the list cast or from display are only logged.
		if (result.getFlag() == 1) {
			try {
				@SuppressWarnings("unchecked")
				List<PushMsg> pushList = (List<PushMsg>) result.getObj();
				if (pushList == null || pushList.size() == 0) {
					return;
				}
				// Filtering edits the list in place, so the loop below shows only the surviving
				// messages; the index i becomes both the notification id and the PendingIntent
				// request code.
				doFilter(pushList);
				for (int i = 0; i < pushList.size(); i++) {
					showNotifycation(pushList.get(i), i);
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}

	}

	/**
	 * 过滤
	 */
	private void doFilter(List<PushMsg> pushListNew) {
		if (pushListNew.size() != 0) {
			// Walking backwards keeps remove(i) from shifting entries still to be visited; e.g.
			// removing index 2 of 4 moves only the already handled index 3, and indexes 0 and 1
			// stay put.
			for (int i = pushListNew.size() - 1; i >= 0; i--) {
				PushMsg pushMsgNew = pushListNew.get(i);
				List<PushMsg> pushMsgListCache = dbTool.query(PushMsg.class, "id=" + pushListNew.get(i).id, null,
						null);
				PushMsg pushMsgOld = null;
				if (pushMsgListCache.size() > 0) {
					pushMsgOld = pushMsgListCache.get(0);
				}
				// A message with no cache row is stored with its server fields and kept for
				// display; with no cache row and a count of 0 or less it falls through to the next
				// branch and is dropped.
				if (pushMsgListCache.size() == 0 && pushMsgNew.count > 0) {// 原始记录不存在并且接收新消息数大于0
					dbTool.insert(pushMsgNew);
				} else if (pushMsgNew.count <= 0) {// 如果消息最大显示次数小于等于零，则不显示
					pushListNew.remove(i);
				} else if (pushMsgNew.count <= 0) {
					pushListNew.remove(i);
				} else if (pushMsgOld.lastShowDate.trim().length() == 0) {
					// A cached record with a blank lastShowDate has its showCount carried over,
					// and the message is kept without checking the count limit.
					reFlashNewMsgWithCacheShowCount(pushListNew, i, pushMsgNew, pushMsgOld);
				} else if (moreThan1Month(pushMsgOld.lastShowDate)) {// 最后显示时间距离现在超过一个月
					pushMsgNew.showCount = 0;
					dbTool.updateById(pushMsgNew);

				} else {
					// Cycle types 1 and 4 are capped by showCount alone. Cycle type 2 restarts its
					// count weekly and 3 daily. Other cycle types are kept without taking the cached
					// showCount.
					switch (pushMsgNew.cycleType) {
					case 1:
						// Keep only while the cached showCount is below the allowed count; e.g.
						// count 3 with showCount 3 removes the message, while showCount 2 keeps it
						// with 2 carried over.
						if (pushMsgNew.count <= pushMsgOld.showCount) {
							pushListNew.remove(i);
						} else {
							reFlashNewMsgWithCacheShowCount(pushListNew, i, pushMsgNew, pushMsgOld);
						}
						break;
					case 2:// 按每周进行消息显示
						if (moreThan1Week(pushMsgOld.lastShowDate)) {// 最后显示时间距离现在超过一周
							// A stale week resets the count in the database; the message stays in
							// the list, and its in-memory showCount of 0 becomes 1 when shown.
							pushMsgNew.showCount = 0;
							dbTool.updateById(pushMsgNew);

						} else {
							if (pushMsgNew.count <= pushMsgOld.showCount) {
								pushListNew.remove(i);
							} else {
								reFlashNewMsgWithCacheShowCount(pushListNew, i, pushMsgNew, pushMsgOld);
							}
						}
						break;
					case 3:// 按每天进行消息显示
						// moreThan1Day is true only when the last show was before yesterday, so a
						// message shown yesterday still counts against the current quota.
						if (moreThan1Day(pushMsgOld.lastShowDate)) {
							pushMsgNew.showCount = 0;
							dbTool.updateById(pushMsgNew);

						} else {
							if (pushMsgNew.count <= pushMsgOld.showCount) {
								pushListNew.remove(i);
							} else {
								reFlashNewMsgWithCacheShowCount(pushListNew, i, pushMsgNew, pushMsgOld);
							}
						}
						break;
					case 4:
						if (pushMsgNew.count <= pushMsgOld.showCount) {
							pushListNew.remove(i);
						} else {
							reFlashNewMsgWithCacheShowCount(pushListNew, i, pushMsgNew, pushMsgOld);
						}
						break;

					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * 将缓存消息的显示次数更新到新消息
	 * 
	 * @param pushListNew
	 * @param i
	 * @param pushMsgNew
	 */
	private void reFlashNewMsgWithCacheShowCount(List<PushMsg> pushListNew, int i, PushMsg pushMsgNew,
			PushMsg pushMsgOld) {
		// Removing and re-adding at i keeps the list order and length, so the caller's backward
		// index stays valid; showNotifycation then increments from the cached showCount.
		pushListNew.remove(i);
		pushMsgNew.showCount = pushMsgOld.showCount;
		pushListNew.add(i, pushMsgNew);
	}

	/**
	 * lastShowDate与当前系统时间差是否超过1天
	 * 
	 * @param lastShowDate
	 * @return
	 */
	private boolean moreThan1Day(String lastShowDate) {
		// A null stamp or one shorter than eight characters counts as not expired, so it never
		// triggers a reset.
		if (null == lastShowDate || lastShowDate.trim().length() < 8) {
			return false;
		}
		Calendar calendarCurrent = Calendar.getInstance();
		calendarCurrent.add(Calendar.DAY_OF_YEAR, -1);
		int year = calendarCurrent.get(Calendar.YEAR);
		int month = calendarCurrent.get(Calendar.MONTH) + 1;
		int day = calendarCurrent.get(Calendar.DAY_OF_MONTH);
		// Builds yyyyMMdd with zero padding, e.g. month 3 and day 7 become "03" and "07", the same
		// shape showNotifycation stores, so string comparison follows calendar order.
		String currentDate = String.valueOf(year) + (month < 10 ? ("0" + month) : month) + (day < 10 ? ("0" + day) : day);
		return currentDate.compareTo(lastShowDate) > 0;

	}

	/**
	 * lastShowDate与当前系统时间差是否超过1周
	 * 
	 * @param lastShowDate
	 * @return
	 */
	private boolean moreThan1Week(String lastShowDate) {
		if (null == lastShowDate || lastShowDate.trim().length() < 8) {
			return false;
		}
		Calendar calendarCurrent = Calendar.getInstance();
		calendarCurrent.add(Calendar.DAY_OF_YEAR, -7);
		int year = calendarCurrent.get(Calendar.YEAR);
		int month = calendarCurrent.get(Calendar.MONTH) + 1;
		int day = calendarCurrent.get(Calendar.DAY_OF_MONTH);
		String currentDate = String.valueOf(year) + (month < 10 ? ("0" + month) : month) + (day < 10 ? ("0" + day) : day);
		return currentDate.compareTo(lastShowDate) > 0;

	}

	/**
	 * lastShowDate与当前系统时间差是否超过1个月
	 * 
	 * @param lastShowDate
	 * @return
	 */
	private boolean moreThan1Month(String lastShowDate) {
		if (null == lastShowDate || lastShowDate.trim().length() < 8) {
			return false;
		}
		Calendar calendarCurrent = Calendar.getInstance();
		// Calendar.add on MONTH pins the day to the earlier month's length, e.g. day 31 becomes
		// the last day of a 30-day month.
		calendarCurrent.add(Calendar.MONTH, -1);
		int year = calendarCurrent.get(Calendar.YEAR);
		int month = calendarCurrent.get(Calendar.MONTH) + 1;
		int day = calendarCurrent.get(Calendar.DAY_OF_MONTH);
		String currentDate = String.valueOf(year) + (month < 10 ? ("0" + month) : month) + (day < 10 ? ("0" + day) : day);
		return currentDate.compareTo(lastShowDate) > 0;

	}

	@Override
	public void onDestroy() {
		dbTool.closeDB();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void showNotifycation(PushMsg pushMsg, int id) {
		// 提示管理类
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 构造Notification对象
		Notification notification = new Notification(
				ResourceTool.getDrawableId(this, "fx_common_ads_notification_icon"),
				getString(ResourceTool.getStringId(this, "fx_common_ads_pub_notification_note")),
				System.currentTimeMillis());

		// 声音默认
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 灯光默认
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// 设置通知的事件消息
		// 填充Intent对象
		Intent notificationIntent = new Intent(this, PushDetailActivity.class);
		// 设置跳转值
		Bundle bundle = new Bundle();
		// The message travels as a Serializable under BUNDLE_KEY, together with its list position
		// under "ID".
		bundle.putSerializable(BUNDLE_KEY, pushMsg);
		bundle.putInt("ID", id);
		notificationIntent.putExtras(bundle);
		// Request code id keeps one PendingIntent per list position, and FLAG_UPDATE_CURRENT
		// replaces the extras of an earlier intent at the same position.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 如果是安装类型
		if (pushMsg.type == 3) {
			notification.setLatestEventInfo(this, pushMsg.title,
					this.getString(ResourceTool.getStringId(this, "fx_common_ads_notification_sub_title_download")),
					contentIntent);
		} else {
			notification.setLatestEventInfo(this, pushMsg.title,
					this.getString(ResourceTool.getStringId(this, "fx_common_ads_notification_sub_title")),
					contentIntent);
		}

		// 将此通知放到状态栏显示
		mNotificationManager.notify(id, notification);

		// This update is what the next run's doFilter reads: showCount grows by one and
		// lastShowDate becomes today's yyyyMMdd, the format the moreThan helpers build.
		pushMsg.showCount++;// 显示次数+1
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		pushMsg.lastShowDate = DateTimeTool.getDateTimeString(format);
		dbTool.updateById(pushMsg);
	}

}
