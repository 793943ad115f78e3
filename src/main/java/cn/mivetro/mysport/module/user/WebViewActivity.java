package cn.mivetro.mysport.module.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pub.BaseActivity;

/**
 * Shows a web page (extra "url") under a title bar (extra "title"), e.g. the user agreement linked from
 * the login and register screens. Links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.layout_pub_title_content)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.layout_pub_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview_wv);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
