/*
 * Shows a paged list of point details. onCreate inflates the footer view before setContentView,
 * binds the list and the SwipeRefreshLayout, then loads the first page with fromId "0". Later
 * pages use the id of the last entry in detailList as fromId, either after a pull-to-refresh or
 * when scrolling stops at the bottom. JiFenDetailCallback handles each response; detailList,
 * listView, detailAdapter and footerView are package-private, and nothing in this class adds
 * entries. loadDetail reassigns prefs on every call.
 */
package com.almerex.obd.client.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.DetailAdapter;
import com.almerex.obd.client.domain.JiFenDetail;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;

import java.util.ArrayList;

public class JiFenXingQingActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	private TextView backBtn;
	private SharedPreferences prefs;
	private TextView titleView;
	SwipeRefreshLayout refreshLayout;
	ArrayList<JiFenDetail> detailList = new ArrayList<JiFenDetail>();
	ListView listView;
	DetailAdapter detailAdapter;
	View footerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		footerView = createFooterView();
		setContentView(R.layout.activity_ji_fen_xing_qing);
		initViews();
		// The first page is asked for with "0"; every later call passes a detail id string.
		loadDetail("0");
	}
	public View createFooterView() {
		// Inflating with a null parent drops the root's layout_ attributes; the view is attached
		// only when onScrollStateChanged adds it as a list footer.
		return getLayoutInflater().inflate(R.layout.row_footer, null);
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		backBtn=(TextView)findViewById(R.id.titleftbtn);
		backBtn.setBackgroundResource(R.drawable.returnlast);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleView=(TextView)findViewById(R.id.titleText);
		titleView.setText("积分明细");
		listView = (ListView) findViewById(R.id.jifenmingxi_listview);
		listView.setOnScrollListener(this);
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.jfmingxSwip);
		refreshLayout.setOnRefreshListener(this);
	}

	
	private void loadDetail(String fromId) {
		prefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", prefs.getString("carid", ""));
		params.put("passport", prefs.getString("passport", ""));
		// fromId is sent as given, and carid and passport are re-read on every call.
		params.put("fromId", fromId);
		HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/showJifenDetail",
				params, new JiFenDetailCallback(JiFenXingQingActivity.this, JiFenXingQingActivity.this, false));
	}
	
	@Override
	public void onRefresh() {
		// Skips when isRefreshing() is false or nothing has loaded yet, since the last item's id is needed as
		// fromId.
		if (!this.refreshLayout.isRefreshing() || detailList == null || detailList.isEmpty()) {
			refreshLayout.setRefreshing(false);
			return;
		}
		// Because the last loaded id is passed, a pull appends the following page rather than
		// reloading from "0".
		loadDetail(detailList.get(detailList.size()-1).getId());
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page only when scrolling stops with the last row on screen, some row
		// loaded and no page loading (the footer hangs on the list until the page's answer). For
		// example, with 20 rows it starts after detailList's twentieth id.
		if(view.getLastVisiblePosition()==view.getCount()-1&&scrollState==SCROLL_STATE_IDLE
				&&!detailList.isEmpty()&&listView.getFooterViewsCount()==0){
			// The footer is added before the request, so a second idle event that arrives before
			// the callback already sees one footer and sends nothing.
			listView.addFooterView(footerView);
			loadDetail(detailList.get(detailList.size()-1).getId());
		}
	}
}
