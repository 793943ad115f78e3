/*
 * Shows the device usage guide as a web page under a title bar reading "使用帮助", with a back button
 * wired to onBack. The page address comes from InterfaceTool, and a WebChromeClient drives the
 * progress bar until loading finishes.
 */
package cn.mivetro.mysport.module.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserDeviceGuideActivity extends BaseActivity {

	@ViewInject(R.id.layout_pub_title_back)
	private View mVback;

	@ViewInject(R.id.layout_pub_title_content)
	private TextView mTvTitle;

	@ViewInject(R.id.user_device_guid_wv)
	private WebView mWebView;

	@ViewInject(R.id.user_deivce_guid_pb)
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		// The layout must be set before ViewUtils.inject, which fills the annotated fields from
		// it.
		setContentView(R.layout.activity_user_device_guide);
		ViewUtils.inject(this);
		mTvTitle.setText("使用帮助");

		mVback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			// The progress bar tracks the load percentage and is hidden once it reaches 100; any
			// later progress below 100 shows it again.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
			}

		});
		mWebView.loadUrl(new InterfaceTool(this).getDeviceGuide());
		WebSettings webSettings = mWebView.getSettings();
		// LOAD_NO_CACHE loads the page from the network each time instead of from the cache; zoom
		// is enabled with the built-in controls.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
	}
}
