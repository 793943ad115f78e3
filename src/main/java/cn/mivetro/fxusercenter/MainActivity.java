/*
 * Entry screen that inflates a layout of navigation buttons and sends every button's clicks to
 * this activity's single onClick handler.
 */
package cn.mivetro.fxusercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_usercenter_mainactivity);
		// init must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		init();
	}

	private void init() {
		findViewById(R.id.btn_toBinding).setOnClickListener(this);
		findViewById(R.id.btn_toChangepsw).setOnClickListener(this);
		findViewById(R.id.btn_tologin).setOnClickListener(this);
		findViewById(R.id.btn_toRegist).setOnClickListener(this);
		findViewById(R.id.btn_toUserInfo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

}
