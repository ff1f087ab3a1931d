/*
 * Stacks a ViewPager above a row of tab buttons and keeps them in step. The titles, fragments and
 * icons lists grow together. Each add or remove method changes those lists, calls
 * notifyDataSetChanged on the adapter and then rebuilds the whole tab row with populateTabs.
 * populateTabs ends in selectTab, which colours the tabs, swaps icons and backgrounds, and moves
 * the pager. A page swipe comes back through MyOnPageChangeListener into selectTab. The
 * constructor casts its context to FragmentActivity to get the support FragmentManager, so the
 * view only works inside such an activity.
 */
package com.almerex.obd.client.activitys.tabview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.TabFragmentPagerAdapter;
import com.almerex.obd.client.activitys.fragment.BaseFragment;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类的主要功能是结合Fragment使用，实现底部的导航栏切换效果。 该类只能在android.support.v4.app.FragmentActivity中使用。
 */
public class BottomTabView extends LinearLayout {
	private static final String TAG = BottomTabView.class.getSimpleName();
	private LinearLayout tabContainer = null;
	private ViewPager viewPager = null;
	private Context context = null;
	private ArrayList<TextView> tabViews = null;
	private ArrayList<Fragment> fragments = null;
	private List<String> titles = null;
	/**
	 * Holds either two drawables per tab (unselected at 2i, selected at 2i+1) or one per tab. With
	 * fewer than one per tab, no icons are shown.
	 */
	private List<Drawable> icons = null;
	/**
	 * Survives the rebuilds in populateTabs, so adding a page keeps the current selection.
	 */
	private int currentIndex = 0;
	private ViewPager.OnPageChangeListener pageChangeListener = null;
	private TabFragmentPagerAdapter pagerAdapter = null;
	/**
	 * -1 means no selected background; only when it is set are tab backgrounds set on selection
	 * and cleared otherwise.
	 */
	private int selectedIconRes = -1;
	private int tabTextSize = 15;// 字体大小
	private int unselectedColor = Color.WHITE;
	private int selectedColor = Color.WHITE;
	private OnClickListener tabClickListener = new TabClickListener(this);
	

	/**
	 * 实现页面切换监听接口，页面切换时选中对应的Tab按钮。
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			LogUtil.log(TAG, "position=" + position);
			// Each time page 1 becomes the selected page, a sticky broadcast with this action is
			// sent.
			if (1 == position) {
				getContext().sendStickyBroadcast(new Intent("com.almerex.obd.AICHE_YANGXIU_ACTION"));
			}
		}
	}

	public BottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(android.widget.LinearLayout.VERTICAL);// 垂直方向
		setBackgroundResource(R.drawable.index_bk);//所有布局的背景样式

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);// 水平方向
		tabContainer.setGravity(Gravity.CENTER);//居中
		tabContainer.setBackgroundResource(R.drawable.tab_bg);//底部labl的背景图片

		viewPager = new ViewPager(context);
		// A pager built in code has no id of its own, so it gets a fixed one here.
		viewPager.setId(1985);
		fragments = new ArrayList<Fragment>();

		// A height of 0 with weight 2 makes the pager take all the height left over after the
		// wrap_content tab row below it.
		this.addView(viewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));//窗体比例
		this.addView(tabContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));//底部TAB布局样式
		tabViews = new ArrayList<TextView>();
		titles = new ArrayList<String>();
		icons = new ArrayList<Drawable>();

		if (!(this.context instanceof FragmentActivity)) {
		}
		// 设置Adapter
		FragmentManager fragmentManager = ((FragmentActivity) this.context)
				.getSupportFragmentManager();
		// The adapter receives this view's fragments list; the add and remove methods change that
		// list and then call notifyDataSetChanged.
		pagerAdapter = new TabFragmentPagerAdapter(fragmentManager,
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Up to three pages on each side of the current one are kept alive instead of being
		// destroyed while paging.
		viewPager.setOffscreenPageLimit(3);
	}

	/**
	 * 为ViewPager选择哪个页面。
	 * 
	 * @param index
	 *            要设置的页面索引。
	 */
	public void selectTab(int index) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		currentIndex = index;
		// The count comes from the tab row, not from the fragments, which is why the methods that
		// change the lists rebuild the row before selecting.
		int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			// The cast holds because addTabWithIcon is the only code that adds children to
			// tabContainer.
			TabItemView item = (TabItemView) tabContainer.getChildAt(i);
			boolean selected = i == index;
			item.setSelected(selected);
			if (selected) {
				item.setTabTextColor(selectedColor);
				if (selectedIconRes != -1) {
					item.setSelectedBackground(selectedIconRes);
				}

				// Example: 4 tabs with 8 icons and index 2 gives the selected tab icons[5], while
				// the other tabs get icons[0], [2], [6]. With 4 to 7 icons, the selected tab gets
				// icons[2] and the unselected tabs keep the icon they already had.
				if (icons.size() >= count * 2) {
					item.setIcons(null, icons.get(index * 2 + 1), null, null);// 当用户点击某一个TABICO(选中状态)
				} else if (icons.size() >= count) {
					item.setIcons(null, icons.get(index), null, null);
				}

				// If index matches no tab, no tab is selected and the pager stays where it is, but
				// currentIndex still stores index.
				viewPager.setCurrentItem(index);
			} else {
				if (selectedIconRes != -1) {
					item.setBackgroundDrawable(null);
				}
				//当用户想再想点击态下不修改底部TABICO样式，注释以下
				if (icons.size() >= count * 2) {
					item.setIcons(null, icons.get(i * 2), null, null);
				}
				item.setTabTextColor(unselectedColor);
			}

		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置Tab按钮被选中时的图标。
	 * 
	 * @param res
	 */
	public void setSelectedIconRes(int res) {
		this.selectedIconRes = res;
	}

	/**
	 * 设置Tab按钮容器的背景。
	 * 
	 * @param res
	 */
	public void setContainerBackgroundRes(int res) {
		tabContainer.setBackgroundResource(res);
	}

	public void setContainerBackgroundColor(int color) {
		tabContainer.setBackgroundColor(color);
	}

	/**
	 * 返回Tab按钮的文本字号。
	 */
	public int getTabTextSize() {
		return tabTextSize;
	}

	/**
	 * 设置Tab按钮的文本字号。默认为15。
	 * 
	 * @param size
	 *            文本字号。
	 */
	public void setTabTextSize(int size) {
		tabTextSize = size;
	}

	/**
	 * 设置Tab按钮未选中时的文本颜色。默认为白色。
	 * 
	 * @param color
	 *            文本颜色
	 */
	public void setUnselectedColor(int color) {
		unselectedColor = color;
	}

	/**
	 * 设置Tab按钮选中时的文本颜色。默认为白色。
	 * 
	 * @param color
	 *            文本颜色。
	 */
	public void setSelectedColor(int color) {
		selectedColor = color;
	}

	private void addTab(String title, int position) {

		addTabWithIcon(title, position, null);
	}

	private void addTabWithIcon(String title, int position, Drawable icon) {
		TabItemView item = new TabItemView(context);//创建一个TAB按钮

		if (icon != null) {
			//用户想是否需要每一个TAB按钮前面的TABICO,icon==null
			item.setIcons(null, icon, null, null);
		}
		item.setTabTextColor(unselectedColor);
		item.setTabTextSize(tabTextSize);
		item.bindTab(position, title);
		// Only the text views of the current items are kept here. Padding from setTabPadding is
		// lost at the next populateTabs, which builds new items.
		tabViews.add(item.getTextView());

		item.setOnClickListener(tabClickListener);//可以做个OCKLICK来响应点击事件
		// Width 0 with weight 1 splits the row equally among the tabs.
		tabContainer.addView(item, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));//给每一个TAB按钮一些权重信息
	}

	/**
	 * 根据适配器中的Fragment数量和标题生成Tab按钮视图。
	 */
	public void populateTabs() {
		tabContainer.removeAllViews();
		tabViews.clear();

		// titles.get(i) needs at least one title per adapter page; the add methods append titles
		// and fragments together to keep this.
		int count = pagerAdapter.getCount();
		for (int i = 0; i < count; i++) {//添加所有TAB按钮
			// Example: 3 pages with 6 icons gives tab i the icon icons[2i]; with 3 to 5 icons, tab
			// i gets icons[i].
			if (icons.size() >= count * 2) {
				addTabWithIcon(titles.get(i), i, icons.get(i * 2));
			} else if (icons.size() >= count) {
				addTabWithIcon(titles.get(i), i, icons.get(i));
			} else {
				addTab(titles.get(i), i);
			}
		}

		// Brings a stored index that lies beyond the last tab back to the last tab before
		// selecting it.
		if (currentIndex >= count && count > 0) {
			currentIndex = count - 1;
		}

		// With no tabs, the loop in selectTab does nothing and currentIndex keeps its old value.
		selectTab(currentIndex);
		this.requestLayout();
	}

	public void addPages(List<String> titles, List<Fragment> fragments) {
		this.titles.addAll(titles);
		this.fragments.addAll(fragments);
		pagerAdapter.notifyDataSetChanged();
		populateTabs();
	}
	
	/**
	 * Pass one or two icons per fragment, matching the icons added earlier, since populateTabs
	 * picks the layout from the total count.
	 */
	public void addPagesWithIcons(ArrayList<String> titles,
			ArrayList<BaseFragment> fragments, List<Drawable> icons) {
		this.titles.addAll(titles);
		this.fragments.addAll(fragments);
		this.icons.addAll(icons);
		pagerAdapter.notifyDataSetChanged();
		populateTabs();
	}

	/**
	 * 添加一个Tab按钮和对应的Fragment
	 * 
	 * @param title
	 *            Tab按钮标题
	 * @param fragment
	 *            Tab按钮对应的Fragment。
	 */
	public void addPage(String title, Fragment fragment) {

		titles.add(title);
		fragments.add(fragment);
		pagerAdapter.notifyDataSetChanged();
		populateTabs();
	}
	/**
	 * The pair is stored as the unselected icon, then the selected one, matching how selectTab
	 * reads indexes 2i and 2i+1.
	 */
	public void addPageWithIcons(String title, Fragment fragment, Drawable icon,
			Drawable selectedIcon) {

		titles.add(title);
		fragments.add(fragment);
		icons.add(icon);
		icons.add(selectedIcon);
		pagerAdapter.notifyDataSetChanged();
		populateTabs();
	}

	/**
	 * 根据索引删除一个Tab按钮页面。
	 */
	public void removeTab(int index) {
		tabContainer.removeViewAt(index);
		fragments.remove(index);
		titles.remove(index);
		tabViews.remove(index);
		// The tab's icons go as populateTabs reads them: a pair, one, or none (fragments is one
		// shorter now).
		if (icons.size() >= (fragments.size() + 1) * 2) {
			// Example: 3 tabs with 6 icons, removing index 1: fragments now holds 2, 6 >= 6, so
			// icons[2] and icons[3] go, leaving 4.
			icons.subList(index * 2, index * 2 + 2).clear();
		} else if (icons.size() > fragments.size()) {
			icons.remove(index);
		}
		pagerAdapter.notifyDataSetChanged();
		populateTabs();
	}

	/**
	 * 删除所有Tab按钮页面。
	 */
	public void clearTabs() {
		// populateTabs then builds an empty row; currentIndex keeps its value for the next pages
		// added.
		tabContainer.removeAllViews();
		fragments.clear();
		titles.clear();
		tabViews.clear();
		icons.clear();
		pagerAdapter.notifyDataSetChanged();
		populateTabs();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * 修改tab的内边距。
	 */
	public void setTabPadding(int left, int top, int right, int bottom) {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setPadding(left, top, right, bottom);
		}
	}
}
