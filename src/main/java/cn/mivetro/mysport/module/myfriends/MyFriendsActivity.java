/*
 * Hosts a two-page pager, with the friends list at index 0 and messages at index 1, plus a tab
 * header, an add-friend dialog and a spinning refresh icon. Adding a friend takes two background
 * steps: the phone number is looked up through the user-center interface, and only a lookup
 * failing with an error other than 721 leads to the follow request, after which both pages reload.
 * Reloading goes through getData, which starts the spin and calls the OnRefreshMessage callbacks
 * that onAttachFragment picked up from the fragments. Each fragment reports back through
 * onRefreshOver, and the spin stops once both have done so.
 */
package cn.mivetro.mysport.module.myfriends;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.custom.WaittingMessageDialog;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.android.tools.security.FxSecurity;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterCodeTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.CustomViewPager;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.InterfaceTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsActivity extends BaseActivity implements onRefreshListenser, OnChildRefresh {

	/**
	 * Index of the highlighted tab, 0 for friends and 1 for messages; both tab listeners compare
	 * against it before repainting.
	 */
	private int currentIndex = 0;
	
	private TextView mTvMessage,
	mTvMyFriends,
	mTvMyFriendsLine,
	mTvMessageLine;
	
	private CustomViewPager mViewPager;
	private MyFriendsViewPagerAdpater adpater;
	
	private MyFriendsListViewFragment myfriendsListViewFragment;
	private MyMessageFragment myMessageFragment;
	
	private ArrayList<Fragment> fragmentList;
	
	private View mVFriends, mVFriendsNotice, rl_myfriends_tittle_back;
	
	private EditText mEtAddFriendNum, mEtAddFriendInfo;
	private View mBtnConfirm, mIvAddFriends;
	
	private ImageView mIvRefresh;
	
	private Animation animateRotate;
	private Dialog dialogAddFocus;
	
	protected Dialog dialogWaitting = null;
	/**
	 * Set in onAttachFragment; while null, getData skips that page.
	 */
	private OnRefreshMessage mRefreshFriends;
	private OnRefreshMessage mRefreshMessage;
	
	// 两个页面的刷新状态
	private boolean isRefreshOverFriends, isRefreshOverMessages;
	/**
	 * True only after the rotate animation's onAnimationEnd and reset by onAnimationStart; the
	 * refresh button ignores clicks while it is false.
	 */
	private boolean isAnimateOver;
	/**
	 * Time of the last accepted refresh click; because it starts at 0, the first click passes the
	 * one-second test.
	 */
	private long lastRefreshTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myfriends);
		initIndex();
		InitViewPager();
		initDialog();
	}
	
	/**
	 * 根据账号获取该用户信息
	 * @param account
	 */
	private void getAccoutInfo(final String account){
		// Only the lookup gets the encrypted account; the plain account is what later goes to
		// addFocus.
		String saccout = new FxSecurity().encrypt2(account);
		new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				return new FxUserCenterInterfaceTool(MyFriendsActivity.this).getAccoutInfo(params[0], "2");
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					// A successful lookup shows the text for code 702 and stops without adding;
					// error 721 shows its own text; any other error moves on to addFocus with the
					// plain account and the trimmed remark.
					if(success){
						PubTool.showToast(MyFriendsActivity.this, FxUserCenterErrorCode.show(702));
					}else{
						if(json.getInt(getString(R.string.fx_usercenter_pub_errorCode)) == 721){
							PubTool.showToast(MyFriendsActivity.this, FxUserCenterErrorCode.show(721));
						}else{
							addFocus(account,mEtAddFriendInfo.getText().toString().trim());
						}
					}
				} catch (JSONException e) {
					PubTool.showToast(MyFriendsActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					Log.e(e.getMessage());
				} finally {
					// The finally block closes the waiting dialog as soon as the lookup returns,
					// so it does not cover the addFocus request that may follow.
					removeDialog();
				}
			}
		}.execute(saccout);
	}
	
	/**
	 * 添加关注
	 * @param userid 好友的用户名
	 * @param nickname 备注
	 */
	private void addFocus(final String userid,final String nickname){
		new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				return new InterfaceTool(MyFriendsActivity.this).addFocus(params[0], params[1]);
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success  = jsonObject.getBoolean("success");
					if(!success){
						// The toast uses "msg" when the error code field is null, otherwise the
						// text for that code.
						PubTool.showToast(MyFriendsActivity.this, jsonObject.isNull(getString(R.string.fx_usercenter_pub_errorCode))?jsonObject.getString("msg"):FxUserCenterErrorCode.show(jsonObject.getInt(getString(R.string.fx_usercenter_pub_errorCode))));
						return;
					}else{
						// On success the dialog closes and both pages reload. On failure it
						// stays open so the input can be corrected.
						dialogAddFocus.dismiss();
						myRefresh();
					}
				} catch (JSONException e) {
					PubTool.showToast(MyFriendsActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
					e.printStackTrace();
				}
			}
		}.execute(userid,nickname);
	}
	
	/**
	 * 初始化dialog
	 */
	private void initDialog() {
		// The dialog is built once here and reused on every show; this class never clears its
		// inputs between shows.
		dialogAddFocus = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_to_add_friends, null);
		mEtAddFriendNum = (EditText) view.findViewById(R.id.dialog_addFocus_et_add_friends);
		mBtnConfirm = view.findViewById(R.id.dialog_addFocus_btn_confirm);
		mEtAddFriendInfo = (EditText) view.findViewById(R.id.dialog_addFocus_et_mark);
		
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = mEtAddFriendNum.getText().toString().trim();
				// Only a number accepted by checkPhone starts the waiting dialog and the lookup;
				// anything else shows a toast and leaves the dialog open.
				if(FxUserCenterCodeTool.checkPhone(phone)){
					showWaittingDialog();
					getAccoutInfo(phone);
				}else{
					PubTool.showToast(MyFriendsActivity.this, "请输入正确的手机号码");
				}
			}
		});
		view.findViewById(R.id.dialog_addFocus_btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogAddFocus.dismiss();
			}
		});
		
		dialogAddFocus.setContentView(view);;
		dialogAddFocus.setCancelable(true);
		dialogAddFocus.setCanceledOnTouchOutside(true);
	}
	
	private void InitViewPager() {
		// The order in fragmentList fixes the indexes that currentIndex and txListener use: 0 is
		// the friends list, 1 the messages.
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager_myfriends);
		fragmentList = new ArrayList<Fragment>();
		myfriendsListViewFragment = new MyFriendsListViewFragment();
		myMessageFragment = new MyMessageFragment();
		fragmentList.add(myfriendsListViewFragment);
		fragmentList.add(myMessageFragment);
		adpater = new MyFriendsViewPagerAdpater(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(adpater);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initIndex() {
		mTvMyFriends = (TextView) findViewById(R.id.myfriends_tv_friends);
		mTvMessage = (TextView) findViewById(R.id.mymessage_tv_message);
		mTvMyFriendsLine = (TextView) findViewById(R.id.myfriends_tv_friends_line);
		mTvMessageLine = (TextView) findViewById(R.id.mymessage_tv_message_line);
		mVFriends = findViewById(R.id.ll_friends_myfriends);
		mVFriendsNotice = findViewById(R.id.ll_friends_mymessage);
		// Each tab header gets its own txListener carrying the page index it switches to.
		mVFriends.setOnClickListener(new txListener(0));
		mVFriendsNotice.setOnClickListener(new txListener(1));
		rl_myfriends_tittle_back = findViewById(R.id.my_friend_title_back);
		rl_myfriends_tittle_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		mIvAddFriends = findViewById(R.id.iv_myfriends_addfriend);
		mIvAddFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogAddFocus.show();
			}
		});
		
		mIvRefresh = (ImageView)findViewById(R.id.myFriendsAndMessage_iv_refresh);
		mIvRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long ct = System.currentTimeMillis();
				Log.e(isRefreshOverFriends + "," + isRefreshOverMessages);
				// A click reloads only if at least 1000 ms have passed since the last accepted
				// click, neither page has reported a half-finished round, and the spin has ended;
				// e.g. a click at 4500 ms after one accepted at 4000 ms is dropped and does not
				// move lastRefreshTime.
				if(ct - lastRefreshTime >= 1000){
					if(!(isRefreshOverFriends || isRefreshOverMessages)){
						if(isAnimateOver){
							lastRefreshTime = ct;
							getData();
						}
					}
				}
			}
		});
		animateRotate = AnimationUtils.loadAnimation(this,R.anim.anim_rotate);
		// Starts the spin at creation; refresh clicks stay ignored until onAnimationEnd reports it
		// finished.
		mIvRefresh.startAnimation(animateRotate);
		animateRotate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimateOver = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimateOver = true;
			}
		});
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * A swipe repaints the old tab black with a transparent underline and the new one in the
		 * theme colour, then records the new index; selecting the current page changes nothing.
		 */
		@Override
		public void onPageSelected(int index) {
			if (currentIndex != index) {

				switch (currentIndex) {
				case 0:
					mTvMyFriends.setTextColor(Color.BLACK);
					mTvMyFriendsLine.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 1:
					mTvMessage.setTextColor(Color.BLACK);
					mTvMessageLine.setBackgroundColor(Color.TRANSPARENT);
					break;
				}

				switch (index) {
				case 0:
					mTvMyFriends.setTextColor(getResources().getColor(
							R.color.cColorTheme));
					mTvMyFriendsLine.setBackgroundColor(getResources()
							.getColor(R.color.cColorTheme));
					break;
				case 1:
					mTvMessage.setTextColor(getResources().getColor(
							R.color.cColorTheme));
					mTvMessageLine.setBackgroundColor(getResources().getColor(
							R.color.cColorTheme));
					break;
				}
				currentIndex = index;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		/**
		 * A tap repaints the old tab grey and the new one red, then jumps to the page without a
		 * scroll animation; tapping the current tab still calls setCurrentItem but repaints
		 * nothing.
		 */
		public void onClick(View v) {
			if (currentIndex != index) {

				switch (currentIndex) {
				case 0:
					mTvMyFriends.setTextColor(Color.GRAY);
					mTvMyFriendsLine.setBackgroundColor(Color.GRAY);
					break;
				case 1:
					mTvMessage.setTextColor(Color.GRAY);
					mTvMessageLine.setBackgroundColor(Color.GRAY);
					break;
				}

				switch (index) {
				case 0:
					mTvMyFriends.setTextColor(Color.RED);
					mTvMyFriendsLine.setBackgroundColor(Color.RED);
					break;
				case 1:
					mTvMessage.setTextColor(Color.RED);
					mTvMessageLine.setBackgroundColor(Color.RED);
					break;
				}
			}
			mViewPager.setCurrentItem(index, false);
			currentIndex = index;
		}
	}
	/**
	 * Any earlier waiting dialog is dismissed first so only the newest stays on screen; the user
	 * cannot cancel it, so it stays until removeDialog.
	 */
	public void showWaittingDialog(){
		if(dialogWaitting!=null){
			dialogWaitting.dismiss();
		}
		dialogWaitting = new WaittingMessageDialog(this, "", "请稍后,添加中...");
		View view = this.getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_wait, null);
		dialogWaitting.setContentView(view);
		dialogWaitting.setCancelable(false);
		dialogWaitting.show();
	}
	public void removeDialog(){
		if(dialogWaitting!=null){
			dialogWaitting.dismiss();
		}
	}
	@Override
	public void myRefresh() {
		getData();
	}
	
	/**
	 * Called by the refresh button and by myRefresh after a successful add; it restarts the spin
	 * and asks each registered page to reload.
	 */
	public void getData(){
		mIvRefresh.startAnimation(animateRotate);
		if(mRefreshFriends!=null){
			mRefreshFriends.onRefresh();
		}
		if(mRefreshMessage!=null){
			mRefreshMessage.onRefresh();
		}
	}
	
	/**
	 * Implemented by the two page fragments so the activity can trigger their reloads.
	 */
	public interface OnRefreshMessage{
		public void onRefresh();
	}
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		Log.e("onAttachFragment");
		if(fragment instanceof MyFriendsListViewFragment){
			
			// The cast requires these fragments to implement OnRefreshMessage, otherwise it throws
			// ClassCastException.
			mRefreshFriends = (OnRefreshMessage)fragment;
		}
		if(fragment instanceof MyMessageFragment){
			mRefreshMessage = (OnRefreshMessage)fragment;
			
		}
	}
	
	@Override
	public void onBack() {
		super.onBack();
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
	}

	@Override
	public void onRefreshOver(int type) {
		if(type == 0){
			isRefreshOverFriends = true;
		}else if(type == 1){
			isRefreshOverMessages = true;
		}
		if(isRefreshOverFriends && isRefreshOverMessages){
			isRefreshOverFriends = false;
			isRefreshOverMessages = false;
			mIvRefresh.clearAnimation();
		}
	}
}
