// Stand-in for the Umeng update SDK (not available here): the button chosen in the update dialog (5 update, 6 ignore,
// 7 not now).
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
