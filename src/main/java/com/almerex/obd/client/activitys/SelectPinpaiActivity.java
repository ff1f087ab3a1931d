/*
 * Lets the user choose a car brand, then a model, then a type, and hands the chosen ids back to
 * the screen that started it. Brands are fetched once in onCreate into the list's adapter. A
 * tapped brand is posted to the handler as a PICK_BRAND message. The model and type lists live in
 * two fragments that onCreate adds hidden to one frame, and the two visibility methods show or
 * hide them by tag. loadCarModels and loadCarTypes build their requests from the shared brandId,
 * factoryId and carModelId fields and push the parsed rows into those fragments.
 * setResultAndFinish returns the four ids and carTypeName, and a rightward swipe on the brand list
 * hides both fragments.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.PinpaiAdapter;
import com.almerex.obd.client.activitys.fragment.SelectCarModelFrament;
import com.almerex.obd.client.activitys.fragment.SelectCarTypeFrament;
import com.almerex.obd.client.domain.CarModelItem;
import com.almerex.obd.client.domain.PinpaiItem;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SelectPinpaiActivity extends FragmentActivity implements OnTouchListener{

    static final String TAG = SelectPinpaiActivity.class.getSimpleName();
    
    public static final int REQUEST_CODE_PINPAI = 100;
    public static final int REQUEST_CODE_CAR_TYPE = 108;
    
    /**
     * These tags let setCarModelFragmentVisible and setCarTypeFragmentVisible find the fragments
     * again through the fragment manager instead of through the fields, and a recreated screen
     * set the fields to the restored fragments.
     */
    private static final String TAG_CAR_MODEL = "SelectPinpaiActivity.FRAMENT_TAG_CM";
    private static final String TAG_CAR_TYPE = "SelectPinpaiActivity.FRAMENT_TAG_CT";
    
    private TextView titleText,leftButton,rightButton;//头部
    private SharedPreferences preferences;
    SelectCarModelFrament carModelFragment;
    SelectCarTypeFrament carTypeFragment;
    private ListView pinpaiList;
    PinpaiAdapter pinpaiAdapter;
    /**
     * X positions of the last touch-down and touch-up on the brand list; onTouch compares them to
     * detect a swipe.
     */
    private float downX,upX;
    
    /**
     * The current selection, where 0 means nothing chosen. The load methods only query while
     * brandId > 0, and setResultAndFinish(true) refuses while brandId or factoryId is 0 or less.
     */
    int brandId = 0, factoryId = 0, carModelId = 0, carTypeId = 0;
    String carTypeName = "";
    String defaultCarTypeName = "选择车型";
    
    
    /**
     * The adapter keeps the brands list. carModels and carTypes are handed to the fragments at
     * creation, but the load methods later replace these references with newly parsed lists, so
     * only updateData carries new rows to a fragment.
     */
    List<PinpaiItem> brands = new ArrayList<PinpaiItem>();
    List<CarModelItem> carModels = new ArrayList<CarModelItem>();
    List<CarModelItem> carTypes = new ArrayList<CarModelItem>();
    
    
    /**
     * Item clicks reach the selection logic as messages on this handler, not as direct calls.
     */
    public Handler handler = new PinpaiHandler(this);
    




	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_pinpai);
        // The "System" preferences supply dealerId and passport to every request on this screen.
        preferences=getSharedPreferences("System", Context.MODE_PRIVATE); 
        this.leftButton = (TextView) this.findViewById(R.id.titleftbtn);
		this.titleText = (TextView) this.findViewById(R.id.titleText);
		this.rightButton = (TextView) this.findViewById(R.id.titleRightbtn);
		this.leftButton.setBackgroundResource(R.drawable.returnlast);
		this.leftButton.setOnClickListener(new OnClickListener() {//返回
			public void onClick(View v) {
				
				finish();
			}
		});
		this.titleText.setText("选择品牌车系");
        pinpaiList =  (ListView)findViewById(R.id.pinPaiList);
        pinpaiAdapter = new PinpaiAdapter(this, brands);
        pinpaiList.setAdapter(pinpaiAdapter);
        
        pinpaiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")            
            public void onItemClick(AdapterView parent, View v, int position,
                    long id) {
            	
            	// The adapter may hand back null for a position; that case is only logged, and no
            	// message is sent.
            	PinpaiItem item = (PinpaiItem) pinpaiAdapter.getItem(position);

                if (item != null) {
                	// The tapped brand travels as the message's obj; it is handled when the
                	// handler's queue delivers it, after this click returns.
                	handler.obtainMessage(PinpaiHandler.PICK_BRAND, item).sendToTarget();
					
				} else {
					LogUtil.warning(TAG, "get item null for position "
							+ position);
				}

            }

        });
        // The same touch stream also scrolls the list and fires item clicks, because onTouch
        // returns false.
        pinpaiList.setOnTouchListener(this);
        // The fragments are added only on a first start. After recreation the fragment manager
        // restores them under their tags, and adding them again would put duplicates in the frame.
        if (savedInstanceState == null) {
            carModelFragment = SelectCarModelFrament.newInstance(carModels);
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.carTypeFrame, carModelFragment, TAG_CAR_MODEL);
            // Each fragment is hidden in the transaction that adds it, so it exists and can be
            // found by tag before it has any data to show.
            ft.hide(carModelFragment);
            ft.commit();
        } else {
            carModelFragment = (SelectCarModelFrament) getSupportFragmentManager().findFragmentByTag(TAG_CAR_MODEL);
        }
        
        if (savedInstanceState == null) {
        	carTypeFragment = SelectCarTypeFrament.newInstance(carTypes);
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.carTypeFrame, carTypeFragment, TAG_CAR_TYPE);
            ft.hide(carTypeFragment);
            ft.commit();
        } else {
            carTypeFragment = (SelectCarTypeFrament) getSupportFragmentManager().findFragmentByTag(TAG_CAR_TYPE);
        }
        
        loadBrands();
        
        
        // Commits run asynchronously; this runs them now, so both fragments are attached before
        // any load callback calls updateData on them.
        getSupportFragmentManager().executePendingTransactions();
    }



	/**
	 * Fetches the brand list with the saved dealerId, falling back to "100", and the saved
	 * passport. If "data" is a JSON array, it goes straight to the adapter. A response without a
	 * "data" key makes get throw JSONException, which is caught silently, so the list stays as it
	 * was.
	 */
	private void loadBrands() {
		RequestParams arg = new RequestParams();
        arg.put("ps", "1024");
        arg.put("dealerId", preferences.getString("dealerId", "100"));
        arg.put("passport", preferences.getString("passport", ""));
        LogUtil.debug(TAG, "arg=" + arg.toString());
        HttpClient2.getInstance().get(ApiConfig.BASE_URL + ObdApplication.getInstance().getShortVersion() + "/brandList", arg, new JsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {

				JSONArray pinpaiArray;
				try {					
					if (response.get("data") != null && (response.get("data") instanceof JSONArray)) {
						pinpaiArray = response.getJSONArray("data");					
                    pinpaiAdapter.updateData(pinpaiArray);
					} else {
						LogUtil.debug(TAG, "loadBrands==no result");
					}
				} catch (JSONException e) {

				}
				
			}});
	}
	
	/**
	 * 查询车型
	 */
	final void loadCarModels(){
		// Posts to carModelList with factoryId fixed at "0". On success it parses "data" into
		// CarModelItem objects with fastjson and replaces carModels. With no brand it pushes an
		// emptied list, so the fragment shows no rows.
		LogUtil.debug(TAG, "queryCheXi brandId="+brandId);
		if (brandId > 0) {
			RequestParams arg = new RequestParams();
			arg.put("ps", "1024");
			arg.put("dealerId", preferences.getString("dealerId", "100"));
			arg.put("brandId", "" + brandId);
			arg.put("factoryId", "0");
			arg.put("passport", preferences.getString("passport", ""));
			LogUtil.debug(TAG, "queryCheXi arg=" + arg);
			HttpClient2.getInstance().post(ApiConfig.BASE_URL + ObdApplication.getInstance().getShortVersion() + "/carModelList", arg, new JsonHttpResponseHandler(this) {
				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
					JSONArray carModelArray;
					try {					
						if (response.get("data") != null && (response.get("data") instanceof JSONArray)) {
							carModelArray = response.getJSONArray("data");
							// Reassigns the field, so the list given to newInstance in onCreate
							// stops being the one this activity updates.
							carModels = JSON.parseArray(carModelArray.toString(), CarModelItem.class);
		                    carModelFragment.updateData(carModels);
						} else {
							LogUtil.debug(TAG, "loadCarModels==no result");
						}
					} catch (JSONException e) {
					}
				}
				});
				} else {
					carModels.clear();
					carModelFragment.updateData(carModels);
				}

	}
	/**
	 * Same flow as loadCarModels, but also narrows by factory and model: brandId=5, factoryId=12,
	 * carModelId=30 sends brandId=5, factoryId=12, modelId=30 to carTypeList.
	 */
	final void loadCarTypes(){
		LogUtil.debug(TAG, "queryCheXing brandId="+brandId);
		if (brandId > 0) {
			RequestParams arg = new RequestParams();
			arg.put("ps", "1024");
			arg.put("dealerId", preferences.getString("dealerId", "100"));
			arg.put("brandId", "" + brandId);
			arg.put("factoryId", "" + factoryId);
			arg.put("modelId", "" + carModelId);
			arg.put("passport", preferences.getString("passport", ""));
			LogUtil.debug(TAG, "queryCheXing arg=" + arg);

			HttpClient2.getInstance().post(ApiConfig.BASE_URL + ObdApplication.getInstance().getShortVersion() + "/carTypeList", arg,new JsonHttpResponseHandler(this) {
				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
					JSONArray carTypeArray;
					try {
						if (response.get("data") != null && (response.get("data") instanceof JSONArray)) {
							
							carTypeArray = response.getJSONArray("data");
							carTypes = JSON.parseArray(carTypeArray.toString(), CarModelItem.class);
		                    carTypeFragment.updateData(carTypes);
						} else {
							LogUtil.debug(TAG, "loadCarModels==no result");
						}
					} catch (JSONException e) {

					}

				}});
		} else {
			// clear empties whichever list carTypes points to at the moment, then hands that same
			// list to the fragment.
			carTypes.clear();
			carTypeFragment.updateData(carTypes);
		}

	}
	
	
    
    /**
     * Finds the fragment by tag and shows a toast if it is missing. A show or hide is queued only
     * when the fragment's current visibility differs from the requested one.
     * executePendingTransactions applies the change before the method returns.
     */
    protected void setCarModelFragmentVisible(boolean show) {
        Fragment frament = getSupportFragmentManager().findFragmentByTag(TAG_CAR_MODEL);
        if (frament == null) {
            Toast.makeText(this, "No PAGER fragment found", Toast.LENGTH_SHORT).show();
        } else {
        	boolean visible = frament.isVisible();
            Log.d("APSampler", "Pager fragment visibility: " + visible);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (show) {
                if (!visible) {
                    ft.show(frament);
                }
            } else {
                if (visible) {
                    ft.hide(frament);
                }
            }
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
            
        }
    }
    
    /**
     * Works like setCarModelFragmentVisible, for the fragment tagged TAG_CAR_TYPE.
     */
    protected void setCarTypeFragmentVisible(boolean show) {
        Fragment frament = getSupportFragmentManager().findFragmentByTag(TAG_CAR_TYPE);
        if (frament == null) {
            Toast.makeText(this, "No PAGER fragment found", Toast.LENGTH_SHORT).show();
        } else {
        	boolean visible = frament.isVisible();
            Log.d("APSampler", "Pager fragment visibility: " + visible);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (show) {
                if (!visible) {
                    ft.show(frament);
                }
            } else {
                if (visible) {
                    ft.hide(frament);
                }
            }
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
            
        }
    }


    /**
     * Passes check=false, so a result is returned even when nothing was chosen and every id is
     * still 0.
     */
    public void returnLast(View view) {
    	setResultAndFinish(false);
    }
    
    /**
     * With check true, both brandId and factoryId must be positive: brandId=3 with factoryId=0
     * shows a toast and keeps the screen open. Otherwise the five extras are set and RESULT_OK is
     * returned under the keys UpdateCarTypeActivity reads.
     */
    final void setResultAndFinish(boolean check){
    	LogUtil.debug(TAG, "brandId="+brandId+"factoryId="+factoryId);
    	if (check && (brandId <= 0 || factoryId <= 0)) {
			ToastUtil.show(this, "请选择品牌和车系", Toast.LENGTH_SHORT);
		} else {
			// The intent that launched this activity is reused as the result, so any extras the
			// caller put on it go back along with these.
			Intent result = getIntent();
			result.putExtra("brandId", brandId);
			result.putExtra("factoryId", factoryId);
			result.putExtra("carModelId", carModelId);
			result.putExtra("carTypeId", carTypeId);
			result.putExtra("carTypeName", carTypeName);
			setResult(RESULT_OK, result);
			finish();
		}
    	
		
    }


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) { 
		case MotionEvent.ACTION_DOWN:  
			downX = event.getX();  
            break;  
            case MotionEvent.ACTION_UP:  
	        	
	        	upX = event.getX();
	        	LogUtil.debug(TAG, "fromX="+downX+", toY="+upX);
	        	// Only a rightward swipe of at least 100 pixels counts: down at x=40 and up at
	        	// x=160 gives 120 and hides both fragments. Leftward or shorter moves do nothing.
	        	if (upX - downX >= 100) {
	        		setCarModelFragmentVisible(false);
	        		setCarTypeFragmentVisible(false);
				}
                break;  
            case MotionEvent.ACTION_MOVE:   
                break;  
            case MotionEvent.ACTION_OUTSIDE:   
                break;  
		}
		// Returning false leaves the event to the ListView, so scrolling and item clicks still
		// work.
		return false;
	}


}
