/*
 * Custom View that plots a short series of values as points spread across the screen width. The
 * points are joined by a smooth spline or by straight segments, depending on mode, and each is
 * labelled with its value plus "km". The constructor fixes six x positions, the first size change
 * sets the baseline, and setData supplies the values; onDraw then rebuilds the points and draws
 * the line, dots and labels. Values are used directly as pixel heights above the baseline, and
 * value i takes x position i, so no more than six values fit.
 */
package com.almerex.obd.client.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.almerex.obd.R;
import com.almerex.obd.client.domain.CurveSegment;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyCurvView extends View {
    private static final int MARGIN = 10;
    private static final int CURVE_STEPS = 12;
    private CurveMode mode = CurveMode.Curve;
    /**
     * Pixel y of a zero value; 0 means unset, which onSizeChanged replaces.
     */
    private int baseline = 0;
    private Paint textPaint, linePaint;
    private boolean firstLayout = true;
    private int bottomMargin = 100;
    private Context context;
    private float maxValue = 200f;// 最大的数据
    private ArrayList<Float> values = new ArrayList<Float>();;
    /**
     * Six pixel x coordinates filled by initLayout; value i is drawn at xPositions.get(i).
     */
    private ArrayList<Integer> xPositions = new ArrayList<Integer>();
    private ArrayList<String> labels;
    private Point[] points;
    private int pixelsPerUnit;
    private DisplayMetrics displayMetrics;
    private int paddingPx;
    private Resources resources;
    private int viewHeight;// 本控件的高度
    private int viewWidth;// 本控件的宽度

    /**
     * Runs the two-argument constructor, so initLayout sets the resources, paints and x positions
     * that onDraw depends on.
     */
    public MyCurvView(Context context) {
        this(context, null);
    }

    public MyCurvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    /**
     * Splits the default display's width into six equal dp columns, with an x position at each
     * column centre. Example: 1080 px at density 3 is 360 dp, giving columns of 60 dp and centres
     * at 30, 90, ..., 330 dp, which become 90, 270, ..., 990 px. The width used is the screen's,
     * not this view's.
     */
    @SuppressWarnings("deprecation")
    private void initLayout() {
        resources = context.getResources();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 去锯齿

        displayMetrics = resources.getDisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int widthPx = displayMetrics.widthPixels;
        int widthDp = pxToDp(widthPx);

        LogUtil.log("MyCurvView", "widthDp=" + widthDp);
        LogUtil.log("MyCurvView", "widthPx=" + widthPx);

        int spaceDp = widthDp / 6;
        int divide = spaceDp / 2;

        xPositions.add(dpToPx(divide));// 从每段的中点开始
        xPositions.add(dpToPx(spaceDp * 1 + divide));
        xPositions.add(dpToPx(spaceDp * 2 + divide));
        xPositions.add(dpToPx(spaceDp * 3 + divide));
        xPositions.add(dpToPx(spaceDp * 4 + divide));
        xPositions.add(dpToPx(spaceDp * 5 + divide));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current values and baseline; setData does not call
        // invalidate, so new data shows at the next draw.
        points = computePoints();
        /** 画线 */
        linePaint.setColor(
                resources.getColor(R.color.all_blue_text));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(dpToPx(2.5f));
        linePaint.setStyle(Paint.Style.STROKE);

        /** 画字 */
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(resources.getColor(R.color.all_blue_text));
        textPaint.setTextSize(25.0f);

        if (mode == CurveMode.Curve)
            drawCurve(canvas);// 画曲线
        else
            drawStraightLines(canvas);// 画直线
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(8));
        linePaint.setColor(
                resources.getColor(R.color.all_blue_text));
        for (int i = 0; i < points.length; i++) {
            canvas.drawCircle(points[i].x, points[i].y, 5.0f, linePaint);// 小点
            // The label sits 30 px left of and above its point; String.valueOf(Float) keeps the
            // decimal, so 12 prints as 12.0km.
            canvas.drawText(String.valueOf(values.get(i)) + "km", points[i].x
                    - 30, points[i].y - 30, textPaint);
        }

    }

    /**
     * Joins each adjacent pair with a cubic whose control points both sit at the horizontal
     * midpoint, the first at the left point's height and the second at the right point's, so the
     * line leaves and enters each point flat. Example: (90,300) to (270,200) uses (180,300) and
     * (180,200).
     */
    private void drawBezier(Canvas canvas) {
        Point previousPoint = new Point();
        Point currentPoint = new Point();
        for (int i = 0; i < points.length - 1; i++) {
            previousPoint = points[i];
            currentPoint = points[i + 1];
            int xMid = (previousPoint.x + currentPoint.x) / 2;
            Point controlPoint1 = new Point();
            Point controlPoint2 = new Point();
            controlPoint1.y = previousPoint.y;
            controlPoint1.x = xMid;
            controlPoint2.y = currentPoint.y;
            controlPoint2.x = xMid;
            Path path = new Path();
            path.moveTo(previousPoint.x, previousPoint.y);
            int x2 = currentPoint.x;
            int y2 = currentPoint.y;
            path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x,
                    controlPoint2.y, x2, y2);
            canvas.drawPath(path, linePaint);

        }

    }

    /**
     * y is the baseline minus the value, capped at 280 px above the baseline: with baseline 300, a
     * value of 50 gives y 250, and any value of 280 or more gives y 20.
     */
    private Point[] computePoints() {
        Point[] pts = new Point[values.size()];
        int yValue = 0;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) >= 280) {
                yValue = baseline - 280;
            } else {
                yValue = (int) (baseline - (values.get(i)));
            }

            pts[i] = new Point(
                    xPositions.get(i), yValue);

        }
        return pts;
    }

    /**
     * Keeps the caller's lists rather than copies. pixelsPerUnit uses integer division, e.g. max
     * 200 and step 30 give 6, and a step of 0 throws ArithmeticException.
     */
    public void setData(ArrayList<Float> data, ArrayList<String> labels,
                        int max, int step) {
        this.maxValue = max;
        points = new Point[data.size()];
        this.labels = labels;
        this.values = data;
        this.pixelsPerUnit = max / step;
    }

    private int dpToPx(float dp) {
        LogUtil.log("MyCurvView",
                (dp * displayMetrics.density + 0.5f) + "");
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    private int pxToDp(float px) {
        return (int) (px / displayMetrics.density + 0.5f);
    }

    private void drawStraightLines(Canvas canvas) {
        Point previousPoint = new Point();
        Point currentPoint = new Point();

        for (int i = 0; i < points.length - 1; i++) {
            previousPoint = points[i];
            currentPoint = points[i + 1];
            // 画线
            canvas.drawLine(previousPoint.x, previousPoint.y, currentPoint.x,
                    currentPoint.y, linePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Acts only on the first size change and reads getHeight, not h, so baseline and padding
        // keep their first values after a resize. Example: height 400 gives baseline 300.
        if (firstLayout) {
            viewHeight = this.getHeight();
            viewWidth = this.getWidth();

            // 基线在控件最底部上去一定距离
            if (baseline == 0)
                baseline = viewHeight - bottomMargin;

            paddingPx = dpToPx(30f);

            firstLayout = false;
        }
    }

    /**
     * Fits separate splines to the x and y coordinates, both over the point index, and traces them
     * together so the curve passes through every point. With fewer than two points nothing is
     * drawn here, and only onDraw's dots and labels appear.
     */
    private void drawCurve(Canvas canvas) {

        List<Integer> x = new ArrayList<Integer>();
        List<Integer> y = new ArrayList<Integer>();

        for (int i = 0; i < points.length; i++) {
            x.add(points[i].x);
            y.add(points[i].y);
        }

        // 确保是至少有两个点
        if (x.size() > 1 && y.size() > 1) {
            // 用样条曲线来描绘这些点
            List<CurveSegment> xPoints = computeSplineSegments(x);
            List<CurveSegment> yPoints = computeSplineSegments(y);

            Path path = new Path();// 建立一个路径

            // 移动到开始的位置
            path.moveTo(xPoints.get(0).evaluate(0), yPoints.get(0).evaluate(0));

            // 用线段与样条曲线绘制曲线
            for (int i = 0; i < xPoints.size(); i++) {
                // Segment i is sampled at t = 1/12 through 12/12; t = 0 is skipped because it
                // equals the previous segment's end, which is already on the path.
                for (int stepNum = 1; stepNum <= CURVE_STEPS; stepNum++) {
                    float step = (float) stepNum / CURVE_STEPS;
                    path.lineTo(xPoints.get(i).evaluate(step), yPoints.get(i)
                            .evaluate(step));
                }
            }
            canvas.drawPath(path, linePaint);
        }

    }

    /**
     * Solves a tridiagonal system, with a forward sweep through gamma and delta and then back
     * substitution, for a slope D[i] at each coordinate so that adjacent cubics join smoothly and
     * both ends have zero curvature. Segment i gets coords[i], D[i] and two terms that make the
     * cubic reach coords[i+1] with slope D[i+1] at t = 1. Example: coords 0 and 30 give D values
     * of 30 and 30 and last terms of 0 and 0, which is a straight line.
     */
    private List<CurveSegment> computeSplineSegments(List<Integer> coords) {
        int n = coords.size() - 1;
        // 结果控制点
        float[] gamma = new float[n + 1];
        float[] delta = new float[n + 1];
        float[] D = new float[n + 1];
        int i;
        // 计算gamma：列表数组
        // beta = 2
        gamma[0] = 1.0f / 2.0f;
        for (i = 1; i < n; i++) {
            gamma[i] = 1 / (4 - gamma[i - 1]);
        }
        gamma[n] = 1 / (2 - gamma[n - 1]);

        // 计算delta
        // beta = 2
        delta[0] = 3 * (coords.get(1) - coords.get(0)) * gamma[0];
        for (i = 1; i < n; i++) {
            delta[i] = (3 * (coords.get(i + 1) - coords.get(i - 1)) - delta[i - 1])
                    * gamma[i];
        }
        delta[n] = (3 * (coords.get(n) - coords.get(n - 1)) - delta[n - 1])
                * gamma[n];

        // start with the end-values
        D[n] = delta[n];
        for (i = n - 1; i >= 0; i--) {
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }

        // now compute the coefficients of the cubics
        List<CurveSegment> segments = new LinkedList<CurveSegment>();
        for (i = 0; i < n; i++) {
            CurveSegment segment = new CurveSegment(coords.get(i), D[i],
                    3 * (coords.get(i + 1) - coords.get(i)) - 2 * D[i]
                            - D[i + 1], 2 * (coords.get(i) - coords
                    .get(i + 1)) + D[i] + D[i + 1]);
            segments.add(segment);
        }

        return segments;
    }

    // “Straight Line”(直线)与“Curve”(曲线)
    // 为绘图模式枚举，通过枚举取得曲线或直线的不同绘图模型。
    private enum CurveMode {
        Line, Curve;

        public static CurveMode fromName(final String name) {
            return Enum.valueOf(CurveMode.class, name);
        }
        public static CurveMode[] allModes() {
            final CurveMode[] modes = CurveMode.values();
            return modes.clone();
        }
    }
}
