/*
 * Shows the push message that a notification opened. It expects extras holding the notification id
 * under "ID" and a PushMsg under "PushServiceOriginal", and it cancels that notification. Type 1
 * shows the ad image full screen and closes 5 seconds after the loader hands over the bitmap. Type
 * 2 shows the HTML detail in a WebView under a custom action bar. Type 3 opens the download
 * address in another app, and any other type just finishes.
 */
package cn.mivetro.luop.common.ads.push;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.thread.AsyncImgLoadThread;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.listeners.ViewTouchListener;
import cn.mivetro.luop.common.ads.pojo.db.PushMsg;
import cn.mivetro.luop.common.ads.pub.BaseActivity;

import java.io.Serializable;

public class PushDetailActivity extends BaseActivity {

	public static final int PUSH_TYPE_1 = 1;

	public static final int PUSH_TYPE_2 = 2;

	public static final int PUSH_TYPE_3 = 3;

	public static final String EXTRA_ID = "ID";

	private int notificationId = 0;

	private WebView webView;

	private ImageView adImage;

	private PushMsg pushMsgBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// With no extras, or no message among them, the activity returns early without finishing
		// and with no content view set.
		if (bundle == null) {
			return;
		}

		// getInt yields 0 when the key is absent, and that id is then the one cancelled.
		notificationId = bundle.getInt(EXTRA_ID);
		Serializable serializable = bundle
				.getSerializable("PushServiceOriginal");
		if (serializable == null) {
			return;
		}
		pushMsgBean = (PushMsg) serializable;
		String NOTIFICATION_SERVICE = android.content.Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
		switch (pushMsgBean.type) {
		case PUSH_TYPE_1:
			String adImageUrl = pushMsgBean.adImageUrl;
			// A blank image address also returns without finishing, unlike the blank cases for
			// types 2 and 3, which call finish.
			if (adImageUrl == null || adImageUrl.trim().length() <= 0) {
				return;
			}

			// Window features must be requested before setContentView, so these calls stay ahead
			// of it.
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			adImage = new ImageView(this);
			setContentView(adImage);

			// 全屏广告图片加载后5秒自动关闭
			new AsyncImgLoadThread(this, true) {

				@Override
				protected Bitmap callBeForeSetImage(Bitmap bitmap) {
					// The countdown starts in this callback, once a bitmap exists, rather than
					// when the activity opens. finish is posted to the UI thread after 5000 ms, or
					// sooner if the sleep is interrupted.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
							}
							PushDetailActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									PushDetailActivity.this.finish();
								}
							});
						};
					}.start();
					return super.callBeForeSetImage(bitmap);
				}

			}.setStopInsteadOfWait(true).pushTask(
					new AsyncImgLoadThread.Task(adImageUrl, adImage,
							ResourceTool.getDrawableId(this, "fx_common_ads_push_detial_ad_img_loading")))
					.start();
			break;
		case PUSH_TYPE_2:
			String detail = pushMsgBean.detail;
			if(detail == null || detail.trim().length() == 0){
				finish();
				break;
			}
			webView = new WebView(this);
			setContentView(webView);
			// A null base URL with text/html and UTF-8 renders the detail string itself. Zoom is
			// switched on after loading starts.
			webView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			customTitle(pushMsgBean.title);
			break;
		case PUSH_TYPE_3:
			String url = pushMsgBean.downloadUrl;
			if(url == null || url.trim().length() == 0){
				finish();
				break;
			}
			
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			// The VIEW intent hands the URL to whichever app handles it, and this activity closes
			// right away.
			startActivity(intent);
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 自定义Title
	 * @param title
	 * 			标题内容
	 */
	private void customTitle(String title){
		// Sets the title resource and inflates the custom layout. Its back button finishes the
		// activity, and its text view shows the message title.
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(ResourceTool.getStringId(this, "fx_common_ads_title"));
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(ResourceTool.getLayoutId(this, "fx_common_ads_custom_title"));
		View customView = actionBar.getCustomView();
		View viewBack = customView.findViewById(ResourceTool.getId(this, "fx_common_ads_custom_title_btn_back"));
		viewBack.setOnTouchListener(new ViewTouchListener(this));
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txtTitle = (TextView) customView.findViewById(ResourceTool.getId(this, "fx_common_ads_custom_title_text"));
		txtTitle.setText(title);
	}

}
