/*
 * Shows a paged list of vehicle notices for the car id stored in the "System" preferences, and
 * marks a notice read when it is opened. queryData requests one page from the noticeList endpoint
 * starting after lastItemId and stores the returned array in data. getData turns that array into
 * MessageItem rows and moves lastItemId to the last row's id. onFinish either replaces the adapter
 * contents (fresh load or pull-to-refresh, lastItemId 0) or appends to them (load-more). A tap
 * opens MessagesDetailActivity and posts the row index to ReadModifyHandler, which swaps that
 * row's icon to its read variant.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.adapter.MessageItemAdapter;
import com.almerex.obd.client.domain.MessageItem;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.widget.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends ActivitySupport implements XListView.IXListViewListener {
	private final String TAG = MessagesActivity.class.getSimpleName();
	
	private XListView listView;
	
	private MessageItemAdapter adapter;
	private TextView message_empty;
	private JSONArray data;
	/**
	 * Set true when a foreground request shows its dialog and false only if the user cancels it;
	 * while false, a foreground response is dropped and no failure toast appears.
	 */
	private boolean progressShow;
	private Handler mHandler = new Handler();
	private Handler readHandler = new ReadModifyHandler();
	Message readMessage = null;
	/**
	 * Sent as fromId so the server continues after this id; 0 means start from the top and also
	 * tells onFinish to replace rather than append.
	 */
	private int lastItemId = 0;
	/**
	 * Delay in milliseconds before a pull-to-refresh or load-more request starts.
	 */
	private int postDelay = 1500;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_messages);
		
		listView = (XListView) findViewById(R.id.messages_table);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnCreateContextMenuListener(this);
		listView.setXListViewListener(this);
		
		message_empty = (TextView) findViewById(R.id.message_empty);
		
		data = new JSONArray();
		// The adapter starts with an empty list; getData on the empty array also disables
		// load-more, since 0 is below 10.
		adapter = new MessageItemAdapter(this, R.layout.row_message_item, getData());
		
		listView.setAdapter(adapter);				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent = new Intent();
				intent.setClass(MessagesActivity.this, MessagesDetailActivity.class);
				
				// the list's header row takes position 0
				int itemPosition = position - 1 >=0?position - 1:0;
				
				MessageItem item = adapter.getItem(itemPosition);
				if (item != null){
					Bundle bundle = new Bundle();
					bundle.putString("mid", item.getId());
					intent.putExtras(bundle);
					
					MessagesActivity.this.startActivity(intent);
					
					// The index travels in Message.what and is handled later on the main looper,
					// after the detail screen has been started.
					readMessage = readHandler.obtainMessage();
					readMessage.what = itemPosition;
					readMessage.sendToTarget();
					
				}
			}

			
	    });  
		
		queryData(true);
		
		onLoad();

	}


	@Override
	public void onResume() {
		super.onResume();
	}

	
	/**
	 * Converts data into rows; load-more stays enabled only for a page of at least 10 entries (for
	 * example a page of 7 disables it). An entry missing a field throws JSONException and is
	 * skipped. A "read" value of 2 means read.
	 */
	private List<MessageItem> getData(){
		List<MessageItem> list = new ArrayList<MessageItem>();
		
		if (data != null){
			if (data.length() >= 10){
				listView.setPullLoadEnable(true);
			}else{
				listView.setPullLoadEnable(false);
			}
			
			for(int i=0;i<data.length();i++){
				try {
					JSONObject item = data.getJSONObject(i);
					
					boolean read = item.getInt("read") == 2? true : false;
					// Concatenating with "" lets "type" arrive either as a JSON number or as
					// numeric text.
					int type = Integer.parseInt(item.get("type")+"");
					
					MessageItem messageItem = new MessageItem();
					messageItem.setId(item.getInt("id")+"");
					messageItem.setTime(item.getString("time")+"");
					messageItem.setRead(read);
					messageItem.setTitle(item.getString("title"));
					messageItem.setType(type);
					messageItem.setImgId(getImgId(type, read));
					 
					// Overwritten on each parsed row, so after the loop it holds the id of the
					// last row that parsed.
					lastItemId = item.getInt("id");
					list.add(messageItem);
				} catch (JSONException e) {
					
				}
			}
		}else{
			listView.setPullLoadEnable(false);
		}
		
		return list;
	}
	
	/**
	 * showDailog true shows a blocking progress dialog; false is used by refresh and load-more,
	 * which rely on the list's own indicators.
	 */
	private  void queryData(final boolean showDailog){

		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		
		params.put("carId", sprefs.getString("carid", ""));
		params.put("fromId", lastItemId+"");
		params.put("passport", sprefs.getString("passport", ""));

		client.get("https://api.vehicle-notices.example/" + getInterfaceVersion()
				+ "/noticeList", params,
				new JsonHttpResponseHandler(){
			
			private String msg = "当前服务异常，请稍后再试 ^_^";
			private boolean success = false;
			
			@Override
			public void onStart() {
				// called before request is started
				super.onStart();
				if (showDailog){
					progressShow = true;
					pd = new ProgressDialog(MessagesActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					pd.setCanceledOnTouchOutside(false); 
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressShow = false;
						}
					});
					pd.setMessage("正在努力加载...");
					pd.show();
				}
				
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Background requests store and show their data whatever progressShow is.
				if (progressShow || !showDailog){
                    try {   
                    	int code = response.getInt("code");
                                            
                        // Only code 0 counts as success; any other code takes the server's msg and
                        // reports it through onFailure.
                        if (code == 0) {
                            data = response.getJSONArray("data");
                            success = true;
                        }else{
                        	msg = response.getString("msg");                    	
                        	onFailure(null, msg);
                        }
                    } catch (Exception e) {
                    	onFailure(e, msg);
                    }
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The toast appears only while progressShow is true.
				if (progressShow){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			@Override
			public void onFinish() {
				// Only requests with showDailog created pd in onStart, so only they dismiss it.
				if (!isDestroyed() && showDailog){
					pd.dismiss();
				}
				super.onFinish();
				
				if ((progressShow || !showDailog) && success){
					// getData has not yet run for this response, so lastItemId still holds the
					// value sent. Refresh sets it to 0, which clears and replaces the list;
					// load-more with, say, 42 appends the new page.
					if (lastItemId<=0){
						//设置列表
						if(data.length() <= 0){
							// The empty-state text is only toggled on a fresh load, never on an
							// appended page.
							message_empty.setVisibility(View.VISIBLE);						
							listView.setVisibility(View.INVISIBLE);
						}else{
							message_empty.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);						
						}						
						//设置列表
						adapter.clear();
						adapter.addAll(getData());
						
						adapter.notifyDataSetInvalidated();
						 // And tell ListView to update layout and content
			            adapter.notifyDataSetChanged();
			            listView.refreshDrawableState();
						
					}else{
						adapter.addAll(getData());
						
						adapter.notifyDataSetInvalidated();
						 // And tell ListView to update layout and content
			            adapter.notifyDataSetChanged();
			            listView.refreshDrawableState();
					}
				}
			}
		});
	}
	
	/**
	 * Stops both pull indicators and stamps the current time as HH:mm:ss. Callers run it right
	 * after starting queryData, not when the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = System.currentTimeMillis();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm:ss"); 
		
		Date date = new Date(time); 
		
		String m = simpledateformat.format(date); 
		
		listView.setRefreshTime(m); 
	}



	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// Resetting the cursor makes the server return the first page and makes onFinish
				// replace the whole list.
				lastItemId = 0;
				queryData(false); 
				onLoad();
			}
		}, postDelay);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// lastItemId is kept, so the request continues after the last row already shown.
				queryData(false);
				onLoad();
			}
		}, postDelay);;
	}
	
	/**
	 * Type 1 uses the icon 3 pair; every other type uses the icon 4 pair, with the "_new" image
	 * while unread.
	 */
	private int getImgId(int type, boolean readed){
		if (type == 1){ 
			return readed? R.drawable.message_icon_3 : R.drawable.message_icon_3_new;
		}else{
			return readed? R.drawable.message_icon_4 : R.drawable.message_icon_4_new;
		}
	}
	
	
	private class ReadModifyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int pos = msg.what;
			// pos is already an adapter index, because the click listener subtracted the header
			// row.
			MessageItem item = adapter.getItem(pos);
			if(item != null){
				item.setImgId(getImgId(item.getType(), true));
			}
			
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
			listView.refreshDrawableState();
		}
	}

}
