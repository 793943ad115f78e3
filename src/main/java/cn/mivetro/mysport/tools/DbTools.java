/*
 * Looks up the bound BLE device for the current user: reads user_name from the user_info
 * preferences and returns the first BleDeviceBean whose deviceUserName matches. Returns null when
 * nothing matches or the query throws DbException.
 */
package cn.mivetro.mysport.tools;

import android.content.Context;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pub.GlobalVar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * @Description 再封装一次DbUtils
 */
public abstract class DbTools {

	public static BleDeviceBean getBindDevice(Context context) {
		DbUtils dbUtils = GlobalVar.getDbUtils();
		BleDeviceBean bleDeviceBean;
		String deviceUserName = PreTool.getString("user_name", "",
				"user_info", context);
		try {
			bleDeviceBean = dbUtils.findFirst(Selector.from(
					BleDeviceBean.class).where("deviceUserName", "=",deviceUserName));
		} catch (DbException e) {
			e.printStackTrace();
			bleDeviceBean = null;
		}
		return bleDeviceBean;
	}
}
