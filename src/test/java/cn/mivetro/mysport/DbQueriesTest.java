/*
 * Checks that the app's database reads and writes reach only the signed-in account's rows, and
 * only the columns the app means to set. The @Before signs ME in by registering on the test
 * server, storing the user name and encrypted password prefs, enabling the Bluetooth shadow and
 * taking the shared DbUtils. The helpers write BleDeviceBean and DrinkNoticeBean rows straight
 * into that database and read them back with Selector queries on user name, and on type for the
 * drink rows. Each test seeds a row for OTHER beside ME's, drives a screen, then asserts that ME's
 * row changed and OTHER's did not.
 */
package cn.mivetro.mysport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.mysport.module.ble.BleDeviceActivity;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.DrinkNoticeBean;
import cn.mivetro.mysport.pub.GlobalVar;

/** The app's SQLite queries: this account's rows, the named columns. */
public class DbQueriesTest extends AppTestBase {
	/**
	 * OTHER's rows serve as the control that must stay untouched. MAC is the server's band
	 * address; it differs from the local rows' AA:… addresses, so the test can tell whose row the
	 * server's values reached.
	 */
	private static final String ME = "13800138000", OTHER = "13900000009", MAC = "C4:BE:84:00:11:22";
	private final Application app = RuntimeEnvironment.getApplication();
	private DbUtils db;

	@Before
	public void signedIn() {
		server.user.register(ME, null, null, "secret1");
		PreTool.putString("user_name", ME, "user_info", app);
		PreTool.putString("pwd", new FxSecurity().encrypt2("secret1"), "user_info", app);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Every helper below reads and writes through this one DbUtils, the same one the app uses,
		// so rows seeded here are the rows the screens see.
		db = GlobalVar.getDbUtils();
	}

	private void band(String user, String mac, int target) throws Exception {
		BleDeviceBean b = new BleDeviceBean();
		b.setDeviceUserName(user);
		b.setDeviceMac(mac);
		b.setTarget(target);
		// saveBindingId inserts the bean and binds the generated id to it; the test only needs the
		// insert.
		db.saveBindingId(b);
	}

	private BleDeviceBean bandOf(String user) throws Exception {
		return db.findFirst(Selector.from(BleDeviceBean.class).where("deviceUserName", "=", user));
	}

	/**
	 * Puts the band under ME in both the server's device map and its owner map, keyed by MAC.
	 */
	private void serverBand() {
		JSONObject d = new JSONObject();
		d.put("sdeviceMac", MAC);
		d.put("sdeviceSn", "BK0701");
		d.put("sdeviceVersion", "1.0.3");
		server.sport.devices.put(ME, d);
		server.band.owners.put(MAC, ME);
	}

	private BukoMainActivity main() {
		return start(BukoMainActivity.class, new Intent().putExtra("from", "Splash"));
	}

	@Test
	public void boundBandUpdatedThenUnbound() throws Exception {
		band(OTHER, "AA:00:00:00:00:01", 0);
		band(ME, "AA:00:00:00:00:02", 9000);
		serverBand();
		main(); // the server's band into this account's row, 4 named columns
		waitFor(() -> { try { return "BK0701".equals(bandOf(ME).getDeviceName()); } catch (Exception e) { return false; } });
		// The target of 9000 set locally survives the server's update, so the update wrote the
		// named columns and did not replace the row.
		assertEquals(9000, bandOf(ME).getTarget());
		// the band screen shows it; unbinding deletes its row
		BleDeviceActivity s = start(BleDeviceActivity.class, new Intent(app, BleDeviceActivity.class));
		ListView list = s.findViewById(R.id.list_ble_device);
		// Building the first row straight from the adapter needs no layout pass over the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(MAC, ((TextView) row.findViewById(R.id.tv_ble_device_name)).getText().toString());
		row.findViewById(R.id.btn_ble_device_connect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("解绑成功"));
		assertNull(bandOf(ME));
		// OTHER's row is still there with its own address, so the delete was limited to ME's row.
		assertEquals("AA:00:00:00:00:01", bandOf(OTHER).getDeviceMac());
	}

	private void drink(String user, int type) throws Exception {
		DrinkNoticeBean b = new DrinkNoticeBean();
		b.setUserName(user);
		b.setType(type);
		b.setdInterval(90);
		db.saveBindingId(b);
	}

	private DrinkNoticeBean drinkOf(String user, int type) throws Exception {
		return db.findFirst(Selector.from(DrinkNoticeBean.class).where("userName", "=", user).and("type", "=", type));
	}

	@Test
	public void drinkAndSitRowsByAccountAndType() throws Exception {
		drink(OTHER, 1);
		drink(ME, 2);
		drink(ME, 1);
		ListView list = main().findViewById(R.id.main_lv_notice);
		// drink reminder on: this account's type-1 row is updated, no other
		list.getChildAt(4).findViewById(R.id.layout_list_notice_switchs).performClick();
		// 127 has its seven low bits set.
		assertEquals(127, drinkOf(ME, 1).getdEnableWeek());
		// ME's type-2 row keeps 0, so the type condition held as well as the user condition.
		assertEquals(0, drinkOf(ME, 2).getdEnableWeek());
		// OTHER's interval stays the 90 seeded by drink(); MainScreenTest shows the switch sends
		// an interval of 60, so a write to this row would read 60.
		assertEquals(90, drinkOf(OTHER, 1).getdInterval());
	}
}
