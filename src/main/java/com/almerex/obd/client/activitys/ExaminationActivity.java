/*
 * Runs a vehicle check screen: it fetches the car's current fault codes from the server, then
 * plays a step-by-step scan over a local code table before showing the results. queryData fills
 * the shared lists data and types, and its onFinish starts a self-reposting Runnable on handler
 * that walks Errcodes.CodesTest(), advances the progress bar and reveals four category markers.
 * The status field drives the single button through setupBtnWithStatus, and btnClick acts on it.
 * The pause and stop flags let the cancel dialog freeze or end the scan loop. A second request,
 * queryExtData, fills extData, which tryShowExtData shows once the scan has finished.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.adapter.TableDetailRowAdapter;
import com.almerex.obd.client.adapter.TableRowAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.Errcodes;
import com.almerex.obd.client.utils.Store;
import com.almerex.obd.client.utils.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExaminationActivity extends ActivitySupport {
	// 雷达
	Handler handler = new Handler();
	/**
	 * Spins the radar image around its own centre, from 360 to 0 degrees; onStart of queryData
	 * sets its duration and endless repeat, and every end of a scan cancels it.
	 */
	private Animation am = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
	
	private ProgressBar exam_progressbar;
	private ImageView exam_leidajcg;
	private TextView exam_title;
	private TextView exam_desc;
	
	private ImageView exam_right1;
	private ImageView exam_right2;
	private ImageView exam_right3;
	private ImageView exam_right4;
	
	private ImageView exam_fail1;
	private ImageView exam_fail2;
	private ImageView exam_fail3;
	private ImageView exam_fail4;
	
	private TextView exam_hit1;
	private TextView exam_hit2;
	private TextView exam_hit3;
	private TextView exam_hit4;
	
	private ListView exam_checking_table; //检测过程列表
	private Button exam_btn; //检测按钮
	private ListView listView;	//检查结果列表
	private TableRowAdapter adapter;
	private TableDetailRowAdapter adapter_checking;
	private List<String> data; //结果状态码数组
	private List<String> data_checking; //检查中的状态码数组
	private Map<String,List<String>> types; //按分类组织的状态码数组
	
	private LinearLayout extView;
	private TextView dianya;
	private TextView dianyaAve;
	private TextView dianyaMonthAve;
	private TextView shuiwen;
	private TextView shuiwenAve;
	private TextView shuiwenMonthAve;
	private TextView shuiwenMax;
	private TextView shuiwenMonthMax;
	private JSONObject extData;
	
	private String type1 = "动力总成系统";
	private String type2 = "车身系统";
	private String type3 = "底盘悬挂系统";
	private String type4 = "网络通讯系统";
	
	// 标记是否暂停检测
	private boolean pause = false;
	// 标记是否停止检测
	private boolean stop = false;
	
	// 0:正在进行检测 1：检测结束，有待客修改 2：检测结束，车辆健康 3：检测失败或取消，需要重新体检
	private int status = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before setupBtnWithStatus runs, because that method writes to
		// exam_btn; with status still 0 the button first reads as a cancel button.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination);
		
		this.exam_progressbar = (ProgressBar) findViewById(R.id.exam_progressbar);
		this.exam_leidajcg    = (ImageView) findViewById(R.id.exam_leidajcg);
		this.exam_title = (TextView) findViewById(R.id.exam_title);
		this.exam_desc = (TextView) findViewById(R.id.exam_desc);
		
		this.exam_right1 = (ImageView) findViewById(R.id.exam_right1);
		this.exam_right2 = (ImageView) findViewById(R.id.exam_right2);
		this.exam_right3 = (ImageView) findViewById(R.id.exam_right3);
		this.exam_right4 = (ImageView) findViewById(R.id.exam_right4);
		
		this.exam_fail1 = (ImageView) findViewById(R.id.exam_fail1);
		this.exam_fail2 = (ImageView) findViewById(R.id.exam_fail2);
		this.exam_fail3 = (ImageView) findViewById(R.id.exam_fail3);
		this.exam_fail4 = (ImageView) findViewById(R.id.exam_fail4);
		
		this.exam_hit1 = (TextView) findViewById(R.id.exam_hit1);
		this.exam_hit2 = (TextView) findViewById(R.id.exam_hit2);
		this.exam_hit3 = (TextView) findViewById(R.id.exam_hit3);
		this.exam_hit4 = (TextView) findViewById(R.id.exam_hit4);
		
		this.exam_checking_table = (ListView) findViewById(R.id.exam_checking_table);
		this.exam_btn = (Button) findViewById(R.id.exam_btn);
		setupBtnWithStatus();
		
		this.listView = (ListView) findViewById(R.id.exam_table);
		
		extView = (LinearLayout) findViewById(R.id.ext_View);
		dianya = (TextView) findViewById(R.id.ext_dianya);
		dianyaAve = (TextView) findViewById(R.id.ext_dianyaAve);
		dianyaMonthAve = (TextView) findViewById(R.id.ext_dianyaMonthAve);
		shuiwen = (TextView) findViewById(R.id.ext_shuiwen);
		shuiwenAve = (TextView) findViewById(R.id.ext_shuiwenAve);
		shuiwenMonthAve = (TextView) findViewById(R.id.ext_shuiwenMonthAve);
		shuiwenMax = (TextView) findViewById(R.id.ext_shuiwenMax);
		shuiwenMonthMax = (TextView) findViewById(R.id.ext_shuiwenMonthMax);
		
		// The lists must exist before the adapters are built. With empty types, getData gives four
		// rows that all show the good icon; with empty data, getDataChecking gives an empty list.
		data = new ArrayList<String>();
		data_checking = new ArrayList<String>();
		types = new HashMap<String,List<String>>();
		adapter = new TableRowAdapter(this, this.getData());
		listView.setAdapter(adapter);
		adapter_checking = new TableDetailRowAdapter(this, this.getDataChecking());
		exam_checking_table.setAdapter(adapter_checking);
		
		// Both requests start together and their answers may arrive in either order, so
		// queryExtData's handler checks status before drawing anything.
		this.queryData();
		this.queryExtData();
	}
	
	/**
	 * Maps status to the button's label and colour and to the action bar's up arrow. The arrow is
	 * hidden only while a scan runs (status 0). Every change of status must be followed by a call
	 * here, or the button shows the old state.
	 */
	public void setupBtnWithStatus() {
		if(status == 0) {
        	this.getActionBar().setDisplayHomeAsUpEnabled(false);
			exam_btn.setText("取消");
			exam_btn.setBackgroundColor(Color.GRAY);
		} else if(status == 1) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			exam_btn.setText("一键呼叫");
			exam_btn.setBackgroundColor(Color.RED);
		} else if(status == 2) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			exam_btn.setText("完成");
			exam_btn.setBackgroundColor(Color.rgb(14, 164, 236));
		} else if(status == 3) {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			exam_btn.setText("重新体检");
			exam_btn.setBackgroundColor(Color.RED);
		}
	}
	
	/**
	 * Setting pause before the dialog opens makes the scan Runnable keep reposting without taking
	 * the next entry, so nothing moves while the user decides.
	 */
	public void btnClick(View view) {
		if(status == 0) {
			pause = true;
			new AlertDialog.Builder(this)
	         .setTitle("提示")
	         .setMessage("正在检查，即将完成扫描，您确认要取消吗？ ")
	         .setPositiveButton("继续体检", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 pause = false;
	            	 dialog.dismiss();
	             }

	         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	             // Cancel hides all twelve markers, resets the progress bar and clears
	             // data_checking, then sets stop. The scan loop notices stop on its next tick,
	             // shows the cancelled text and moves status to 3.
	             public void onClick(DialogInterface dialog, int which) {
	            	 exam_fail1.setVisibility(View.INVISIBLE);
	            	 exam_right1.setVisibility(View.INVISIBLE);
	            	 exam_fail2.setVisibility(View.INVISIBLE);
	            	 exam_right2.setVisibility(View.INVISIBLE);
	            	 exam_fail3.setVisibility(View.INVISIBLE);
	            	 exam_right3.setVisibility(View.INVISIBLE);
	            	 exam_fail4.setVisibility(View.INVISIBLE);
	            	 exam_right4.setVisibility(View.INVISIBLE);
	            	 exam_hit1.setVisibility(View.INVISIBLE);
	            	 exam_hit2.setVisibility(View.INVISIBLE);
	            	 exam_hit3.setVisibility(View.INVISIBLE);
	            	 exam_hit4.setVisibility(View.INVISIBLE);
	            	 
	            	 exam_progressbar.setProgress(0);
	            	 data_checking.clear();
	            	 stop = true;
	            	 dialog.dismiss();
	             }

	         }).show();
		} else if(status == 1) {
			// Dials the number kept under "ctel" in the "System" preferences; if none is stored,
			// the tel: URI has nothing after the prefix.
			SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + sprefs.getString("ctel", "")));
		    startActivity(phoneIntent);
		}  else if(status == 2) {
			finish();
		} else if(status == 3) {
			// Starting a new query, then setting status back to 0, gives the same restart as the
			// neutral button of the connection dialog.
			queryData();
			status = 0;
			setupBtnWithStatus();
		}
	}
	
	/**
	 * Builds one list row per fault code in data, in the order the server sent them, with the
	 * description looked up in Errcodes.Codes(); at the end of the scan these rows replace the
	 * scan log.
	 */
	private List<Map<String, Object>> getDataChecking() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < data.size(); i++) {
        	Map<String, Object> map = new HashMap<String, Object>();
        	String code = "" + data.get(i);
        	map.put("title", code); // 故障码
        	map.put("title_detail", Errcodes.Codes().get(code)); // 故障描述
        	map.put("icon", R.drawable.diagnosis_p); // 图标
            list.add(map);
        }
        return list;
    }
	
	/**
	 * Always returns exactly four rows in the fixed order type1 to type4. A row gets a red count
	 * and the problem icon only when its category list is non-empty. For example, two codes
	 * grouped under type1 give title_num 2 on the first row. A code whose category matches none of
	 * the four names adds to data but to no row.
	 */
	private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<String> typeList1 = types.get(type1);
        List<String> typeList2 = types.get(type2);
        List<String> typeList3 = types.get(type3);
        List<String> typeList4 = types.get(type4);
        
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", type1); // 部位
    	map1.put("img", R.drawable.diagnosis_icon_power);
        if (typeList1 != null && typeList1.size() > 0) {
        	map1.put("title_num_color", Color.RED);
        	map1.put("title_num", typeList1.size());
        	map1.put("icon", R.drawable.diagnosis_p);
        } else {
        	map1.put("title_num", "");
        	map1.put("icon", R.drawable.diagnosis_g);
        }
        list.add(map1);
        
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", type2); // 部位
    	map2.put("img", R.drawable.diagnosis_icon_chenshen);
        if (typeList2 != null && typeList2.size() > 0) {
        	map2.put("title_num_color", Color.RED);
        	map2.put("title_num", typeList2.size());
        	map2.put("icon", R.drawable.diagnosis_p);
        } else {
        	map2.put("title_num", "");
        	map2.put("icon", R.drawable.diagnosis_g);
        }
        list.add(map2);
        
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", type3); // 部位
    	map3.put("img", R.drawable.diagnosis_icon_dipan);
        if (typeList3 != null && typeList3.size() > 0) {
        	map3.put("title_num_color", Color.RED);
        	map3.put("title_num", typeList3.size());
        	map3.put("icon", R.drawable.diagnosis_p);
        } else {
        	map3.put("title_num", "");
        	map3.put("icon", R.drawable.diagnosis_g);
        }
        list.add(map3);
        
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", type4); // 部位
    	map4.put("img", R.drawable.diagnosis_icon_net);
        if (typeList4 != null && typeList4.size() > 0) {
        	map4.put("title_num_color", Color.RED);
        	map4.put("title_num", typeList4.size());
        	map4.put("icon", R.drawable.diagnosis_p);
        } else {
        	map4.put("title_num", "");
        	map4.put("icon", R.drawable.diagnosis_g);
        }
        list.add(map4);
        
        return list;
    }
	
	/**
	 * data and types are emptied before the request, so a retry starts from no codes and does not
	 * count old ones twice.
	 */
	private void queryData() {
		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		RequestParams arg = new RequestParams();
		arg.put("carId", sprefs.getString("carid", ""));
		arg.put("passport", sprefs.getString("passport", ""));
		data.clear();
		types.clear();
		client.get("http://api.example/" + getInterfaceVersion() + "/carRealTimeError", arg, new JsonHttpResponseHandler() {

			// success becomes true only when the server answers with code 0; onFinish reads it to
			// choose between the scan and the connection dialog.
			private boolean success = false;
			// Default toast text for transport failures; a non-zero server code replaces it with
			// the server's own msg.
			private String msg = "当前服务异常，请稍后再试 ^_^";
			
			@Override
			public void onStart() {
				super.onStart();
				getActionBar().setDisplayHomeAsUpEnabled(false);
				am.setDuration(2000);
				am.setRepeatCount(Animation.INFINITE);
	            exam_leidajcg.setAnimation(am);
	            am.startNow();
	            exam_title.setText("正在获取OBD数据...");
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						if (response.has("data")) {
							// Successful request
							JSONArray guzhangmaList = response.getJSONArray("data");
							if (guzhangmaList != null) {
								for (int i = 0; i < guzhangmaList.length(); i++) {
									// Each entry is parsed on its own, so one bad element is
									// skipped and the rest are still grouped.
									try {
										String ma = ((JSONObject) guzhangmaList.get(i)).getString("guZhangMa");
										
										// Codes are grouped by the category that
										// Errcodes.GetCodesType returns. The first code of a
										// category creates its list, and later ones append to it.
										// For example, two codes in the same category end as one
										// list of size 2.
										String type = Errcodes.GetCodesType(ma);
										List<String> list = new ArrayList<String>();
										if(types.get(type) != null) list = types.get(type);
										list.add(ma);
										types.put(type, list);
										
										data.add(ma);
									} catch (JSONException e) {
									}
								}
							}
						}
						success = true;
					} else {
						msg = response.getString("msg");
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The toast is posted to the UI thread, so it shows whichever thread calls this
				// method.
				runOnUiThread(new Runnable() {  
					@Override  
					public void run() {  
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();  
					}
				});
			}

			@Override
			public void onFinish() {
				if(success) {
					// 获取到所有故障码
					adapter.clear();
					adapter.addAll(getData());
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					listView.refreshDrawableState();
					
					try {
						// Records the time of this check and the number of fault codes found under
						// the "examination" key.
						new Timer();
						JSONObject json = new JSONObject();
						json.put("ltime", Timer.getNowTime());
						json.put("lfun", data.size());
						Store.saveJSON(ExaminationActivity.this, "examination", json);
					} catch (JSONException e) {
					}
					
					listView.setVisibility(View.INVISIBLE);
					exam_title.setText("正在进行汽车体检...");
					adapter_checking.clear();
					adapter_checking.notifyDataSetChanged();
					// Selecting the row past the last one scrolls the log to its bottom.
					exam_checking_table.setSelection(data_checking.size());
					
					final Iterator<String> errit = Errcodes.CodesTest().keySet().iterator();
					// Each marker is tied to a quarter of the test table, using integer division.
					// For example, with 10 entries the points are 2, 4, 6 and 8, so the last two
					// entries come after the fourth marker. With fewer than four entries every
					// point is 0, and since the log size is at least 1 when compared, no marker is
					// shown.
					int point1 = Errcodes.CodesTest().size()/4*1;
					int point2 = Errcodes.CodesTest().size()/4*2;
					int point3 = Errcodes.CodesTest().size()/4*3;
					int point4 = Errcodes.CodesTest().size()/4*4;
					
					final List<String> typeList1 = types.get(type1);
			        final List<String> typeList2 = types.get(type2);
			        final List<String> typeList3 = types.get(type3);
			        final List<String> typeList4 = types.get(type4);
					
					exam_progressbar.setProgress(0);
					// The maximum equals the table size and each step adds 1, so the bar is full
					// exactly when the iterator runs out, unless a cancel reset it.
					exam_progressbar.setMax(Errcodes.CodesTest().size());
					
					// 逐项模拟检测，每步重新投递自身，直到遍历完或被取消
					Runnable runnable = new Runnable(){
				        @Override  
				        public void run() {
				        	// While paused, no entry is taken and no view changes, but the branch
				        	// below still reposts, so the loop stays alive until the dialog is
				        	// answered.
				        	if(errit.hasNext()) {
				        		if(!pause) {
				        			Object key = errit.next();
				        			Object code = Errcodes.CodesTest().get(key);
					        		exam_desc.setText("正在检测:" + code);
					        		data_checking.add("" + key);
					        		
					        		exam_progressbar.setProgress(exam_progressbar.getProgress() + 1);
					        		
					        		// A marker shows as failed or passed from the server's codes
					        		// for that category. The simulated entries only decide when it
					        		// appears.
					        		if(data_checking.size() == point1) {
					        			if (typeList1 != null && typeList1.size() > 0) {
					        				exam_fail1.setVisibility(View.VISIBLE);
					        			} else {
					        				exam_right1.setVisibility(View.VISIBLE);
					        			}
					        			exam_hit1.setVisibility(View.VISIBLE);
					        		}
					        		if(data_checking.size() == point2) {
					        			if (typeList2 != null && typeList2.size() > 0) {
					        				exam_fail2.setVisibility(View.VISIBLE);
					        			} else {
					        				exam_right2.setVisibility(View.VISIBLE);
					        			}
					        			exam_hit2.setVisibility(View.VISIBLE);
					        		}
					        		if(data_checking.size() == point3) {
					        			if (typeList3 != null && typeList3.size() > 0) {
					        				exam_fail3.setVisibility(View.VISIBLE);
					        			} else {
					        				exam_right3.setVisibility(View.VISIBLE);
					        			}
					        			exam_hit3.setVisibility(View.VISIBLE);
					        		}
					        		if(data_checking.size() == point4) {
					        			if (typeList4 != null && typeList4.size() > 0) {
					        				exam_fail4.setVisibility(View.VISIBLE);
					        			} else {
					        				exam_right4.setVisibility(View.VISIBLE);
					        			}
					        			exam_hit4.setVisibility(View.VISIBLE);
					        		}
					        		
					        		Map<String, Object> item = new HashMap<String, Object>();
					        		item.put("title", key);
					        		item.put("title_detail", "" + code);
					        		adapter_checking.add(item);
					        		adapter_checking.notifyDataSetChanged();
					        		exam_checking_table.setSelection(data_checking.size());
				        		}
				        		
				        		// Reposting after 1 ms means each tick handles one entry at most,
				        		// paced by the main thread's queue. The stop check comes after the
				        		// step, so a cancel ends the loop on the next tick.
				        		if(!stop) {
				        			handler.postDelayed(this, 1);
				        		} else {
				        			exam_title.setText("体检已被取消!");
				        			// The count shown is the server's codes found before the
				        			// cancel, not the number of simulated steps.
				        			if(data.size() > 0) {
				        				exam_desc.setText("发现" + data.size() + "个问题，建议您重新进行完整检查！");
				        			}
				        			
				        			pause = false;
					            	stop = false;
					            	status = 3;
				        			am.cancel();
				        			setupBtnWithStatus();
				        		}
				        	} else {
				        		// When the iterator runs out, the scan log is swapped for the real
				        		// fault codes from data.
				        		data_checking.clear();
				        		adapter_checking.clear();
								adapter_checking.addAll(getDataChecking());
								adapter_checking.notifyDataSetInvalidated();
								adapter_checking.notifyDataSetChanged();
								exam_checking_table.refreshDrawableState();
				        		
				        		// The outcome rests only on whether the server sent any codes; an
				        		// empty list leads to the healthy state 2.
				        		if(data.size() > 0) {
				        			status = 1;
				        			exam_title.setText("车辆状况有待优化！ ");
				        			exam_desc.setText("发现" + data.size() + "个问题，请检查有问题的项，建议咨询4S经销商。");
				        		} else {
				        			status = 2;
				        			exam_title.setText("汽车状况良好！");
				        			exam_desc.setText("您可以放心驾驶。每天体检，汽车安全又健康。");
				        		}
				        		pause = false;
				            	stop = false;
			        			am.cancel();
			        			setupBtnWithStatus();
			        			
								listView.setVisibility(View.VISIBLE);
								
								// Shows the extra panel now if queryExtData has already answered;
								// a later answer draws itself.
								tryShowExtData();
				        	}
				        }
					};
					// Starts the first step; each later step is scheduled by the Runnable itself.
					handler.postDelayed(runnable, 1);
				} else {
					// Reached when the request failed or the server code was non-zero. The scan
					// never starts, and the screen goes to the retry state behind a dialog.
					status = 3;
					am.cancel();
					AlertDialog.Builder builder=new AlertDialog.Builder(ExaminationActivity.this);
					builder.setTitle("提示")
					.setMessage(
							 "无法连接OBD设备，请确认 \r\n1，检查您的手机是否有网络信号。\r\n2，当前车辆处于熄火状态，需点火后才能体检。\r\n如以上问题不存在，仍无法连接设备，请联系4S经销商。")
					.setPositiveButton("一键呼叫", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + sprefs.getString("ctel", "")));
						    startActivity(phoneIntent);
						    dialog.dismiss();
						    // After dialling, the dialog is gone, so up navigation is turned back
						    // on to let the user leave.
						    getActionBar().setDisplayHomeAsUpEnabled(true);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						    dialog.dismiss();
						}
					}).setNeutralButton("重新连接", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							queryData();
							status = 0;
							setupBtnWithStatus();
						    dialog.dismiss();
						}
					});
					// Showing a dialog for an activity that is already finishing would fail, so it
					// is skipped then; the button below is still updated.
					if(!isFinishing()) builder.show();
					
					setupBtnWithStatus();
				}
			}
			
		});
	}
	
	/**
	 * Fetches a second set of car readings into extData. It draws nothing until a scan has
	 * finished with status 1 or 2.
	 */
	private void queryExtData() {
		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		RequestParams arg = new RequestParams();
		arg.put("carId", sprefs.getString("carid", ""));
		arg.put("passport", sprefs.getString("passport", ""));
		data.clear();
		types.clear();
		client.get("http://api.example/" + getInterfaceVersion() + "/carRealTimeExtData", arg, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						if (response.has("data")) {
							extData = response.getJSONObject("data");
							// an answer that comes after the scan has ended is shown now
							if (status == 1 || status == 2) tryShowExtData();
						}
					}
				} catch (Exception e) {
				}
			}
			
		});
	}
	
	/**
	 * Draws the panel only when extData holds "shuiwen". Any other missing key throws before
	 * extView is made visible, so the panel stays hidden, though some labels may already be set.
	 */
	private void tryShowExtData() {
		if (extData != null) {
			try {
				if(extData.has("shuiwen")) {
					shuiwen.setText("水温：" + extData.getString("shuiwen"));
					dianya.setText("电压：" + extData.getString("dianya"));
					dianyaAve.setText("历史平均：" + extData.getString("dianyaAve"));
					dianyaMonthAve.setText("当月平均：" + extData.getString("dianyaMonthAve"));
					shuiwenAve.setText("历史平均：" + extData.getString("shuiwenAve"));
					shuiwenMonthAve.setText("当月平均：" + extData.getString("shuiwenMonthAve"));
					shuiwenMax.setText("历史最高：" + extData.getString("shuiwenMax"));
					shuiwenMonthMax.setText("当月最高：" + extData.getString("shuiwenMonthMax"));
					extView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scan reposts itself; a closed screen ends it.
		handler.removeCallbacksAndMessages(null);
	}
}
