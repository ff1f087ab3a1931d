/*
 * Vertical wheel picker that draws a list of text items around a fixed selected index, shrinking
 * and fading each item by its distance from the centre. Dragging moves offset, and once offset
 * passes half an item step the list itself is rotated one place and offset is wrapped back. The
 * item under selectedIndex therefore changes while the index stays put. On release with a leftover
 * offset, a ScrollTask on the Timer posts a message every 10 ms to handler, a PickerHandler built
 * with this view; notifySelected reports the item at selectedIndex to the listener.
 */
package com.almerex.obd.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    public static final String TAG = "PickerView";

    /**
     * The distance between item centres is itemSpacing times this; at height 200, maxTextSize is
     * 50, itemSpacing 25 and the step 70 px.
     */
    public static final float ITEM_SPACING_FACTOR = 2.8f;
    private int height;
    private int width;

    private float maxTextSize = 20f; // max textsize
    private float itemSpacing = 10f;

    private Paint paint;
    private int selectedIndex;
    private float lastTouchY;
    private float maxAlpha = 0x78;// alpha range:0~255
    private float minAlpha = 0x3C;

    public static final float SPEED_FACTOR = 2f;
    private OnValueChangedListener listener;

    private Timer timer;
    /**
     * The alpha byte of this colour is zero, but every draw sets the paint's alpha afterwards, so
     * text still shows.
     */
    private int textColor = 0x333333;
    private List<PickerItem> items;
    private boolean ready = false;

    public PickerView(Context context) {
        super(context);
        initPaint();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * @param listener The listener that will be called when the value changed.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    final void notifySelected() {
        if (listener != null) {
            listener.onValueChanged(items.get(selectedIndex));
        }
    }

    /**
     * The list is kept and rotated in place, so it must be mutable and the caller sees its order
     * change. Selection starts in the middle (5 items → index 2). An empty list draws nothing.
     */
    public void setItems(List<PickerItem> items) {
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    /**
     * Must be in 0 to items.size() - 1 for drawing to work; it neither checks the range nor
     * redraws.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 将最前的item移动至最后
     */
    private void scrollUp() {
        // With [A, B, C, D, E] selected at index 2 (C), this gives [B, C, D, E, A], bringing D,
        // the item below, into the selected slot.
        PickerItem header = items.get(0);
        items.remove(0);
        items.add(header);
    }

    /**
     * 将最后的item移动至最前
     */
    private void scrollDown() {
        PickerItem last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // INFO, can use height now
        height = getMeasuredHeight();
        width = getMeasuredWidth();

        // Text sizes follow the measured height: 200 px gives maxTextSize 50 and itemSpacing 25.
        // ready keeps onDraw from drawing with the defaults before this runs.
        maxTextSize = (float) (height / 4.0);
        itemSpacing = maxTextSize / 2f;

        ready = true;

        invalidate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    /**
     * The timer's thread ends here and a new timer starts when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
        timer = null;
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL); // Style of paint.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ready && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    float offset = 0f;

    private void drawItems(Canvas canvas) {

        float scale = computeScale(height / 4.0f, offset);
        float size = itemSpacing + (maxTextSize - itemSpacing) * scale;
        paint.setTextSize(size);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float x = (float) (width / 2.0);
        float y = (float) (height / 2.0 + offset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // fmi.top is negative and fmi.bottom positive, so subtracting their mean shifts the
        // baseline to centre the glyphs on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex).getText(), x, baseline,
                paint);

        int index = 1;

        while ((selectedIndex - index) >= 0) {
            drawItem(canvas, index, -1);
            index++;
        }

        index = 1;

        while ((selectedIndex + index) < items.size()) {
            drawItem(canvas, index, 1);
            index++;
        }

    }

    /**
     * 绘制单个item
     *
     * @param canvas
     * @param position 距离当前item的相对位置
     * @param type     上方或是下方
     */
    private void drawItem(Canvas canvas, int position, int type) {

        // d is the item's distance from the centre. With step 70 and offset 10 in a 200 px view,
        // the item above has d 60 and is drawn at y 40, and the one below has d 80 and is drawn at
        // y 180.
        float d = itemSpacing * ITEM_SPACING_FACTOR * position + type * offset;
        float scale = computeScale(height / 4f, d);

        float size = itemSpacing + (maxTextSize - itemSpacing) * scale;

        paint.setTextSize(size);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float y = (float) (height / 2.0 + type * d);

        // assume offset 0, the item text y is: (height/2+offset)
        // this is text draw y , but not the centre y
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();

        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(items.get(selectedIndex + type * position).getText(), (float) (width / 2.0), baseline, paint);

    }

    /**
     * Returns 1 - (x / one)² clamped at 0, with one = height / 4. At height 200, x 10 gives 0.96,
     * x 25 gives 0.75, and x 50 or more gives 0, at which point the text takes size itemSpacing
     * and alpha minAlpha.
     */
    private float computeScale(float one, float x) {
        // scale in [0,1]
        float scale = (float) (1.0 - Math.pow(x / one, 2));
        if (scale < 0) {
            scale = 0;
        }
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            default:
                break;

        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // Stops any settle task so the drag continues from the current offset instead of competing
        // with timer updates.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        offset += event.getY() - lastTouchY;
        // One rotation per event: with step 70, offset 36 becomes -34 after scrollDown, keeping
        // the drawn items where they were. A move longer than a full step leaves offset past the
        // limit until later events.
        if (offset > itemSpacing * ITEM_SPACING_FACTOR / 2) {
            scrollDown();
            offset -= itemSpacing * ITEM_SPACING_FACTOR;
        } else if (offset < -itemSpacing * ITEM_SPACING_FACTOR / 2) {
            scrollUp();
            offset += itemSpacing * ITEM_SPACING_FACTOR;
        }

        lastTouchY = event.getY();
        invalidate();

    }

    private void onTouchUp(MotionEvent event) {

        if (Math.abs(offset) < 0.0001) {
            offset = 0f;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(handler);
            // The first tick runs at once, then every 10 ms on the timer thread; the task only
            // posts messages, so handler decides what happens to the view and on which thread.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    ScrollTask scrollTask;

    Handler handler = new PickerHandler(this);

    class ScrollTask extends TimerTask {

        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Sends an empty message each tick; run executes on the Timer's thread, not the UI
            // thread.
            handler.sendMessage(handler.obtainMessage());
        }

    }

    /**
     * 回调函数，在turn out item时即值改变时触发此方法
     */
    public interface OnValueChangedListener {

        /**
         * 在turn out item时即值改变时触发此方法
         *
         * @param item The selected item
         */
        void onValueChanged(final PickerItem item);

    }

}
