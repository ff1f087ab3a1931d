/*
 * Shows one purchased package and lets the user pick a store or ask for a refund. onCreate reads
 * tcId and orderNo from the launching Intent. It wires the title buttons and store list, then
 * calls loadPackageDetail, which sends a GET to goods/detail and hands the result to
 * MyPackageDetailCallback. The store list expands and collapses through a "0"/"1" tag on storeText
 * that showMoreMd and onItemClick both read and write. A refund goes through a confirm dialog, and
 * applyRefund posts the orderNo. setListViewHeight sizes a ListView to fit all of its rows.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.StoreListAdapter;
import com.almerex.obd.client.domain.Store;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购套餐详情
 */
public class MyDiscountPackageInfoActivity extends ActivitySupport implements AdapterView.OnItemClickListener{
	String tag = MyDiscountPackageInfoActivity.class.getSimpleName();
	private TextView leftButton, rightButton,titleText;
	
	ImageView packageImage;
	TextView nameText,priceText,storeText,contentText;
	ListView storeList;
	private RelativeLayout storeLayout;
	StoreListAdapter storeAdapter;
	/**
	 * This field is assigned in showMoreMd and reused by onItemClick to draw the collapsed arrow.
	 */
	private Drawable arrowDrawable; //门店展开三角符
	
	private long packageId = 0;
	private String orderNo;
	int selectedPosition = 0;
	/**
	 * This list is shared with storeAdapter, so a row position in onItemClick indexes straight
	 * into it.
	 */
	List<Store> stores = new ArrayList<Store>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_package_info);
		
		// The launching Intent must carry extras. Bundle.getLong gives 0 when tcId is absent.
		Bundle b = getIntent().getExtras();
		packageId = b.getLong("tcId");
		orderNo = b.getString("orderNo");
		
		rightButton = (TextView)findViewById(R.id.titleRightbtn);
		rightButton.setText("退款");
		leftButton = (TextView)findViewById(R.id.titleftbtn);
		leftButton.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("已购套餐");
		
		leftButton.setOnClickListener(new MyPackageInfoBackListener(this));
		rightButton.setOnClickListener(new RefundClickListener(this));
		
		packageImage = (ImageView)findViewById(R.id.package_info_img);
		nameText = (TextView)findViewById(R.id.taocan_name);
		priceText = (TextView)findViewById(R.id.taocan_price);
		storeText = (TextView)findViewById(R.id.taocan_mendian);
		contentText = (TextView)findViewById(R.id.taocan_content);
		storeLayout = (RelativeLayout)findViewById(R.id.toacan_mendian_rl);
		storeList = (ListView)findViewById(R.id.taocan_mendian_ll);
		storeAdapter = new StoreListAdapter(getApplicationContext(), stores);
		storeList.setAdapter(storeAdapter);
		storeList.setOnItemClickListener(this);
		// The tag starts at "0", which showMoreMd treats as collapsed, so the first tap expands
		// the list.
		storeText.setTag(R.string.tag_package_info, "0");
		
		loadPackageDetail();
	}
	
	/**
	 * 进入预约页面，仅传入packageId
	 * @param v
	 */
	public void yuyue(View v){
		Intent intent = new Intent();
		intent.setClass(this, StoreListActivity.class);
		Bundle b = new Bundle();
		// Only the package id is forwarded, under the same "tcId" key this screen was opened with.
		b.putLong("tcId", packageId);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * 查询套餐详情
	 */
	private void loadPackageDetail(){
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// The long id is sent as a string, so 42 becomes "42". The passport comes from the
		// "System" prefs and is an empty string if it was never stored.
		params.put("goodsId", ""+packageId);
		params.put("passport", prefs.getString("passport", ""));
		// The URL is BASE_URL, then the application's short version string, then the endpoint
		// path.
		HttpClient2.getInstance().get(ApiConfig.BASE_URL+((ObdApplication)getApplication()).getShortVersion()+"/goods/detail", params, new MyPackageDetailCallback(this, this));
	}
	
	/**
	 * 退款申请接口
	 */
	final void applyRefund(){
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// String concatenation turns a null orderNo into the text "null" rather than an empty
		// value.
		params.put("orderNo", ""+orderNo);
		params.put("passport", prefs.getString("passport", ""));
		LogUtil.debug(tag, "orderNo=="+orderNo);
		HttpClient2.getInstance().post(ApiConfig.BASE_URL+((ObdApplication)getApplication()).getShortVersion()+"/goods/applyRefund", params, new RefundCallback(this, this));
	}
	
	public void showRefundDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this,"温馨提示","确定要申请退款吗?");
		dialog.setOnConfirmListener(new RefundConfirmListener(this, dialog));
		dialog.show();
		// With outside touches disabled, the dialog closes only through its own buttons or the
		// keys handled by RefundDialogKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new RefundDialogKeyListener(this));
		
	}
	
	/**
	 * 门店展开/折叠
	 * @param v
	 */
	public void showMoreMd(View v){
		// Both drawables are reloaded on every tap and given bounds equal to their minimum size.
		// setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing without
		// bounds.
		arrowDrawable = this.getResources().getDrawable(R.drawable.mendian);
		Drawable arrowDrawableSelect = this.getResources().getDrawable(R.drawable.mendian_select);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
				arrowDrawable.getMinimumHeight());
		arrowDrawableSelect.setBounds(0, 0, arrowDrawableSelect.getMinimumWidth(),
				arrowDrawableSelect.getMinimumHeight());
		// The tag is compared with equals, so it must be stored as the String "0" or "1". "0"
		// expands the list and "1" collapses it.
		if("0".equals(storeText.getTag(R.string.tag_package_info))){
			storeText.setCompoundDrawables(null, null, arrowDrawableSelect, null);
			storeLayout.setVisibility(View.VISIBLE);
			storeText.setTag(R.string.tag_package_info, "1");
		}else{
			storeText.setCompoundDrawables(null, null, arrowDrawable, null);
			storeLayout.setVisibility(View.GONE);
			storeText.setTag(R.string.tag_package_info, "0");
		}
	}
	
	
	public void returnLast(View v){
		finish();
	}

	/**
	 * 点击选择门店
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the clicked row and indexes stores, the list given to storeAdapter.
		storeText.setText(stores.get(position).getName());
		// This repeats the collapse branch of showMoreMd and resets the tag to "0", so the next
		// tap on the store text expands the list again.
		storeText.setCompoundDrawables(null, null, arrowDrawable, null);
		storeLayout.setVisibility(View.GONE);
		storeText.setTag(R.string.tag_package_info, "0");
	}
	
	/**
	 * 将listview高度拉伸至最大
	 * @param listView
	 */
	  static void setListViewHeight(ListView listView){
	    // 获取ListView对应的Adapter  
	    ListAdapter listAdapter = listView.getAdapter();  
	    // With no adapter there is nothing to measure, and the current height stays.
	    if (listAdapter == null) {  
	        return;  
	    }  
	  
	    // The final height is the sum of the row heights plus one divider between each pair of
	    // rows. For example, three rows of 60px with a 2px divider give 180 + 2×2 = 184. With zero
	    // rows the loop adds nothing and the divider term becomes negative.
	    int totalHeight = 0;  
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
	    	View listItem = listAdapter.getView(i, null, listView);  
	        // A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height
	        // without a width limit.
	        listItem.measure(0, 0); // 计算子项View 的宽高  
	        totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度  
	    }  
	  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();  
	    params.height = totalHeight  
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	    listView.setLayoutParams(params);  
	  }
}
