/*
 * Shows five trip-statistics charts, one fragment per tab, in a ViewPager with a radio-button tab
 * bar and a sliding indicator, and keeps the pager and the tabs in step in both directions. A
 * month bar above the charts lets the user step back or forward by month, or pick a date. Each
 * change is broadcast as a DateChangeEvent on the default EventBus rather than handed to a
 * fragment directly. Users without the isUser flag step by month offsets behind an 800 ms loading
 * dialog. Users with the flag jump to the startDate and endDate last received through
 * onDateRangeChanged. The title bar opens a Umeng share panel, and a demo prompt leads to the OBD
 * device screen.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.MyMoreDataAdapter;
import com.almerex.obd.client.activitys.fragment.HaoYouTotalFragment;
import com.almerex.obd.client.activitys.fragment.JunHaoFragment;
import com.almerex.obd.client.activitys.fragment.TotalHaoYouFeiFragment;
import com.almerex.obd.client.activitys.fragment.TotalLiChengFragment;
import com.almerex.obd.client.activitys.fragment.TotalSiJiFragment;
import com.almerex.obd.client.domain.DateChangeEvent;
import com.almerex.obd.client.domain.DateRangeListener;
import com.almerex.obd.client.utils.DeviceUtil;
import com.almerex.obd.client.utils.ShareHelper;
import com.almerex.obd.client.view.DatePickerDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MoreTuBiaoActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, DateRangeListener {
	/**
	 * Umeng social service for the "com.umeng.share" descriptor; initTitleAndShare sets its
	 * platforms, and share() sets its content just before opening the panel.
	 */
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * tab indicator image
	 */
	private ImageView indicatorImage;
	/**
	 * <p>
	 * a navigate bar
	 * </p>
	 */
	private RadioGroup navGroup;
	/**
	 * viewpager for swipe feature
	 */
	private ViewPager viewPager;
	/**
	 * Pager pages in tab order: index i must be the fragment for navLabels[i], because each radio
	 * button's id is its index and is used directly as the pager position.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * indicator offset for tabs
	 */
	private int indicatorOffset = 0;
	/**
	 * One quarter of the screen width in pixels, so four of the five tabs fit at once and the bar
	 * scrolls for the fifth; both the indicator and every tab button use this width.
	 */
	private int tabWidth;
	private LayoutInflater inflater;
	/**
	 * Tab captions; their count decides how many radio buttons initNavButtons builds, and their
	 * order must match the fragments list.
	 */
	public static String[] navLabels = new String[] { "平均油耗", "总里程", "耗油总量",
			"总耗油费", "四急" };
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * 相对当前月的月份偏移量
	 */
	private int monthOffset = 0;
	/**
	 * 选择日期对应的月份的偏移量
	 */
	int selectedMonthOffset = 0;
	/**
	 * 选择日期
	 */
	String selectedDate;
	/**
	 * 当前月份
	 */
	private String currentMonth;
	/**
	 * 今天 格式yyyy-MM-dd
	 */
	String todayDate;
	private TextView leftTitleButton;
	private TextView titleText;
	private TextView rightTitleButton;
	TextView timeText;
	private HorizontalScrollView tabScrollView;
	SharedPreferences preferences;
	com.almerex.obd.client.view.LoadingDialog loadingDialog;
	private String startDate, endDate;
	/**
	 * Gives the yyyy-MM form shown in timeText and compared with currentMonth to decide whether
	 * forward stepping is allowed.
	 */
	private SimpleDateFormat monthFormat=new SimpleDateFormat("yyyy-MM");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog=new com.almerex.obd.client.view.LoadingDialog(this);
		
		setContentView(R.layout.activity_more_tu_biao);
		
		// The demo dialog is built here, before the delayed show below can fire, because
		// showDemoDialog only calls show() on it.
		createDemoDialog();
		preferences = getSharedPreferences("System", MODE_PRIVATE);
		int hasOBD = preferences.getInt("hasOBD", 0);
		boolean isUser = preferences.getBoolean("isUser", false);
		// The demo prompt appears only for a user flagged isUser whose hasOBD value is not 1; the
		// 300 ms delay lets the window come up first.
		if (hasOBD != 1 && isUser) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showDemoDialog();
				}
			}, 300);
		}
		// initViews must run before initNavButtons because it computes tabWidth, which every
		// button uses for its width.
		initTitleAndShare();
		initViews();
		initNavButtons();
	}

	private void initViews() {
		navGroup = (RadioGroup) findViewById(R.id.rg_nav_content);
		indicatorImage = (ImageView) findViewById(R.id.iv_nav_indicator);
		tabScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		viewPager = (ViewPager) findViewById(R.id.more_data_viewpager);
		// Each fragment is handed this activity through regist before it is added to the pager.
		Fragment junHaoFragment = new JunHaoFragment();
		((JunHaoFragment)junHaoFragment).regist(this);
		Fragment totalLiChengFragment = new TotalLiChengFragment();
		((TotalLiChengFragment)totalLiChengFragment).regist(this);
		Fragment haoYouTotalFragment = new HaoYouTotalFragment();
		((HaoYouTotalFragment)haoYouTotalFragment).regist(this);
		Fragment totalHaoYouFeiFragment = new TotalHaoYouFeiFragment();
		((TotalHaoYouFeiFragment)totalHaoYouFeiFragment).regist(this);
		Fragment totalSiJiFragment = new TotalSiJiFragment();
		((TotalSiJiFragment)totalSiJiFragment).regist(this);
		fragments.add(junHaoFragment);
		fragments.add(totalLiChengFragment);
		fragments.add(haoYouTotalFragment);
		fragments.add(totalHaoYouFeiFragment);
		fragments.add(totalSiJiFragment);
		MyMoreDataAdapter viewPagerAdapter = new MyMoreDataAdapter(
				getSupportFragmentManager(), fragments);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a 1080-pixel-wide screen gives a tabWidth of 270.
		tabWidth = metrics.widthPixels / 4;
		ViewGroup.LayoutParams lp = indicatorImage.getLayoutParams();
		lp.width = tabWidth;
		indicatorImage.setLayoutParams(lp);

		// The listeners are attached here, but the buttons are not in navGroup yet; initNavButtons
		// adds them afterwards.
		navGroup.setOnCheckedChangeListener(this);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(viewPagerAdapter);
	}

	private void initNavButtons() {
		// Removes any children from the layout, so ids 0 to 4 become the only children and each
		// child index equals its id.
		navGroup.removeAllViews();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < navLabels.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// The id is the tab index, which onCheckedChanged uses both as a child index and as
			// the pager position.
			rb.setId(i);
			rb.setText(navLabels[i]);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			navGroup.addView(rb);
		}
	}

	private void initTitleAndShare() {
		leftTitleButton = (TextView) findViewById(R.id.titleftbtn);
		leftTitleButton.setBackgroundResource(R.drawable.returnlast);
		leftTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("行程统计");
		rightTitleButton = (TextView) findViewById(R.id.titleRightbtn);
		rightTitleButton.setText("分享");
		/********** 分享 **********/
		ShareHelper.initShare(this, shareService, null);
		// 设置支持的分享平台
		shareService
				.getConfig()
				.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.TENCENT, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN);
		rightTitleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();

			}
		});
		/********** end 分享 **********/
		leftArrow = (ImageView) findViewById(R.id.more_data_leftjiantou);
		rightArrow = (ImageView) findViewById(R.id.more_data_regitjiantou);
		timeText = (TextView) findViewById(R.id.more_data_timeset);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		timeText.setOnClickListener(this);
		// Both reference values are computed once, when the screen opens; the right arrow and the
		// date picker compare against them.
		currentMonth=monthFormat.format(new Date());
		todayDate=dayFormat.format(new Date());
		timeText.setText(currentMonth);
		// The label starts equal to currentMonth, so the right arrow starts dimmed.
		updateRightArrow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_data_leftjiantou:

			Calendar c = Calendar.getInstance();
			boolean isUser = preferences.getBoolean("isUser", false);
			// Without isUser, each press lowers an offset by one. Once a date has been picked, the
			// offset counts from that date, so two presses after picking show the month two before
			// the picked one.
			if (!isUser) {
				if (selectedDate != null) {
					try {
						c.setTime(dayFormat.parse(selectedDate));
						c.add(Calendar.MONTH, --selectedMonthOffset);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				
				} else {
					c.add(Calendar.MONTH, --monthOffset);
				}
				loadingDialog.show();
				String shownMonth = monthFormat.format(c.getTime());
				timeText.setText(shownMonth);
				// The event carries a full yyyy-MM-dd day, while the label shows only yyyy-MM.
				EventBus.getDefault().post(new DateChangeEvent(dayFormat.format(c.getTime()), 1));
				reloadAfterDelay();
			} else {
				// With isUser, the label shows the yyyy-MM prefix of the stored startDate, that
				// date is posted, and no offset changes.
				String shownMonth = startDate.substring(0, startDate.lastIndexOf("-"));
				timeText.setText(shownMonth);
				EventBus.getDefault().post(new DateChangeEvent(startDate, 1));
			}
			// The label may now differ from currentMonth, so the arrow image is re-evaluated.
			updateRightArrow();
			break;
		case R.id.more_data_timeset:
			showDatePicker(0);
			break;
		case R.id.more_data_regitjiantou:
			// Forward navigation stops at the current month, where monthOffset is reset to 0.
			if (timeText.getText().equals(currentMonth)) {
				monthOffset = 0;
				rightArrow.setBackgroundResource(R.drawable.youan);
				Toast.makeText(MoreTuBiaoActivity.this, "您选择的时间超出了当前月的范围", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Mirrors the left arrow with offsets raised by one; once the label is back at the
			// current month, the check above stops the next press.
			Calendar cal = Calendar.getInstance();
			boolean isUser1 = preferences.getBoolean("isUser", false);
			if (!isUser1) {
				if (selectedDate != null) {
					try {
						cal.setTime(dayFormat.parse(selectedDate));
						cal.add(Calendar.MONTH, ++selectedMonthOffset);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				} else {
					cal.add(Calendar.MONTH, ++monthOffset);
				}
				loadingDialog.show();
				String shownMonth = monthFormat.format(cal.getTime());
				timeText.setText(shownMonth);
				EventBus.getDefault().post(new DateChangeEvent(dayFormat.format(cal.getTime()), 1));
				reloadAfterDelay();
			} else {
				// With isUser, the label jumps to endDate's month and endDate is posted.
				String shownMonth = endDate.substring(0, endDate.lastIndexOf("-"));
				timeText.setText(shownMonth);
				EventBus.getDefault().post(new DateChangeEvent(endDate, 1));
			}
			updateRightArrow();
			break;
		default:
			break;
		}
	}

	

	/**
	 * 更新右箭头状态
	 */
	private void updateRightArrow() {
		// An equal label shows the dimmed youan image, and any other month shows the active you
		// image.
		if (timeText.getText().equals(
				currentMonth)) {
			rightArrow.setBackgroundResource(R.drawable.youan);
		} else {
			rightArrow.setBackgroundResource(R.drawable.you);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Clicking the tab for the swiped-to page checks it and runs onCheckedChanged. The guard
		// skips positions that have no button.
		if (navGroup != null && navGroup.getChildCount() > position) {
			((RadioButton) navGroup.getChildAt(position)).performClick();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics SDK can record this screen's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId can be used as a child index because each button's id was set to its index;
		// the null check skips ids with no matching child.
		if (navGroup.getChildAt(checkedId) != null) {
			// Slides the indicator from its last left edge to the new tab's left edge over 100 ms.
			// fillAfter keeps it there, and indicatorOffset is updated afterwards so the next
			// slide starts from this spot.
			TranslateAnimation animation = new TranslateAnimation(
					indicatorOffset,
					navGroup.getChildAt(checkedId).getLeft(), 0f, 0f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(100);
			animation.setFillAfter(true);
			indicatorImage.startAnimation(animation);
			viewPager.setCurrentItem(checkedId);
			indicatorOffset = navGroup.getChildAt(checkedId).getLeft();
			// For tabs 3 and 4, the bar scrolls so the chosen tab sits where tab 2 starts. With
			// tabWidth 270 and no padding, tab 4 at 1080 minus tab 2 at 540 gives 540. For tabs 0
			// to 2 the target is negative, which HorizontalScrollView clamps to the start.
			tabScrollView.smoothScrollTo(
					(checkedId > 2 ? navGroup.getChildAt(checkedId).getLeft()
							: 0)
							- navGroup.getChildAt(2).getLeft(), 0);
		}
	}

	/**
	 * 分享
	 */
	final void share() {
		// 设置分享内容
		ShareHelper.setShareContent(this, shareService,
				DeviceUtil.getShareContent(this), "1");
		// The content is set first, then the panel opens with the platforms chosen in
		// initTitleAndShare.
		shareService.openShare(MoreTuBiaoActivity.this, false);
	}

	/**
	 * 显示日期选择控件
	 */
	private void showDatePicker(int month) {
		final DatePickerDialog datePicker = new DatePickerDialog(this, "设置日期",
				true, true, false, false, false);
		datePicker.setCallback(new DatePickerDialog.Callback() {
			@Override
			public void onClicked(View v, int position, Date value) {
				// The picked Date is formatted as yyyy-MM-dd so its yyyy-MM prefix can be matched
				// against todayDate.
				String picked = dayFormat.format(value);
				// Any date in the current month is rejected, by comparing the yyyy-MM prefix of
				// the picked date with today's date.
				if (todayDate.startsWith(picked.substring(0,
						picked.lastIndexOf("-")))) {
					Toast.makeText(MoreTuBiaoActivity.this, "暂时无法查询到今日数据", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String todayMonth = monthFormat.format(new Date());
				String pickedMonth = monthFormat.format(value);
				// Zero-padded yyyy-MM strings sort like dates, so a negative compareTo means the
				// picked month lies after this month, and the date is refused.
				if (todayMonth.compareTo(pickedMonth) < 0) {
					Toast.makeText(MoreTuBiaoActivity.this,
							"数据还没有产生，无法查询", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only dates from earlier months reach this point.
				loadingDialog.show();
				// The arrows step from the picked date from now on.
				selectedDate = picked;
				selectedMonthOffset = 0;
				String shownMonth = monthFormat.format(value);
				timeText.setText(shownMonth);
				// monthOffset is left untouched; selectedDate now drives the arrows.
				EventBus.getDefault().post(new DateChangeEvent(selectedDate, 1));
				reloadAfterDelay();
			    updateRightArrow();
			}

			
		});
		datePicker.show();
	}

	@Override
	public void onDateRangeChanged(String startDate,
			String endDate) {
		// Stored for the isUser arrow path, where each value is used as-is and must contain a '-'
		// so its month prefix can be cut.
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	private void reloadAfterDelay() {
		// The dialog closes after 800 ms whether or not the fragments have finished loading.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadingDialog.dismiss();
				
			}
		}, 800);
	}
	
	com.almerex.obd.client.view.ConfirmDialog demoDialog;
	/**
	 * Field initializers run before onCreate, so this is ready when initTitleAndShare uses it,
	 * even though it is declared here.
	 */
	SimpleDateFormat dayFormat=new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Confirming the prompt opens the screen to get an OBD device.
	 */
	private void createDemoDialog(){
		// Built once in onCreate and reused by every showDemoDialog call.
		demoDialog=new com.almerex.obd.client.view.ConfirmDialog(this, "温馨提示",
				"老板，这是演示数据，如您想获取真实车辆数据信息，请联系示例客服领取OBD设备吧！");
		demoDialog
				.setCallback(new com.almerex.obd.client.view.ConfirmDialog.Callback() {

					@Override
					public void onClicked(View v) {
						Intent intent = new Intent(MoreTuBiaoActivity.this,
								GetObdDeviceActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.animate_fadein_in,
								R.anim.animate_push_left_out);

						
					}
				});
	}
	
	final void showDemoDialog(){
		demoDialog.show();
	}
	
}
