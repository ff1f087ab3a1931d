/*
 * Builds a ChartView from stored series. setData keeps four arrays for type 6 and only s1 for
 * other types. buildView cuts each series to count values, or pads it with zeros, then hands them
 * to ChartView. ChartView raises yMax to the largest value and draws the title, axes, bars and
 * labels. initData and getChartView, createView and createChartView are aliases, so setData must
 * come before any view is built.
 */
package com.almerex.obd.client.domain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bar chart of one month's daily values: bar i is day i+1. Type 6 draws four series side by side
 * (急加速, 急减速, 急转弯, 急刹车); the other types (1 month mileage, 2 mileage, 3 fuel, 4 fuel cost,
 * 5 fuel per 100 km) draw the first series.
 */
public class BarChart {
	/**
	 * Indexed by series number, so at most four series can be drawn.
	 */
	private static final int[] COLORS = { 0xFF2E9BE6, 0xFFF5A623, 0xFF7ED321, 0xFFD0021B };
	private final Context context;
	private double[][] series;
	private List<String> labels;
	private String title;

	public BarChart(Context context, Activity activity) {
		this.context = context;
	}

	public void setData(double[] s1, double[] s2, double[] s3, double[] s4, List<String> xLabels, String title, int type) {
		series = type == 6 ? new double[][] { s1, s2, s3, s4 } : new double[][] { s1 };
		// Copied so later changes to the caller's list do not reach the chart.
		labels = new ArrayList<String>(xLabels);
		this.title = title;
	}

	public void initData(double[] s1, double[] s2, double[] s3, double[] s4, List<String> xLabels, String title, int type) {
		setData(s1, s2, s3, s4, xLabels, title, type);
	}

	/** The chart of the first count days, its y axis from 0 to yMax (higher if a value is). */
	public View buildView(String yTitle, double yMax, int count) {
		double[][] values = new double[series.length][];
		for (int s = 0; s < series.length; s++) {
			// Arrays.copyOf truncates or pads with 0.0: a 31-value series with count 28 keeps 28
			// values, and count 31 on 28 values adds three zeros.
			values[s] = Arrays.copyOf(series[s], count);
		}
		return new ChartView(context, title, yTitle, yMax, values, labels);
	}

	public View getChartView(String yTitle, double yMax, int count) {
		return buildView(yTitle, yMax, count);
	}

	public View createView(String yTitle, double yMax, int count) {
		return buildView(yTitle, yMax, count);
	}

	public View createChartView(String yTitle, double yMax, int count) {
		return buildView(yTitle, yMax, count);
	}

	public static class ChartView extends View {
		public final String title, yTitle;
		/** values[series][day - 1] */
		public final double[][] values;
		private final List<String> labels;
		private final double yMax;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context, String title, String yTitle, double yMax, double[][] values, List<String> labels) {
			super(context);
			this.title = title;
			this.yTitle = yTitle;
			this.values = values;
			this.labels = labels;
			// yMax is only a floor: with 20 given and a largest value of 27.5, the axis runs to
			// 27.5 and its label shows 28.
			double max = yMax;
			for (double[] s : values) {
				for (double v : s) {
					max = Math.max(max, v);
				}
			}
			this.yMax = max;
			setContentDescription(title);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The text size is 11 dp in pixels; the margins below are multiples of it.
			float text = getResources().getDisplayMetrics().density * 11;
			float left = text * 3, top = text * 3, bottom = getHeight() - text * 2, right = getWidth() - text;
			paint.setTextSize(text);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(title, left, text * 1.2f, paint);
			canvas.drawText(yTitle, left, text * 2.4f, paint);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
			// Only the top of the axis is labelled.
			canvas.drawText(String.valueOf((int) Math.ceil(yMax)), 0, top + text, paint);
			// The number of days comes from the first series, and every series has that length
			// after buildView.
			int days = values.length == 0 ? 0 : values[0].length;
			if (days == 0) {
				return;
			}
			// Each day's slot is split into one more part than there are series. With four series,
			// bars take four parts and half a part is left on each side; a single series gets a
			// centred bar half the slot wide.
			float slot = (right - left) / days, bar = slot / (values.length + 1);
			for (int d = 0; d < days; d++) {
				for (int s = 0; s < values.length; s++) {
					float x = left + d * slot + bar * (s + 0.5f);
					paint.setColor(COLORS[s]);
					// Height is value/yMax of the plot area: a value of 10 with yMax 20 and a 200
					// px plot gives a 100 px bar.
					canvas.drawRect(x, bottom - (float) (values[s][d] / yMax * (bottom - top)), x + bar, bottom, paint);
				}
				// Slot d is labelled with labels[d + 1], so labels[0] is never drawn and slots
				// beyond the list get no label.
				if (d + 1 < labels.size()) {
					paint.setColor(Color.DKGRAY);
					canvas.drawText(labels.get(d + 1), left + d * slot, bottom + text * 1.3f, paint);
				}
			}
		}
	}
}
