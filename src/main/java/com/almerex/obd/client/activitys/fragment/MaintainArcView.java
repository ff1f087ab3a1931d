/*
 * Draws a maintenance gauge made of two rings. The outer ring is gray, with a blue arc whose sweep
 * is total mileage as a share of 200000 km, where 200000 km fills the full circle. The inner
 * filled disc has a red outline. Text inside shows total mileage and the distance left until
 * maintenance, plus a yellow warning under 500 km. The three-argument constructor works out the
 * target angles and a step of 1/200 of each. It then calls init, which builds the paints, fixes
 * the view size and starts two threads that are given this view. onDraw paints whatever countMain,
 * start, end and the two myscore values hold at that moment.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.almerex.obd.R;

public class MaintainArcView extends View {

    private float baseline;
    private static final String TAG = MaintainArcView.class.getSimpleName();

    /**
     * Each thread wraps a runnable that holds this view. Both threads are started only from init.
     */
    Thread mainArcThread = new Thread(new MainArcRunnable(this));
    Thread daoQiArcThread = new Thread(new DaoQiArcRunnable(this));
    int daoqi_mile;
    int zonglicheng_mile;
    /**
     * One two-hundredth of the blue arc's target sweep. countMain starts at this step instead of
     * zero.
     */
    float everyCountMain;
    float countMain;
    float everyDaoQiCount;
    float countDaoQi;


    /**
     * ALL_MILE and DAOQI_MILE are set by field initializers, which run before this body despite
     * sitting lower in the source. For example, zonglicheng 50000 gives 0.25, which is 90° with a
     * step of 0.45°. daoqi 1000 gives 0.2, which is (1 − 0.2) × 180 = 144° with a step of 0.72°.
     */
    public MaintainArcView(Context context, int daoqi, int zonglicheng) {
        super(context);
        daoqi_mile = daoqi;
        zonglicheng_mile = zonglicheng;
        ALL_PERCENT = zonglicheng_mile / ALL_MILE;
        all_mile_degress = 360 * ALL_PERCENT;
        everyCountMain = all_mile_degress / 200;
        countMain = everyCountMain;
        DAOQI_PERCENT = daoqi_mile / DAOQI_MILE;
        // daoqi 5000 gives 0°. Values above 5000 make this angle negative.
        daoqi_mile_degress = (1 - DAOQI_PERCENT) * 180;
        everyDaoQiCount = daoqi_mile_degress / 200;
        countDaoQi = everyDaoQiCount;
        init();
    }

    /**
     * Inflation path. It does not call init, so the paints, rects and threads are not set up here.
     */
    public MaintainArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Paint paint_big_bg;
    private Paint paint_small_bg;
    private Paint paint_circle_blue, paint_circle_red;
    private Paint paint_text_blue, paint_text_red, paint_text_gray, paint_text_white, paint_text_yellow;
    private Paint paint, paint_line_blue;
    private Paint samll_paint_text_gray;
    private float unitSize;

    private RectF rectf;
    private RectF rectfRed;
    private int redColor = 0xffe50050;
    private int daoqiTextColor = 0xffffffff;
    private int zonglichengTextColor = 0xffbebfc0;
    private int kmTextColor = 0xff616468;
    private int yellowTextColor = 0xfffff100;
    private int grayColor = 0xff24262a;
    private int blueColor = 0xff09d0ff;
    private Path innerPath;
    /**
     * Mileage that fills the whole outer ring.
     */
    private float ALL_MILE = 200000;
    private float ALL_PERCENT = 0f;
    float all_mile_degress = 0;
    /**
     * Start angle and sweep of the inner disc and its red outline. -90° puts the start at the top.
     */
    float start = -90;
    float end = 360;
    /**
     * Remaining-mileage span. DAOQI_PERCENT is daoqi_mile divided by this.
     */
    private float DAOQI_MILE = 5000;
    private float DAOQI_PERCENT = 0f;
    float daoqi_mile_degress = 0;
    float myscore_mile = 0;
    float myscore_main = 0;

    private void init() {
        Resources resources = getResources();
        unitSize = resources.getDimension(R.dimen.historyscore_tb);
        yellowTextColor = resources.getColor(R.color.yellow_yx_text);
        rectf = new RectF();
        // Outer ring bounds inside a 19.5-unit square view. The inner ring below is inset by one
        // further unit on each side.
        rectf.set(unitSize * 0.5f, unitSize * 0.5f, unitSize * 18.5f, unitSize * 18.5f);
        rectfRed = new RectF(unitSize * 1.5f, unitSize * 1.5f, unitSize * 17.5f, unitSize * 17.5f);
        paint_big_bg = new Paint();
        paint_big_bg.setAntiAlias(true);
        paint_big_bg.setColor(grayColor);
        paint_big_bg.setStrokeWidth(unitSize * 0.7f);
        paint_big_bg.setStyle(Paint.Style.STROKE);
        paint_small_bg = new Paint();
        paint_small_bg.setAntiAlias(true);
        paint_small_bg.setColor(grayColor);
        paint_small_bg.setStrokeWidth(unitSize * 0.4f);
        paint_small_bg.setStyle(Paint.Style.STROKE);
        paint_circle_blue = new Paint();
        paint_circle_blue.setAntiAlias(true);
        paint_circle_blue.setColor(blueColor);
        paint_circle_blue.setStrokeWidth(unitSize * 0.7f);
        paint_circle_blue.setTextAlign(Paint.Align.CENTER);
        paint_circle_blue.setStyle(Paint.Style.STROKE);
        paint_circle_red = new Paint();
        paint_circle_red.setAntiAlias(true);
        paint_circle_red.setStrokeWidth(unitSize * 0.3f);
        paint_circle_red.setStyle(Paint.Style.STROKE);
        paint_circle_red.setColor(redColor);
        paint_text_red = new Paint();
        paint_text_red.setAntiAlias(true);
        paint_text_red.setTextSize(unitSize * 1);
        paint_text_red.setColor(redColor);
        paint_text_gray = new Paint();
        paint_text_gray.setAntiAlias(true);
        paint_text_gray.setTextSize(unitSize * 2.5f);
        paint_text_gray.setColor(zonglichengTextColor);
        samll_paint_text_gray = new Paint();
        samll_paint_text_gray.setAntiAlias(true);
        samll_paint_text_gray.setTextSize(unitSize * 1.5f);
        samll_paint_text_gray.setColor(kmTextColor);
        paint_text_blue = new Paint();
        paint_text_blue.setAntiAlias(true);
        paint_text_blue.setTextSize(unitSize * 1);
        paint_text_blue.setColor(blueColor);
        paint_line_blue = new Paint();
        paint_line_blue.setAntiAlias(true);
        paint_line_blue.setTextSize(unitSize * 0.3f);
        paint_line_blue.setColor(blueColor);
        paint_text_white = new Paint();
        paint_text_white.setAntiAlias(true);
        paint_text_white.setTextSize(unitSize * 2);
        paint_text_white.setColor(daoqiTextColor);
        paint_text_yellow = new Paint();
        paint_text_yellow.setAntiAlias(true);
        paint_text_yellow.setTextSize(unitSize * 1);
        paint_text_yellow.setColor(yellowTextColor);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(grayColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Each call recomputes baseline from that paint's font metrics, so the value from the last
        // call (paint_text_gray) is the one onDraw uses. Each call also centres the paint's text
        // horizontally.
        paint_text_blue = getCenterPaint(paint_text_blue);
        paint_text_red = getCenterPaint(paint_text_red);
        paint_text_white = getCenterPaint(paint_text_white);
        paint_text_gray = getCenterPaint(paint_text_gray);
        // Fixes the view at 19.5 × 19.5 units, which leaves half a unit of margin around the
        // 18-unit outer ring.
        this.setLayoutParams(new ViewGroup.LayoutParams((int) (unitSize * 19.5f), (int) (unitSize * 19.5f)));
        mainArcThread.start();
        daoQiArcThread.start();
    }

    private Paint getCenterPaint(Paint paint) {
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        // Vertical centre of rectf, shifted so that text between font.top and font.bottom is
        // centred. Text lines in onDraw are offset from this baseline in unit steps.
        baseline = rectf.top + (rectf.bottom - rectf.top - font.bottom + font.top) / 2 - font.top;
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectf, -90, 360, false, paint_big_bg);//默认灰色大圆
        // The sweep is countMain, not all_mile_degress, so the arc shows its current progress
        // value.
        canvas.drawArc(rectf, -90, countMain, false, paint_circle_blue);//绘制蓝色的总里程占比圆弧
        // 内部圆弧
        canvas.drawArc(rectfRed, -90, 360, false, paint_small_bg);//绘制灰色的内圈背景
        // A new path on each draw. It is closed and filled with the gray FILL_AND_STROKE paint to
        // make the inner disc under the red outline.
        innerPath = new Path();
        innerPath.addArc(rectfRed, start, end);
        innerPath.close();
        canvas.drawPath(innerPath, paint);
        canvas.drawArc(rectfRed, start, end, false, paint_circle_red);//绘制红色的内部圆弧
        // myscore_main is truncated to an int for display. The two myscore values are shown as
        // they currently stand, not the constructor arguments.
        canvas.drawText(String.valueOf((int) myscore_main), rectf.centerX(), baseline - unitSize * 3.2f, paint_text_gray);//绘制总里程数字
        canvas.drawText("km", unitSize * 14f, baseline - unitSize * 3.2f, samll_paint_text_gray);//绘制总里程单位km
        canvas.drawText("爱车行驶里程", rectf.centerX(), baseline - unitSize * 1.4f, paint_text_blue);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_split), unitSize * 1.7f, baseline - unitSize * 1.0f, paint_text_blue);// 绘制蓝色的横线
        canvas.drawText("距离保养到期里程", rectf.centerX(), baseline + unitSize * 0.25f, paint_text_red);
        canvas.drawText(String.valueOf((int) myscore_mile), rectf.centerX(), baseline + unitSize * 2.9f, paint_text_white);
        canvas.drawText("km", unitSize * 12.7f, baseline + unitSize * 2.9f, samll_paint_text_gray);
        // Tests the constructor's daoqi_mile, not the displayed myscore_mile, so the warning shows
        // from the first frame.
        if (daoqi_mile < 500) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yx_warn), unitSize * 6.3f, baseline + unitSize * 4.2f, paint_text_yellow);// 绘制黄色的警告图标
            canvas.drawText("请预约保养", rectf.centerX() - unitSize * 1.3f, baseline + unitSize * 5.3f, paint_text_yellow);
        }
    }
}
