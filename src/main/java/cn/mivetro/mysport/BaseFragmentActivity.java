/*
 * Hosts the app's main screen: a DrawerLayout whose left ListView lists the entries of the
 * array_title_name resource, plus a content frame that shows one fragment. onCreate sets the
 * layout and then calls initComponent, which finds the drawer views and loads the titles.
 * selectItem and the drawer helpers can only run after that, because they use those fields.
 * Tapping a drawer row closes the drawer and then either swaps the content fragment through
 * selectItem or starts another activity or a confirmation dialog. currentPosition is shared state
 * that lets selectItem skip reloading the fragment already shown.
 */
package cn.mivetro.mysport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivetro.android.tools.DialogTool;
import cn.mivetro.android.tools.PreTool;
import cn.mivetro.fxusercenter.module.FxUserCenterChangePswActivity;
import cn.mivetro.fxusercenter.tools.FxUserCenterCommonTools;
import cn.mivetro.luop.common.ads.recommend.AppRecommendActivity;
import cn.mivetro.mysport.module.fragment.ChartFragment;
import cn.mivetro.mysport.module.user.AboutActivity;
import cn.mivetro.mysport.module.user.ProUserInfoActivity;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.GlobalVar;

public class BaseFragmentActivity extends BaseActivity{

	protected DrawerLayout mDrawerLayout = null;// 抽屉View
	protected ListView mDrawerList;// 抽屉左侧List
	protected View mDrawerHideRight;// 抽屉右侧隐藏部分

	/**
	 * Index of the drawer entry now shown; -1 means none yet, so the first
	 * selectItem(POSITION_MAIN) from onCreate never takes the early return.
	 */
	protected int currentPosition = -1;

	public static Bundle showBundle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化通用按钮等等
		initComponent();

		// Only on a fresh start: after recreation the FragmentManager restores the previous
		// fragment itself, and selecting here would replace it with a new ChartFragment.
		if (savedInstanceState == null) {
			selectItem(POSITION_MAIN, null);
		}

		// The listener handed to the inherited showTitleSlideButton toggles the left drawer
		// through operaDrawer.
		showTitleSlideButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operaDrawer(DRAWER_LEFT);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Toggles a drawer by asking the DrawerLayout whether the matching child view is open, then
	 * opening or closing it; values other than DRAWER_LEFT and DRAWER_RIGHT do nothing.
	 */
	protected void operaDrawer(int drawDirect) {
		switch (drawDirect) {
		case DRAWER_LEFT:
			if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
				openDrawer(DRAWER_LEFT);
			}
			else
			{
				closeDrawer(DRAWER_LEFT);
			}
			break;
		case DRAWER_RIGHT:
			if (!mDrawerLayout.isDrawerOpen(mDrawerHideRight)) {
				openDrawer(DRAWER_RIGHT);
			}
			else
			{
				closeDrawer(DRAWER_RIGHT);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * DRAWER_ALL closes the same left list as DRAWER_LEFT; any other value is ignored.
	 */
	public void closeDrawer(int drawDirect) {
		switch (drawDirect) {
		case DRAWER_LEFT:
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case DRAWER_ALL:
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		default:

			break;
		}
	}

	/**
	 * Only DRAWER_LEFT opens anything; other values are ignored.
	 */
	public void openDrawer(int drawDirect) {
		switch (drawDirect) {
		case DRAWER_LEFT:
			mDrawerLayout.openDrawer(mDrawerList);
			break;
		default:

			break;
		}
	}

	public void lockRightDrawer(boolean lock) {
	}

	/**
	 * The drawer is closed before pausing, so the activity comes back showing the content rather
	 * than an open drawer.
	 */
	protected void onPause() {
		closeDrawer(DRAWER_ALL);
		super.onPause();
	}

	/**
	 * Must run before any drawer call, because operaDrawer, closeDrawer and openDrawer dereference
	 * the fields set here.
	 */
	protected void initComponent() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new LeftListAdapter());

		// Loaded from the same array as the adapter, so row n and arrayTitle[n] name the same
		// entry; selectItem indexes this array, so any position passed to it must be below the
		// array length.
		arrayTitle = getResources()
				.getStringArray(R.array.array_title_name);

	}

	private String[] arrayTitle = null;

	/**
	 * Shows the screen for a drawer position. The right title button is hidden on every call.
	 * Reselecting the current position starts no new transaction and only closes the drawer when
	 * that position is the main screen. Otherwise the title comes from arrayTitle, and the chosen
	 * fragment gets bundle as its arguments before it replaces the content frame.
	 */
	public void selectItem(int position, Bundle bundle) {
		findViewById(R.id.custom_title_btn_right).setVisibility(View.GONE);
		if (currentPosition == position) {
			if (currentPosition == POSITION_MAIN) {
				closeDrawer(DRAWER_ALL);
			}
			return;
		}
		currentPosition = position;
		FragmentManager fragmentManager = getSupportFragmentManager();

		// For POSITION_MAIN, this title from the array is overwritten at once by the fixed title
		// in the case below.
		setTitle(arrayTitle[currentPosition]);
		Fragment mFragment = null;
		lockRightDrawer(true);
		// Only POSITION_MAIN builds a fragment; the drawer's click handler passes only that value
		// here and opens activities or dialogs for the other rows.
		switch (currentPosition) {
		case POSITION_MAIN:
			setTitle("SportOnePro");
			mFragment = new ChartFragment();
			mFragment.setArguments(bundle);
			lockRightDrawer(true);
			break;
		default:
			break;
		}
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, mFragment).commit();
		// Runs the commit now instead of on a later main-loop pass, so the new fragment is
		// attached when selectItem returns.
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Selectors for operaDrawer, openDrawer and closeDrawer. The POSITION_ values below are drawer
	 * row indexes into array_title_name: RECOMMEND is 4 and ABOUT is 5, so row order comes from
	 * the resource, not from the order of declaration.
	 */
	public static final int DRAWER_LEFT = 1;
	public static final int DRAWER_RIGHT = 2;
	public static final int DRAWER_ALL = 3;

	// 主界面
	public static final int POSITION_MAIN = 0;
	// 个人中心
	public static final int POSITION_USERCENTER = 1;
	//修改密码
	public static final int POSITION_CHANGEPASSWORD = 2;
	//意见反馈
	public static final int POSITION_FEEDBACK = 3;
	// 关于
	public static final int POSITION_ABOUT = 5;
	// 推广应用
	public static final int POSITION_RECOMMEND = 4;
	// 注销
	public static final int POSITION_LOGOUT = 6;
	// 退出
	public static final int POSITION_EXIT = 7;
	//我的关注
	public static final int POSITION_FOCUS = 8;

	/**
	 * Adapter for the left drawer, with one row per entry of array_title_name showing its text and
	 * the icon chosen by setImg; getItem and getItemId return placeholders, so rows are told apart
	 * only by position.
	 */
	public class LeftListAdapter extends BaseAdapter {

		String[] arrayData = null;

		public LeftListAdapter() {
			arrayData = getResources()
					.getStringArray(R.array.array_title_name);
		}

		@Override
		public int getCount() {
			return arrayData.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one; otherwise a new row is
			// inflated without a parent.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_leftdraw, null);
			}
			TextView tvLabel = (TextView) getViewHandle(convertView, R.id.tv_label_item);
			ImageView ivLabel = (ImageView) getViewHandle(convertView, R.id.iv_label_item);
			tvLabel.setText(arrayData[position]);

			setImg(position, ivLabel);

			// A new listener is set on every bind, so a recycled row acts on its current position,
			// which is captured through the final parameter.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeDrawer(DRAWER_LEFT);
					Thread thread = new Thread();
					try {
						// sleep is static, so this blocks the click's thread, the UI thread, for
						// 200 ms after the close request and before the choice is handled; the
						// Thread object itself is never started.
						thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Row positions match the POSITION_ constants; a position with no case does
					// nothing.
					switch (position) {
					case POSITION_MAIN:
						selectItem(POSITION_MAIN, null);
						break;
					case POSITION_USERCENTER:// 个人中心
					{
						Intent intent = new Intent(BaseFragmentActivity.this, ProUserInfoActivity.class);
						startActivity(intent);
					}
						break;
					case POSITION_CHANGEPASSWORD:
					{
						Intent intent = new Intent(BaseFragmentActivity.this, FxUserCenterChangePswActivity.class);
						startActivity(intent);
					}
						break;
					case POSITION_FEEDBACK:// 意见反馈
					
					{
						PreTool.getString("user_name", "",
								"user_info", BaseFragmentActivity.this)
								.trim();
					}
						break;
					case POSITION_RECOMMEND:
						/**
						 * APP推荐
						 */
						Intent intentApp = new Intent(
								BaseFragmentActivity.this,
								AppRecommendActivity.class);
						startActivity(intentApp);
						break;
					case POSITION_ABOUT:
						Intent about = new Intent(BaseFragmentActivity.this, AboutActivity.class);
						startActivity(about);
						break;
					case POSITION_LOGOUT:
					{
						// Log out and exit both ask first in an OK/Cancel dialog; their action
						// runs inside the dialog listener, not directly on the row click.
						DialogTool.showOkCancelDialog(BaseFragmentActivity.this, "提示", "是否注销?", new DialogTool.OnDialogClickListener() {
							@Override
							public void onClick(Dialog dialog) {
								FxUserCenterCommonTools.loginOut(BaseFragmentActivity.this);
							}
						});
					}
						break;
					case POSITION_EXIT:
					{
						DialogTool.showOkCancelDialog(BaseFragmentActivity.this, "提示", "是否退出?", new DialogTool.OnDialogClickListener() {
							@Override
							public void onClick(Dialog dialog) {
								GlobalVar.exit(false);
							}
						});
					}
						break;
					default:
						break;
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Picks the row icon by position. Change password and POSITION_FOCUS reuse the user-center
	 * icon, and a position with no case keeps whatever icon the recycled row already had.
	 */
	public void setImg(int position, ImageView ivLabel) {
		switch (position) {
		case POSITION_MAIN:
			ivLabel.setImageResource(R.drawable.img_label_main_selector);
			break;
		case POSITION_USERCENTER:// 个人中心
			ivLabel.setImageResource(R.drawable.img_label_user_selector);
			break;
		case POSITION_CHANGEPASSWORD:// 修改密码
			ivLabel.setImageResource(R.drawable.img_label_user_selector);
			break;
		case POSITION_FEEDBACK:// 意见反馈
			ivLabel.setImageResource(R.drawable.img_label_feedback_selector);
			break;
		case POSITION_RECOMMEND:
			/**
			 * APP推荐
			 */
			ivLabel.setImageResource(R.drawable.img_label_apply_selector);
			break;
		case POSITION_FOCUS:
			ivLabel.setImageResource(R.drawable.img_label_user_selector);
			break;
		case POSITION_ABOUT:
			ivLabel.setImageResource(R.drawable.img_label_about_selector);
			break;
		case POSITION_LOGOUT:
			ivLabel.setImageResource(R.drawable.img_label_cancel_selector);
			break;
		case POSITION_EXIT:
			ivLabel.setImageResource(R.drawable.img_label_exit_selector);
			break;
		default:
			break;
		}
	}

	/**
	 * Each time the options menu is prepared, for example from the menu key, the left drawer is
	 * toggled; returning true lets the menu be shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		operaDrawer(DRAWER_LEFT);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
