/*
 * Lists dealers from serveDealer one page at a time. onCreate asks for page 1. Scrolling to the
 * bottom adds a loading footer and asks for the next page, and onFinish removes the footer again,
 * so its presence marks a request in flight. refreshView updates the shared dealers list, pageNum
 * and hasMore. The title's right button restarts from page 1, and tapping a row opens
 * StoreDetailInfoActivity with that dealer's id and name.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.StoreAdapter;
import com.almerex.obd.client.domain.DealerItem;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LoadingViewFactory;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListActivity extends ActivitySupport implements OnScrollListener,OnItemClickListener{

    static final String TAG = StoreListActivity.class.getSimpleName();
    
    
    
    ListView listView;
    StoreAdapter adapter;
    private TextView leftButton,rightButton,titleText;//头部
    private JSONArray jsonArray;
    View footerView;
    
    List<DealerItem> dealers = new ArrayList<DealerItem>();
    
    /**
     * The last page loaded. It moves to a load-more request's page once that page arrives.
     */
    int pageNum = 1;
    
    /**
     * Becomes false when a page arrives with no rows, which stops load-more until the refresh
     * button sets it back.
     */
    boolean hasMore = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_store_list);
        // One footer view is created here and added and removed repeatedly.
        footerView = LoadingViewFactory.create(this);
        listView = (ListView) findViewById(R.id.storeListview);
        leftButton = (TextView) this.findViewById(R.id.titleftbtn);
        rightButton = (TextView) this.findViewById(R.id.titleRightbtn);
        leftButton.setBackgroundResource(R.drawable.returnlast);
        rightButton.setBackgroundResource(R.drawable.car_check_flush);
        leftButton.setOnClickListener(new OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                
                finish();
            }
        });
        listView.setOnScrollListener(this);
        titleText = (TextView) this.findViewById(R.id.titleText);
        titleText.setText("4S店列表");
        listView.setOnItemClickListener(this);
        // dealers is only cleared and appended to, never replaced, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new StoreAdapter(getApplicationContext(), dealers);
        listView.setAdapter(adapter);
        loadStores(pageNum, true);
        
        // Reloads page 1, with refresh set to true, and lets load-more run again.
        rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				pageNum = 1;
				hasMore = true;
				loadStores(pageNum,true);
			}
		});
        // A view keeps one click listener, so this replaces the one set above; both only finish
        // the screen.
        leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	
    }
    
    public void returnLast(View view) {
    	
       StoreListActivity.this.finish();
    }
    

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs the last row visible, scrolling stopped, more pages expected and no page loading
        // (the footer hangs on the list until the page's answer). getCount includes any footer
        // views added to the list.
        if (view.getLastVisiblePosition() == view.getCount() - 1 
                && scrollState == SCROLL_STATE_IDLE && hasMore && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            // pageNum moves ahead only when the page arrives, so a failed request is asked again.
            loadStores(pageNum + 1,false);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    	LogUtil.info(TAG, "========="+TAG);
    	// The loading footer is no item.
    	if (view == footerView) {
    		return;
    	}
    	Intent intent =new Intent();
		// With no header views, a row's position equals its index in dealers.
		DealerItem item = dealers.get(position);

        if (item != null) {
			Bundle store =new Bundle ();
			// The id is sent as a String because StoreDetailInfoActivity reads it with getString.
			store.putString("dealerId", "" + item.getDealerId());
			store.putString("dealerName", item.getDealerName());
			intent.putExtras(store);
			LogUtil.info(TAG, "item.getDealerId()========="+item.getDealerId());
			LogUtil.info(TAG, "item.dealerName()========="+item.getDealerName());
        	intent.setClass(StoreListActivity.this, StoreDetailInfoActivity.class);
            startActivity(intent);
        } else {
            LogUtil.warning(TAG, "get item for storeList null, position="
                    + position);
        }

    }
    /**
     * Sends the saved carid and passport, the page number, and cityId, longitude and latitude
     * fixed at "0". When refreshView receives clearAll true, the page replaces the list; otherwise
     * its rows are appended.
     */
    final void loadStores(final int pageNo, final boolean refresh) {
    	
    	SharedPreferences preferences=getSharedPreferences("System",  MODE_PRIVATE);
    	
    	RequestParams arg = new RequestParams();
		arg.put("carId", preferences.getString("carid",""));
		arg.put("cityId", "0");
		arg.put("longitude", "0");
		arg.put("pageNum",""+ pageNo);
		arg.put("latitude", "0");
		arg.put("passport", preferences.getString("passport",""));
		LogUtil.info(TAG, pageNo + "==pageNo");
    	
    	HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication)getApplication()).getShortVersion() + "/serveDealer", arg, new JsonHttpResponseHandler(this, refresh, refresh) {
    	
			protected void refreshView(JSONObject response, boolean clearAll) {
				
				JSONArray data;
				try {
					// Without a response or a "data" value nothing changes, and pageNum stays
					// where it was. A missing "data" key instead makes get throw, which is caught
					// and logged below.
					if (response == null || response.get("data") == null) {
						return;
					}
					data =(JSONArray) response.get("data") ;
					List<DealerItem> pageDealers = JSON.parseArray(data.toString(), DealerItem.class);
					// pageNum moves only after the page has been parsed: at page 2, a load-more
					// asks for 3 and pageNum becomes 3 only when that page comes back.
					pageNum = pageNo;
					
					// An empty page still counts as loaded and adds nothing, but it stops further
					// load-more.
					if (pageDealers.size() <=0) {
						hasMore = false;
					}
					
					if (clearAll) {
						dealers.clear();
					}
					dealers.addAll(pageDealers);
					
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					LogUtil.error(TAG, "错误的返回数据，e="+e.getLocalizedMessage());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The footer is removed however the request ends, which lets onScrollStateChanged
				// request again.
				listView.removeFooterView(footerView);
				
				
				
				
			}
    		
		});
    }
	
	
}
