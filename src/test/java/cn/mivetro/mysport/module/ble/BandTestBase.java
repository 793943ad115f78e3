package cn.mivetro.mysport.module.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.mysport.AppTestBase;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.stub.band.Band;
import cn.mivetro.stub.band.BandHost;

/** A signed-in account on this phone, a band within reach, and the band service Android starts for the app. */
public abstract class BandTestBase extends AppTestBase {
	static final String PHONE = "13800138000", MAC = "C8:FD:19:4A:11:07";
	Application app;
	Band band;

	@Before
	public void signedInWithBandNearby() {
		app = RuntimeEnvironment.getApplication();
		server.user.register(PHONE, null, null, "secret1");
		PreTool.putString("user_name", PHONE, "user_info", app);
		PreTool.putString("pwd", new FxSecurity().encrypt2("secret1"), "user_info", app);
		GlobalBluetoothService.defaultAddress = null;
		band = BandHost.attach(new Band("BK0701", MAC));
	}

	/** Starts the band service that GlobalVar asked for, as Android would. */
	GlobalBluetoothService startBandService() {
		Intent i;
		while (!(i = shadowOf(app).getNextStartedService()).getComponent().getClassName()
				.equals(GlobalBluetoothService.class.getName()))
			;
		GlobalBluetoothService s = Robolectric.buildService(GlobalBluetoothService.class, i).create()
				.startCommand(0, 1).get();
		idle(200);
		return s;
	}

	/** The band as a bind left it: its owner, the phone's record and the server's. */
	void bindEarlier() throws Exception {
		byte[] owner = { 13, 80, 1, 38, 0, 0 };
		System.arraycopy(owner, 0, band.password, 0, 6);
		band.sleepTime[0] = 1;
		band.sleepTime[1] = 21;
		band.sleepTime[3] = 7;
		BleDeviceBean b = new BleDeviceBean();
		b.setDeviceMac(MAC);
		b.setDeviceName(band.name);
		b.setDeviceVersion(band.version);
		b.setDeviceUserName(PHONE);
		GlobalVar.getDbUtils().saveBindingId(b);
		server.band.owners.put(MAC, PHONE);
	}

	/** Waits until the service holds a ready connection to the band. */
	void waitConnected(GlobalBluetoothService s) {
		waitFor(() -> s.getState() == GlobalBluetoothService.STATUS_DESCRIPTOR_WRITE);
	}

	/** The first view under root showing this text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void returnResult(Intent request, Activity child, Activity parent) {
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}
}
