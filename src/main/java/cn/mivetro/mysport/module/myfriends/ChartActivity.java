/*
 * Shows a screen headed by the user's photo and today's kcal, distance and step totals, above a
 * chat-style list and input bar. onCreate calls init, which has to set the layout before xUtils
 * injects the annotated view fields. It then fills the header from a stored preference and from
 * the first DayTrace row in the database. Only the back view gets a click listener, and leaving
 * slides the screen out to the right.
 */
package cn.mivetro.mysport.module.myfriends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.ImageLoaderUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChartActivity extends BaseActivity implements android.view.View.OnClickListener {
	@ViewInject(R.id.chat_title_back)
	private View mBack;
	@ViewInject(R.id.chat_title_more)
	private View mVmore;
	@ViewInject(R.id.chat_title_content)
	private TextView mTvContent;
	@ViewInject(R.id.chat_lv)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.chat_ll_bottom)
	private View mViewBottom;
	@ViewInject(R.id.chat_et_input)
	private EditText mEtInput;
	@ViewInject(R.id.chat_iv_photo)
	private ImageView mIvHead;
	@ViewInject(R.id.chat_tv_cal)
	private TextView mTvKcal;
	@ViewInject(R.id.chat_tv_dis)
	private TextView mTvDis;
	@ViewInject(R.id.chat_tv_step)
	private TextView mTvStep;
	@ViewInject(R.id.chat_iv_more)
	private View mVMoreChoose;
	@ViewInject(R.id.chat_ll_more)
	private View mViewMore;
	@ViewInject(R.id.chat_rl_input)
	private View mViewInput;
	@ViewInject(R.id.chat_btn_send)
	private View mBtnSend;

	private ImageLoader mImageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		setContentView(R.layout.activity_chart);
		ViewUtils.inject(this);
		mImageLoader = ImageLoaderUtils.getInstance(this);
		
		mBack.setOnClickListener(this);;
		
		initData();
	}
	
	private void initData(){
		initUserInfo();
	}
	
	private void initUserInfo(){
		String url = PreTool.getString("user_photo_uri", "", "user_info", this);
		// The photo is loaded only when a URL was saved; otherwise the layout's default image
		// stays.
		if(!TextUtils.isEmpty(url)){
			mImageLoader.displayImage(url, mIvHead);
		}
		DbUtils dbUtils = GlobalVar.getDbUtils();
		try {
			// findFirst takes whichever DayTrace row the query returns first; with no rows the
			// header keeps its layout text.
			DayTrace dayTrace = dbUtils.findFirst(DayTrace.class);
			if(dayTrace!=null){
				// kcal
				mTvKcal.setText(String.format("%.1f", dayTrace.getNtotalKcal()/1000.0f));
				// distance
				mTvDis.setText(String.format("%.2f", dayTrace.getNtotalDistance()/1000.0f));
				// 步数
				int step = Integer.valueOf(dayTrace.getNtotalSteps());
				mTvStep.setText(Integer.toString(step));
			}
		} catch (DbException e) {
			// A database error is only printed, leaving the header as laid out.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back:
			onBack();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBack() {
		super.onBack();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}
}
