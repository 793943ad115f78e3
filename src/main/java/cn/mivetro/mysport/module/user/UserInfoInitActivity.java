/*
 * Walks a new user through six setup pages in a ViewPager (nickname and avatar, sex, birth date,
 * height, weight, daily step target) and then submits them. Each init method inflates one page
 * into viewPagerViews, so the call order in initView fixes the page indices that colorContent,
 * colorStatuBar, stringTips and the page-selected switch all rely on. The Next and Back buttons
 * change pages and animate the title and status-bar colors. Going past the last page calls goBind,
 * which starts two background saves and shows a blocking wait dialog that only the profile save's
 * result dismisses. Tapping the avatar opens a bottom dialog that launches the camera or gallery;
 * onActivityResult shows and uploads the picked image, and the returned URL becomes part of the
 * submitted profile.
 */
package cn.mivetro.mysport.module.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.PubTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.fxusercenter.pub.FxUserCenterErrorCode;
import cn.mivetro.fxusercenter.tools.FxUserCenterFileTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.CustomViewPager;
import cn.mivetro.mysport.custom.ViewPagerScroller;
import cn.mivetro.mysport.pojo.UserInfo;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.GlobalVar;
import cn.mivetro.mysport.tools.ColorUtils;
import cn.mivetro.mysport.tools.ImageLoaderUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：UserInfoInitActivity
 * 功能：用户信息初始化界面
 */
public class UserInfoInitActivity extends Activity implements View.OnClickListener{
    /**
     * Its background is cast to ColorDrawable in colorChangeBefore and colorChangeNext, so the
     * layout must give it a plain color background.
     */
    private View mViewStatusBar;//状态栏
    private View mViewTitle;//头部标题
    private TextView mTvTip;//提示文本
    private View mViewTopLine;
    private View mBtnBefore;//跳转上一页的按钮
    private View mBtnNext;//跳转下一页的按钮
    /**
     * Its current item is the only page index the navigation methods read; each step moves it by
     * exactly one.
     */
    private CustomViewPager mViewPagerCenter;//中间内容VP
    /**
     * Pages in display order: 0 photo and nickname, 1 sex, 2 birthday, 3 height, 4 weight, 5 step
     * target. The adapter keeps this same list reference.
     */
    private ArrayList<View> viewPagerViews;

    //设置昵称和头像
    private View mViewSetPhotoAndNick;
    private EditText mEditTextNickName;
    private ImageView mIvPhoto;
    /**
     * Restored in onCreate before init runs, because initViewPhoto copies it into the nickname
     * field.
     */
    private String lastNickName;//上次用户昵称（发生意外退出程序时使用）

    //性别选择
    private View mViewChooseSex;
    private ImageView mIvMan;
    private ImageView mIvWoman;
    private ImageLoader imageLoader;
    private Bitmap photoHead;
    /**
     * Either the picked gallery URI or the file URI the camera was told to write to. Saving it in
     * onSaveInstanceState lets onActivityResult find the camera output after the activity is
     * recreated.
     */
    private String lastUri;//Intent 返回的Uri 头像地址

    //出生日期
    private View mViewBirthDay;
    private NumberPicker mNumberPickerYear;
    private NumberPicker mNumberPickerMonth;
    private NumberPicker mNumberPickerDay;

    //身高选择
    private View mViewPickerHeight;
    private NumberPicker mNumberPickerHeight;

    //体重选择
    private View mViewPickerWeight;
    private NumberPicker mNumberPickerWeight;

    //目标步数
    private View mViewPickerTarget;
    private NumberPicker mNumberPickerTarget;


    /**
     * Content colors indexed by page position. Its length (6) also acts as the page count: in
     * colorChangeNext, reaching it triggers submission.
     */
    private final int[] colorContent = new int[]{
            Color.parseColor("#3E51B5"),//靛蓝
            Color.parseColor("#FF5721"),//深橙
            Color.parseColor("#795548"),//棕色
            Color.parseColor("#607D8B"),//蓝灰
            Color.parseColor("#4BAF50"),//绿
            Color.parseColor("#009688")//青绿
    };
    /**
     * Status-bar shades that run parallel to colorContent. Both arrays are indexed by the same
     * page number, so they must have the same length.
     */
    private final int[] colorStatuBar = new int[]{
            Color.parseColor("#2F3E9F"),
            Color.parseColor("#E64A17"),
            Color.parseColor("#5D3F37"),
            Color.parseColor("#445A64"),
            Color.parseColor("#378E3C"),
            Color.parseColor("#00796B")
    };
    /**
     * Title text for each page, indexed the same way as the two color arrays.
     */
    private final String[] stringTips = new String[]{
            "昵称头像","性别","生日","身高","体重","运动目标"
    };
    /**
     * Duration handed to every ColorUtils.colorChange call, so all color transitions run together.
     */
    private final int ANIMATE_DURATION=800;
    //fx-usercenter组件
    private Dialog dialogPic;//图片获取的dialog
    private Dialog dialogWaitting;
    /**
     * Request codes that tell results apart in onActivityResult, which switches on the gallery and
     * camera codes.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_REQUEST_CUT = 3025;
    /**
     * Camera output file. getPicFromCamera replaces it with a uniquely named file for each
     * capture, and a successful upload deletes it.
     */
    private File tempFile = null;
    private File savePhotoFile = null;
    /**
     * Kept so that a newer avatar pick can cancel an upload that is still running.
     */
    private AsyncTask<String, String, String> taskUploadPhoto;

    private boolean isRestart;
    /**
     * Days per month, indexed by month - 1. February holds 29, and getMonthDays lowers it to 28 in
     * non-leap years.
     */
    private static final int[] monthdays = new int[] { 31, 29, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only when the activity is being recreated. These values are read
        // before init so the views can be restored from them.
        if(savedInstanceState!=null) {
            lastUri = savedInstanceState.getString("photoUri");
            isRestart = savedInstanceState.getBoolean("isRestart", false);
            lastNickName = savedInstanceState.getString("lastNickName");
        }
        init();
    }
    /**
     * 功能：初始化
     */
    private void init(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19), which matches the TargetApi(19) on
        // setTranslucentStatus.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Must be set before initView, because initViewPhoto may display lastUri right away.
        imageLoader = ImageLoaderUtils.getInstance(this);
        setContentView(R.layout.activity_init_user_info);
        initView();
    }

    /**
     * 功能：初始化View相关组件
     */
    private void initView(){
        // initLayout must come first because it creates viewPagerViews. The four page initializers
        // then append pages 0 to 5 in order, and initViewPager must come last so the adapter sees
        // the full list.
        initLayout();
        initViewPhoto();
        initViewSex();
        initViewBirthDay();
        initViewSinglePicker();
        initViewPager();
    }
    private void initLayout(){
        viewPagerViews = new ArrayList<>();
        mViewStatusBar = findViewById(R.id.layout_init_user_info_statbar);
        mViewTitle = findViewById(R.id.layout_init_user_info_rl_title);
        mTvTip = (TextView) findViewById(R.id.layout_init_user_info_tv_info);
        mViewTopLine = findViewById(R.id.layout_init_user_info_line);
        mBtnBefore = findViewById(R.id.layout_init_user_info_btn_before);
        mBtnNext = findViewById(R.id.layout_init_user_info_btn_next);

        mBtnBefore.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    /**
     * 功能：图片设置
     */
    private void initViewPhoto(){
        //初始化包含view添加进viewPagerViews
        mViewSetPhotoAndNick = LayoutInflater.from(this).inflate(R.layout.layout_user_info_init_photo, null);
        // Added first, so it becomes page 0, the only page whose exit is validated.
        viewPagerViews.add(mViewSetPhotoAndNick);
        mEditTextNickName = (EditText) mViewSetPhotoAndNick.findViewById(R.id.layout_user_info_init_photo_et_nickname);
        mIvPhoto = (ImageView) mViewSetPhotoAndNick.findViewById(R.id.layout_user_info_init_photo_iv_head);
        mIvPhoto.setOnClickListener(this);

        // Puts the nickname back after recreation.
        if (!TextUtils.isEmpty(lastNickName))
            mEditTextNickName.setText(lastNickName);

        // Shows the previously picked avatar again after recreation.
        if (!TextUtils.isEmpty(lastUri))
            imageLoader.displayImage(lastUri, mIvPhoto);

        // Builds dialogPic here, before any tap on mIvPhoto can reach dialogPic.show() in onClick.
        initImageUpdateComponent();
        // 创建文件夹用于保存头像信息
        savePhotoFile = new File(this.getDir("img", 0), "usericon.jpg");
        // Default camera target; getPicFromCamera overrides it before each capture.
        tempFile = new File(Environment.getExternalStorageDirectory(),
                "usericontemp.jpg");
    }

    /**
     * 功能：性别选择
     */
    private void initViewSex(){
        mViewChooseSex = LayoutInflater.from(this).inflate(R.layout.layout_user_info_init_sex, null);
        viewPagerViews.add(mViewChooseSex);
        mIvMan = (ImageView) mViewChooseSex.findViewById(R.id.layout_user_info_sex_man);
        mIvWoman = (ImageView) mViewChooseSex.findViewById(R.id.layout_user_info_sex_woman);

        mIvMan.setOnClickListener(this);
        // Male is preselected, so goBind yields sex 1 unless the user taps the woman option.
        mIvMan.setSelected(true);//默认为男性
        mIvWoman.setOnClickListener(this);
    }

    /**
     * 功能：生日选择
     */
    private void initViewBirthDay(){
        mViewBirthDay = LayoutInflater.from(this).inflate(R.layout.layout_user_info_init_birthday, null);
        viewPagerViews.add(mViewBirthDay);
        mNumberPickerYear = (NumberPicker) mViewBirthDay.findViewById(R.id.layout_user_info_init_birthday_np_year);
        // Years run from 1900 to 2000 and start at 1991.
        mNumberPickerYear.setMinValue(1900);
        mNumberPickerYear.setMaxValue(2000);
        mNumberPickerYear.setValue(1991);
        mNumberPickerYear.setTextColor(Color.BLACK);
        mNumberPickerYear.setSelectTextColor(Color.WHITE);
        mNumberPickerYear.enableInput(false);
        // Only February depends on the year. Picking 2000 with February gives a 29-day maximum,
        // while 1900 gives 28.
        mNumberPickerYear
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // 年份变化时，按闰年规则更新day的最大值
                        mNumberPickerDay.setMaxValue(getMonthDays(newVal, mNumberPickerMonth.getValue()));
                    }
                });

        mNumberPickerMonth = (NumberPicker) mViewBirthDay.findViewById(R.id.layout_user_info_init_birthday_np_month);
        mNumberPickerMonth.setMinValue(1);
        mNumberPickerMonth.setMaxValue(12);
        mNumberPickerMonth.setValue(1);
        mNumberPickerMonth.setTextColor(Color.BLACK);
        mNumberPickerMonth.setSelectTextColor(Color.WHITE);
        mNumberPickerMonth.enableInput(false);
        // Recomputes the day limit for the new month. For example, moving from January (31) to
        // April in 1991 sets the maximum to 30.
        mNumberPickerMonth
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // 如果月选择中每月的天数发生变化，则更改day的最大值
                        int days = getMonthDays(mNumberPickerYear.getValue(), newVal);
                        mNumberPickerDay.setMaxValue(days);
                    }
                });

        mNumberPickerDay = (NumberPicker) mViewBirthDay.findViewById(R.id.layout_user_info_init_birthday_np_day);
        mNumberPickerDay.setMinValue(1);
        // Month starts at 1, so this reads monthdays[0] = 31 directly; January needs no leap-year
        // check.
        mNumberPickerDay.setMaxValue(monthdays[mNumberPickerMonth.getValue() - 1]);
        mNumberPickerDay.setValue(1);
        mNumberPickerDay.setTextColor(Color.BLACK);
        mNumberPickerDay.setSelectTextColor(Color.WHITE);
        mNumberPickerDay.enableInput(false);
    }

    /**
     * Gregorian leap rule, for month values 1 to 12. (1900, 2): divisible by 100 but not by 400,
     * so not leap, returns 28. (2000, 2): divisible by 400, so leap, returns monthdays[1] = 29.
     * (1991, 4) returns monthdays[3] = 30.
     */
    private int getMonthDays(int year, int month) {
        if (month == 2 && !(year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)))
            return 28;
        return monthdays[month - 1];
    }

    /**
     * 功能：初始化身高、体重、目标步数
     */
    private void initViewSinglePicker(){
        mViewPickerHeight = LayoutInflater.from(this).inflate(R.layout.layout_user_info_pick, null);
        viewPagerViews.add(mViewPickerHeight);
        mNumberPickerHeight = (NumberPicker) mViewPickerHeight.findViewById(R.id.layout_user_info_init_picker_np_height);
        // Height ranges from 50 to 250 with a default of 170. The text uses the page-3 content
        // color.
        mNumberPickerHeight.setMinValue(50);
        mNumberPickerHeight.setMaxValue(250);
        mNumberPickerHeight.setValue(170);
        mNumberPickerHeight.setTextColor(colorContent[3]);
        mNumberPickerHeight.setSelectTextColor(Color.WHITE);
        mNumberPickerHeight.enableInput(false);

        mViewPickerWeight = LayoutInflater.from(this).inflate(R.layout.layout_user_info_pick_weight, null);
        viewPagerViews.add(mViewPickerWeight);
        mNumberPickerWeight = (NumberPicker) mViewPickerWeight.findViewById(R.id.layout_user_info_init_picker_np_weight);
        // Weight ranges from 5 to 200 with a default of 60. The text uses the page-4 content
        // color.
        mNumberPickerWeight.setMinValue(5);
        mNumberPickerWeight.setMaxValue(200);
        mNumberPickerWeight.setValue(60);
        mNumberPickerWeight.setTextColor(colorContent[4]);
        mNumberPickerWeight.setSelectTextColor(Color.WHITE);
        mNumberPickerWeight.enableInput(false);

        mViewPickerTarget = LayoutInflater.from(this).inflate(R.layout.layout_user_info_picker_target, null);
        viewPagerViews.add(mViewPickerTarget);
        mNumberPickerTarget = (NumberPicker) mViewPickerTarget.findViewById(R.id.layout_user_info_init_picker_np_target);
        // Stores the target in thousands of steps, 1 to 30. The formatter displays value * 1000,
        // so the default 6 shows as "6000", and goBind applies the same multiplication.
        mNumberPickerTarget.setMinValue(1);
        mNumberPickerTarget.setMaxValue(30);
        mNumberPickerTarget.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                int temp = value * 1000;
                return Integer.toString(temp);
            }
        });
        mNumberPickerTarget.setValue(6);
        mNumberPickerTarget.setTextColor(colorContent[5]);
        mNumberPickerTarget.setSelectTextColor(Color.WHITE);
        mNumberPickerTarget.enableInput(false);
    }
    private void initViewPager(){
        mViewPagerCenter = (CustomViewPager) findViewById(R.id.layout_init_user_info_vp_center);
        ViewPagerAdapter adapter = new ViewPagerAdapter(viewPagerViews);
        mViewPagerCenter.setAdapter(adapter);
        // Only selection matters here. Pages 2 to 5 pass their pickers to animateValue; pages 0
        // and 1 have no pickers.
        mViewPagerCenter
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        switch (position) {
                            case 2:
                                animateValue(mNumberPickerYear);
                                animateValue(mNumberPickerMonth);
                                animateValue(mNumberPickerDay);
                                break;
                            case 3:
                                animateValue(mNumberPickerHeight);
                                break;
                            case 4:
                                animateValue(mNumberPickerWeight);
                                break;
                            case 5:
                                animateValue(mNumberPickerTarget);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        // Runs after the adapter is set, replacing the pager's scroller so page changes scroll at
        // ViewPagerScroller's pace.
        initViewPagerScroll();
    }

    /**
     * 功能：设置透明状态栏（只对19以上的版本适用）
     * @param on
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit, using OR or AND-NOT, so every other
        // window flag is kept.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    @Override
    public void onClick(View v) {
        // Single handler for every view registered with this activity: the two navigation buttons,
        // the avatar and the two sex choices.
        switch (v.getId()) {
            case R.id.layout_init_user_info_btn_before:
                colorChangeBefore();
                break;
            case R.id.layout_init_user_info_btn_next:
                colorChangeNext();
                break;
            case R.id.layout_user_info_init_photo_iv_head:
                dialogPic.show();
                break;
            // The two sex choices exclude each other; selecting one clears the other.
            case R.id.layout_user_info_sex_man://选中男性
                mIvMan.setSelected(true);
                mIvWoman.setSelected(false);
                break;
            case R.id.layout_user_info_sex_woman://选中女性
                mIvMan.setSelected(false);
                mIvWoman.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 功能：颜色向前改变——————点击back 时使用
     */
    private void colorChangeBefore() {
        // Each animation starts from the color currently on the title and status bar, so
        // transitions continue from whatever is showing.
        ColorDrawable colorDrawable = (ColorDrawable) mViewTitle.getBackground();
        ColorDrawable statusBarDrawable = (ColorDrawable) mViewStatusBar.getBackground();
        // Target page is one before the current. On page 0 this gives -1, and nothing happens.
        int current = mViewPagerCenter.getCurrentItem();
        current -= 1;
        if (current >= 0) {
            // When returning to page 0, the back button fades to gray instead of the page color,
            // and the other views fade to the page-0 color.
            if (current == 0) {
                ColorUtils.colorChange(colorDrawable.getColor(),
                        getResources().getColor(R.color.cSecondaryGray), ANIMATE_DURATION,
                        new View[]{mBtnBefore});
                ColorUtils.colorChange(colorDrawable.getColor(), colorContent[current], ANIMATE_DURATION,
                        new View[]{mViewTitle, mTvTip, mBtnNext, mViewTopLine});
            } else {
                ColorUtils.colorChange(colorDrawable.getColor(), colorContent[current], ANIMATE_DURATION,
                        new View[]{mViewTitle, mTvTip, mBtnNext, mBtnBefore, mViewTopLine});
            }
            ColorUtils.colorChange(statusBarDrawable.getColor(), colorStatuBar[current], ANIMATE_DURATION,
                    new View[]{mViewStatusBar});
            // The title text and the page change are applied after the color animations start.
            mTvTip.setText(stringTips[current]);
            mViewPagerCenter.setCurrentItem(current);
        }
    }

    /**
     * 功能：颜色向后改变————点击next 时使用
     */
    private void colorChangeNext() {
        ColorDrawable colorDrawable = (ColorDrawable) mViewTitle.getBackground();
        ColorDrawable statusBarDrawable = (ColorDrawable) mViewStatusBar.getBackground();
        // Target page is one after the current.
        int current = mViewPagerCenter.getCurrentItem();
        current += 1;
        // Leaving page 0 requires a nickname that is non-empty after trimming; "   " is rejected.
        // The return happens before any color or page change.
        if (current == 1) {
            String nickName = mEditTextNickName.getText().toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                PubTool.showToast(UserInfoInitActivity.this,"请输入昵称");
                return;
            }
        }
        // On page 5 the target becomes 6, which equals colorContent.length, so the profile is
        // submitted instead of paging.
        if (current >= colorContent.length) {
            goBind();
        } else {
            // When arriving at page 1, the back button animates from the gray it had on page 0.
            // Its start color is the gray resource, not read from a drawable.
            if (current == 1) {
                ColorUtils.colorChange(
                        getResources().getColor(R.color.cSecondaryGray), colorContent[current], ANIMATE_DURATION,
                        new View[]{mBtnBefore, mBtnBefore});
                ColorUtils.colorChange(colorDrawable.getColor(), colorContent[current], ANIMATE_DURATION,
                        new View[]{mViewTitle, mTvTip, mBtnNext, mViewTopLine});
            } else {
                ColorUtils.colorChange(colorDrawable.getColor(), colorContent[current], ANIMATE_DURATION,
                        new View[]{mViewTitle, mTvTip, mBtnNext, mBtnBefore, mViewTopLine});
            }
            ColorUtils.colorChange(statusBarDrawable.getColor(), colorStatuBar[current], ANIMATE_DURATION,
                    new View[]{mViewStatusBar});
            mTvTip.setText(stringTips[current]);
            mViewPagerCenter.setCurrentItem(current);
        }
    }

    /**
     * 功能：跳转到绑定界面
     */
    private void goBind() {
        // Builds the UserInfo from every page, stores the step target locally, then starts the two
        // server saves.
        final UserInfo userInfoBean = new UserInfo();
        final String nickName = mEditTextNickName.getText().toString().trim();
        userInfoBean.setNickName(nickName);
        // photoUrl is set only after a successful avatar upload, so otherwise the bean gets no
        // photo URL.
        if(!TextUtils.isEmpty(photoUrl))
            userInfoBean.setPhotoUrl(photoUrl);
        // 性别 1->男 2->女 3->保密
        int sex = mIvMan.isSelected() ? 1 : 3;
        // Man selected gives 1. Otherwise woman selected gives 2. If neither is selected the
        // result is 3.
        sex = sex == 3 ? (mIvWoman.isSelected() ? 2 : 3) : sex;
        final int dSex = sex;
        userInfoBean.setSex(dSex);
        final int year = mNumberPickerYear.getValue();
        final int month = mNumberPickerMonth.getValue();//1-12
        final int day = mNumberPickerDay.getValue();
        // Zero-padded year-month-day. For example, 1991, 1 and 5 give "1991-01-05".
        final String birthDay = new StringBuilder().append(year).append("-")
                .append(String.format("%02d",month)).append("-").append(String.format("%02d",day)).toString();
        userInfoBean.setBirthday(birthDay);
        final int height = mNumberPickerHeight.getValue();
        userInfoBean.setHeight(height);
        final int weight = mNumberPickerWeight.getValue();
        userInfoBean.setWeight(weight);
        // Picker value times 1000; the default 6 gives 6000. The result is saved both in the bean
        // and in the device-info preferences.
        int dTarget = mNumberPickerTarget.getValue()*1000;
        userInfoBean.setTargetStep(dTarget);
        PreTool.putInt(Constants.PRE_KEY_DEVICE_TARGET, dTarget, Constants.PRE_FILE_NAME_DEVICE_INFO, UserInfoInitActivity.this);
        // The account name comes from the "user_info" preferences and defaults to an empty string.
        final String userName = PreTool.getString("user_name", "", "user_info", this);
        userInfoBean.setUserName(userName);
        // The profile save decides what happens next. On success it stores the nickname, clears
        // the signature, saves the bean to the local database and opens BindGuideActivity.
        // Whatever the result, its finally block dismisses the wait dialog.
        AsyncTask<Void,Void,String> taskSaveInfo = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                FxUserCenterInterfaceTool fxUserCenterInterfaceTool = new FxUserCenterInterfaceTool(UserInfoInitActivity.this);
                // Sends the sex as a string and passes empty strings for the last three arguments.
                return fxUserCenterInterfaceTool.updateUserInfo(nickName, userName, Integer.toString(dSex), birthDay, "", "", "");
            }

            @Override
            protected void onPostExecute(String s) {
                JSONObject json = null;
                try {
                    // A response that is not JSON raises JSONException and shows the network-error
                    // toast. The user stays on the last page and can press Next again.
                    json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (!success) {
                        PubTool.showToast(UserInfoInitActivity.this,FxUserCenterErrorCode.show(json.getInt(
                                getString(R.string.fx_usercenter_pub_errorCode))));
                    }
                    else{
                        PreTool.putString("user_nick", nickName, "user_info", UserInfoInitActivity.this);
                        PreTool.putString("user_signature", "", "user_info", UserInfoInitActivity.this);
                        DbUtils dbUtils = GlobalVar.getDbUtils();
                        try {
                            dbUtils.saveBindingId(userInfoBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Log.e(userInfoBean);
                        Intent intent = new Intent(UserInfoInitActivity.this,BindGuideActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
                        finish();
                    }

                } catch (JSONException exception) {
                    PubTool.showToast(UserInfoInitActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
                    Log.e(exception.getMessage());
                }finally{
                    dismissDialog();
                }
            }
        };
        taskSaveInfo.execute();
        // Second save, for weight and height through InterfaceTool.saveExtraInfo. It neither
        // controls the dialog nor navigates, and on success it caches the two values as strings in
        // "user_info".
        AsyncTask<String,String,String> taskSaveUserInfo = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // An empty parameter is sent as "0". params[0] is weight and params[1] is height,
                // matching the argument order in the execute call below.
                String weight = params[0].isEmpty() ? "0" : params[0];
                String height = params[1].isEmpty() ? "0" : params[1];
                InterfaceTool interfanceTool = new InterfaceTool(UserInfoInitActivity.this);
                return interfanceTool.saveExtraInfo(weight, height);
            }
            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if(!json.getBoolean("success")){
                        PubTool.showToast(UserInfoInitActivity.this, FxUserCenterErrorCode.show(json.getInt(
                                getString(R.string.fx_usercenter_pub_errorCode))));
                    }
                    else{
                        // Uses goBind's captured height and weight ints, not the doInBackground
                        // parameters.
                        PreTool.putString("height",height+"","user_info",UserInfoInitActivity.this);
                        PreTool.putString("weight",weight+"","user_info",UserInfoInitActivity.this);
                    }
                }catch(JSONException exception){
                    Log.e(exception);
                    PubTool.showToast(UserInfoInitActivity.this, "服务器繁忙，数据保存错误");
                }
            }
        };
        taskSaveUserInfo.execute(weight+"",height+"");
        // The dialog cannot be cancelled, so it stays up until taskSaveInfo's onPostExecute
        // dismisses it.
        showWaitDialog();
    }
    /**
     * 功能：翻页时的数值动画，目前为空实现
     * @param numberPicker
     */
    public void animateValue(NumberPicker numberPicker) {
    }

    /**
     * 功能：初始化图片选择框
     */
    private void initImageUpdateComponent(){
        // Bottom-sheet style dialog offering camera, gallery or cancel.
        dialogPic = new Dialog(this, R.style.fx_usercenter_dialog_bottom);// 提示框
        View chooseimg = getLayoutInflater().inflate(R.layout.fx_usercenter_dialog_photo_check,null);
        chooseimg.setMinimumWidth(10000);
        View Camera = chooseimg.findViewById(R.id.fx_usercenter_user_info_dialog_camera_btn);
        View GetformPhoto = chooseimg.findViewById(R.id.fx_usercenter_user_info_dialog_photo_btn);
        View btnDismis = chooseimg.findViewById(R.id.fx_usercenter_user_info_dialog_cancel_btn);

        btnDismis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPic.dismiss();
            }
        });
        // Each option starts its picker activity and then closes the dialog; the result arrives
        // later in onActivityResult.
        Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicFromCamera();
                dialogPic.dismiss();
            }
        });
        GetformPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicFromGallery();
                dialogPic.dismiss();
            }
        });
        Window w = dialogPic.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final  int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        // Applies the edited x, y and gravity to the dialog window.
        dialogPic.onWindowAttributesChanged(lp);
        dialogPic.setCanceledOnTouchOutside(true);
        dialogPic.setContentView(chooseimg);
    }
    /**
     * 功能：从摄像头获取照片
     */
    private void getPicFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the file with an MD5 of the current time in milliseconds plus a fixed suffix, so
        // each capture gets its own file.
        tempFile = new File(Environment.getExternalStorageDirectory(),
                new StringBuilder().append(new Md5FileNameGenerator()
                        .generate(String.valueOf(System.currentTimeMillis()))).append("usericontemp.jpg").toString());
        // Recorded before the camera opens so the path survives recreation while the camera app is
        // in front. onActivityResult prefers this value over tempFile.
        lastUri = Uri.fromFile(tempFile).toString();
        // EXTRA_OUTPUT tells the camera app to write the full image to this file, which is why the
        // camera branch ignores the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    /**
     * 功能：从相册获取照片
     */
    private void getPicFromGallery() {
        // Lets any content provider return an image; the chosen URI comes back through
        // data.getData().
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.setType("image/*");
        startActivityForResult(getAlbum, PHOTO_PICKED_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and the current avatar stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    Uri uri = data.getData();
                    Log.e(uri);
                    lastUri = uri.toString();
                    imageLoader.displayImage(uri.toString(), mIvPhoto);
                    UserInfoPhotoServer(uri);
                    break;
                case CAMERA_WITH_DATA:
                    // After recreation tempFile is back to initViewPhoto's default, so the
                    // restored lastUri is used instead when it is present.
                    Uri uri2 = Uri.fromFile(tempFile);
                    Log.e("~~~~~~~~~~:"+lastUri);
                    if(!TextUtils.isEmpty(lastUri))
                        uri2 = Uri.parse(lastUri);
                    imageLoader.displayImage(uri2.toString(), mIvPhoto);
                    UserInfoPhotoServer(uri2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 裁剪图片
     * @param uri
     */
    private void crop(Uri uri) {
        // Requests a square 180x180 JPEG crop with the data returned in the result, under
        // PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    /**
     * 功能：通过反射替换ViewPager的Scroller，以控制滑动速率
     */
    private void initViewPagerScroll() {
        // Uses reflection to swap ViewPager's private mScroller for a ViewPagerScroller. If the
        // field is not found or cannot be set, the exceptions are swallowed and the default
        // scrolling stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(mViewPagerCenter.getContext());
            mScroller.set(mViewPagerCenter, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Full avatar URL from the last successful upload. It stays null until then, and goBind reads
     * it.
     */
    private String photoUrl;

    /**
     * 功能：上传头像并处理服务器返回数据
     * @param uri
     */
    private void UserInfoPhotoServer(Uri uri) {
        // Converts the content or file URI into a filesystem path for the upload.
        final String img_path = FxUserCenterFileTool.getPath(this,uri);
        Log.e(img_path);
        // Stores the local URI right away. A successful upload later replaces it with the server
        // URL, or with an empty string if the server returns no URL.
        PreTool.putString("user_photo_uri", uri.toString(), "user_info", this);
        // Cancelling the earlier task makes AsyncTask call onCancelled instead of onPostExecute,
        // so only the latest pick updates photoUrl.
        if (taskUploadPhoto != null && taskUploadPhoto.getStatus() == AsyncTask.Status.RUNNING)
            taskUploadPhoto.cancel(true);
        taskUploadPhoto = new AsyncTask<String, String,String>() {
            @Override
            protected String doInBackground(String... params) {
                String ss = null;
                FxUserCenterInterfaceTool fxUserCenterInterfaceTool = new FxUserCenterInterfaceTool(
                        UserInfoInitActivity.this);
                ss = fxUserCenterInterfaceTool.updateUserPhoto(img_path);
                if(isCancelled())
                    ss = null;
                return ss;
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (!success) {
                        PubTool.showToast(UserInfoInitActivity.this, FxUserCenterErrorCode.show(json.getInt(getString(
                                R.string.fx_usercenter_pub_errorCode))));
                    }
                    else {
                        // Deletes the camera file after a successful upload. After a gallery pick
                        // this targets whatever file tempFile currently names.
                        tempFile.delete();
                        String url = json.getJSONObject("data").getString("url");
                        // A literal "null" in the response counts as having no URL.
                        String s_sphotoPath = url.trim().equals("null") ? "" : url.trim();
                        if (TextUtils.isEmpty(s_sphotoPath)) {
                            PreTool.putString("user_photo_uri", "", "user_info", UserInfoInitActivity.this);
                        } else {
                            // Joins the base prefix and the relative path with File.separator, so
                            // "x/y.jpg" becomes prefix + "/x/y.jpg".
                            s_sphotoPath = FxUserCenterInterfaceTool.getBaseUrlPrefix(UserInfoInitActivity.this)
                                    + File.separator + s_sphotoPath;
                            photoUrl = s_sphotoPath;
                            PreTool.putString("user_photo_uri", s_sphotoPath, "user_info", UserInfoInitActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    PubTool.showToast(UserInfoInitActivity.this, getString(R.string.fx_usercenter_wrong_neterror));
                    Log.e(e.getMessage());
                }
            }
        };
        taskUploadPhoto.execute();
    }

    /**
     * 功能：禁用返回键
     */
    public void onBackPressed() {
    }

    /**
     * 子类：viewPager 滑动时候的适配
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Shares the activity's page list, so getCount reports six pages.
         */
        private ArrayList<View> views;
        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is identified by its own View object, which instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View objects are added and removed again, so picker and text state survives
            // when a page is destroyed and recreated.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    private void showWaitDialog() {
        // Builds a fresh dialog only when none is showing, so repeated calls never stack dialogs.
        if (dialogWaitting == null || !dialogWaitting.isShowing()) {
            dialogWaitting = new Dialog(this,
                    R.style.fx_android_tools_transparent_dialog);
            Window win = dialogWaitting.getWindow(); //得到对话框
            float density = getResources().getDisplayMetrics().density;
            final int screenPading = 20;
            // Adds 20 dp of side padding converted to pixels; a density of 2.0 gives 40 px on each
            // side.
            win.getDecorView().setPadding((int)(screenPading*density), 0, (int)(screenPading*density), 0); //设置横向全屏
            WindowManager.LayoutParams lp = win.getAttributes(); //获得窗口属性
            lp.width = WindowManager.LayoutParams. MATCH_PARENT; //设置窗口宽度为充满全屏
            lp.height = WindowManager.LayoutParams. WRAP_CONTENT; //设置窗口高度为包裹内容
            win.setAttributes(lp); //设置生效
            // Cannot be cancelled, so back presses and outside taps leave it open until
            // dismissDialog runs.
            dialogWaitting.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.fx_android_tools_dialog_wait, null);
            dialogWaitting.setContentView(view);
            ((TextView)view.findViewById(R.id.dialog_wait_msg)).setText("正在上传个人信息");
            dialogWaitting.show();
        }
    }

    /**
     * 功能：取消正在显示的提示框
     */
    private void dismissDialog() {
        // Safe to call before any wait dialog exists; the null check skips dismissal then.
        if (dialogWaitting != null)
            dialogWaitting.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the reads in onCreate. isRestart is always stored as true here.
        outState.putString("photoUri", lastUri);
        outState.putBoolean("isRestart", true);
        outState.putString("lastNickName",mEditTextNickName.getText().toString());
    }
}
