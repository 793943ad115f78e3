/*
 * Radio half of the band stand-in (test side): puts a Band on Robolectric's Bluetooth shadows. The band advertises
 * to the phone's LE scans under its "BK..." name, answers connectGatt with its GATT service (FFF0, or the loader's
 * F000FFC0 after 47 55 aa 5a a5), hands every write to the Band and delivers its answers as notifications on the
 * main looper. It also tells the app when the phone's Bluetooth is switched off or on, as Android does.
 */
package cn.mivetro.stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BandHost {
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	final Band band;
	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	final BluetoothDevice device;
	final Handler main = new Handler(Looper.getMainLooper());
	int state;

	/** Switches the phone's Bluetooth on and puts the band within its reach. */
	public static Band attach(Band band) {
		new BandHost(band);
		return band;
	}

	BandHost(Band band) {
		this.band = band;
		shadowOf(adapter).setEnabled(true);
		state = adapter.getState();
		device = adapter.getRemoteDevice(band.mac);
		shadowOf(device).setName(band.name);
		shadowOf(device).setGattConnectionInterceptor(this::connect);
		main.post(tick);
	}

	/** Every 100 ms: advertise to running LE scans; report a change of the adapter's state. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			int now = adapter.getState();
			if (now != state) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
						.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, state).putExtra(BluetoothAdapter.EXTRA_STATE, now));
				state = now;
			}
			if (band.inRange && adapter.isEnabled())
				for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
					cb.onLeScan(device, band.rssi, new byte[0]);
			main.postDelayed(this, 100);
		}
	};

	private void connect(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		Connection c = new Connection(gatt, shadow.getGattCallback());
		shadow.setGattCallback(c);
		shadow.addDiscoverableService(c.service);
		main.post(() -> {
			if (band.inRange && !shadow.isClosed()) {
				band.connected(c);
				shadow.notifyConnection(band.mac);
			}
		});
	}

	static UUID uuid(int id) {
		return UUID.fromString(id >= 0xFFF0 ? String.format("0000%04X-0000-1000-8000-00805F9B34FB", id)
				: String.format("f000%04x-0451-4000-b000-000000000000", id));
	}

	/** One GATT client of the band: passes the app's callbacks through and feeds its writes to the band. */
	class Connection extends BluetoothGattCallback implements Band.Link {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattService service;

		Connection(BluetoothGatt gatt, BluetoothGattCallback app) {
			this.gatt = gatt;
			this.app = app;
			int write = BluetoothGattCharacteristic.PROPERTY_WRITE, notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
			service = band.oad ? service(0xFFC0, 0xFFC1, write | notify, 0xFFC2, write | notify)
					: service(0xFFF0, 0xFFF6, write, 0xFFF7, notify | BluetoothGattCharacteristic.PROPERTY_READ);
		}

		private BluetoothGattService service(int id, int a, int aProps, int b, int bProps) {
			BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			for (int[] c : new int[][] { { a, aProps }, { b, bProps } }) {
				BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c[0]), c[1],
						BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
				if ((c[1] & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
					ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
				s.addCharacteristic(ch);
			}
			return s;
		}

		@Override
		public boolean alive() {
			return shadowOf(gatt).isConnected();
		}

		@Override
		public void send(int characteristic, byte[] value) {
			main.post(() -> {
				if (alive()) {
					BluetoothGattCharacteristic ch = service.getCharacteristic(uuid(characteristic));
					ch.setValue(value);
					app.onCharacteristicChanged(gatt, ch);
				}
			});
		}

		/** The band restarts: the link ends a moment later. */
		@Override
		public void drop() {
			main.postDelayed(() -> {
				if (alive())
					shadowOf(gatt).notifyDisconnection(band.mac);
			}, 300);
		}

		// the radio answers later, never inside the call that asked: each callback comes on the main looper
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			main.post(() -> app.onConnectionStateChange(g, status, newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			main.post(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			main.post(() -> app.onDescriptorWrite(g, d, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			byte[] value = ch.getValue().clone();
			main.post(() -> {
				ch.setValue(value);
				app.onCharacteristicWrite(g, ch, status);
			});
			if (alive())
				band.write(this, (int) (ch.getUuid().getMostSignificantBits() >>> 32) & 0xFFFF, value);
		}
	}
}
