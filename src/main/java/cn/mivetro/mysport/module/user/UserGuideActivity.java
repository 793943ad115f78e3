package cn.mivetro.mysport.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pub.BaseActivity;

/**
 * Shown once a band is bound from the first-run guide: how to wear and sync it, then on to the main
 * screen.
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		((TextView) findViewById(R.id.layout_pub_title_content)).setText("使用向导");
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
		findViewById(R.id.user_guide_btn_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_guide_btn_start) {
			startActivity(new Intent(this, BukoMainActivity.class));
		}
		finish();
	}
}
