/*
 * Draws one line of text with its own Paint so the strip can paint a label a second time in
 * another colour. The size is reported from the text width and the font height, and the text is
 * drawn with its top at the bounds' top.
 */
package com.almerex.obd.client.activitys.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** A tab label drawn again in the highlight colour (the strip clips it to the indicator). */
class CategoryTextDrawable extends Drawable {
	private final Context context;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CharSequence text = "";

	CategoryTextDrawable(Context context) {
		this.context = context;
	}

	void setText(CharSequence text) {
		// Null becomes an empty string, so measuring and drawing never see null.
		this.text = text == null ? "" : text;
	}

	void setTextSize(int unit, float size) {
		// Converts the size to pixels: 14 sp at a scaled density of 2 gives 28 px.
		paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
	}

	void setTextColor(int color) {
		paint.setColor(color);
	}

	@Override
	public int getIntrinsicWidth() {
		// Rounded up so the last glyph is not cut off.
		return (int) Math.ceil(paint.measureText(text, 0, text.length()));
	}

	@Override
	public int getIntrinsicHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// ascent is negative, so descent minus ascent is the full line height: ascent -22 and
		// descent 6 give 28.
		return fm.descent - fm.ascent;
	}

	@Override
	public void draw(Canvas canvas) {
		// The baseline is put at top minus ascent so the glyph tops line up with the bounds' top
		// edge.
		canvas.drawText(text, 0, text.length(), getBounds().left, getBounds().top - paint.getFontMetricsInt().ascent,
				paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Only the glyphs are painted, so the rest of the bounds stays see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
