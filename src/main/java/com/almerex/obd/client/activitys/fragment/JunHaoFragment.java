/*
 * Shows a month of per-100-km fuel use as a bar chart plus the month's average. onAttach splits
 * today's date into month and day text and opens the "System" preferences. onCreateView then
 * builds the chart in one of two ways. When "isUser" is false, it reads bundled asset data under a
 * loading dialog that closes 800 ms later. Otherwise it requests the month from the server through
 * queryMonth. After regist, DateChangeEvent posts from EventBus pick the month. Each one updates
 * time, flag and chosenMonth and rebuilds the chart once the layout exists.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.domain.BarChart;
import com.almerex.obd.client.domain.DateChangeEvent;
import com.almerex.obd.client.domain.DateRangeListener;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JunHaoFragment extends Fragment {

    RelativeLayout relativeLayout;

    /**
     * Axis labels that mark every third day. getTuBiaoData takes the first trips.length() + 1
     * entries, so the trip count must stay at most 31. For example, 10 trips give indices 0..10,
     * which are labelled only at 3, 6 and 9.
     */
    public static String[] LABLE_TEXT1 = {"", "", "", "3", "", "", "6", "", "", "9", "", "", "12", "", "", "15", "", "", "18", "", "", "21", "", "", "24", "", "", "27", "", "", "30", ""};
    public static String[] LABLE_TEXT = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", ""};
    /**
     * Month part of todayText, the text between the first and last dash. In yyyy-MM-dd text this
     * is MM, and hao below holds the dd after the last dash.
     */
    String ss;
    String chosenMonth;
    String todayText;
    /**
     * Starts true, so the chart title uses ss until the first DateChangeEvent. From then on the
     * title uses chosenMonth.
     */
    boolean isCurrent = true;
    /**
     * One average per trip, indexed by trip order, in 31 slots. It is never cleared, so slots past
     * the current trip count keep values from an earlier load.
     */
    double[] first = new double[31];
    String hao;
    TextView junHao;

    private Context context;
    List<String> options = new ArrayList<>();
    private SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Copied from the last DateChangeEvent. A value of 1 makes onCreateView query the stored time
     * instead of today.
     */
    private int flag;
    private String time;
    private SharedPreferences sprefs;
    String beforeMonth;
    String nextMonth;
    int len;
    /**
     * Created in onAttach, so it exists before onCreateView or any event handler shows it.
     */
    LoadingDialog dailog;
    DateRangeListener dateRangeListener;

    public JunHaoFragment() {
    }

    /**
     * Stores the listener and subscribes this fragment to EventBus. Until this is called,
     * onEventMainThread receives nothing.
     */
    public void regist(DateRangeListener dateRangeListener) {
        this.dateRangeListener = dateRangeListener;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        dailog = new LoadingDialog(context);
        // Formatted as yyyy-MM-dd. The two substring calls below rely on that shape having a first
        // and a last dash.
        todayText = fullDateFormat.format(new Date());
        ss = todayText.substring(todayText.indexOf("-") + 1, todayText.lastIndexOf("-"));
        hao = todayText.substring(todayText.lastIndexOf("-") + 1);
        sprefs = context.getSharedPreferences("System", Context.MODE_PRIVATE);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_jun_hao, container, false);
        initView(view);
        // No logged-in user, so the chart is drawn from the bundled asset instead of the server.
        if (!sprefs.getBoolean("isUser", false)) {
            dailog.show();
            getTuBiaoData();
            // Does not close the dialog at once. It posts a close 800 ms later, so the dialog
            // stays visible briefly even though the asset parse is synchronous.
            dismiss();
        } else {
            // flag is 1 only after an event has arrived, so a date picked before the view existed
            // is queried here.
            if (flag == 1) {
                queryMonth(time);
            } else {
                queryMonth(todayText);
            }
        }
        return view;
    }

    private void initView(View view) {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.junhao);
        junHao = (TextView) view.findViewById(R.id.junhao_yue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread. The event time must contain two dashes, because
     * the month in chosenMonth is cut out between them.
     */
    public void onEventMainThread(DateChangeEvent event) {
        todayText = fullDateFormat.format(new Date());
        time = event.getTime();
        flag = event.getFlag();
        // For event text in yyyy-MM-dd form, this keeps MM. The month is then used in the chart
        // title when the asset path is taken.
        chosenMonth = time.substring(time.indexOf("-") + 1, time.lastIndexOf("-"));
        // Once false, the chart title shows the selected month (chosenMonth) instead of the current one
        // (ss).
        isCurrent = false;
        // Before onCreateView (and attach) the page has no layout yet; onCreateView then builds
        // it for the month kept above.
        if (relativeLayout == null) {
            return;
        }
        // Same split as onCreateView: the asset chart without a user, the server request with one.
        if (!sprefs.getBoolean("isUser", false)) {
            dailog.show();
            getTuBiaoData();
            dismiss();
        } else {
            if (relativeLayout != null) {
                queryMonth(time);
            }
        }
    }

    /**
     * Sends carId, passport and the date to the monthly trip endpoint. Missing preferences are
     * sent as empty strings. The URL joins the base URL with the application's short version, so
     * the fragment must be attached for getActivity() to work. The response is handled by
     * TripListCallback, which receives this fragment, the context and the date.
     */
    private void queryMonth(final String date) {
        String passport = sprefs.getString("passport", "");
        String carId = sprefs.getString("carid", "");
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("passport", passport);
        params.put("mDate", date + "");
        HttpClient2.getInstance().request(ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/tripListForMonthWith4j", params, new TripListCallback(this, context, date));
    }

    private void getTuBiaoData() {
        // Parses data.baiGongLiYouHao and data.trips[].avgyouhao. A JSONException only prints a
        // trace, so a failure partway leaves first partly updated and the old chart in place. A
        // non-numeric avgyouhao makes parseDouble throw a NumberFormatException, which this catch
        // does not handle.
        String data = AssetFileReader.read(context, "xingChengTuBiaoData");
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject dataObj = jsonObject.getJSONObject("data");
            String baiGongLiYouHao = dataObj.getString("baiGongLiYouHao");
            JSONArray trips = dataObj.getJSONArray("trips");
            for (int i = 0; i < trips.length(); i++) {
                JSONObject tripsObj = trips.getJSONObject(i);
                Double youhao = Double.parseDouble(tripsObj.getString("avgyouhao"));
                first[i] = youhao.doubleValue();
                LogUtil.info("TAG", "" + i + youhao);
            }
            // Removes the previous chart so that repeated loads replace it rather than stack up.
            relativeLayout.removeAllViews();
            options.clear();
            //按当月行程数生成横轴标签
            for (int i = 0; i < trips.length() + 1; i++) {
                options.add(LABLE_TEXT1[i]);
            }
            BarChart chart = new BarChart(getContext(), getActivity());
            if (isCurrent) {
                // The title is the month number followed by 月 and the trend-chart caption. Only
                // the month source differs between the two branches.
                chart.setData(first, null, null, null, options, ss + "" + "月" + " " + "百公里油耗趋势图", 5);
            } else {
                chart.setData(first, null, null, null, options, chosenMonth + "" + "月" + " " + "百公里油耗趋势图", 5);
            }
            relativeLayout.addView(chart.createView("百公里油耗(升/百公里)", 20.0, trips.length()));
            // Shows the month's overall average from the asset, with an L/100KM suffix.
            junHao.setText(baiGongLiYouHao + "L/100KM");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dismiss() {
        // The Handler is bound to the looper of the calling thread. That is the main thread in
        // both callers, so the dialog is closed there.
        new Handler().postDelayed(new DismissDialogRunnable(this), 800);
    }
}
