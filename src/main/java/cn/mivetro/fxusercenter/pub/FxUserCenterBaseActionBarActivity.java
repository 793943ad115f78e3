package cn.mivetro.fxusercenter.pub;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import cn.mivetro.fxusercenter.R;

/**
 * Base of the user-centre screens: an action-bar screen whose bar shows the screen title in the
 * module's own title view (layout fx_usercenter_default_title), centred on the module's bar colour.
 */
public abstract class FxUserCenterBaseActionBarActivity extends ActionBarActivity {

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.fx_usercenter_bg_title));
			bar.setCustomView(R.layout.fx_usercenter_default_title);
			titleView = (TextView) bar.getCustomView().findViewById(R.id.fx_usercenter_default_title);
			titleView.setText(getTitle());
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (titleView != null)
			titleView.setText(title);
	}
}
