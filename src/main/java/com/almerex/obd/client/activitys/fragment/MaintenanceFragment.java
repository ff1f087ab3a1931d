/*
 * Maintenance page fragment. onCreateView inflates the layout, sets the title texts and attaches
 * the reserve and scale click listeners. Between onStart and onStop it registers a receiver for
 * the AICHE_YANGXIU broadcast action. Reserving goes through yuYue, which requires login and a car
 * type of 1 before opening the store list. Otherwise it prompts for login or shows a dialog asking
 * for car details. getJson loads the first record of the bundled yanXiu.txt into three text
 * fields.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.StoreListActivity;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.domain.LoginGuard;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.view.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱车保养
 */
public class MaintenanceFragment extends BaseFragment {
    private static final String TAG = MaintenanceFragment.class.getSimpleName();
    private View view;
    private TextView titleRight;
    LinearLayout arc;
    private ImageView scaleButton;
    TextView maintenanceContent;
    private TextView titleView;
    private TextView maintenanceTitle;
    private SharedPreferences sprefs;
    /**
     * Integer mileage fields, kept apart from the string values that getJson parses from the
     * asset.
     */
    int zonglicheng;

    int daoqilicheng;

    String daoqilichengText;
    String licheng;
    String baoxiangxiangmu;

    /**
     * Receives this fragment. It is registered in onStart and unregistered in onStop, so
     * broadcasts reach it only while the fragment is started.
     */
    private BroadcastReceiver mReceiver = new MaintenanceReceiver(this);

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        sprefs = getActivity().getSharedPreferences("System", Context.MODE_PRIVATE);
        // Inflated without a parent, so the root's layout parameters from XML are not applied
        // against a container.
        view = inflater.inflate(R.layout.fragment_maintenance, null);
        titleRight = (TextView) view.findViewById(R.id.titleRight);
        scaleButton = (ImageView) view.findViewById(R.id.scaleButton);
        titleRight.setText("预约");
        arc = (LinearLayout) view.findViewById(R.id.arc);
        LogUtil.debug(TAG, "onCreateView");
        titleRight.setOnClickListener(new ReserveClickListener(this));
        scaleButton.setOnClickListener(new ScaleClickListener(this));
        titleView = (TextView) view.findViewById(R.id.titleText);
        titleView.setText("爱车养修");
        maintenanceTitle = (TextView) view.findViewById(R.id.maintenanceTitle);
        maintenanceTitle.setText("常规保养项目：");
        maintenanceContent = (TextView) view.findViewById(R.id.maintenanceContent);
        return view;

    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.almerex.obd.AICHE_YANGXIU_ACTION");
        // Paired with the unregister in onStop. Both must stay in these two callbacks, or a second
        // register or an unmatched unregister would follow.
        getActivity().registerReceiver(mReceiver, intentFilter);
        LogUtil.debug(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mReceiver);
        LogUtil.debug(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
    }

    /**
     * 预约保养功能
     */
    final void yuYue() {
        // Without the "isUser" flag, control goes to LoginGuard and no car-type check is made.
        if (!sprefs.getBoolean("isUser", false)) {
            LoginGuard.requireLogin(getActivity());
        } else {
            int hasCarType = sprefs.getInt("hasCarType", 0);
            // Only 1 counts as having a car type. A missing key reads as 0 and shows the tips
            // dialog.
            if (hasCarType != 1) {
                noCarTypeTips();
            } else {
                Intent intent = new Intent(getActivity(), StoreListActivity.class);
                startActivity(intent);
            }
        }
    }

    private void noCarTypeTips() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "温馨提示", "老板，请您完善车辆信息，以便我们给您提供更精准的服务。");
        // The listener receives both the fragment and the dialog, so it can act on the dialog it
        // belongs to.
        confirmDialog.setDialogListener(new CarInfoDialogListener(this, confirmDialog));
        if (getActivity().getApplicationContext() != null) {
            confirmDialog.show();
        }
    }

    final void getJson() {
        // Only the first element of data is read. An empty array or a missing key raises a
        // JSONException that is printed, and the three fields keep their earlier values, which are
        // null before any successful read.
        String msg = AssetFileReader.read(getContext(), "yanXiu.txt");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            daoqilichengText = jsonObject1.getString("daoqilicheng");
            licheng = jsonObject1.getString("licheng");
            baoxiangxiangmu = jsonObject1.getString("baoxiangxiangmu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
