/*
 * Common base for the app's screens. onCreate adds the activity to GlobalVar's activity list,
 * which onDestroy undoes; it also keeps the Application as GlobalVar, locks portrait, and on API
 * 19+ makes the status bar translucent. The overridden setContentView variants then tint that bar,
 * so a subclass gets the default tint just by calling setContentView. The other helpers fill in a
 * shared custom title bar by looking up its views by id, and most of them skip the work when the
 * view is absent. Analytics session calls are paired in onResume and onPause, and both back paths
 * end in onBack.
 */
package cn.mivetro.mysport.pub;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mivetro.android.tools.db.DBTool;
import cn.mivetro.mysport.BaseFragmentActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.SystemBarTintManager;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	/**
	 * 转圈对话框
	 */
	protected Dialog dialogWaitting = null;

	/**
	 * Set to this same instance in onCreate, so anonymous listeners and subclasses can use it as a
	 * Context.
	 */
	protected BaseActivity context;

	/**
	 * 全局变量
	 */
	protected GlobalVar globalvar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with GlobalVar.removeActivity in onDestroy.
		GlobalVar.addActivity(this);
		// This cast throws ClassCastException unless the manifest's application class is
		// GlobalVar. getDBTool and the screen-size getters read this field, so they work only
		// after onCreate.
		globalvar = (GlobalVar) this.getApplication();
		context = this;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), which is why the
		// @TargetApi(19) helper is guarded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);// 设置沉浸式
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource and routes it through setTitle(CharSequence), so both
		// overloads end in the custom title view.
		String title = getString(titleId);
		setTitle(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		// super.setTitle is not called, so only the custom title text changes. A layout without
		// custom_title_text makes this a no-op, and a null title shows as an empty string.
		TextView titleTxt = (TextView) findViewById(R.id.custom_title_text);
		if (titleTxt != null) {
			titleTxt.setText(title == null ? "" : title);
		}
	}

	/**
	 * Here color is a color resource id, passed to setStatusBarTintResource. The tint is
	 * configured before the layout is inflated.
	 */
	public void setContentView(int layoutResID, int color) {
		SystemBarTintManager systemBarTintManager = new SystemBarTintManager(
				this);
		systemBarTintManager.setStatusBarTintEnabled(true);

		systemBarTintManager.setStatusBarTintResource(color);
		super.setContentView(layoutResID);
	}

	public void setContentViewNoStatuBar(int layoutResID) {
		// Skips the tint manager, so only the translucent flag set in onCreate applies.
		super.setContentView(layoutResID);
	}
	
	public void setContentViewColor(int layoutResId,int color) {
		SystemBarTintManager systemBarTintManager = new SystemBarTintManager(
				this);
		systemBarTintManager.setStatusBarTintEnabled(true);
		// Unlike setContentView(int, int), color here is a resolved ARGB value and not a resource
		// id; for example 0xFF000000 tints the bar black.
		systemBarTintManager.setStatusBarTintColor(color);
		super.setContentView(layoutResId);
	}

	public void setContentView(View view, int color) {
		SystemBarTintManager systemBarTintManager = new SystemBarTintManager(
				this);
		systemBarTintManager.setStatusBarTintEnabled(true);

		systemBarTintManager.setStatusBarTintResource(color);
		super.setContentView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Every plain setContentView call from a subclass lands here and gets the cStatusBar_init
		// tint; setContentViewNoStatuBar is the way around it.
		setContentView(layoutResID, R.color.cStatusBar_init);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, R.color.cStatusBar_init);
	}

	/**
	 * 自定义title
	 */
	private void customTitleSet(boolean showtitle) {
		// The custom_title layout is installed, and filled with the activity title, only when
		// showtitle is false. This needs FEATURE_CUSTOM_TITLE to have been requested first, as
		// customTitleTheme(false) does.
		if (!showtitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title);
			setTitle(getTitle());
		}
	}

	/**
	 * 自定义titleThem
	 */
	private void customTitleTheme(boolean showtitle) {
		// requestWindowFeature must run before any content is set. true hides the title bar, and
		// false requests the custom title with its theme. Any exception, such as one from a call
		// made after content was set, is ignored, and the window keeps its current features.
		try {
			if (showtitle) {
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else {
				this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				this.setTheme(R.style.fxStyleTitle);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示标题左侧按钮（返回）;
	 */
	public void showTitleBackButton() {
		// Passing an empty string clears the button's text, whereas passing null to the String
		// overload keeps the text from the layout.
		showTitleBackButton("");
	}

	public void showTitleBackButton(String txt) {
		Button vBack = (Button) findViewById(R.id.custom_title_btn_back);
		if (vBack != null) {
			vBack.setVisibility(View.VISIBLE);
			if (txt != null) {
				vBack.setText(txt);
			}

			// Default action: close this activity.
			vBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void showTitleBackButton(View.OnClickListener lis) {
		View vBack = findViewById(R.id.custom_title_btn_back);
		if (vBack != null) {
			vBack.setVisibility(View.VISIBLE);
			// A null listener falls back to finish(), so callers can pass null to get plain back
			// behaviour.
			if (lis == null) {
				vBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				vBack.setOnClickListener(lis);
			}
		}
	}

	public void showTitleSlideButton(View.OnClickListener lis) {
		View vSlide = findViewById(R.id.btn_slide);
		if (vSlide != null) {
			vSlide.setVisibility(View.VISIBLE);
			// Same contract as the back button: a null listener means finish().
			if (lis == null) {
				vSlide.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				vSlide.setOnClickListener(lis);
			}
		}
	}

	/**
	 * 显示标题右侧按钮首页按钮。
	 * 
	 */
	public void showTitleRightHome() {
		showTitleRightHome(true);
	}

	/**
	 * 显示标题右侧按钮首页按钮
	 * 
	 * @param isFlage
	 *            是否清除除BaseFragmentActivity之上的Activty
	 */
	public void showTitleRightHome(final boolean isFlage) {
		showTitleRightHome(isFlage, null);
	}

	public void showTitleRightHome(final boolean isFlage, String txt) {
		// A new Button is built on each call, and showTitleRightButton(View) puts it into the
		// title bar in place of custom_title_btn_right.
		final Button vHome = new Button(this);
		vHome.setBackgroundResource(R.drawable.btn_pub_home_selector);
		vHome.setText("主页");
		vHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false brings an existing BaseFragmentActivity forward and leaves the screens above it
				// alive. true (CLEAR_TOP) finishes every screen above BaseFragmentActivity.
				if (!isFlage) {
					startActivity(new Intent(BaseActivity.this,
							BaseFragmentActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				} else {
					startActivity(new Intent(BaseActivity.this,
							BaseFragmentActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
		});

		// The default label is replaced only when txt is non-null.
		if (txt != null) {
			vHome.setText(txt);
		}
		showTitleRightButton(vHome);
	}

	/**
	 * 标题右侧
	 */
	public void showTitleRightButton(View view) {
		View vRight = findViewById(R.id.custom_title_btn_right);
		// The layout must contain custom_lay; if it does not, laRight is null and removeView
		// throws NullPointerException.
		RelativeLayout laRight = (RelativeLayout) findViewById(R.id.custom_lay);
		laRight.removeView(vRight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge and centered vertically within custom_lay.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Removing view first lets a view that is already in this bar be passed again without
		// addView failing because the child already has a parent. A view attached to some other
		// parent would still throw.
		laRight.removeView(view);
		laRight.addView(view, params);
	}

	/**
	 * 显示标题右侧按钮（补充，隐藏）;
	 * 
	 * @param str
	 *            文字内容
	 * @param lis
	 */
	public void showTitleRightButton(String str, View.OnClickListener lis) {
		View vRight = findViewById(R.id.custom_title_btn_right);
		if (vRight != null) {
			vRight.setVisibility(View.VISIBLE);
			// A null lis leaves the button visible but with no click action.
			vRight.setOnClickListener(lis);
			if (vRight instanceof Button) {
				Button btnView = (Button) vRight;
				btnView.setText(str);
				// 20 is in sp, the default unit of setTextSize(float).
				btnView.setTextSize(20);
			}
		}
	}

	/**
	 * 显示标题右侧按钮（补充，隐藏）;
	 * 
	 * @param str
	 *            文字内容
	 * @param lis
	 */
	public View showTitleRightButtonGetDrow(String str,
			View.OnClickListener lis) {
		// Looked up before the right button is configured, and returned as is, so it may be null
		// if the layout lacks it.
		View downTop = findViewById(R.id.custom_title_btn_right_downTop);
		showTitleRightButton(str, lis);
		return downTop;
	}

	/**
	 * 显示是背景显示照片
	 * 
	 * @param drawble
	 *            ，图片Id
	 * @param lis
	 */
	public void showDrawbleRightButton(int drawble, View.OnClickListener lis) {
		View vRight = findViewById(R.id.custom_title_btn_right);
		if (vRight != null) {
			vRight.setVisibility(View.VISIBLE);
			vRight.setOnClickListener(lis);
			if (vRight instanceof Button) {
				Button btnView = (Button) vRight;
				// The cast assumes the button's parent is a RelativeLayout; otherwise it throws
				// ClassCastException. Zeroing rightMargin puts the image right against the edge.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnView.getLayoutParams();
				params.rightMargin = 0;
				btnView.setLayoutParams(params);
				btnView.setBackgroundResource(drawble);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, matched by the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added.
		GlobalVar.removeActivity(this);
	}

	/**
	 * 从view里面得到特定子view的句柄
	 */
	public View getViewHandle(View parent_view, int id) {
		if (parent_view == null) {
			return null;
		}
		// Caches each child lookup in the parent's keyed tags under the same id, so later calls
		// skip findViewById. The id must be a resource id, because setTag(int, Object) rejects
		// other keys. A missing child caches null and is therefore searched again on the next
		// call.
		Object view = parent_view.getTag(id);
		if (view != null) {
			return (View) view;
		}
		view = parent_view.findViewById(id);
		parent_view.setTag(id, view);
		return (View) view;
	}

	protected void showNodata() {
		// Replaces the whole content with one centered message. Because it goes through the
		// overridden setContentView(View), the default status bar tint still applies.
		LinearLayout mLinearLayout = new LinearLayout(this);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.pub_no_data));
		tv.setTextColor(getResources().getColor(android.R.color.black));
		tv.setTextSize(20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		mLinearLayout.addView(tv);
		setContentView(mLinearLayout);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false means the options menu never shows in any subclass that does not
		// override this.
		return false;
	}

	protected void setTypeFaceAvgardn(TextView text) {
		// A new Typeface is read from assets on every call, and createFromAsset fails if
		// font/AVGARDN_0.TTF is missing.
		text.setTypeface(Typeface.createFromAsset(this.getAssets(),
				"font/AVGARDN_0.TTF"));
	}

	/**
	 * 获取数据库操作工具类
	 */
	public DBTool getDBTool() {
		// Valid only after onCreate has assigned globalvar; the same holds for both screen-size
		// getters below.
		return globalvar.getDBTool();
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		return globalvar.screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight() {
		return globalvar.screenHeight;
	}
	/**
	 * 初始化title
	 * @param title
	 */
	public void initTitle(String title) 
	{
		// The back view is wired only when the title view exists, and the code then assumes
		// layout_custom_title_back exists too. Its click goes through onBack, so subclasses can
		// intercept it.
		TextView tvTitle = (TextView) findViewById(R.id.layout_custom_title_name);
		if(null != tvTitle)
		{
			tvTitle.setText(title);
			findViewById(R.id.layout_custom_title_back).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onBack();
				}
			});
		}
	}
	

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they are; setAttributes applies the change.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void onBack() {
		// Single exit hook: both onBackPressed and the back view from initTitle call it, so
		// overriding it changes both.
		finish();
	}

	@Override
	public void onBackPressed() {
		onBack();
	}
}
