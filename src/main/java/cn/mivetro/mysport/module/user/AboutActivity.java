/*
 * Shows an about screen with the app version prefixed with "V" and lets the user start a manual
 * update check. onCreate builds the views through init, which sets the layout before the title and
 * content helpers look up their views. The activity is the click listener for both the title back
 * button and the bottom row. A tap on the row sets up the update agent to check on any network and
 * reports the outcome through a listener, either as a dialog or as a toast.
 */
package cn.mivetro.mysport.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pub.BaseActivity;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * <p>
 * 关于步客界面：显示版本信息，检查更新
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init()
	{
		// Must run before initTitle and initContent, since their findViewById calls need the
		// inflated layout.
		setContentView(R.layout.activity_layout_about);
		initTitle();
		initContent();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle()
	{
		findViewById(R.id.layout_pub_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.layout_pub_title_content)).setText("关于步客");
	}

	/**
	 * 初始化内容部分
	 */
	private void initContent()
	{
		findViewById(R.id.about_layoutRipple_bottom).setOnClickListener(this);

		/**
		 * 显示当前应用程序版本号
		 */
		String versionName = PubTool.getCurrentVersionName(this);
		TextView mTvVersion =
			(TextView) findViewById(R.id.about_tv_app_version);
		// The version name is shown as returned, with only a "V" added in front, so version 2.1
		// reads V2.1.
		mTvVersion.setText("V" + versionName);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.layout_pub_title_back:
				onBack();
				break;
			case R.id.about_layoutRipple_bottom:
				// Resets the agent to its defaults before turning off the Wi-Fi-only limit, so the
				// check also runs on mobile data.
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(this);
				UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener()
				{
					@Override
					public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo)
					{
						// Status 0 opens the agent's own update dialog with the response, statuses
						// 1 to 3 show toasts, and any other status is ignored.
						switch (updateStatus)
						{
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(
									AboutActivity.this, updateInfo);
								break;
							case 1: // has no update
								PubTool.showToast(AboutActivity.this, "已是最新版本");
								break;
							case 2: // none wifi
								PubTool.showToast(AboutActivity.this,
									"没有wifi连接， 只在wifi下更新");
								break;
							case 3: // time out
								PubTool.showToast(AboutActivity.this, "超时");
								break;
						}
					}
				});
				break;
		}
	}

	@Override
	public void onBack()
	{
		super.onBack();
	}

	/**
	 * 直接跳转至微信，打开公众平台界面
	 */
	private void testJumpToWx()
	{
		JumpToBizProfile.Req req = new JumpToBizProfile.Req();
		req.toUserName = "YOUR_WX_ORIGINAL_ID"; // 公众号原始ID
		req.profileType = 1;
		req.extMsg = "http://we.qq.com/d/YOUR_QR_CODE_ID";
		// 创建实例
		IWXAPI api =
			WXAPIFactory.createWXAPI(AboutActivity.this, "YOUR_WX_APP_ID");
		// 调用api接口 跳转微信
		api.sendReq(req);
	}
}
