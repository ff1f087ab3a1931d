/*
 * Shows a list of records fetched from the mainteranceList endpoint for the car and passport
 * stored in the "System" preferences, and opens PromiseDetailActivity for a tapped row. The
 * JSONArray field data is the single source of rows. queryData replaces it on a successful reply,
 * getData flattens it into the row maps the TableSimpleRowAdapter shows, and the click listener
 * indexes back into it by list position. A query runs once from onCreate and again on each refresh
 * menu press. A progress dialog covers each request, and cancelling it sets progressShow false so
 * the reply is ignored and the screen left as it was.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.adapter.TableSimpleRowAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromiseHistoryActivity extends ActivitySupport {

    private final String TAG = PromiseHistoryActivity.class.getSimpleName();
    private TableSimpleRowAdapter adapter;
    private ListView listView;
    /**
     * Raw records from the last successful reply. It starts as an empty array so getData and the
     * length check in onFinish work before any reply arrives.
     */
    private JSONArray data;
    /**
     * Set true when a request starts and false when its progress dialog is cancelled; the response
     * callbacks only touch data and the views while it is true.
     */
    private boolean progressShow;
    private TextView promise_detail_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promise_history);

        listView = (ListView) findViewById(R.id.data_order_list);
        promise_detail_empty = (TextView) findViewById(R.id.data_order_request_tips);
        data = new JSONArray();
        // The adapter is built from getData on the still-empty array, so the list shows nothing
        // until the reply to queryData fills it.
        adapter = new TableSimpleRowAdapter(this, getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent();
                    // The list position is used directly as the index into data, which relies on
                    // getData having produced exactly one row per array element, in the same
                    // order.
                    JSONObject record = PromiseHistoryActivity.this.data.getJSONObject(position);

                    if(record != null){
                        Bundle bd = new Bundle();
                        // getString throws JSONException when the record has no "id"; the catch
                        // below swallows it, so tapping such a row opens nothing.
                        bd.putString("mid",record.getString("id"));
                        intent.putExtras(bd);
                        String status = record.getString("status");
                        intent.setClass(PromiseHistoryActivity.this, PromiseDetailActivity.class);
                        PromiseHistoryActivity.this.startActivity(intent);
                    }

                } catch (JSONException e) {

                }
            }
        });
        // Records load once here; onResume does not reload, so returning from the detail screen
        // keeps the old list until refresh is chosen.
        queryData();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Only the refresh item starts a new query, and every item still falls through to the
        // superclass handler.
        if (item.getItemId() == R.id.action_refresh) {
            queryData();
        }

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Builds one row map per record, with "time" as title_left and "status" as title_right.
     * optString yields an empty string for a missing key, so {"time":"x"} gives a row with an
     * empty right title. An element that is not a JSON object makes getJSONObject throw, and that
     * element produces no row.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new java.util.ArrayList<Map<String, Object>>();

        if (this.data != null) {
            for (int i = 0; i < this.data.length(); i++) {
                try {
                    JSONObject record = this.data.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title_left", record.optString("time"));
                    map.put("title_right", record.optString("status"));
                    data.add(map);
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    private void queryData() {
        SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);

        RequestParams rp = new RequestParams();
        rp.put("carId", sprefs.getString("carid", ""));
        rp.put("passport", sprefs.getString("passport", ""));
        // The intent's "flag" extra, or 4 when none was given, is sent as a decimal string; for
        // example, flag 2 becomes "2".
        rp.put("status", "" + getIntent().getIntExtra("flag", 4));
        client.get("https://app.vehicle-service.example/" + getInterfaceVersion() + "/mainteranceList", rp, new JsonHttpResponseHandler() {
            // Default message for a failed request, or for a reply without a usable "msg". It is
            // replaced by the server's msg when code is non-zero.
            private String msg = "当前服务异常，请稍后再试 ^_^";
            // Set only by onSuccess and read by onFinish, so onSuccess must run before onFinish
            // for a successful reply to reach the screen.
            private boolean success = false;

            @Override
            public void onStart() {
                super.onStart();
                PromiseHistoryActivity.this.progressShow = true;
                // Each request builds a fresh progress dialog in pd. Touching outside cannot
                // dismiss it; only a cancel, such as the back key, does, and that clears
                // progressShow.
                PromiseHistoryActivity.this.pd = new ProgressDialog(PromiseHistoryActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                PromiseHistoryActivity.this.pd.setCanceledOnTouchOutside(false);
                PromiseHistoryActivity.this.pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PromiseHistoryActivity.this.progressShow = false;
                    }
                });
                PromiseHistoryActivity.this.pd.setMessage("正在努力加载...");
                PromiseHistoryActivity.this.pd.show();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A reply that arrives after the dialog was cancelled is dropped here, leaving
                // data and success untouched.
                if (PromiseHistoryActivity.this.progressShow) {
                    try {
                        int code = response.getInt("code");

                        if (code == 0) {
                            // Replaces the whole array, so the list afterwards holds exactly the
                            // server's records. A missing or non-array "data" throws, the catch
                            // swallows it, and success stays false.
                            PromiseHistoryActivity.this.data = response.getJSONArray("data");
                            success = true;
                        } else {
                            msg = response.getString("msg");
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows msg, which is still the default text unless onSuccess had already
                        // set it.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The dialog is dismissed only while the activity is not finishing.
                if (!PromiseHistoryActivity.this.isFinishing()) {
                    PromiseHistoryActivity.this.pd.dismiss();
                }

                if (PromiseHistoryActivity.this.progressShow) {
                    if (success) {
                        // data here is the activity field. An empty array shows the empty-tips
                        // view in place of the list.
                        if (data.length() <= 0) {
                            promise_detail_empty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);

                        } else {
                            promise_detail_empty.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // The adapter's rows are cleared and rebuilt from getData so they match
                        // the newly stored array.
                        adapter.clear();
                        adapter.addAll(getData());

                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();
                        listView.refreshDrawableState();

                    } else {
                        // On failure the list is hidden behind the tips view but still rebuilt
                        // from whatever data holds. That is the previous successful result or the
                        // initial empty array. msg is then shown in a dialog.
                        promise_detail_empty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                        adapter.clear();
                        adapter.addAll(getData());

                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();
                        listView.refreshDrawableState();

                        new AlertDialog.Builder(PromiseHistoryActivity.this)
                                .setTitle("提示")
                                .setMessage(msg)
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }

        });
    }
}
