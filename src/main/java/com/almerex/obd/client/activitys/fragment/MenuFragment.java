/*
 * Menu grid fragment. onCreateView inflates the layout, and initView looks up nine image buttons
 * and two background images. While the fragment is started, numTipsReceiver is registered for the
 * message-count and secretary-count broadcast actions, from onStart to onStop. The pause, resume
 * and destroy overrides only call through to super.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.almerex.obd.R;
import com.almerex.obd.client.utils.LogUtil;

public class MenuFragment extends BaseFragment {

  static final String TAG = MenuFragment.class.getSimpleName();
    private ImageButton examination1;
    private ImageButton journey2;
    private ImageButton airlines3;
    private ImageButton condition4;
    private ImageButton secretary8;
    private ImageButton taochan5;
    private ImageButton more9;
    private ImageButton message6;
    private ImageButton call7;

    /**
     * Package-private, unlike the buttons, as is menuSecretaryBg below.
     */
    ImageView menuMsgBg;

    ImageView menuSecretaryBg;
    private View view;

    /**
     * Built with this fragment. It receives the two count actions only between onStart and onStop.
     */
    private BroadcastReceiver numTipsReceiver = new NumTipsReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, null);
        initView();
        return view;
    }
    /**
     * Must run after view is inflated in onCreateView, since every lookup goes through it.
     */
    private void initView() {
    	menuMsgBg = (ImageView)view.findViewById(R.id.menuMsgBg);
    	menuSecretaryBg = (ImageView)view.findViewById(R.id.menuSecretaryBg);
        examination1 = (ImageButton) view.findViewById(R.id.examination1);
        journey2 = (ImageButton) view.findViewById(R.id.journey2);
        airlines3 = (ImageButton) view.findViewById(R.id.airlines3);
        condition4 = (ImageButton) view.findViewById(R.id.condition4);
        message6 = (ImageButton) view.findViewById(R.id.message6);
        call7 = (ImageButton) view.findViewById(R.id.call7);

        secretary8 = (ImageButton) view.findViewById(R.id.secretary8);
        more9 = (ImageButton) view.findViewById(R.id.more9);

    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.almerex.obd.MENU_MSG_NUM_ACTION");
        intentFilter.addAction("com.almerex.obd.MENU_SEC_NUM_ACTION");
        // Paired with the unregister in onStop, so each start has exactly one registration.
        getActivity().registerReceiver(numTipsReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop matches registering in onStart. Moving either call would leave
        // an unmatched register or unregister.
        getActivity().unregisterReceiver(numTipsReceiver);
        LogUtil.debug(TAG, "onStop");
    }
}
