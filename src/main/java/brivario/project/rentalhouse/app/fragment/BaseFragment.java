/*
 * A base fragment that gives subclasses shared helpers: navigation forwarded to an
 * AddFragmentToContainer host, a blocking progress dialog, starting activities, local broadcasts,
 * binding the common header views, and reacting to failed API responses. The progress dialog lives
 * in one field that showProcessDialog sets, closeProcessDialog clears and onDestroy closes.
 * initHead reads the views from the `view` field, so that field must be set before it is called.
 * handleError picks a reaction by checking the result code and return code in a fixed order.
 */
package brivario.project.rentalhouse.app.fragment;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class BaseFragment extends Fragment {

	public TextView btn_head_right;
	public TextView tv_head_middle;
	public TextView tv_head_left;
	public ImageView iv_head_left;
	public LinearLayout ll_head;
	public LinearLayout ll_head_left;
	public View view;
	/**
	 * While this is null, addToContainer and backFragment do nothing.
	 */
	AddFragmentToContainer adInterface;
	/**
	 * Non-null exactly while a dialog shown by showProcessDialog has not been closed;
	 * isShowProcess reports this.
	 */
	CustomDialog.Builder processDialog = null;

	public interface AddFragmentToContainer {
		void addToContainer(Fragment fragment, int style);
		void backFragment(Fragment fragment, int backid);
	}

	/**
	 * Resolved through the context from CommonUtils, so it works even when the fragment is
	 * detached; the toString() call returns the same string.
	 */
	public String getResourceString(int resource) {
		return CommonUtils.getContext().getResources()
				.getString(resource).toString();
	}

	/**
	 * add fragment to container
	 * 
	 * @param fragment
	 * @param style
	 */
	public void addToContainer(Fragment fragment, int style) {
		if (adInterface != null) {
			adInterface.addToContainer(fragment, style);
		}
	}

	/**
	 * back fragment
	 * 
	 * @param fragment
	 * @param backid
	 */
	public void backFragment(Fragment fragment, int backid) {
		if (adInterface != null) {
			adInterface.backFragment(fragment, backid);
		}
	}

	/**
	 * 显示进度条对话框
	 * 
	 * @param hint
	 */
	public void showProcessDialog(String hint) {
		// Inflated without a parent; when hint is null the layout's own text for dialoghint is
		// kept.
		View loadingView = LayoutInflater.from(CommonUtils.getContext()).inflate(R.layout.dialog_progress,
				null);
		if (hint != null) {
			TextView tv =  (TextView) loadingView.findViewById(R.id.dialoghint);
			tv.setText(hint);
		}
		// Built from getActivity(), so the fragment must be attached; each call replaces the
		// stored builder.
		processDialog = new CustomDialog.Builder(getActivity());
		processDialog.setCancelable(false).setView(loadingView).create().show();
	}
	/**
	 * loadingdialog close
	 */
	public void closeProcessDialog() {
		if (null != processDialog) {
			processDialog.dismiss();
			// Clearing the field makes a second close a no-op and makes isShowProcess return
			// false.
			processDialog = null;
		}
	}

	public boolean isShowProcess() {
		if (null != processDialog) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @Description: start new Activity(no bundle)
	 */
	public void startActivity(Class<?> activity) {
		startActivity(activity,null);
	}
	/**
	 * 
	 * @Description: start new Activity
	 */
	public void startActivity(Class<?> activity, Bundle bundle) {
		// The class is resolved against the CommonUtils context, but the launch goes through
		// Fragment.startActivity, which needs an attached host.
		Intent innerintent = new Intent();
		innerintent.setClass(CommonUtils.getContext(), activity);
		if(bundle!=null){
			innerintent.putExtras(bundle);
		}
		startActivity(innerintent);
	}
	
	// broad cast
	/**
	 * 
	 * @Description: unregister
	 */
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Must get the same receiver instance that was registered, or nothing is removed.
		LocalBroadcastManager.getInstance(
				getActivity()).unregisterReceiver(receiver);
	}

	/**
	 * 
	 * @Description: register receive(all)
	 */
	public void registerReceiver(BroadcastReceiver receiver, String... whats) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		// Every action given is added to one filter; with no actions the filter matches no
		// broadcasts.
		for (int i = 0; i < whats.length; i++) {
			filter.addAction(whats[i]);
		}
		manager.registerReceiver(receiver, filter);
	}

	/**
	 * 
	 * @Description: send broadcast(string)
	 */
	public void sendBroadcast(String... whats) {
		// Sends one extra-less Intent per action, in order; an empty call sends nothing.
		for (int i = 0; i < whats.length; i++) {
			Intent intent = new Intent(whats[i]);
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
			manager.sendBroadcast(intent);
		}
	}

	// 发送本地广播（Intent）
	public void sendBroadcast(Intent intent) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.sendBroadcast(intent);
	}

	public void initHead(){
		if (view != null) {
			// If the layout has no ll_head, the other header fields keep their previous values,
			// which are null on a fresh fragment.
			ll_head = (LinearLayout) view.findViewById(R.id.ll_head);
			if (ll_head != null) {
				ll_head_left = (LinearLayout) view.findViewById(R.id.ll_head_left);
				tv_head_left = (TextView) view.findViewById(R.id.tv_head_left);
				tv_head_middle = (TextView) view.findViewById(R.id.tv_head_middle);
				iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
				btn_head_right = (TextView) view.findViewById(R.id.btn_head_right);
			}
		}
	}

	/**
	 * Branch order matters: LOGIN_OVERDUE wins first, then return codes 1001–1999 show a toast and
	 * 2000–2999 show a dialog. The two unbind codes are checked only after that. For example,
	 * returnCode 1500 toasts MSG whatever the resultCode, 1000 and 3000 fall through to the later
	 * checks, and anything left gets a toast with the message mapped from resultCode.
	 */
	public void handleError(AppApi.AppApiResponse appApiResponse) {
		// 登录过期时清除accessToken并返回登录界面
		String strMsg = AppUtils.getStrByJson(appApiResponse.content, "MSG");
		if ("LOGIN_OVERDUE".equals(appApiResponse.resultCode)) {
			Config.cleanAccessToken();
			Intent loginIntent = new Intent(RentalHouseApplication.getInstance(),
					AppLoginActivity.class);
			// CLEAR_TASK only takes effect together with NEW_TASK, so the login screen starts in a
			// fresh task and back cannot return to screens that used the stale token.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginIntent.putExtra("msg", strMsg);
			startActivity(loginIntent);
		} else if (appApiResponse.returnCode > 1000
				&& appApiResponse.returnCode < 2000) {
			// Shows the server's MSG text as is.
			Tools.Toast_S(getActivity(), strMsg);
		} else if (appApiResponse.returnCode >= 2000
				&& appApiResponse.returnCode < 3000) {
			// 弹窗提示，确认后刷新并同步数据
			new CustomDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle(R.string.dlg_custom_title)
					.setMessage(strMsg)
					.setNegativeButton(R.string.dlg_custom_btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									//立刻同步Main刷新数据
									sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
									// Runs only after the user taps the dialog's button; the
									// refresh broadcast is sent first.
									SynchroDataUtil.SynchroData();
								}
							}).create().show();
		} else if ("HOUSEDELETE_OWNERHOUSEBIND".equals(appApiResponse.resultCode)
				|| "ROOMDELETE_OWNERROOMBIND".equals(appApiResponse.resultCode)) {
			// 房间解除绑定/房源解除绑定，直接提示即可
			String msg = AppApi.getMessageByResultCode(appApiResponse.resultCode);
			// The branch reaches here only when resultCode equals one of the two literals.
			new CustomDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle(R.string.dlg_custom_title)
					.setMessage(msg)
					.setNegativeButton(R.string.dlg_custom_btn, null).create()
					.show();
		} else {
			// 没有特殊处理的错误，不用弹窗形式提示，只是用气泡提醒即可。
			String msg = AppApi.getMessageByResultCode(appApiResponse.resultCode);
			// Uses the application context, so the toast does not depend on the fragment's
			// activity.
			Toast.makeText(RentalHouseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open, so it does not outlive the fragment.
		closeProcessDialog();
	}
}
