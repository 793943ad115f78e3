/*
 * Drives the band service's notifications after a bind and a ready connection. A ringing call,
 * sent as a phone-state broadcast, starts a vibration and going off-hook stops it. An SMS
 * broadcast causes a second vibration with its own pattern. A low energy reading reported after
 * the energy broadcast raises a notification with a content intent.
 */
package cn.mivetro.mysport.module.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;

/** A ringing call and an SMS make the band vibrate; a low battery is told in a notification. */
public class CallTest extends BandTestBase {

	@Test
	public void callSmsAndLowBattery() throws Exception {
		bindEarlier();
		GlobalBluetoothService service = startBandService();
		waitConnected(service);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The broadcast carries no extras, so the service has to read the call state from
		// `TelephonyManager`, which is why the state is set first.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		waitFor(() -> band.vibrating);
		// Each vibration the band received is recorded in order; the ringing call is the first.
		assertArrayEquals(new int[] { 0, 1, 12 }, band.vibrations.get(0));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		waitFor(() -> !band.vibrating);
		// Even with no PDUs in it, the broadcast alone makes the band vibrate.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		waitFor(() -> band.vibrations.size() == 2);
		assertArrayEquals(new int[] { 1, 3, 9 }, band.vibrations.get(1));
		// the band reports 2 of 8: the phone warns
		band.energy = 2;
		app.sendBroadcast(new Intent("cn.mivetro.ble.get_energy"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The warning is posted under notification id 3, and it must open something when tapped.
		waitFor(() -> shadowOf(nm).getNotification(3) != null);
		assertNotNull(shadowOf(nm).getNotification(3).contentIntent);
	}
}
