/*
 * Android activity that only shows the activity_ltt_service layout; its init step, run after
 * setContentView, is empty.
 */
package cn.mivetro.mysport.pojo;

import android.app.Activity;
import android.os.Bundle;

import cn.mivetro.mysport.R;

public class LttDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltt_service);
		init();
		
	}
	private void init() {
	}
}
