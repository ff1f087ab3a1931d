/*
 * Shows a three-tab message list (deals, news, maintenance tips) that is loaded page by page from
 * the server, with pull-to-refresh, pull-to-load-more and left/right swipes to change tabs.
 * queryData sends the current tab and lastItemId as a paging cursor and stores the returned array
 * in data. Its onFinish then either replaces the adapter contents, when lastItemId is 0, or
 * appends to them. getData turns data into row maps and also moves lastItemId to the last row's
 * messageId, so the next load-more continues from there. Tab changes, swipes and refreshes set
 * lastItemId back to 0 first, so the next result counts as a fresh first page.
 */
package com.almerex.obd.client.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.adapter.TableTimerAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.widget.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动界面
 */

public class DiscountsActivity extends ActivitySupport implements XListView.IXListViewListener, View.OnTouchListener {


    private String TAG = "DiscountsActivity";
    private LinearLayout discountLayout;

    /**
     * Only FLING_MIN_VELOCITY is read, by onFling, as a speed in pixels per second; the horizontal
     * distance check there uses 250 pixels directly.
     */
    private final static int FLING_MIN_DISTANCE = 120, FLING_MIN_VELOCITY = 200;

    private TableTimerAdapter adapter; //数据的适配器
    private XListView listView;
    /**
     * Holds only the most recent page returned by the server, replaced whole on each successful
     * response; the adapter keeps the rows of all pages loaded so far.
     */
    private JSONArray data;
    private GestureDetector detector;
    private TabHost tabHost;
    /**
     * "1", "2" and "3" stand for the deals, info and main tabs, and are sent to the server as the
     * type parameter.
     */
    private String tab = "1";

    /**
     * Delays refresh and load-more by postDelay milliseconds before the query starts.
     */
    private Handler mHandler = new Handler();

    private TextView discounts_empty;
    private int postDelay = 1500;
    /**
     * Set true when a query with a dialog starts and false when the user cancels that dialog;
     * callbacks of dialog queries act only while it is true, so a canceled load's result is
     * dropped.
     */
    private boolean progressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);

        discountLayout = (LinearLayout) findViewById(R.id.discount_ll);

        listView = (XListView) findViewById(R.id.discounts_table);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setXListViewListener(this);

        discounts_empty = (TextView) findViewById(R.id.discounts_empty);

        //获取数据
        data = new JSONArray();

        //设置适配器
        adapter = new TableTimerAdapter(this, getData());
        listView.setAdapter(adapter); //添加并且显示

        tabHost = (TabHost) findViewById(R.id.discountstabhost);  // 获得TabHost对象
        // The TabHost is found by id rather than hosted by a TabActivity, so setup() must run
        // before any addTab call.
        tabHost.setup();       // 初始化

        tabHost.addTab(tabHost.newTabSpec("deals") // 初始化选项卡
                .setIndicator("优惠信息")
                .setContent(R.id.discounts_tab_deals));  // 获取布局文件tab1

        tabHost.addTab(tabHost.newTabSpec("info") // 初始化选项卡
                .setIndicator("新闻资讯")
                .setContent(R.id.discounts_tab_info));  // 获取布局文件tab2

        tabHost.addTab(tabHost.newTabSpec("main") // 初始化选项卡
                .setIndicator("保养知识")
                .setContent(R.id.discounts_tab_main));  // 获取布局文件tab3


        // setCurrentTab also fires this listener, so swipes reach this code too; each branch
        // resets the cursor and reloads with a progress dialog.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("info")) {
                    lastItemId = 0; //重置记录ID
                    tab = "2";
                    queryData(true);
                } else if (tabId.equals("main")) {
                    tab = "3";
                    lastItemId = 0; //重置记录ID
                    queryData(true);
                } else {
                    tab = "1";
                    lastItemId = 0; //重置记录ID
                    queryData(true);
                }
            }
        });

        //将鼠标点击事件里跳转到新的界面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String mid = "0";
                    // Position 0 is the refresh header, and it is clamped to 0 as well, so tapping
                    // it opens the first row; position 1 maps to row 0.
                    int realposition = position - 1; //需要偏移一位，应为listView的id是从1开始的，id=0的对应的就是刷新按钮
                    if (realposition <= 0) {
                        realposition = 0;
                    }
                    // Reads from the adapter rather than data because data holds only the last
                    // page; a tap on the load-more footer gives an index past the end, and the
                    // catch below swallows it.
                    JSONObject obj = (JSONObject) ((Map<String, Object>) adapter.getItem(realposition)).get("json"); //data只有最后一页
                    if (obj != null) {
                        // If the row has no json entry, mid stays "0" and the detail page still
                        // opens with that value.
                        mid = obj.getString("messageId");
                    }

                    // Only this row view is changed; nothing in this method records the read
                    // state.
                    ImageView imgLabel = (ImageView) view.findViewById(R.id.table_img);
                    imgLabel.setVisibility(View.GONE); //标记为已读

                    //跳转到详细页面
                    Intent intent = new Intent();
                    intent.setClass(DiscountsActivity.this, DiscountsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mid", mid);
                    intent.putExtras(bundle);
                    DiscountsActivity.this.startActivity(intent);

                } catch (JSONException | IndexOutOfBoundsException ex) { //点到加载更多

                }
            }
        });

        // The detector is fed from onTouch, which is attached to discountLayout below.
        detector = new GestureDetector(this, new LeftRightGestureListener()); //添加左右滑动的监听
        discountLayout.setOnTouchListener(this); //设置监听

        // The first load shows a dialog; onLoad only stops the list indicators and stamps the
        // refresh time.
        queryData(true);
        onLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the title_left, title_right and json maps that TableTimerAdapter receives, and as it
     * goes sets lastItemId to each parsed messageId, so the final value comes from the last row
     * that parsed. A row whose title, time or messageId is missing is skipped. Example: a page of
     * 10 rows with the last messageId 58 leaves lastItemId at 58 and load-more enabled; a page of
     * 7 rows disables load-more.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        if (this.data != null) {

            // Ten is the page size this check assumes; a shorter page is taken to mean there is
            // nothing more to load.
            if (this.data.length() >= 10) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }

            for (int i = 0; i < this.data.length(); i++) {
                try {
                    JSONObject obj = this.data.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title_left", obj.get("title"));
                    map.put("title_right", obj.get("time"));
                    map.put("json", obj);
                    lastItemId = obj.getInt("messageId");
                    data_list.add(map);
                } catch (JSONException ex) {

                }
            }

        } else {
            listView.setPullLoadEnable(false);
        }
        return data_list;
    }

    /**
     * showDailog chooses whether a progress dialog appears and whether progressShow gates the
     * callbacks; refresh and load-more pass false, so their results are always applied.
     */
    private void queryData(final boolean showDailog) {

        SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);

        RequestParams arg = new RequestParams();
        arg.put("carId", sprefs.getString("carid", ""));
        // fromId is the paging cursor; 0 asks for the first page of the current tab.
        arg.put("fromId", lastItemId + "");
        arg.put("type", tab);
        arg.put("passport", sprefs.getString("passport", ""));

        client.get("https://app.service.example/" + getInterfaceVersion() + "/messageList", arg, new JsonHttpResponseHandler() {
            private String msg = "当前服务异常，请稍后再试 ^_^";
            private boolean success = false;

            @Override
            public void onStart() {
                super.onStart();
                //在这里开始网络的连接
                discounts_empty.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
                if (showDailog) {
                    progressShow = true;
                    // pd is shared with onFinish, which dismisses it when the request ends.
                    pd = new ProgressDialog(DiscountsActivity.this);
                    pd.setCanceledOnTouchOutside(false);      // 设置单击空白部分不会关闭对话框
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
                if (progressShow || !showDailog) { //防止过期请求
                    try {
                        int code = response.getInt("code");
                        // Code 0 means success; the array is only stored here, and the list is
                        // rebuilt later in onFinish. Any other code shows the server's msg, and a
                        // parse error shows the default msg.
                        if (code == 0) {
                            //请求成功以后刷新适配器
                            DiscountsActivity.this.data = response.getJSONArray("data");
                            success = true;
                        } else {
                            msg = response.getString("msg");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (progressShow || !showDailog) { //防止过期请求
                    // Posts the toast to the UI thread; the default msg is shown because a failed
                    // request has no server message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                //无论如何都关掉
                if (!isDestroyed()) {
                    pd.dismiss();
                }

                if (progressShow || !showDailog) { //防止过期请求
                    super.onFinish();
                    if (success) {
                        // lastItemId is read here before getData runs, so it still holds the
                        // cursor that was sent. Example: a refresh sent 0, so the adapter is
                        // cleared and refilled; getData then sets lastItemId to, say, 58, and the
                        // next load-more sends 58 and appends.
                        if (lastItemId <= 0) { //刷新
                            // Decides between the empty label and the list from the size of the
                            // new page only.
                            if (data.length() <= 0) {
                                discounts_empty.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.INVISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.clear();
                            adapter.addAll(getData());
                            // Invalidated is called before changed, so the list drops its old
                            // views before it redraws with the new rows.
                            adapter.notifyDataSetInvalidated();
                            adapter.notifyDataSetChanged();
                            listView.refreshDrawableState();
                        } else { //加载更多
                            // The list is shown even when the extra page is empty; addAll then
                            // adds nothing, and getData turns load-more off.
                            listView.setVisibility(View.VISIBLE);
                            adapter.addAll(getData());
                            adapter.notifyDataSetInvalidated();
                            adapter.notifyDataSetChanged();
                            listView.refreshDrawableState();
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns the detector's result for the touch, so gestures that it handles are consumed.
        return detector.onTouchEvent(event);
    }

    class LeftRightGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A leftward swipe must travel more than 250 pixels and exceed FLING_MIN_VELOCITY; for
            // example, moving from x=600 to x=300 covers 300 pixels, so showRight runs if the
            // speed is high enough. Returning true consumes every fling.
            if (e1.getX() - e2.getX() > 250.0F && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                //顾客向左滑动
                showRight();
            }
            if (e2.getX() - e1.getX() > 250.0F && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                //顾客向右滑动
                showLeft();
            }
            return true;
        }
    }


    /**
     * Moves one tab to the right and does nothing on tab "3". setCurrentTab fires the tab
     * listener, which already sets tab and lastItemId and starts the query; the assignments that
     * follow set the same values again.
     */
    public void showRight() {
        if (tab.equals("1")) {
            tabHost.setCurrentTab(1);
            tab = "2";
            lastItemId = 0;
        } else if (tab.equals("2")) {
            tabHost.setCurrentTab(2);
            tab = "3";
            lastItemId = 0;
        }
    }

    /**
     * Moves one tab to the left and does nothing on tab "1". As in showRight, the query is started
     * by the tab listener that setCurrentTab fires.
     */
    public void showLeft() {
        if (tab.equals("2")) {
            tabHost.setCurrentTab(0);
            lastItemId = 0;
            tab = "1";
        } else if (tab.equals("3")) {
            tabHost.setCurrentTab(1);
            lastItemId = 0;
            tab = "2";
        }
    }

    /**
     * Called right after queryData is issued, so the header and footer indicators stop as soon as
     * the request is sent, not when it returns; the time label uses HH:mm:ss.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date d = new Date(time);
        String t = format.format(d);
        listView.setRefreshTime(t);
    }

    /**
     * A value of 0 marks the next response as a refresh, which replaces the rows; any other value
     * is the messageId that the next load-more continues from.
     */
    private int lastItemId = 0;

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting the cursor to 0 makes onFinish replace the rows; no dialog is shown,
                // because the list's own header shows the refresh.
                lastItemId = 0;
                queryData(false);
                onLoad();
            }
        }, postDelay);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keeps the cursor that getData left, so the server returns rows after the last
                // shown messageId and they are appended.
                queryData(false);
                onLoad();
            }
        }, postDelay);
    }

}
