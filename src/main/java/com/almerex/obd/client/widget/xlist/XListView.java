/*
 * Drives pull-to-refresh and load-more from raw touch moves. The header starts at height 0 and
 * grows by a fraction of each downward move; the footer is pulled by growing its bottom padding on
 * upward moves. On release, onTouchEvent decides from those sizes whether to call the listener.
 * The refreshing and loading flags block repeat calls until stopRefresh or stopLoadMore. Every
 * event still reaches ListView, so normal scrolling continues underneath.
 */
package com.almerex.obd.client.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almerex.obd.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。第 0 行是刷新头。
 * 下拉头部超过其内容高度后松开开始刷新；上拉底部超过 PULL_LOAD_DELTA 后松开开始加载。
 * 刷新/加载结束由调用者 stopRefresh / stopLoadMore 通知。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	static final int PULL_LOAD_DELTA = 50;
	/**
	 * Finger travel is divided by this: a 90 px move changes the header height or the footer pull
	 * by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener listener;
	private final View header;
	private final View headerContent;
	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footer;
	private final View footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerHint;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private boolean footerAdded;
	/**
	 * Current extra bottom padding on the footer content, never below 0.
	 */
	private int footerPull;
	/**
	 * -1 means no touch position has been recorded yet.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header begins collapsed. Its content keeps its own height, which is the refresh
		// threshold.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Footer content stays hidden until load-more is enabled.
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer starts a load under the same guards as pulling.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter, because on older Android versions
		// addFooterView must precede setAdapter. Later setAdapter calls reuse it.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE keeps the content's size, so the refresh threshold is unchanged.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			// Enabling clears any pending loading flag and resets the hint.
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			showFooter(R.string.xlistview_footer_hint_normal, false);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// Collapses only if a refresh is running, so repeated calls do nothing.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			showFooter(R.string.xlistview_footer_hint_normal, false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int headerFullHeight() {
		// Read from layout params rather than measured, so the content needs a fixed height for
		// the refresh threshold to mean anything.
		return headerContent.getLayoutParams().height;
	}

	private int headerHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 so an upward drag cannot produce a negative height.
		header.getLayoutParams().height = Math.max(0, height);
		header.requestLayout();
		// While refreshing, the spinner shows at any height. Otherwise the hint turns to ready
		// once the header is taller than its content.
		if (refreshing) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(height > headerFullHeight() ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void showFooter(int hint, boolean progress) {
		footerHint.setText(hint);
		// The hint and the spinner are never shown together.
		footerHint.setVisibility(progress ? View.GONE : View.VISIBLE);
		footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	private void setFooterPull(int pull) {
		footerPull = Math.max(0, pull);
		// Only the bottom padding changes; the other sides keep their values.
		footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
				footerContent.getPaddingRight(), footerPull);
		if (!loading) {
			// The ready hint appears once the pull passes 50: at 51, not at 50.
			showFooter(footerPull > PULL_LOAD_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal, false);
		}
	}

	private void startLoadMore() {
		// Does nothing while disabled or already loading, so a tap and a release cannot both call
		// onLoadMore.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		// With progress true the hint text is hidden, so only the spinner shows.
		showFooter(R.string.xlistview_header_hint_loading, true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean atBottom() {
		// The count includes header and footer rows, so once the footer is added this is true only
		// when the footer row is on screen.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Fills lastY when a move arrives with no recorded down, so the first delta is 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the move while the list is at its top and either the header is
			// already open or the finger moves down. An upward move then shrinks it.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / OFFSET_RATIO));
				// Keeps row 0 pinned so the list does not scroll away while the header grows.
				setSelection(0);
			} else if (pullLoadEnable && atBottom() && (footerPull > 0 || deltaY < 0)) {
				// Subtracted because upward moves have a negative delta: moving 90 px up adds 50
				// to the pull.
				setFooterPull(footerPull - (int) (deltaY / OFFSET_RATIO));
			}
			break;
		// Any other action, such as up or cancel, ends the gesture and resets lastY.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && headerHeight() > 0) {
				// A refresh starts only if the header was pulled past its content height and no
				// refresh is already running.
				if (pullRefreshEnable && !refreshing && headerHeight() > headerFullHeight()) {
					refreshing = true;
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// While refreshing, the header rests at full height so the spinner stays visible;
				// otherwise it collapses.
				setHeaderHeight(refreshing ? headerFullHeight() : 0);
			}
			if (footerPull > 0) {
				// Decided before the reset, because setFooterPull(0) clears footerPull.
				boolean load = footerPull > PULL_LOAD_DELTA;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event still reaches ListView, so scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
