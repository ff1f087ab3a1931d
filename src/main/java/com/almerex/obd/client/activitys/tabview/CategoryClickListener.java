/*
 * Each tab gets its own listener holding its position; a click moves the strip's viewPager to that
 * page.
 */
package com.almerex.obd.client.activitys.tabview;

import android.view.View;

/** A tab of the category strip: shows its page. */
class CategoryClickListener implements View.OnClickListener {
	private final MessageCategoryTabStrip strip;
	private final int position;

	CategoryClickListener(MessageCategoryTabStrip strip, int position) {
		this.strip = strip;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// viewPager must be set on the strip before any tab is clicked.
		strip.viewPager.setCurrentItem(position);
	}
}
