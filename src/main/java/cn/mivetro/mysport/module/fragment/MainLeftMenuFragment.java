/*
 * Side-menu fragment with a user header (photo, nickname, signature) and a list of menu rows. The
 * header is reloaded from the "user_info" preferences whenever the host activity calls onRefresh.
 * Each row click starts a screen, except share, which is handed to the host through
 * OnShareListener. Rows ll1 to ll9 are LayoutRipple views styled in onStart, and their click
 * listener is attached inside a posted runnable. Row ll0 and the plain header view get their
 * listener directly in init.
 */
package cn.mivetro.mysport.module.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.BukoMainActivity;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.ble.BleDeviceManager;
import cn.mivetro.mysport.module.user.AboutActivity;
import cn.mivetro.mysport.module.user.BestPayActivity;
import cn.mivetro.mysport.module.user.FeedBackActivity;
import cn.mivetro.mysport.module.user.ProUserInfoActivity;
import cn.mivetro.mysport.module.user.SportAnalysisActivity;
import cn.mivetro.mysport.module.user.UserDeviceGuideActivity;
import cn.mivetro.mysport.module.user.WordRankActivity;
import cn.mivetro.mysport.tools.ImageLoaderUtils;

import com.gc.materialdesign.views.LayoutRipple;
import com.github.mikephil.charting.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainLeftMenuFragment extends Fragment implements View.OnClickListener, BukoMainActivity.OnMainLeftMenuRefresh{

	private ImageView mIvPhoto;
	private TextView mTvNickName;
	private TextView mTvSignature;
	private View mRootView;
	/**
	 * Set from the host activity in onAttach and used only by the share row.
	 */
	private OnShareListener onShareListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnShareListener makes this cast throw ClassCastException.
		onShareListener = (OnShareListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.layout_left_menu, container, false);
		init(mRootView);
		return mRootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Utils must be initialised with the resources before setOriginRiple converts dp to
		// pixels.
		Utils.init(getResources());
		// Looks up the ids "layout_left_menu_ll1" to "layout_left_menu_ll9" by name. This repeats
		// on every onStart, so the ripple setup and listeners are applied again each time.
		for (int i = 1; i < 10; i++) {
			int viewId = ResourceTool.getId(getActivity(), "layout_left_menu_ll"+i);
			LayoutRipple layoutRipple = (LayoutRipple) mRootView.findViewById(viewId);
			setOriginRiple(layoutRipple);
		}
	}
	
	private void init(View rootView) {
		// No case in onClick matches this id, so a click on it falls through to default.
		rootView.findViewById(R.id.layout_left_menu_ll).setOnClickListener(this);
		mIvPhoto = (ImageView) rootView.findViewById(R.id.layout_left_menu_iv_photo);
		mTvNickName = (TextView) rootView.findViewById(R.id.layout_left_menu_tv_nickName);
		mTvSignature = (TextView) rootView.findViewById(R.id.layout_left_menu_tv_signature);
		rootView.findViewById(R.id.layout_left_menu_ll0).setOnClickListener(this);
	}
	
	private void setOriginRiple(final LayoutRipple layoutRipple) {
	    // Rows missing from the layout give null and are skipped.
	    if (layoutRipple != null) {
	    	// Styling and the click listener are applied on a later pass of the view's message
	    	// queue, so a row does not respond to clicks until this runnable has run.
	    	layoutRipple.post(new Runnable() {
				@Override
				public void run() {
					layoutRipple.setRippleColor(getResources().getColor(R.color.cListItemPress));
					// Ripple speed is 20dp expressed in pixels, e.g. 40 on a density-2 screen.
					layoutRipple.setRippleSpeed((int) Utils.convertDpToPixel(20));
					layoutRipple.setOnClickListener(MainLeftMenuFragment.this);
				}
			});
	    }
	}
	
	/**
	 * Darkens each RGB channel by 30, clamped at 0. Color.rgb makes the result opaque. Example:
	 * 0x40A010 gives rgb(34, 130, 0).
	 */
	protected int makePressColor(int color) {
	    int r = (color >> 16) & 0xFF;
	    int g = (color >> 8) & 0xFF;
	    int b = (color >> 0) & 0xFF;
	    r = (r - 30 < 0) ? 0 : r - 30;
	    g = (g - 30 < 0) ? 0 : g - 30;
	    b = (b - 30 < 0) ? 0 : b - 30;
	    return Color.rgb(r, g, b);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		//个人信息
		case R.id.layout_left_menu_ll0:
			intent.setClass(getActivity(), ProUserInfoActivity.class);
			startActivity(intent);
			break;
		//绑定设备
		case R.id.layout_left_menu_ll1:
			intent.setClass(getActivity(), BleDeviceManager.class);
			startActivity(intent);
			break;
		//运动分析
		case R.id.layout_left_menu_ll2:
			intent.setClass(getActivity(), SportAnalysisActivity.class);
			intent.putExtra(SportAnalysisActivity.TYPE_NAME, SportAnalysisActivity.TYPE_SPORT);
			startActivity(intent);
			break;
		//睡眠分析
		case R.id.layout_left_menu_ll3:
			intent.setClass(getActivity(), SportAnalysisActivity.class);
			intent.putExtra(SportAnalysisActivity.TYPE_NAME, SportAnalysisActivity.TYPE_SLEEP);
			startActivity(intent);
			break;
		//运动排行
		case R.id.layout_left_menu_ll4:
			intent.setClass(getActivity(), WordRankActivity.class);
			startActivity(intent);
			break;
		//分享
		case R.id.layout_left_menu_ll5:
			// Sharing is delegated to the host activity.
			if (onShareListener != null) {
				onShareListener.onShare();
			}
			break;
		//会员中心
		case R.id.layout_left_menu_ll6:
			intent.setClass(getActivity(), BestPayActivity.class);
			startActivity(intent);
			break;
		//意见反馈
		case R.id.layout_left_menu_ll7:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		//关于我们
		case R.id.layout_left_menu_ll8:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		//设备使用说明
		case R.id.layout_left_menu_ll9:
			startActivity(new Intent(getActivity(), UserDeviceGuideActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void updateUserInfo() {
		ImageLoader imageLoader = ImageLoaderUtils.getInstance(getActivity());
		String uri = PreTool.getString("user_photo_uri", "", "user_info", getActivity());
		Log.e("~~uri~~~:"+uri);
		imageLoader.displayImage(uri, mIvPhoto);
		String nickname = PreTool.getString("user_nick", "", "user_info", getActivity());
		// Both an empty value and the literal text "null" count as absent, so the view keeps its
		// current text.
		if (!TextUtils.isEmpty(nickname) && !nickname.equals("null")) {
			mTvNickName.setText(nickname);
		}
		String signature = PreTool.getString("user_signature", "", "user_info", getActivity());
		if (!TextUtils.isEmpty(signature) && !signature.equals("null")) {
			mTvSignature.setText(signature);
		}
	}

	@Override
	public void onRefresh() {
		updateUserInfo();
	}
}
