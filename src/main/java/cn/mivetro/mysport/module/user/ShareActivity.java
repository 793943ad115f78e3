/*
 * Shows a shareable summary of either the day's sport record or the latest sleep record, and sends
 * a picture of it to WeChat, QQ, QZone or Sina Weibo. onCreate injects the views, then initView
 * sets up the two round progress bars and registers the WeChat and QQ/QZone platforms. initData
 * then uses the intent's "type" extra to pick the sport or sleep layout and fills it from the
 * first matching database row. Each share click redraws the summary view into a bitmap at that
 * moment, so the picture matches the screen. QQ, QZone and Sina go through the Umeng controller,
 * and WeChat goes through the IWXAPI registered in initView.
 */
package cn.mivetro.mysport.module.user;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.custom.RoundTextProgressBar;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.DaySleep;
import cn.mivetro.mysport.pojo.DayTrace;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.pub.Constants;
import cn.mivetro.mysport.pub.Food;
import cn.mivetro.mysport.pub.GlobalVar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

/**
 * 分享Activity
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/** 微信分享按钮 */
	@ViewInject(R.id.layout_share_rl_wx)
	private View mShareWx;

	/** 微信朋友圈按钮 */
	@ViewInject(R.id.layout_share_rl_wx_circle)
	private View mShareWxCircle;

	/** QQ分享按钮 */
	@ViewInject(R.id.layout_share_rl_qq)
	private View mShareQQ;

	/** qq空间分享按钮 */
	@ViewInject(R.id.layout_share_rl_qzone)
	private View mShareQzone;

	/** 新浪微博分享按钮 */
	@ViewInject(R.id.layout_share_rl_sina)
	private View mShareSina;

	/** 运动显示进度条 */
	@ViewInject(R.id.layout_share_rtpb_sport)
	private RoundTextProgressBar mRoundProgressBarSport;

	/** 睡眠显示进度条 */
	@ViewInject(R.id.layout_share_rtpb_sleep)
	private RoundTextProgressBar mRoundProgressBarSleep;

	/** 深睡描述 */
	@ViewInject(R.id.layout_share_tv_sleep_deep)
	private TextView mTvDeep;

	/** 浅睡描述 */
	@ViewInject(R.id.layout_share_tv_sleep_shallow)
	private TextView mTvShallow;

	/** 入睡时间描述 */
	@ViewInject(R.id.layout_share_tv_sleep_start)
	private TextView mTvStart;

	/** 卡路里描述 */
	@ViewInject(R.id.layout_share_tv_kcal)
	private TextView mTvCal;

	/** 距离描述 */
	@ViewInject(R.id.layout_share_tv_distance)
	private TextView mTvDis;

	/** 运动时间描述 */
	@ViewInject(R.id.layout_share_tv_sport_time)
	private TextView mTvSportTime;

	/** 内容描述 */
	@ViewInject(R.id.layout_share_tv_content)
	private TextView mTvContent;

	/** 运动显示布局 */
	@ViewInject(R.id.layout_share_ll_sport)
	private View mLayoutSport;

	/** 睡眠显示布局 */
	@ViewInject(R.id.layout_share_ll_sleep)
	private View mLayoutSleep;

	/** 分享显示区域 */
	@ViewInject(R.id.layout_share_share_view)
	private View mViewShare;

	/** 运动 */
	public static final int TYPE_SPORT = 0;
	/** 睡眠 */
	public static final int TYPE_SLEEP = 1;

	/** umeng分享控制器 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/** 微信分享需要的类 */
	private IWXAPI iwxapi;

	/**
	 * The layout must be set before ViewUtils.inject, because injection looks up the annotated ids
	 * in it, and init relies on every injected field being filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		ViewUtils.inject(this);
		init();
	}

	private void init() {

		initView();
		initData();

	}

	private void initView() {
		// 设置要显示的文本内容和单位
		mRoundProgressBarSport.setUnit("步");
		mRoundProgressBarSport.setProgressMax(10000.0f);
		// 设置数据格式化接口的实现者
		mRoundProgressBarSport
				.setDataFormatter(new ValueAnimator.AnimatorUpdateListener() {

					// Shows each animated value as a zero-padded five-digit count, e.g. 123.7 is
					// truncated to 123 and shown as 00123; counts above 99999 keep all their
					// digits.
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float resultf = (Float) animation.getAnimatedValue();
						int result = (int) resultf;
						// 格式化的字符串,也可用来处理大于某值显示为如:1万+
						mRoundProgressBarSport.setContent(String
								.format("%05d", result));
					}
				});

		// The goal step count is read from the device preferences, with 10000 as the default; a
		// stored 0 is also mapped to 10000, so the bar never gets a zero maximum.
		int target = PreTool.getInt(Constants.PRE_KEY_DEVICE_TARGET, 10000,
				Constants.PRE_FILE_NAME_DEVICE_INFO, this);
		if (target == 0) {
			target = 10000;
		}
		mRoundProgressBarSport.setProgressMax(target);
		mRoundProgressBarSport.setTipTop("当前总步数");
		mRoundProgressBarSport.setTipBottom("目标未完成");
		mRoundProgressBarSport.setProgress(0.0f);
		mRoundProgressBarSport.setValueType(1);

		mRoundProgressBarSleep.setUnit("小时");
		mRoundProgressBarSleep.setTipTop("昨晚共睡了");
		// The sleep bar is scaled to 8 hours and shows one decimal; initData widens the value
		// length for totals of ten hours or more.
		mRoundProgressBarSleep.setProgressMax(8);
		mRoundProgressBarSleep.setValueLength("0.0");
		mRoundProgressBarSleep.setProgress(0.0f);
		mRoundProgressBarSleep.setDataFormatter("%.1f");

		// 设置微信分享
		addWXPlatform();
		// 设置qq和qq空间分享
		addQQQZonePlatform();

		// All five share buttons go through onClick, which dispatches by view id.
		mShareQQ.setOnClickListener(this);
		mShareQzone.setOnClickListener(this);
		mShareSina.setOnClickListener(this);
		mShareWx.setOnClickListener(this);
		mShareWxCircle.setOnClickListener(this);
	}

	private void initData() {
		// Any type other than TYPE_SPORT, including unknown values, shows the sleep layout; a
		// missing extra defaults to sport.
		int type = getIntent().getIntExtra("type", TYPE_SPORT);
		DbUtils dbUtils = GlobalVar.getDbUtils();
		if (type == TYPE_SPORT) {
			try {
				// Only the first DayTrace row is read. If the table is empty, or a DbException is
				// thrown and only printed, the texts and the bar keep the defaults from initView.
				DayTrace dayTrace = dbUtils.findFirst(DayTrace.class);
				if (dayTrace != null) {
					// Stored values are divided for display, e.g. a kcal value of 2500 shows 2.5,
					// a distance of 1234 shows 1.23, and a duration of 90 shows 1.5; the duration
					// string is reused in the summary sentence.
					mTvCal.setText(String.format("%.1f",
							dayTrace.getNtotalKcal() / 1000.0f));
					mTvDis.setText(String.format("%.2f",
							dayTrace.getNtotalDistance() / 1000.0f));
					String time = String.format("%.1f",
							dayTrace.getNtraceDuration() / 60.0f);
					mTvSportTime.setText(time);

					int step = Integer.valueOf(dayTrace.getNtotalSteps());
					// Animates the bar up to the step count; its text comes from the formatter set
					// in initView.
					mRoundProgressBarSport.setProgressAnim(step);
					String name = Food.showName(dayTrace.getNtotalKcal() / 1000);
					mTvContent.setText("今天共活动了" + time + "小时,相当于消耗了" + name);
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		} else {
			// Sleep mode shows the sleep section and removes the sport section from the layout.
			mLayoutSleep.setVisibility(View.VISIBLE);
			mLayoutSport.setVisibility(View.GONE);
			try {
				DaySleep daySleep = dbUtils.findFirst(DaySleep.class);
				if (daySleep != null) {
					// st is the total duration divided by 60, e.g. 630 gives 10.5, which needs the
					// wider "00.0" value length, while 450 gives 7.5 and keeps "0.0".
					float st = daySleep.getNduration() / 60.0f;
					if (st >= 10) {
						mRoundProgressBarSleep.setValueLength("00.0");
					} else {
						mRoundProgressBarSleep.setValueLength("0.0");
					}

					mTvDeep.setText(String.format("%.1f",
							daySleep.getNdeepSleepDuration() / 60.0f));
					mTvShallow.setText(String.format("%.1f",
							daySleep.getNlightSleepDuration() / 60.0f));
					float sleepHour = daySleep.getNduration() / 60.0f;
					mRoundProgressBarSleep.setProgressAnim(sleepHour);

					// Keeps the text before the last colon, e.g. "23:15:00" becomes "23:15"; with
					// no colon, or a colon as the first character, the start-time text is left
					// unchanged.
					String sleepDeep = daySleep.getDsleepTime();
					if (!TextUtils.isEmpty(sleepDeep)) {
						int i = sleepDeep.lastIndexOf(":");
						if (i > 0) {
							mTvStart.setText(sleepDeep.subSequence(0, i));
						}
					}
					// The test is strictly greater than 8, so a duration of exactly 480 (8.0)
					// still gets the not-enough message.
					mTvContent
							.setText(st > 8 ? "睡眠充足,请继续保持" : "睡眠不够充足,下午可能会疲倦");
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The WeChat targets are sent straight through IWXAPI and the other three go through the Umeng
	 * controller; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_share_rl_wx:// 直接分享到微信
			shareWx();
			break;
		case R.id.layout_share_rl_wx_circle:// 分享到微信圈
			shareWxCircle();
			break;
		case R.id.layout_share_rl_qq:
			shareContent(SHARE_MEDIA.QQ);
			break;
		case R.id.layout_share_rl_qzone:
			shareContent(SHARE_MEDIA.QZONE);
			break;
		case R.id.layout_share_rl_sina:
			shareContent(SHARE_MEDIA.SINA);
			break;

		default:
			break;
		}
	}

	/**
	 * 分享内容到指定平台
	 * 
	 * @param platFrom
	 */
	private void shareContent(SHARE_MEDIA platFrom) {
		// 设置分享内容
		initShare(platFrom);
		// 分享到指定的平台,比如QQ
		mController.postShare(this, platFrom, new SocializeListeners.SnsPostListener() {
			// Both callbacks are empty, so neither the start nor the result status of the post is
			// reported to the user.
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {

			}

		});

	}

	/**
	 * This runs on every click, so the captured image reflects the summary view as it is now. One
	 * content object is registered per platform, and the Sina SSO handler is set again each time.
	 */
	private void initShare(SHARE_MEDIA platFrom) {

		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// mViewShare must already be laid out with a non-zero size, because createViewBitmap sizes
		// the bitmap from it.
		Bitmap bitmapShare = createViewBitmap(mViewShare);
		String contentUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.mivetro.mysport#opened";
		String content = "今天你运动了吗？步客让运动更有计划、更健康。";
		String title = "来自步客";

		UMImage umImage = new UMImage(this, bitmapShare);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(contentUrl);
		qzone.setTitle(title);
		qzone.setShareImage(umImage);
		mController.setShareMedia(qzone);

		// QQ and Sina content get a title, image and link; only QZone is also given the text line.
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(umImage);
		qqShareContent.setTargetUrl(contentUrl);
		mController.setShareMedia(qqShareContent);

		// 设置新浪分享
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent
				.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=cn.mivetro.mysport#opened");
		sinaContent.setTitle("来自步客");
		sinaContent.setShareImage(umImage);
		mController.setShareMedia(sinaContent);
	}

	/**
	 * 设置微信分享
	 */
	private void addWXPlatform() {
		// 注册微信
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// Registers the app with the WeChat client. This runs from initView, so iwxapi is set
		// before any share click reaches share2weixin.
		iwxapi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 设置qq和qq空间分享
	 */
	private void addQQQZonePlatform() {
		// 添加QQ、
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// The QQ and QZone handlers are built with the same id and key, and each is added to the
		// Umeng social SDK so postShare can reach those platforms.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * 将view转换成图片
	 * 
	 * @param v
	 * @return
	 */
	public Bitmap createViewBitmap(View v) {
		// Draws the view at its current size into a new ARGB_8888 bitmap, which uses 4 bytes per
		// pixel. Bitmap.createBitmap throws IllegalArgumentException if the width or height is 0,
		// as happens before the first layout.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);

		return bitmap;
	}

	/**
	 * 得到缩略图
	 * 
	 * @param src
	 * @return
	 */
	public Bitmap createThumbBitmap(Bitmap src) {
		// Scales the capture to a fixed size, DrawUtils.dip2px of 100 by dip2px of 80, with
		// filtering; the source's aspect ratio is not kept.
		Bitmap dst = Bitmap.createScaledBitmap(src,
				DrawUtils.dip2px(this, 100), DrawUtils.dip2px(this, 80), true);
		return dst;
	}

	/** 微信分享请求 */
	private SendMessageToWX.Req req;

	/**
	 * 分享WX好友
	 */
	private void shareWx() {
		share2weixin(SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareWxCircle() {
		share2weixin(SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * flag is the SendMessageToWX scene: WXSceneSession for a single chat, WXSceneTimeline for
	 * Moments.
	 */
	private void share2weixin(int flag) {

		// Without the WeChat client nothing is sent; only a short toast is shown.
		if (!iwxapi.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {

			Bitmap bitmapShare = createViewBitmap(mViewShare);
			String contentUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.mivetro.mysport#opened";
			String content = "今天你运动了吗？步客让运动更有计划、更健康。";
			String title = "来自步客";
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = contentUrl;
			// The message is built around the webpage object, then mediaObject is set to the image
			// object, so the captured picture is what gets sent, along with the title, description
			// and a scaled thumbnail.
			WXMediaMessage msg = new WXMediaMessage(webpage);
			WXImageObject img = new WXImageObject(bitmapShare);
			msg.title = title;
			msg.description = content;
			msg.mediaObject = img;
			// 设置缩略图
			msg.setThumbImage(createThumbBitmap(bitmapShare));

			req = new SendMessageToWX.Req();
			// The current time in milliseconds is used as the request's transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
			// req is kept in a field, so each share replaces the previous request.
			iwxapi.sendReq(req);
		}
	}
}
