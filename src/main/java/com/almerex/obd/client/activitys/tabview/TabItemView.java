/*
 * A tab cell holding one centred TextView that carries both the title and the icons as compound
 * drawables. The position stored by bindTab is what TabClickListener uses to pick the tab.
 */
package com.almerex.obd.client.activitys.tabview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部的一个Tab按钮：图标在标题上方，记住自己的位置。
 */
public class TabItemView extends LinearLayout {
	private final TextView textView;
	private int position;

	public TabItemView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView);
	}

	public void setIcons(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Drawables are sized to their intrinsic bounds; pass null for a side without an icon.
		textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	public void setTabTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTabTextSize(int size) {
		// TextView reads this value as sp.
		textView.setTextSize(size);
	}

	public void bindTab(int position, String title) {
		// Position defaults to 0 until this is called.
		this.position = position;
		textView.setText(title);
	}

	public int getPosition() {
		return position;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setSelectedBackground(int resId) {
		setBackgroundResource(resId);
	}
}
