/*
 * Stand-in for the fitness band (a device the app talks to over BLE): its state and its side of the protocol.
 * The phone writes 16-byte frames (byte 15 = sum of bytes 0..14) on FFF6 and the band answers on FFF7, each answer
 * computed from the frame and the band's state; in its loader mode (entered on 47 55 aa 5a a5) it takes a firmware
 * image: identify on FFC1, 18-byte blocks on FFC2, each block answered on FFC2. The radio side that joins it to
 * the app under Robolectric is the test's (src/test/java/cn/mivetro/stub/band/BandHost.java).
 */
package cn.mivetro.stub.band;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Band {
	/** One connection from the phone. */
	public interface Link {
		/** Notifies the phone on the given characteristic (0xFFF7 or 0xFFC2). */
		void send(int characteristic, byte[] value);

		/** The band goes off the air (reboot): the connection ends. */
		void drop();

		boolean alive();
	}

	/** Days of records the band keeps; older days are answered with a failure. */
	public static final int MEMORY_DAYS = 7;

	public final String name, mac;
	public String version = "1.0.3";
	/** In the firmware loader instead of the normal service. */
	public boolean oad;
	/** Seen by the phone's scans and connections. */
	public boolean inRange = true;
	/** Within reach but hears no frame (frames are still counted in {@link #frames}). */
	public boolean silent;
	public int rssi = -60, energy = 6, target = 8000, screen = 0x7e, targetVibrate;
	/** sex, age, height (cm), weight (kg), step length (cm). */
	public final int[] user = { 1, 20, 170, 60, 70 };
	/** flag, start hour, start minute, end hour, end minute; all 0 until set. */
	public final int[] sleepTime = new int[5];
	public boolean lostVibrate, vibrating;
	/** Owner's phone number in the band's form (pairs of digits), all 0 when nobody owns it. */
	public final byte[] password = new byte[6];
	/** Alarms per kind (0 alarm, 1 meeting, 2 to-do) and number 0..4: enable, hour, minute, Sunday, Monday..Saturday. */
	public final int[][][] alarms = new int[3][5][10];
	/** Long-sit (0x25) and drink (0x67) reminders: start hour, start minute, end hour, end minute, week, interval. */
	public final Map<Integer, int[]> reminders = new HashMap<Integer, int[]>();
	/** Each vibration asked for: kind, mode, time. */
	public final List<int[]> vibrations = new ArrayList<int[]>();
	/** Every frame the phone wrote on FFF6, in order. */
	public final List<byte[]> frames = new ArrayList<byte[]>();
	public int badFrames;
	/** Band clock minus phone clock (ms). */
	public long clockOffset;
	/** When the phone last told the band it took the data (0x59), or null. */
	public Calendar lastSync;
	/** Quarter-hour slots per day (yyyy-MM-dd): steps, or sleep samples (one per 2 minutes). */
	public final Map<String, Slot[]> days = new HashMap<String, Slot[]>();

	public static class Slot {
		public int steps;
		public int[] sleep;
	}

	private final List<Link> links = new ArrayList<Link>();
	private Link tapWaiting;
	private byte[] tapPassword;
	private byte[] image;
	private int imageVer, nextBlock;

	public Band(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	public synchronized void connected(Link link) {
		links.add(link);
	}

	/** The band's own time. */
	public Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return c;
	}

	/** A run's walk: steps counted in the quarter hour of the given band time. */
	public synchronized void walk(Calendar at, int steps) {
		slot(at).steps += steps;
	}

	/** A run's sleep: the quarter hour of the given band time is sleep with this quality in every sample. */
	public synchronized void sleep(Calendar at, int quality) {
		int[] s = new int[8];
		Arrays.fill(s, quality);
		slot(at).sleep = s;
	}

	/** The wearer taps the screen: a pending ownership request (0x20) is accepted. */
	public synchronized void tap() {
		if (tapWaiting != null) {
			System.arraycopy(tapPassword, 0, password, 0, 6);
			tapWaiting.send(0xFFF7, frame(0x20));
			tapWaiting = null;
		}
	}

	public synchronized int count(int command) {
		int n = 0;
		for (byte[] f : frames)
			if ((f[0] & 0xFF) == command)
				n++;
		return n;
	}

	/** A write from the phone on one of the band's characteristics (0xFFF6, 0xFFC1, 0xFFC2). */
	public synchronized void write(Link link, int characteristic, byte[] v) {
		if (characteristic == 0xFFC1) {
			imageVer = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
			image = new byte[((v[2] & 0xFF) | (v[3] & 0xFF) << 8) * 4];
			nextBlock = 0;
		} else if (characteristic == 0xFFC2) {
			block(link, v);
		} else {
			frames.add(v);
			if (silent)
				return;
			int sum = 0;
			for (int i = 0; i < 15; i++)
				sum += v[i];
			if (v.length != 16 || (byte) sum != v[15]) {
				badFrames++;
				return;
			}
			command(link, v);
		}
	}

	private void block(Link link, byte[] v) {
		if (image == null)
			return;
		int n = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
		if (n == nextBlock && n * 16 < image.length) {
			System.arraycopy(v, 2, image, n * 16, 16);
			nextBlock++;
		}
		link.send(0xFFC2, new byte[] { (byte) nextBlock, (byte) (nextBlock >> 8) });
		if (nextBlock * 16 == image.length) {
			// the new firmware carries its version in image bytes 4..5 (the identify frame told it first)
			int ver = (image[4] & 0xFF) | (image[5] & 0xFF) << 8;
			if (ver == imageVer) {
				version = String.format(Locale.US, "%d.%d.%d", ver / 100, ver / 10 % 10, ver % 10);
				oad = false;
			}
			image = null;
			reboot();
		}
	}

	private void command(Link link, byte[] v) {
		int c = v[0] & 0xFF;
		byte[] r;
		switch (c) {
		case 0x13:
			r = frame(c, energy);
			break;
		case 0x01:
		case 0x59: {
			Calendar t = time(v, 1, c == 0x01);
			if (t == null) {
				r = frame(c | 0x80);
				break;
			}
			if (c == 0x01)
				clockOffset = t.getTimeInMillis() - System.currentTimeMillis();
			else
				lastSync = t;
			r = frame(c);
			break;
		}
		case 0x41: {
			Calendar t = now();
			r = frame(c, bcd(t.get(Calendar.YEAR) % 100), bcd(t.get(Calendar.MONTH) + 1), bcd(t.get(Calendar.DATE)),
					bcd(t.get(Calendar.HOUR_OF_DAY)), bcd(t.get(Calendar.MINUTE)), bcd(t.get(Calendar.SECOND)));
			break;
		}
		case 0x5a: {
			Calendar t = lastSync;
			r = t == null ? frame(c) : frame(c, bcd(t.get(Calendar.YEAR) % 100), bcd(t.get(Calendar.MONTH) + 1),
					bcd(t.get(Calendar.DATE)), bcd(t.get(Calendar.HOUR_OF_DAY)), bcd(t.get(Calendar.MINUTE)));
			break;
		}
		case 0x4b:
			r = frame(c, target >> 16, target >> 8, target);
			break;
		case 0x0b: {
			int t = (v[1] & 0xFF) << 16 | (v[2] & 0xFF) << 8 | (v[3] & 0xFF);
			if (t == 0) {
				r = frame(c | 0x80);
				break;
			}
			target = t;
			r = frame(c);
			break;
		}
		case 0x42:
			r = frame(c, user[0], user[1], user[2], user[3], user[4]);
			break;
		case 0x02:
			for (int i = 0; i < 5; i++)
				user[i] = v[i + 1] & 0xFF;
			r = frame(c);
			break;
		case 0x5c:
			r = frame(c, sleepTime[0], bcd(sleepTime[1]), bcd(sleepTime[2]), bcd(sleepTime[3]), bcd(sleepTime[4]));
			break;
		case 0x5b: {
			int[] t = { v[1] & 0xFF, unbcd(v[2]), unbcd(v[3]), unbcd(v[4]), unbcd(v[5]) };
			if (t[1] < 0 || t[1] > 23 || t[2] < 0 || t[2] > 59 || t[3] < 0 || t[3] > 23 || t[4] < 0 || t[4] > 59) {
				r = frame(c | 0x80);
				break;
			}
			System.arraycopy(t, 0, sleepTime, 0, 5);
			r = frame(c);
			break;
		}
		case 0x43:
			day(link, v[1]);
			return;
		case 0x07:
			r = total(v[1]);
			break;
		case 0x23:
		case 0x63:
		case 0x65:
		case 0x24:
		case 0x64:
		case 0x66: {
			int n = v[1];
			int[] a = n >= 0 && n < 5 ? alarms[c < 0x60 ? 0 : c < 0x65 ? 1 : 2][n] : null;
			boolean set = (c & 1) == 1;
			if (a == null || set && (unbcd(v[3]) < 0 || unbcd(v[3]) > 23 || unbcd(v[4]) < 0 || unbcd(v[4]) > 59)) {
				r = frame(c | 0x80);
				break;
			}
			if (set) {
				a[0] = v[2];
				a[1] = unbcd(v[3]);
				a[2] = unbcd(v[4]);
				for (int i = 0; i < 7; i++)
					a[3 + i] = v[5 + i];
				r = frame(c);
			} else {
				r = frame(c, n, a[0], bcd(a[1]), bcd(a[2]), a[3], a[4], a[5], a[6], a[7], a[8], a[9]);
			}
			break;
		}
		case 0x25:
		case 0x67:
			reminders.put(c, new int[] { v[1], v[2], v[3], v[4], v[5] & 0xFF, v[6] & 0xFF });
			r = frame(c);
			break;
		case 0x26:
		case 0x68: {
			int[] m = reminders.get(c - 1);
			r = m == null ? frame(c | 0x80) : frame(c, m[0], m[1], m[2], m[3], m[4], m[5]);
			break;
		}
		case 0x20: {
			boolean free = true, same = true;
			for (int i = 0; i < 6; i++) {
				free &= password[i] == 0;
				same &= password[i] == v[i + 1];
			}
			if (!free && !same) {
				r = frame(0xa0);
				break;
			}
			tapWaiting = link;
			tapPassword = Arrays.copyOfRange(v, 1, 7);
			return;
		}
		case 0x5e:
			r = frame(0x21, password[0], password[1], password[2], password[3], password[4], password[5]);
			break;
		case 0x27: {
			byte[] s = version.getBytes();
			r = frame(c, s[0], s[1], s[2], s[3], s[4]);
			break;
		}
		case 0x55:
			vibrations.add(new int[] { v[1], v[2], v[3] });
			vibrating = true;
			r = frame(c);
			break;
		case 0x56:
			vibrating = false;
			r = frame(c);
			break;
		case 0x57:
			lostVibrate = v[1] != 0;
			r = frame(c);
			break;
		case 0x58:
			targetVibrate = v[1];
			r = frame(c);
			break;
		case 0x39:
			screen = v[1] & 0xFF;
			r = frame(c);
			break;
		case 0x2e:
			link.send(0xFFF7, frame(c));
			reboot();
			return;
		case 0x12:
			// factory settings: records, owner, alarms, reminders and settings go
			days.clear();
			Arrays.fill(password, (byte) 0);
			Arrays.fill(sleepTime, 0);
			for (int[][] kind : alarms)
				for (int[] a : kind)
					Arrays.fill(a, 0);
			reminders.clear();
			lastSync = null;
			target = 8000;
			screen = 0x7e;
			link.send(0xFFF7, frame(c));
			reboot();
			return;
		case 0x47:
			if (v[1] == 0x55 && v[2] == (byte) 0xaa && v[3] == 0x5a && v[4] == (byte) 0xa5) {
				oad = true;
				reboot();
				return;
			}
			r = frame(c | 0x80);
			break;
		default:
			r = frame(c | 0x80);
			break;
		}
		link.send(0xFFF7, r);
	}

	/** Sends the 96 quarter-hour records of the day d days back (band time), or 0xc3 beyond its memory. */
	private void day(Link link, int d) {
		if (d < 0 || d >= MEMORY_DAYS) {
			link.send(0xFFF7, frame(0xc3));
			return;
		}
		Calendar day = now();
		day.add(Calendar.DATE, -d);
		Slot[] slots = days.get(key(day));
		int y = bcd(day.get(Calendar.YEAR) % 100), m = bcd(day.get(Calendar.MONTH) + 1), dd = bcd(day.get(Calendar.DATE));
		for (int i = 0; i < 96; i++) {
			Slot s = slots == null ? null : slots[i];
			int[] b = new int[15];
			b[0] = 0x43;
			b[2] = y;
			b[3] = m;
			b[4] = dd;
			b[5] = i;
			if (s != null && s.sleep != null) {
				b[6] = 0xff;
				for (int k = 0; k < (i % 2 == 0 ? 7 : 8); k++)
					b[7 + k] = s.sleep[k];
			} else if (s != null) {
				int kcal = Math.min(0xffff, s.steps * user[3] / 20), dist = Math.min(0xffff, s.steps * user[4] / 1000);
				int steps = Math.min(0xffff, s.steps);
				b[7] = kcal;
				b[8] = kcal >> 8;
				b[9] = steps;
				b[10] = steps >> 8;
				b[11] = dist;
				b[12] = dist >> 8;
			}
			link.send(0xFFF7, frame(b));
		}
	}

	/** The day's totals (0x07): distance in 10 m and minutes walked, or 0x87 beyond its memory. */
	private byte[] total(int d) {
		if (d < 0 || d >= MEMORY_DAYS)
			return frame(0x87);
		Calendar day = now();
		day.add(Calendar.DATE, -d);
		Slot[] slots = days.get(key(day));
		int dist = 0, minutes = 0;
		for (int i = 0; slots != null && i < 96; i++)
			if (slots[i] != null && slots[i].sleep == null && slots[i].steps > 0) {
				dist += Math.min(0xffff, slots[i].steps * user[4] / 1000);
				minutes += 15;
			}
		return frame(0x07, 1, 0, bcd(day.get(Calendar.YEAR) % 100), bcd(day.get(Calendar.MONTH) + 1),
				bcd(day.get(Calendar.DATE)), dist >> 16, dist >> 8, dist, minutes >> 8, minutes);
	}

	private void reboot() {
		tapWaiting = null;
		for (Link l : links)
			if (l.alive())
				l.drop();
		links.clear();
	}

	private Slot slot(Calendar at) {
		String k = key(at);
		Slot[] s = days.get(k);
		if (s == null)
			days.put(k, s = new Slot[96]);
		int i = at.get(Calendar.HOUR_OF_DAY) * 4 + at.get(Calendar.MINUTE) / 15;
		if (s[i] == null)
			s[i] = new Slot();
		return s[i];
	}

	private static String key(Calendar c) {
		return String.format(Locale.US, "%tF", c);
	}

	/** A BCD time at v[from..]: year, month, day, hour, minute and (withSeconds) second; null if not a time. */
	private static Calendar time(byte[] v, int from, boolean withSeconds) {
		int[] t = new int[6];
		for (int i = 0; i < (withSeconds ? 6 : 5); i++)
			t[i] = unbcd(v[from + i]);
		if (t[0] < 0 || t[1] < 1 || t[1] > 12 || t[2] < 1 || t[2] > 31 || t[3] < 0 || t[3] > 23 || t[4] < 0
				|| t[4] > 59 || t[5] < 0 || t[5] > 59)
			return null;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
		return c;
	}

	static int bcd(int n) {
		return n / 10 * 16 + n % 10;
	}

	static int unbcd(byte b) {
		int hi = (b & 0xF0) >> 4, lo = b & 0x0F;
		return hi > 9 || lo > 9 ? -1 : hi * 10 + lo;
	}

	/** A 16-byte frame: the given bytes, zeros, and byte 15 = sum of bytes 0..14. */
	public static byte[] frame(int... b) {
		byte[] f = new byte[16];
		int sum = 0;
		for (int i = 0; i < b.length; i++) {
			f[i] = (byte) b[i];
			sum += f[i];
		}
		f[15] = (byte) sum;
		return f;
	}
}
