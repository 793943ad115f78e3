/*
 * Shows five toggles for what the band's home screen displays, seeded from a saved string of '0'
 * and '1' characters. On leaving it asks whether to save. Saving packs the toggles into an integer
 * that is broadcast to the device and stores the per-item string; cancelling closes without
 * broadcasting or storing anything. The adapter reads and changes the shared arrayList directly,
 * so the list, the switches and the saved record all follow the order of iconIds.
 */
package cn.mivetro.mysport.module.ble;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.ResourceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;

import com.gc.materialdesign.views.Switch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 手环屏幕设置界面
 */
public class BleSetScreenActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.ble_screen_control_tv_second_city)
	private TextView mTvSecondArea;
	@ViewInject(R.id.ble_screen_control_lv)
	private ListView mLvCommands;

	@ViewInject(R.id.layout_pub_title_content)
	private TextView mTvTitle;
	@ViewInject(R.id.layout_pub_title_back)
	private View mVback;

	/**
	 * Holds one entry per iconIds slot, in the same order. It is filled once in initListView and
	 * edited in place by the switch listeners.
	 */
	private ArrayList<ListItems> arrayList = new ArrayList<ListItems>();
	// listView填充资源
	private final int[] iconIds = { R.drawable.ic_gray_step,
			R.drawable.ic_gray_cal, R.drawable.ic_gray_distance,
			R.drawable.ic_gray_clock, R.drawable.ic_gray_target };
	private final String[] titles = { "步数显示", "卡路里显示", "运动距离显示", "运动时间显示",
			"目标进度显示" };
	/**
	 * Has one more entry than iconIds; only the first five are copied into list items.
	 */
	private final String[] secondays = { "启用/禁用步数显示", "启用/禁用卡路里显示",
			"启用/禁用运动距离显示", "启用/禁用运动时间显示", "启用/禁用目标完成进度显示",
			"注:设置保存后将重启腕带主机,请重新连接" };

	private ListViewAdapter mListViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 方法：初始化方法
	 */
	private void init() {
		setContentView(R.layout.activity_screen_control);
		ViewUtils.inject(this);
		// Title
		mTvTitle.setText("主页显示设置");
		mVback.setOnClickListener(this);
		initListView();
	}

	/**
	 * 方法：初始化listview
	 */
	private void initListView() {
		mListViewAdapter = new ListViewAdapter();
		
		String record = PreTool.getString(Constants.PRE_KEY_DEVICE_SCREEN_SHOW, "", Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		// Every item starts enabled. A saved record overrides this only when it has exactly five
		// characters, and within it only '0' disables, so any other character leaves the item on.
		boolean[] enables = new boolean[iconIds.length];
		for (int i = 0; i < enables.length; i++) {
			enables[i] = true;
		}
		if (!TextUtils.isEmpty(record) &&  record.length() == iconIds.length) {
			for (int i = 0; i < record.length(); i++) {
				char c = record.charAt(i);
				if (c == '0') {
					enables[i] = false;
				}
			}
		}
		for (int i = 0; i < iconIds.length; i++) {
			ListItems li = new ListItems();
			li.setIconId(iconIds[i]);
			li.setSecondary(secondays[i]);
			li.setTitle(titles[i]);
			li.setOpen(enables[i]);
			arrayList.add(li);
		}
		// The adapter is attached after arrayList is filled, since getCount and getView read it
		// directly.
		mLvCommands.setAdapter(mListViewAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pub_title_back:
			onBack();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBack() {
		// Back never closes the screen directly; both dialog buttons call finish, so the dialog
		// decides.
		showDialog();
	}
	
	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.fx_android_tools_transparent_dialog);
		View view = getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_ok_cancel, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.fx_android_tools_dialog_ok_cancel_title);
		TextView txtContent = (TextView) view.findViewById(R.id.fx_android_tools_dialog_ok_cancel_msg);
		View vOK = view.findViewById(ResourceTool.getId(this, "fx_android_tools_dialog_ok_cancel_btn_ok"));
		View vCancel = view.findViewById(R.id.fx_android_tools_dialog_ok_cancel_btn_cancel);
		dialog.setContentView(view);
		txtTitle.setText("提示");
		txtContent.setText("设置页面需要重启设备，是否保存?");
		vOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				StringBuilder screenEnableRecord = new StringBuilder();
				StringBuilder screenEnable = new StringBuilder();
				// The packed value has a 0 before and a 1 after the five item bits. After the
				// reverse, bit 0 is 0, bits 1 to 5 are the items in list order and bit 6 is 1. All
				// items on gives 0111111, reversed to 1111110 = 126.
				screenEnable.append(0);
				for (int i = 0; i < arrayList.size(); i++) {
					ListItems li = arrayList.get(i);
					int d = 0;
					if (li.isOpen()) {
						d = 1;
					}
					screenEnable.append(d);
					// The stored record keeps list order without the framing bits, for example
					// 11111, and initListView reads it back in that form.
					screenEnableRecord.append(d);
				}
				screenEnable.append(1);
				screenEnable.reverse();
				int data = Integer.valueOf(screenEnable.toString(), 2);
				Intent intent = new Intent("cn.mivetro.ble.screen_control");
				intent.putExtra("screenControl", data);
				sendBroadcast(intent);
				PreTool.putString(Constants.PRE_KEY_DEVICE_SCREEN_SHOW, screenEnableRecord.toString(), Constants.PRE_FILE_NAME_DEVICE_INFO, BleSetScreenActivity.this);
				finish();
			}
		});
		vCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel discards toggle changes: nothing is broadcast or stored.
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
		
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every bind resets the icon, text, switch state and listener from
			// the item at this position, so a reused view carries no stale state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_list_screen_control, null);
			}
			ImageView mIvIcon = (ImageView) getViewHandle(convertView,
					R.id.layout_list_screen_iv);
			TextView mTvTitle = (TextView) getViewHandle(convertView,
					R.id.layout_list_screen_tv_title);
			// listView只开关
			final Switch mSwitch = (Switch) getViewHandle(convertView,
					R.id.layout_list_screen_switchs);

			// 填充资源
			mIvIcon.setVisibility(View.VISIBLE);
			mSwitch.setVisibility(View.VISIBLE);

			mTvTitle.setTextColor(getResources().getColor(R.color.cTextBlack));
			mTvTitle.setTextSize(16);
			mSwitch.setBackgroundColor(getResources().getColor(
					R.color.cColorTheme));
			ListItems item = arrayList.get(position);
			mIvIcon.setImageResource(item.getIconId());
			mTvTitle.setText(item.getTitle());
			mSwitch.setChecked(item.isOpen());
			// The listener captures this bind's position and switch. On click it stores the
			// inverse of isCheck() into the item, then redraws every row from arrayList.
			mSwitch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ListItems li = arrayList.get(position);
					li.setOpen(!mSwitch.isCheck());
					mListViewAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * 类描述：单项实体类
	 */
	class ListItems {
		private int iconId;
		private String title;
		private String secondary;
		/**
		 * The enabled flag shown by the switch and packed into the saved value.
		 */
		private boolean isOpen;

		public int getIconId() {
			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSecondary() {
			return secondary;
		}

		public void setSecondary(String secondary) {
			this.secondary = secondary;
		}

		public boolean isOpen() {
			return isOpen;
		}

		public void setOpen(boolean isOpen) {
			this.isOpen = isOpen;
		}

	}
}
