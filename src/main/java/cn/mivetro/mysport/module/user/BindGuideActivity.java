/*
 * Sets up the guide screen and routes its buttons. Next opens BleDeviceActivity and passes this
 * class's name under BleDeviceActivity.FROM_ACTIVITY. Skip opens BukoMainActivity. Back starts
 * nothing.
 */
package cn.mivetro.mysport.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.ble.BleDeviceActivity;
import cn.mivetro.mysport.pub.BaseActivity;

/**
 * First-run guide before binding: tells how to get the band ready and opens the band list in guide
 * mode; skipping goes to the main screen.
 */
public class BindGuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_guide);
		((TextView) findViewById(R.id.layout_pub_title_content)).setText("绑定腕带");
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
		findViewById(R.id.bind_guide_btn_next).setOnClickListener(this);
		findViewById(R.id.bind_guide_btn_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_guide_btn_next:
			// The extra holds the full class name from getName(), so renaming or moving this class
			// changes the value the band list receives.
			startActivity(new Intent(this, BleDeviceActivity.class).putExtra(
					BleDeviceActivity.FROM_ACTIVITY, BindGuideActivity.class.getName()));
			break;
		case R.id.bind_guide_btn_skip:
			startActivity(new Intent(this, BukoMainActivity.class));
			break;
		default:
			break;
		}
		// This runs after every branch, the default (back) included, so the guide never stays on
		// the back stack under the screen it opened.
		finish();
	}
}
