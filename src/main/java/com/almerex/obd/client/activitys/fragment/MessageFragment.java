/*
 * Shows one category of notices in a plain list; the category number comes from the fragment
 * arguments and is sent as the request's type. onCreateView builds the FrameLayout and ListView in
 * code, ties a MessageAdapter to the shared noticeItems list, then starts queryData, whose reply
 * goes to NoticeListCallback; MessageItemClickListener handles taps. The fragment must be made
 * through newInstance, since onCreate reads its position from the arguments.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.MessageAdapter;
import com.almerex.obd.client.domain.Notice;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    static final String TAG = MessageFragment.class.getSimpleName();
    private ListView lv;
    MessageAdapter noticeAdapter;
    private int position;
    /**
     * Cleared by queryData each time the view is created.
     */
    List<Notice> noticeItems = new ArrayList();
    Drawable sel;
    private View view;

    public static MessageFragment newInstance(int position) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless newInstance or setArguments supplied a bundle, so creating
        // the fragment any other way fails here.
        this.position = getArguments().getInt(ARG_POSITION);
        LogUtil.d(TAG, "position==" + this.position);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(lp);
        this.lv = new ListView(getActivity());
        this.lv.setSelected(true);
        this.lv.setFocusable(true);
        this.lv.setLayoutParams(lp);
        this.lv.setCacheColorHint(Color.TRANSPARENT);
        this.lv.setVerticalScrollBarEnabled(false);
        this.lv.setDivider(getResources().getDrawable(R.drawable.listview_blue_dirver));
        // Divider height is given in pixels, not dp.
        this.lv.setDividerHeight(5);
        // The adapter is built over noticeItems itself, so clearing or filling noticeItems changes what the
        // list shows once the adapter is notified.
        this.noticeAdapter = new MessageAdapter(getActivity(), this.noticeItems);
        this.lv.setAdapter(this.noticeAdapter);
        this.noticeAdapter.updateData(this.noticeItems);
        frameLayout.addView(this.lv);
        this.lv.setOnItemClickListener(new MessageItemClickListener(this));
        // Runs on every view creation, so coming back to this fragment reloads the notices.
        queryData();
        return frameLayout;
    }

    private void queryData() {
        // Emptying the list and notifying before the request removes the old notices at once, so
        // stale items are not shown while the reply is pending.
        this.noticeItems.clear();
        this.noticeAdapter.notifyDataSetChanged();
        SharedPreferences sprefs = getActivity().getSharedPreferences("System", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("carId", sprefs.getString("carid", ""));
        // Only page 0 is asked for here; a missing carid or passport pref is sent as an empty
        // string.
        params.put("pageNo", "0");
        params.put("type", "" + this.position);
        params.put("passport", sprefs.getString("passport", ""));
        // The endpoint is BASE_URL, then the application's short version, then /noticeList.
        HttpClient2.getInstance().get(ApiConfig.BASE_URL + ((ObdApplication) getActivity().getApplication()).getShortVersion() + "/noticeList", params, new NoticeListCallback(this, getActivity()));
    }
}
