package cn.mivetro.android.tools.security;

import java.nio.charset.Charset;

import android.util.Base64;

/**
 * Reversible encoding of account ids and passwords, shared with the server: the UTF-8 bytes are
 * XOR'ed with the cycled bytes of the key, then written as URL-safe Base64 without padding.
 */
public class FxSecurity {

	private static final byte[] KEY = "mivetro".getBytes(Charset.forName("UTF-8"));
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public String encrypt2(String src) {
		if (src == null || src.length() == 0)
			return src;
		return Base64.encodeToString(xor(src.getBytes(Charset.forName("UTF-8"))), FLAGS);
	}

	public String decipher2(String src) {
		if (src == null || src.length() == 0)
			return src;
		return new String(xor(Base64.decode(src, FLAGS)), Charset.forName("UTF-8"));
	}

	private static byte[] xor(byte[] data) {
		for (int i = 0; i < data.length; i++)
			data[i] ^= KEY[i % KEY.length];
		return data;
	}
}
