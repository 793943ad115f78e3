/*
 * Draws a round toggle for choosing a weekday: a filled circle with centred text that flips
 * between chosen and unchosen colours when tapped. The constructor reads the content, clickable,
 * radius and chosen attributes. It works out a fixed square size from the radius in dp, then keeps
 * the radius in px for drawing. setChoose is the one place that sets both paints' colours and
 * requests a redraw. Both the click listener and the constructor go through it.
 */
package cn.mivetro.mysport.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;

import com.github.mikephil.charting.utils.Utils;

/**
 * 圆形控件(选择星期使用)
 */

public class CircleView extends View {
    private final int BLANK_RADIUS = 2;// 外圆和实圆之间的间隙（dp）
    private final int WIDTH;
    private final int HEIGHT;
    private int RADIUS = 10;// 实心圆的半径

    private String mContent;// 圆中心的内容
    private Paint mPaintCircle;// 圆画笔
    private Paint mPaintText;// 字画笔
    private boolean isEnnable = true;// 是否可以点击
    private boolean isChoose;// 是否被选中
    private int colorPress;// 圆颜色（按下状态）
    private int colorDefault;// 圆颜色（默认状态）

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Initialises the charting library's Utils with these resources; onDraw later uses its
        // calcTextWidth.
        Utils.init(getResources());

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CircleView);
        String content = ta.getString(0);
        isEnnable = ta.getBoolean(1,true);
        isChoose = ta.getBoolean(3,false);
        // Indexes follow the CircleView styleable: 0 content, 1 clickable, 2 radius, 3 chosen.
        // The radius is kept in dp (default 12) until it is converted below.
        RADIUS = (int) (ta.getDimension(2, DrawUtils.dip2px(context, 12)) / getResources().getDisplayMetrics().density + 0.5f);

        // The side is twice the radius plus the gap, in dp. The default 12 dp radius gives a 28 dp
        // square with 2 dp left around the circle.
        WIDTH = DrawUtils.dip2px(context, (RADIUS + BLANK_RADIUS) * 2);
        HEIGHT = DrawUtils.dip2px(context, (RADIUS + BLANK_RADIUS) * 2);
        // RADIUS becomes px only after WIDTH and HEIGHT have used its dp value. Doing this earlier
        // would feed px into the dp-based size.
        RADIUS = DrawUtils.dip2px(context,RADIUS);

        if (TextUtils.isEmpty(content)) {
            // Missing or empty content is shown as "?".
            mContent = "?";
        } else {
            mContent = content;
        }
        colorDefault = getResources().getColor(R.color.color_Cv_default);
        colorPress = getResources().getColor(R.color.cColorTheme);
        mPaintCircle = new Paint();
        mPaintText = new Paint();

        mPaintCircle.setAntiAlias(true);
        //设置背景字画笔
        mPaintText.setTextSize(DrawUtils.dip2px(context, 16));// 字号
        mPaintText.setStrokeWidth(0);
        mPaintText.setAntiAlias(true);// 去除锯齿
        mPaintText.setColor(getResources().getColor(R.color.cSecondaryGray));
        // This must come after both paints exist, because setChoose sets their colours.
        setChoose(isChoose);
        // The listener is attached only if the clickable attribute was true at construction.
        // setEnnable changes only the field.
        if (isEnnable){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isChoose = !isChoose;
                    setChoose(isChoose);
                }
            });
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(WIDTH, HEIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(WIDTH / 2, HEIGHT / 2, RADIUS, mPaintCircle);


        float width = Utils.calcTextWidth(mPaintText,mContent);
        float mTextX = WIDTH /2 - width/2;
        // Moves the baseline so the text's vertical centre sits at the view's centre. With ascent
        // -40 and descent 10, the baseline lands 15 px below the centre.
        float mTextY = HEIGHT/2 - (mPaintText.descent() + mPaintText.ascent())/2;
        canvas.drawText(mContent, mTextX, mTextY, mPaintText);
    }

    public void setContent(String s) {
        // Does not invalidate, so the new text appears on the next redraw.
        mContent = s;
    }

    public void setEnnable(boolean isEnable) {
        isEnnable = isEnable;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * Chosen shows the theme colour with white text; unchosen shows the default colour with grey
     * text.
     */
    public void setChoose(boolean choose) {
        isChoose = choose;
        if (isChoose){
            mPaintCircle.setColor(colorPress);
            mPaintText.setColor(getResources().getColor(android.R.color.white));
        }else {
            mPaintCircle.setColor(colorDefault);
            mPaintText.setColor(getResources().getColor(R.color.cSecondaryGray));
        }
        invalidate();
    }
}
