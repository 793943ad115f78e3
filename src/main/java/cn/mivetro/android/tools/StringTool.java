package cn.mivetro.android.tools;

/**
 * String helpers.
 */
public class StringTool {

	/** Pads src on the left with pad up to len characters, e.g. ("9",'0',2) gives "09". */
	public static String fillLeft(String src, char pad, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = src.length(); i < len; i++)
			sb.append(pad);
		return sb.append(src).toString();
	}
}
