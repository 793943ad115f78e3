/*
 * Base activity that gives subclasses a cached child-view lookup and a full-screen "no data"
 * message.
 */
package cn.mivetro.luop.common.ads.pub;

import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivetro.android.tools.ResourceTool;

public abstract class BaseActivity extends ActionBarActivity {

	/**
	 * 获取View处理，结果缓存在父View的Tag中
	 * 
	 * @param rootView
	 *            父View
	 * @param id
	 *            ID
	 * @return 处理
	 */
	protected View getViewHandle(View rootView, int id) {
		if (rootView == null) {
			return null;
		}

		// The id also serves as the tag key, so a second lookup for the same id on the same root
		// skips findViewById. View.setTag(int, Object) rejects keys that are not application
		// resource ids.
		Object obj = rootView.getTag(id);
		if (obj != null) {
			return (View) obj;
		}

		View view = rootView.findViewById(id);
		// When findViewById returns null, null is stored, so the next call searches again.
		rootView.setTag(id, view);
		return view;
	}

	/**
	 * 显示没有数据提示
	 */
	protected void showNodata() {
		// Replaces the whole content view with a white layout holding one centred, black, 20sp
		// line of text.
		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout
				.setBackgroundResource(android.R.color.white);

		TextView tv = new TextView(this);
		tv.setText(getString(ResourceTool.getStringId(this, "fx_common_ads_pub_no_data")));
		tv.setTextColor(getResources().getColor(android.R.color.black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		mLinearLayout.addView(tv);
		setContentView(mLinearLayout);
	}

}
