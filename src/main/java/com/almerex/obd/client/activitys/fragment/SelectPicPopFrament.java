/*
 * A popup offering camera or gallery as the picture source. On attach it registers itself with the
 * host, which must implement BackHandlerInterface, and on detach it clears that registration.
 * Every tap, including one on the background, pops the back stack, so the popup must be added with
 * addToBackStack. The requests are started on the activity, so results arrive in the activity's
 * onActivityResult.
 */
package com.almerex.obd.client.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almerex.obd.R;
import com.almerex.obd.client.utils.ImagePathUtil;

import java.io.File;

/**
 * 选择头像来源：拍照（requestCode 1）或相册（requestCode 2），结果交给界面的 onActivityResult。
 */
public class SelectPicPopFrament extends Fragment implements View.OnClickListener {

	/**
	 * Lets the host keep the current popup and route the back key to onBackPressed.
	 */
	public interface BackHandlerInterface {
		void setSelectedFragment(SelectPicPopFrament selectedFragment);
	}

	private BackHandlerInterface backHandler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws if the host does not implement the interface.
		backHandler = (BackHandlerInterface) activity;
		backHandler.setSelectedFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_pic_popup, container, false);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		// The root listener makes a tap outside the buttons dismiss the popup, like the cancel
		// button, which only falls through to dismiss.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		if (v.getId() == R.id.btn_take_photo) {
			String carid = activity.getSharedPreferences("System", Context.MODE_PRIVATE).getString("carid", "");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to the ImagePathUtil path keyed by carid, so the caller must read
			// the picture from that same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImagePathUtil.getPhotoPath(carid))));
			activity.startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btn_pick_photo) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, 2);
		}
		// Runs after the intent is started, for every tap.
		dismiss();
	}

	/** 弹出框在时关闭它并消费返回键。 */
	public boolean onBackPressed() {
		// When the popup is not shown, the back key is left to the host.
		if (!isAdded()) {
			return false;
		}
		dismiss();
		return true;
	}

	/**
	 * popBackStack is asynchronous; the popup closes on the manager's next pass.
	 */
	private void dismiss() {
		if (isAdded()) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		backHandler.setSelectedFragment(null);
	}
}
