/*
 * Shows a horizontally scrolling strip of category tabs bound to a ViewPager. setViewPager
 * installs this view's page listener on the pager and builds one inflated tab per adapter page,
 * labelled with the page title. As the pager scrolls, the listener records selectedPosition and
 * positionOffset, scrolls the strip to keep the current tab in view and invalidates. draw then
 * repaints the labels next to the selection in blue, clipped to an indicator rectangle that slides
 * from the current label toward the next one. pageCount and lastScrollX are shared between
 * drawing, scrolling and the listener.
 */
package com.almerex.obd.client.activitys.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.utils.LogUtil;

/**
 * 消息分类视图。
 */
public class MessageCategoryTabStrip extends HorizontalScrollView {
	private final String TAG = MessageCategoryTabStrip.class.getSimpleName();
	private final ScrollPageListener pageChangeListener = new ScrollPageListener();
	ViewPager viewPager;
	private int selectedPosition = 0;
	private float positionOffset = 0;
	private LayoutInflater inflater;
	private Rect tabBounds;
	private LinearLayout.LayoutParams tabLayoutParams;
	private LinearLayout tabContainer;
	/**
	 * One drawable each for the previous, current and next tab; draw maps tab i to index i -
	 * selectedPosition + 1, giving 0 to 2.
	 */
	private CategoryTextDrawable[] categoryDrawables;
	private int pageCount;
	/**
	 * Starts as 4 dp and is turned into pixels in the constructor; it is the margin kept between
	 * the indicator and the strip's visible edges.
	 */
	private int scrollOffset = 4;
	/**
	 * The last scroll target; smoothScrollToTab only scrolls when the new target differs from it.
	 */
	private int lastScrollX = 0;

	public MessageCategoryTabStrip(Context context) {
		this(context, null);
	}

	public MessageCategoryTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MessageCategoryTabStrip(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		categoryDrawables = new CategoryTextDrawable[3];
		for (int i = 0; i < categoryDrawables.length; i++) {
			categoryDrawables[i] = new CategoryTextDrawable(getContext());
		}
		tabBounds = new Rect();

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(tabContainer);

		// Example: at a density of 2.0, 4 dp becomes 8 px.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				scrollOffset, getResources().getDisplayMetrics());
		LogUtil.d(TAG, "scrollOffset=" + scrollOffset);
		// All tabs share this one params object. Wrap width with weight 1, together with
		// setFillViewport, spreads spare width across the tabs when they fit on screen.
		tabLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		setFillViewport(true);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// populateTabs reads the page count and titles from the adapter, so an adapter must be set
		// first.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		// This replaces any listener previously set on the pager with setOnPageChangeListener.
		viewPager.setOnPageChangeListener(pageChangeListener);
		populateTabs();
	}

	/**
	 * 根据适配器中的页面数量和标题生成视图。
	 */
	public void populateTabs() {
		tabContainer.removeAllViews();
		pageCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < pageCount; i++) {
			// The adapter must return a title for every page; PagerAdapter's default null title
			// throws here.
			addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
		}
	}

	private void addTab(int position, String label) {
		ViewGroup categoryTab = (ViewGroup) inflater.inflate(
				R.layout.message_category_tab, this, false);
		TextView textView = (TextView) categoryTab
				.findViewById(R.id.category_text);
		textView.setText(label);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		textView.setFocusable(true);
		categoryTab.setOnClickListener(new CategoryClickListener(this, position));

		// On the first tab, the category_rtimg view is hidden.
		if (position == 0) {
			ImageView img = (ImageView) categoryTab
					.findViewById(R.id.category_rtimg);
			img.setVisibility(View.GONE);
		}
		tabContainer.addView(categoryTab, position, tabLayoutParams);
	}

	/**
	 * Works out the selected label's text rectangle in strip coordinates. Mid-swipe it blends
	 * toward the next label. Example: left 100, next left 200 and offset 0.25 give a left edge of
	 * 0.75*100 + 0.25*200 = 125. The top and bottom always come from the current tab.
	 */
	private void calculateIndicatorBounds(Rect bounds) {
		ViewGroup currentTab = (ViewGroup) tabContainer
				.getChildAt(selectedPosition);
		TextView textView = (TextView) currentTab
				.findViewById(R.id.category_text);
		float left = currentTab.getLeft() + textView.getLeft();
		float right = left + textView.getWidth();
		if (positionOffset > 0 && selectedPosition < (pageCount - 1)) {
			ViewGroup nextTab = (ViewGroup) tabContainer
					.getChildAt(selectedPosition + 1);
			TextView nextTextView = (TextView) nextTab
					.findViewById(R.id.category_text);
			float nextTabLeft = nextTab.getLeft() + nextTextView.getLeft();
			left = (1.0f - positionOffset) * left + positionOffset
					* nextTabLeft;
			right = (1.0f - positionOffset)
					* right
					+ positionOffset
					* (nextTabLeft + nextTextView.getWidth());
		}
		bounds.set((int) left + getPaddingLeft(), currentTab.getTop()
				+ getPaddingTop() + textView.getTop(), (int) right
				+ getPaddingLeft(), currentTab.getTop() + getPaddingTop()
				+ textView.getTop() + textView.getHeight());
	}

	/**
	 * Example: 800 px of content in a 480 px strip with no padding gives 320; the result never
	 * drops below 0.
	 */
	private int getMaxScrollX() {
		return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth()
				- getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
	}

	/**
	 * Scrolls only when the indicator leaves the visible window shrunk by scrollOffset on each
	 * side. Example: scrollX 0, width 480, margin 8 and an indicator right edge of 500 give 500 -
	 * 480 + 8 = 28.
	 */
	private void smoothScrollToTab(int position, int offset) {
		if (pageCount == 0) {
			return;
		}

		calculateIndicatorBounds(tabBounds);
		int newScrollX = lastScrollX;
		if (tabBounds.left < getScrollX() + scrollOffset) {
			newScrollX = tabBounds.left - scrollOffset;
		} else if (tabBounds.right > getScrollX() + getWidth() - scrollOffset) {
			newScrollX = tabBounds.right - getWidth() + scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Before setViewPager, or with no pages, there is no tab to draw the indicator on.
		if (pageCount == 0) {
			return;
		}
		calculateIndicatorBounds(tabBounds);
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			// Only the selected tab and its two neighbours are drawn, which matches the three
			// drawables.
			if (i < (selectedPosition - 1) || i > (selectedPosition + 1)) {
				continue;
			}
			ViewGroup currentTab = (ViewGroup) tabContainer.getChildAt(i);
			TextView textView = (TextView) currentTab
					.findViewById(R.id.category_text);
			if (textView == null) {
				continue;
			}
			CategoryTextDrawable categoryDrawable = categoryDrawables[i
					- selectedPosition + 1];
			int saveCount = canvas.save();
			calculateIndicatorBounds(tabBounds);
			// Clipping to the indicator means only the part of each label under the sliding
			// rectangle gets the blue copy, so the highlight passes from one label to the next
			// during a swipe.
			canvas.clipRect(tabBounds);
			categoryDrawable.setText(textView.getText());
			categoryDrawable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
			categoryDrawable.setTextColor(getResources().getColor(R.color.all_blue_text));
			// Centres the drawable over the text view. Example: a 120 px text view and an 80 px
			// drawable give an inset of 20 px.
			int x = currentTab.getLeft() + textView.getLeft()
					+ (textView.getWidth() - categoryDrawable
							.getIntrinsicWidth()) / 2 + getPaddingLeft();
			int y = currentTab.getTop() + textView.getTop()
					+ (textView.getHeight() - categoryDrawable
							.getIntrinsicHeight()) / 2 + getPaddingTop();
			categoryDrawable.setBounds(x, y, x
					+ categoryDrawable.getIntrinsicWidth(), y
					+ categoryDrawable.getIntrinsicHeight());
			categoryDrawable.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
		canvas.save();
		int offsetX = getScrollX();
		int offsetY = getHeight();
		int currentWidth = getWidth();
		canvas.translate(offsetX, 0);
	}

	private class ScrollPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// 0: 滑动已停止
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the current item is 0 or pageCount - 1, the strip is pinned to its start or end;
				// otherwise it scrolls just enough to keep the indicator in view.
				if (viewPager.getCurrentItem() == 0) {
					// Assigning lastScrollX here keeps smoothScrollToTab comparing against the
					// real position.
					scrollTo(lastScrollX = 0, 0);
				} else if (viewPager.getCurrentItem() == pageCount - 1) {
					scrollTo(lastScrollX = getMaxScrollX(), 0);
				} else {
					smoothScrollToTab(viewPager.getCurrentItem(), 0);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Here position is the left page of the two visible pages, and positionOffset runs
			// from 0 toward 1 as position + 1 slides in.
			selectedPosition = position;
			MessageCategoryTabStrip.this.positionOffset = positionOffset;
			smoothScrollToTab(position,
					(int) (tabContainer.getChildAt(position).getWidth() * positionOffset));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// Selection is only logged; the highlight follows onPageScrolled instead.
			LogUtil.log(TAG,"position===================================================" + position);
			
		}
	}
}
