/*
 * Shows the bound payment card status as a four-row menu with masked account, serial and device
 * numbers, and lets the user look up a card number by wristband SN. Each onResume cancels any
 * running bind query and starts a new background request. Its result either fills the masked
 * fields and marks row 0 as bound, or clears them through noBind. The adapter reads des and datas
 * by position, so changing datas[0] and notifying the adapter updates the menu text. A shared
 * waiting dialog is shown while either request runs and is dismissed in that request's
 * onPostExecute. onDestroy cancels both tasks.
 */
package cn.mivetro.mysport.module.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.BestPayBindMsg;
import cn.mivetro.mysport.pojo.BestPayCardBean;
import cn.mivetro.mysport.pojo.BestPayMsgRespone;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.DialogTool;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.gc.materialdesign.views.LayoutRipple;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class BestPayActivity extends BaseActivity
{
	@ViewInject(R.id.best_pay_title_search)
	private View mVSearch;
	@ViewInject(R.id.best_pay_title_content)
	private TextView mTvContent;
	@ViewInject(R.id.best_pay_title_back)
	private View mViewBack;
	@ViewInject(R.id.best_pay_tv_device_sn)
	private TextView mTvSn;
	@ViewInject(R.id.best_pay_tv_acc)
	private TextView mTvAcc;
	@ViewInject(R.id.best_pay_tv_serialNum)
	private TextView mTvSerialNum;
	private ListAdapter adapter;
	/**
	 * Kept so that a later refresh or onDestroy can cancel the query while it is still running.
	 */
	private AsyncTask<Void, Void, String> taskGetBindMsg;
	private AsyncTask<String, Void, String> taskGetBestPayCard;
	// 搜索对话框
	private Dialog dialogSearch;
	// 数据字段信息
	private String[] des = new String[]
	{ "绑定/更换", "绑定记录", "解绑", "充值" };
	// 数据字段描述
	private String[] datas = new String[]
	{ "未绑定", "查询绑定操作记录", "解除已绑定的卡号", "进入翼支付客户端查询其他详细信息" };
	/**
	 * Message view of the most recently built waiting dialog, kept so showWaitDialog can change
	 * the text while that dialog stays open.
	 */
	private TextView tvDialogContent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();

	}

	private void init()
	{
		initView();
		// The search dialog is built once here and is only shown later, when the title bar search
		// button is tapped.
		initSearchDialog();
	}

	private void initView()
	{
		setContentView(R.layout.activity_best_pay);
		// Binds the @ViewInject fields, so it must follow setContentView and come before any use
		// of those fields.
		ViewUtils.inject(this);
		// 加载listview
		ListView mListView = (ListView) findViewById(R.id.best_pay_listView);
		adapter = new ListAdapter();
		mListView.setAdapter(adapter);
		mTvContent.setText("翼支付功能");
		mViewBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});
		mVSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogSearch.show();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("resume");
		// Runs on every resume, not only at creation, so the bind status is refreshed after the
		// user returns from the bind or unbind screens.
		initData();
	}

	private void initData()
	{
		// Cancels an earlier query that is still running, so only the latest result updates the
		// views.
		if (taskGetBindMsg != null)
		{
			taskGetBindMsg.cancel(true);
		}
		taskGetBindMsg = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... arg0)
			{
				String result =
					new InterfaceTool(BestPayActivity.this).bestPayHistory();
				// A result fetched after cancellation is replaced with null, so it carries no
				// data.
				if (this.isCancelled())
				{
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// 取消对话框
				dismissDialog();
				Log.e(result);
				// An empty or unparsable response leaves the current views unchanged; only a
				// parsed reply reaches either noBind or the bound branch.
				if (!TextUtils.isEmpty(result))
				{
					BestPayMsgRespone bestPayMsgRespone =
						FastJsonUtils.parseObject(result,
							BestPayMsgRespone.class);
					if (bestPayMsgRespone != null)
					{
						if (bestPayMsgRespone.isSuccess())
						{
							List<BestPayBindMsg> bestPayBindMsgDatas =
								bestPayMsgRespone.getData();
							if (bestPayBindMsgDatas != null
								&& bestPayBindMsgDatas.size() > 0)
							{

								// 定义当前绑定卡号信息
								BestPayBindMsg bestPayBindMsg = null;
								// 取出第一条已绑定的卡号
								for (BestPayBindMsg bestPayBindMsgTemp : bestPayBindMsgDatas)
								{
									// 已绑定
									if (bestPayBindMsgTemp.getNuseStatus() == 2)
									{
										bestPayBindMsg = bestPayBindMsgTemp;
										break;
									}
								}
								// 已绑定
								if (bestPayBindMsg != null)
								{
									// 卡号
									String acc =
										bestPayBindMsg.getSbestpayAccount();
									// 修改显示文字
									datas[0] = "已绑定";
									// Row 0 now reads as bound; notifying the adapter makes the
									// list redraw its rows from datas.
									adapter.notifyDataSetChanged();
									// 序列号
									String num =
										bestPayBindMsg.getNserialNum();
									// 设备SN号
									String sn = bestPayBindMsg.getSchipNum();
									// 卡号
									if (!TextUtils.isEmpty(acc)
										&& acc.length() == 11)
									{
										// Only an 11-character account is masked and shown, with
										// characters 3 to 6 turned into stars, so 12345678901
										// shows as 123****8901; any other length leaves the
										// previous text in place.
										StringBuilder builderAcc =
											new StringBuilder(acc);
										builderAcc.replace(3, 7, "****");
										mTvAcc.setText(builderAcc.toString());
									}
									// 序列号
									if (!TextUtils.isEmpty(num)
										&& num.length() == 12)
									{
										// A 12-character serial number goes into mTvSn with
										// characters 4 to 7 hidden, so 123456789012 becomes
										// 1234****9012.
										StringBuilder builderNum =
											new StringBuilder(num);
										builderNum.replace(4, 8, "****");
										mTvSn.setText(builderNum.toString());
									}
									// SN号
									if (!TextUtils.isEmpty(sn)
										&& sn.length() == 16)
									{
										// A 16-character SN goes into mTvSerialNum with characters
										// 4 to 9 hidden, so 1234567890ABCDEF becomes
										// 1234******ABCDEF.
										StringBuilder builderSn =
											new StringBuilder(sn);
										builderSn.replace(4, 10, "******");
										mTvSerialNum.setText(builderSn
											.toString());
									}
								}
								// 未绑定
								else
								{
									noBind();
								}
							}
							else
							{
								// 未绑定
								noBind();
							}
						}
						else
						{
							// A reply that reports failure both clears the bound state and shows a
							// toast.
							noBind();
							PubTool.showToast(BestPayActivity.this, "获取失败");
						}
					}
				}
			}
		};
		taskGetBindMsg.execute();
		// The dialog is shown right after execute. onPostExecute runs later on the main thread, so
		// its dismiss always comes after this show.
		showWaitDialog("获取绑定信息...");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both tasks are cancelled, so their onPostExecute callbacks do not run against the views
		// of a destroyed activity.
		if (taskGetBindMsg != null)
		{
			taskGetBindMsg.cancel(true);
		}
		if (taskGetBestPayCard != null)
		{
			taskGetBestPayCard.cancel(true);
		}
	}

	/**
	 * <p>
	 * 显示带进度条的对话框
	 * 
	 */
	private void showWaitDialog(String content)
	{
		// A new dialog is built only when none is showing. Otherwise the open dialog just gets the
		// new text, so overlapping requests share one dialog.
		if (dialogWaitting == null || !dialogWaitting.isShowing())
		{
			dialogWaitting =
				new Dialog(BestPayActivity.this,
					R.style.fx_android_tools_transparent_dialog);
			Window win = dialogWaitting.getWindow();
			// Converts 10 dp to pixels for the side padding; at density 2.0 that gives 20 px on
			// each side.
			float density = getResources().getDisplayMetrics().density;
			win.getDecorView().setPadding((int) (10 * density), 0,
				(int) (10 * density), 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			// Stretches the dialog window to the screen width, less the padding above, and sizes
			// its height to its content.
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			View view =
				getLayoutInflater().inflate(
					R.layout.fx_android_tools_dialog_wait, null);
			dialogWaitting.setContentView(view);
			tvDialogContent =
				(TextView) view.findViewById(R.id.dialog_wait_msg);
			tvDialogContent.setText(content);
			dialogWaitting.show();
		}
		else
		{
			tvDialogContent.setText(content);
		}
	}

	/**
	 * <p>
	 * 取消对话框
	 * 
	 */
	private void dismissDialog()
	{
		// Does nothing when no waiting dialog has been created yet.
		if (dialogWaitting != null)
		{
			dialogWaitting.dismiss();
		}
	}

	/**
	 * <p>
	 * 设置未绑定数据
	 * 
	 */
	private void noBind()
	{
		// Also clears the three masked number fields, so values left over from an earlier bound
		// reply are no longer shown.
		datas[0] = "未绑定";
		adapter.notifyDataSetChanged();
		mTvAcc.setText("");
		mTvSn.setText("");
		mTvSerialNum.setText("");
	}

	/**
	 * <p>
	 * 初始化搜索翼支付卡号对话框
	 * 
	 */
	private void initSearchDialog()
	{
		// 加载自定义dialog
		dialogSearch =
			new Dialog(BestPayActivity.this,
				R.style.fx_android_tools_transparent_dialog);
		View view =
			LayoutInflater.from(BestPayActivity.this).inflate(
				R.layout.dialog_search_bestpaycard, null);
		// 搜索号码输入框
		final EditText mEtAddFriendNum =
			(EditText) view.findViewById(R.id.dialog_search_bestpay_et_number);
		View mBtnConfirm =
			view.findViewById(R.id.dialog_search_bestpay_title_btn_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 获取搜索号码
				String sn = mEtAddFriendNum.getText().toString().trim();
				// The SN is trimmed first, so input made only of spaces counts as empty and gets
				// the prompt toast instead of starting a request.
				if (!TextUtils.isEmpty(sn))
				{
					showWaitDialog("正在查询号码");
					searchBestPayCard(sn);
				}
				else
				{
					PubTool.showToast(BestPayActivity.this, "请输入正确的腕带SN号码");
				}
			}
		});
		view.findViewById(R.id.dialog_search_bestpay_title_btn_cancel)
			.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialogSearch.dismiss();
				}
			});
		dialogSearch.setContentView(view);
		// A back press or a tap outside the dialog closes it, the same as the cancel button.
		dialogSearch.setCancelable(true);
		dialogSearch.setCanceledOnTouchOutside(true);
	}

	/**
	 * <p>
	 * 根据SN腕带号码到服务器查询相关的腕带卡号
	 * 
	 */
	private void searchBestPayCard(String sn)
	{
		taskGetBestPayCard = new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				return new InterfaceTool(BestPayActivity.this)
					.getBestPayCardBySn(params[0]);
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// 取消对话框
				dismissDialog();
				// A null result shows the failure toast here; a non-null body that fails to parse
				// or reports failure gets the same toast below.
				if (result != null)
				{
					BestPayCardBean bestPayMsgRespone =
						FastJsonUtils
							.parseObject(result, BestPayCardBean.class);
					if (bestPayMsgRespone != null
						&& bestPayMsgRespone.isSuccess())
					{
						// The chip number from the reply is what the dialog shows as the card
						// number; an empty one means no card matched.
						String num = bestPayMsgRespone.getSchipNum();
						if (TextUtils.isEmpty(num))
						{
							PubTool.showToast(BestPayActivity.this, "无法找到对应的卡号");
						}
						else
						{
							DialogTool.showMsgDialog(BestPayActivity.this,
								"翼支付卡号", num, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
									}
								});
						}
					}
					else
					{
						PubTool.showToast(BestPayActivity.this, "获取失败");
					}
				}
				else
				{
					PubTool.showToast(BestPayActivity.this, "获取失败");
				}
			}
		};
		taskGetBestPayCard.execute(sn);
	}

	/**
	 * Shows one row per entry in des, and a tap on a row acts only according to that row's
	 * position.
	 */
	private class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return des.length;
		}

		@Override
		public Object getItem(int position)
		{
			return des[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are inflated and given a ripple style only when no view is recycled. Text and
			// the click listener are set on every call, because a recycled row may now stand for a
			// different position.
			if (convertView == null)
			{
				convertView =
					getLayoutInflater().inflate(R.layout.list_layout_best_pay,
						null);
				LayoutRipple layoutRipple = (LayoutRipple) convertView;
				layoutRipple.setRippleColor(getResources().getColor(
					R.color.cListItemPress));
				// The ripple speed is given as 20 dp converted to pixels.
				layoutRipple.setRippleSpeed(DrawUtils.dip2px(
					BestPayActivity.this, 20));
			}
			TextView mTvContent =
				(TextView) getViewHandle(convertView,
					R.id.layout_best_pay_tv_des);
			TextView mTvSec =
				(TextView) getViewHandle(convertView,
					R.id.layout_best_pay_tv_datas);

			mTvContent.setText(des[position]);
			mTvSec.setText(datas[position]);

			// 添加点击事件
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Rows 0 and 2 open the same bind screen and differ only in the bind_type
					// extra: 1 for bind or change, 2 for unbind.
					switch (position)
					{
						// 绑定/更换
						case 0:
							Intent intent =
								new Intent(BestPayActivity.this,
									BestPayBindActivity.class);
							intent.putExtra("bind_type", 1);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_left_in,
								R.anim.activity_left_out);
							break;
						// 绑定历史记录
						case 1:
							Intent intent1 =
								new Intent(BestPayActivity.this,
									BestPayBindHistory.class);
							startActivity(intent1);
							overridePendingTransition(R.anim.activity_left_in,
								R.anim.activity_left_out);
							break;
						// 解绑
						case 2:
							Intent intent2 =
								new Intent(BestPayActivity.this,
									BestPayBindActivity.class);
							intent2.putExtra("bind_type", 2);
							startActivity(intent2);
							overridePendingTransition(R.anim.activity_left_in,
								R.anim.activity_left_out);
							break;
						// 充值：打开翼支付客户端，失败则打开网站
						case 3:
							// If the client app is not installed, the launch intent is null and
							// startActivity throws, so the catch opens the payment website in a
							// browser instead.
							try
							{
								PackageManager packageManager =
									getPackageManager();
								Intent intent3 = new Intent();
								intent3 =
									packageManager
										.getLaunchIntentForPackage("com.chinatelecom.bestpayclient");
								startActivity(intent3);

							} catch (Exception e)
							{
								e.printStackTrace();
								Intent intent4 =
									new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://m.bestpay.com.cn"));
								startActivity(intent4);
							}
							break;
					}
				}
			});
			return convertView;
		}

	}
}
