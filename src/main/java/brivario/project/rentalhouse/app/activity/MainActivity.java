/*
 * Runs the app's four-tab home screen and the checks that follow startup. Each tab view id maps to
 * a FrameLayout and a Fragment, and showFragment swaps which container is visible. After the first
 * layout pass, background threads check the local database and the server and post their UI
 * changes back with runOnUiThread. The version check leads a chain of popups: an upgrade offer,
 * otherwise a server notice, otherwise a gold gift, otherwise a notification prompt.
 * ResetMainReceiver links the flows: permission results create the find tab or start the APK
 * download, download broadcasts drive the progress dialog and install, and mark broadcasts redraw
 * badges.
 */
package brivario.project.rentalhouse.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.dcloudimageloader.core.ImageLoader;
import com.nostra13.dcloudimageloader.core.ImageLoaderConfiguration;
import com.tencent.tauth.Tencent;

import io.dcloud.common.DHInterface.ISysEventListener;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.FLJPlugin.FLJPlugin;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.ForRentsActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.appapi.RomNoticeApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.common.RemindUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.ListNoticeBean;
import brivario.project.rentalhouse.app.entity.NoticeBean;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.fragment.house.HouseMainFragment;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.fragment.landlordCollection.LandlordCollectionFragment;
import brivario.project.rentalhouse.app.fragment.me.MeMainFragment;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.service.CheckRemindService;
import brivario.project.rentalhouse.app.service.RemindService;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.NotificationUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.ActivityPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.GoldGiftPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.GuideMainView;
import brivario.project.rentalhouse.app.widgets.popupWindow.NoticationSetPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.UpgradePopView;

/**
 * Hosts the tab containers and acts as the AddFragmentToContainer callback for its fragments.
 */
public class MainActivity extends BaseFragmentActivity implements BaseFragment.AddFragmentToContainer {

	/**
	 * Container that is currently visible; null until the first showFragment call.
	 */
	public FrameLayout current_FrameLayout;
	@SuppressLint("UseSparseArrays")
	Map<Integer, Fragment> bar_Fragment = new HashMap<>();
	@SuppressLint("UseSparseArrays")
	Map<Integer, FrameLayout> bar_FrameLayout = new HashMap<>();
	public FrameLayout fl_container_house;
	public FrameLayout fl_container_index;
	public FrameLayout fl_container_find;
	LinearLayout ll_barhouse;
	RelativeLayout rl_index;
	RelativeLayout rl_barfind;
	RelativeLayout rl_barme;
	/**
	 * Tab view that is currently selected, so the next click can deselect it.
	 */
	View current_bar;
	public FrameLayout fl_container_me;
	ImageView iv_quick_new_msg;
	ImageView iv_fdh_count;
	Fragment houseFragment;
	Fragment indexFragment;
	Fragment fdhFragment;
	Fragment meFragment;
	/**
	 * Builder for the download progress dialog; null until startLoadApk first runs.
	 */
	private CustomDialog.Builder dlg;
	/**
	 * True from startLoadApk until installApp runs or the user picks exit in the cancel dialog;
	 * the back-key handlers check it.
	 */
	private boolean isDownLoad;
	private ProgressBar progressBar;
	private Context mContext = this;
	private ListNoticeBean bean;
	private TextView tv_fdh_count;
	private TextView iv_barhouse;
	ImageView iv_me_new_msg;
	private DbManager mDbutils;
	/**
	 * True while the find tab is shown; the receiver and onKeyUp branch on it.
	 */
	private boolean isFdh;
	/**
	 * Set by showDownloadDialog so that only a storage permission broadcast that follows a
	 * download request starts the download.
	 */
	private boolean isWrite;
	private OnlinePayInfo onlineInfo;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_main);
		fl_container_house = (FrameLayout) findViewById(R.id.fl_container_house);
		fl_container_index = (FrameLayout) findViewById(R.id.fl_container_index);
		fl_container_find = (FrameLayout) findViewById(R.id.fl_container_fdh);
		fl_container_me = (FrameLayout) findViewById(R.id.fl_container_me);
		ll_barhouse = (LinearLayout) findViewById(R.id.ll_barhouse);
		rl_index = (RelativeLayout) findViewById(R.id.rl_index);
		rl_barfind = (RelativeLayout) findViewById(R.id.rl_barfind);
		rl_barme = (RelativeLayout) findViewById(R.id.rl_barme);
		iv_quick_new_msg = (ImageView) findViewById(R.id.iv_quick_new_msg);
		iv_fdh_count = (ImageView) findViewById(R.id.iv_fdh_count);
		tv_fdh_count = (TextView) findViewById(R.id.tv_fdh_count);
		iv_barhouse = (TextView) findViewById(R.id.iv_barhouse);
		iv_me_new_msg = (ImageView) findViewById(R.id.iv_me_new_msg);
		ll_barhouse.setOnClickListener(onclickListener);
		rl_index.setOnClickListener(onclickListener);
		rl_barfind.setOnClickListener(onclickListener);
		rl_barme.setOnClickListener(onclickListener);
		// Both maps must be filled before the click below, because showFragment reads them.
		initFrameLayout();
		// Selects the index tab as the starting tab through the shared click listener, so its
		// selected state and container are set up the same way as a user click.
		rl_index.performClick();

		NotificationUtils.init().createNotificationChannel(this);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			startService(new Intent(this, RemindService.class));
			startService(new Intent(this, CheckRemindService.class));
		}else {
			// background services are restricted from Android O on, so reminders are polled every minute instead
			final RemindUtils remindUtils = new RemindUtils(this);
			// The first run comes after 2000 ms. Each run re-posts itself before loading, which
			// keeps the 60000 ms cycle going until onDestroy clears the handler.
			noticeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					noticeHandler.postDelayed(this, 1000 * 60);
					remindUtils.loadRemind();
				}
			},2000);
		}
		// checkMsg uses this manager, and the layout listener below only fires after onCreate
		// returns, so it is set by then.
		mDbutils = DataBaseHelper_Find.getDbUtils();
		// The checks wait for the first layout so that popups anchored to ll_barhouse, and the
		// guide points taken from the tab bar, have measured positions.
		ll_barhouse.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// On API 16 and above the listener removes itself, so checkAppStatus runs once per
				// activity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					ll_barhouse.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				checkAppStatus();
			}

		});
		registeResetListReceiver();
		// Sets up the image loader singleton with default settings before any fragment loads
		// images.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Creates the index, house and me fragments up front and adds each to its container. The find
	 * tab gets only a container mapping here; its fragment comes later, after the location
	 * permission.
	 */
	void initFrameLayout() {
		indexFragment = new IndexMainFragment();
		bar_Fragment.put(R.id.rl_index, indexFragment);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container_index, indexFragment, "").commit();
		houseFragment = new HouseMainFragment();
		bar_Fragment.put(R.id.ll_barhouse, houseFragment);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container_house, houseFragment, "").commit();
		meFragment = new MeMainFragment();
		bar_Fragment.put(R.id.rl_barme, houseFragment);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container_me, meFragment, "").commit();
		bar_FrameLayout.put(R.id.ll_barhouse, fl_container_house);
		bar_FrameLayout.put(R.id.rl_index, fl_container_index);
		bar_FrameLayout.put(R.id.rl_barfind, fl_container_find);
		bar_FrameLayout.put(R.id.rl_barme, fl_container_me);
	}

	View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deselects the previous tab before selecting the clicked one, so only one tab shows
			// as selected.
			if (current_bar != null)
				current_bar.setSelected(false);
			current_bar = v;
			current_bar.setSelected(true);
			showFragment(v.getId());
		}
	};

	/**
	 * Refreshes the red marks and the find count each time the activity returns to the foreground;
	 * both do their work on background threads.
	 */
	@Override
	protected void onResume() {
		checkRedMark();
		checkFdhCount();
		super.onResume();
	}

	/**
	 * Hides the previous container and shows the one for the given id. The id must be one of the
	 * four tab ids, or f_layout is null.
	 */
	public void showFragment(int id) {
		FrameLayout f_layout = bar_FrameLayout.get(id);
		if (current_FrameLayout != null) {
			current_FrameLayout.setVisibility(View.GONE);
		}
		f_layout.setVisibility(View.VISIBLE);
		current_FrameLayout = f_layout;
		isFdh = id == R.id.rl_barfind;
		Fragment fragment = bar_Fragment.get(id);
		// Recreates a missing fragment. For the find tab, each click while its fragment is missing
		// asks for the permission again.
		if (fragment == null) {
			if (id == R.id.ll_barhouse) {
				houseFragment = new HouseMainFragment();
				bar_Fragment.put(id, houseFragment);
				getSupportFragmentManager().beginTransaction().add(R.id.fl_container_house, houseFragment, "").commit();
			} else if (id == R.id.rl_barfind) {
				// the fragment is created once the location permission broadcast arrives
				PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_ACCESS_COARSE_LOCATION);
			} else if (id == R.id.rl_barme) {
				meFragment = new MeMainFragment();
				bar_Fragment.put(id, meFragment);
				getSupportFragmentManager().beginTransaction().add(R.id.fl_container_me, meFragment, "").commit();
			}
		}
	}

	public void OpenOnlineRents() {
	}

	/**
	 * While a download runs, back closes the progress dialog and opens the cancel prompt, and the
	 * event is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDownLoad) {
				dlg.dismiss();
				showCancelDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The four checks start independently. Only getVersion starts the popup chain, so the other
	 * three do not wait on it.
	 */
	private void checkAppStatus() {
		checkNeedAddHouse();
		checkMsg();
		checkActivity();
		getVersion();
	}

	/**
	 * The network call runs on a new thread, and its callback reads the response code before going
	 * further.
	 */
	private void getVersion() {
		new Thread(new Runnable() {
			public void run() {
				UserApi.GetVersion(new XUtilsService.XCallBack() {

					@Override
					public void onSuccess(AppApi.AppApiResponse result) {
						if ("SUCCESS".equals(result.resultCode)) {
							UserApi.parseVersion(result);
							// When the server version differs from the fixed string, the APK path
							// is prepared and the upgrade popup is offered. Otherwise the chain
							// goes on to getNotice.
							if (!"9.8.4".equals(Config.getNewVersionCode())) {
								// startLoadApk and installApp both read these paths later, so they
								// must be set before the upgrade is started.
								filePath = PictureUtils.getTempDirectoryPath(MainActivity.this);
								fileName = filePath + "/rentalhouse.apk";
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										final UpgradePopView upgradePopView = new UpgradePopView(MainActivity.this);
										upgradePopView.showPopupWindow();
										upgradePopView.addViewClickListener(new BasePopViewCustom.ViewClickListener() {
											@Override
											public void viewClick(int viewId) {
												upgradePopView.dismiss();
												if (viewId == R.id.tv_upgrade) {
													showDownloadDialog();
												}
											}
										});
									}
								});
							} else {
								getNotice();
							}
						}
					}
				});
			}

		}).start();
	}

	public String filePath;
	public String fileName;

	private void getNotice() {
		new Thread(new Runnable() {
			public void run() {
				// The call blocks, which is why it runs on its own thread.
				AppApi.AppApiResponse result = RomNoticeApi.getNoticeNow();
				if ("SUCCESS".equals(result.resultCode)) {
					Object content = result.content;
					final String str = AppUtils.getStrByJson(content, "Content");
					if (!StringUtils.isEmpty(str)) {
						final String url = AppUtils.getStrByJson(content, "Url");
						int id = AppUtils.getIdByJson(content, "Id");
						int type = AppUtils.getIdByJson(content, "Type");
						// type 2 notices are shown only once per id
						if (type == 2) {
							// The notice continues only when Config returns true for this id's
							// key. The key is then recorded right away, before the dialog shows.
							if (Config.getNoticeNowId("NoticeNow" + id)) {
								Config.setNoticeNowId("NoticeNow" + id);
							} else
								return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String content = "";
								// Each semicolon-separated part gets its own line, for example
								// "a;b" becomes "a;\nb;\n".
								String[] strings = str.split(";");
								for (String string : strings) {
									content = content + string + ";\n";
								}
								// The dialog variant that takes a url is used only when the notice
								// includes one.
								if (StringUtils.isEmpty(url))
									showMessgeDialog("提示", content, 3);
								else
									showMessgeDialog("提示", content, url, 3);
							}
						});
					} else {
						// With no notice text, the chain moves on to the gold gift check.
						showGoldGift();
					}
				}
			}

		}).start();
	}


	private void showGoldGift() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse result = GoldApi.GetGoldAlert();
				if ("SUCCESS".equals(result.resultCode)) {
					// An Alerted value of 0 shows the gift popup with the returned gold amount;
					// any other value moves on to the notification prompt.
					int open = AppUtils.getIdByJson(result.content, "Alerted");
					final int goldNum = AppUtils.getIdByJson(result.content, "Gold");
					if (open == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GoldGiftPopView popView = new GoldGiftPopView(MainActivity.this);
								popView.setGoldNum(goldNum);
								popView.showAtLocation(ll_barhouse, Gravity.CENTER, 0, 0);
							}
						});
					} else {
						showNotication();
					}
				}
			}
		}).start();
	}

	private void showNotication() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// asks only once whether notifications should be enabled
				if (!Config.getNoticationOpen()) {
					// The flag is saved before the UI runs, so the prompt is not offered again
					// even if the user dismisses it.
					final boolean open = NotificationUtils.isNotificationEnabled(mContext);
					Config.setNoticationOpen(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!open) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new NoticationSetPopView(MainActivity.this).showAtLocation(ll_barhouse, Gravity.CENTER, 0, 0);
									}
								});
							}
						}
					});
				}
			}
		}).start();
	}

	private void checkFdhCount() {
		new Thread(new Runnable() {
			public void run() {
				AppApi.AppApiResponse result = RomNoticeApi.getFdhCount();
				// The count is read from the response content without checking the result code;
				// setFdhCount treats negative values specially.
				final int count = AppUtils.getIdByJson(result.content, "count");
				runOnUiThread(new Runnable() {
					public void run() {
						setFdhCount(count);
					}
				});
			}
		}).start();
	}

	/**
	 * Both badges are hidden first, and stay hidden when the find notice setting is off. Values of
	 * -1 and above are stored. For example, 0 shows the dot image, 5 shows the text "5", -1 is
	 * stored but shows nothing, and -2 shows the last stored count when it is above 0.
	 */
	private void setFdhCount(int count) {
		iv_fdh_count.setVisibility(View.GONE);
		tv_fdh_count.setVisibility(View.GONE);
		if (!Config.getFdhNotice())
			return;
		if (count >= -1)
			Config.setLastFdhCount(count);
		if (count == 0) {
			iv_fdh_count.setVisibility(View.VISIBLE);
		} else if (count > 0) {
			tv_fdh_count.setVisibility(View.VISIBLE);
			tv_fdh_count.setText(count + "");
		} else if (count == -2) {
			// -2 shows the last stored count again
			int lastFdhCount = Config.getLastFdhCount();
			if (lastFdhCount > 0) {
				tv_fdh_count.setVisibility(View.VISIBLE);
				tv_fdh_count.setText(lastFdhCount + "");
			}
		}
	}

	/**
	 * This runs on the calling thread, the UI thread when started from the layout listener. With
	 * descending publishDate order the first row is the newest notice, and its newsId is sent to
	 * the server. "0" is sent when the table is empty or the query throws.
	 */
	private void checkMsg() {
		List<NoticeBean> mDatas = null;
		try {
			mDatas = mDbutils.selector(NoticeBean.class).orderBy("publishDate", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mDatas != null && mDatas.size() > 0) {
			String current_NoticeId = mDatas.get(0).newsId + "";
			requestRomMessage(current_NoticeId);
		} else {
			requestRomMessage("0");
		}
	}

	private void requestRomMessage(String NoticeId) {
		new Thread(new Runnable() {
			public void run() {
				AppApi.AppApiResponse result = RomNoticeApi.getRomNoticeList(NoticeId);
				if ("SUCCESS".equals(result.resultCode)) {
					// bean is written from the background thread. A non-null list sets the
					// new-message flag, which showBarNew then reads on the UI thread.
					bean = RomNoticeApi.parseRomNotice(result.content.toString());
					if (bean.list != null)
						Config.setNewMsg(true);
					else
						Config.setNewMsg(false);
					runOnUiThread(new Runnable() {
						public void run() {
							showBarNew();
						}
					});
				}
			}

		}).start();
	}

	/**
	 * For each mark, a stored date that is not today is cleared before the DAO query, and the
	 * query result becomes the new mark. Account in and out marks are recomputed only when they
	 * are not already set and the user has view authority. The unpaid-bill mark is forced to false
	 * without OwnerBill authority. The six broadcasts then make the receiver call showBarNew.
	 */
	private void checkRedMark() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String currentDate = CalendarUtils.getCurrentDate();
				if (AuthorityUtil.haveAuthority("AccountBookIn", "V")) {
					if (!RedMark.getAccountIn()) {
						if (!CalendarUtils.getStrDate(RedMark.getAccountInDate()).equals(currentDate))
							RedMark.setAccountInDate("");
						RedMark.setAccountIn(AbookDao.getRedMark(0, RedMark.getAccountInDate()));
					}
				}
				if (AuthorityUtil.haveAuthority("AccountBookOut", "V")) {
					if (!RedMark.getAccountOut()) {
						if (!CalendarUtils.getStrDate(RedMark.getAccountOutDate()).equals(currentDate))
							RedMark.setAccountOutDate("");
						RedMark.setAccountOut(AbookDao.getRedMark(2, RedMark.getAccountOutDate()));
					}
				}
				// Lease expiry marks are recomputed only when their stored date is not today.
				if (!CalendarUtils.getStrDate(RedMark.getLeaseExpireTenantDate()).equals(currentDate)) {
					RedMark.setExpireTenants(CustomerDao.getTenantsRedMark());
				}
				if (!CalendarUtils.getStrDate(RedMark.getLeaseExpireOwnerDate()).equals(currentDate)) {
					RedMark.setExpireOwner(OwnerDao.getOwnerRedMark());
				}
				if (!CalendarUtils.getStrDate(RedMark.getUnCollectBillDate()).equals(currentDate)) {
					RedMark.setUnCollectBillDate("");
				}
				RedMark.setUnCollectBill(BillDao.getRedMark(RedMark.getUnCollectBillDate()));
				if (AuthorityUtil.haveAuthority("OwnerBill", "V")) {
					if (!CalendarUtils.getStrDate(RedMark.getUnPayBillDate()).equals(currentDate)) {
						RedMark.setUnPayBillDate("");
					}
					RedMark.setUnPayBill(OwnerDao.getRedMark(RedMark.getUnPayBillDate()));
				} else {
					RedMark.setUnPayBill(false);
				}
				sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ABookInMark",
						"brivario.project.rentalhouse.app.common.Constants.ABookOutMark",
						"brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark",
						"brivario.project.rentalhouse.app.common.Constants.UnPayBillMark",
						"brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark",
						"brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark");
			}
		}).start();
	}

	/**
	 * Nothing downloads here. The storage permission broadcast checks isWrite and calls
	 * startLoadApk. The continue button of the cancel prompt also comes back here, so a resumed
	 * download starts over.
	 */
	public void showDownloadDialog() {
		// the download starts once the storage permission broadcast arrives
		PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
		isWrite = true;
	}

	/**
	 * Builds a progress dialog whose key listener returns true, which consumes every key. Progress
	 * arrives through UploadApkProgress broadcasts, and completion through UploadProgess.
	 */
	private void startLoadApk() {
		View pgFrame = LayoutInflater.from(this).inflate(R.layout.progressbar_load_apk, null);
		progressBar = (ProgressBar) pgFrame.findViewById(R.id.progressBar);
		dlg = new CustomDialog.Builder(this).setTitle("软件版本更新").setView(pgFrame).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isDownLoad) {
						dialog.dismiss();
						showCancelDialog();
					}
				}
				return true;
			}
		}).setNegativeButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showCancelDialog();
			}
		});
		dlg.create().show();
		isDownLoad = true;
		// The cancel flag is reset before downloading, so a cancel from an earlier attempt does
		// not stop this one.
		FileUtil.isCancel = false;
		FileUtil.downloadApp(Config.getDownloadUrl(), fileName);
	}

	private void showCancelDialog() {
		// Cancel is set before the prompt shows, so the download is told to stop while the user
		// decides.
		FileUtil.isCancel = true;
		new CustomDialog.Builder(this).setTitle("确认退出").setMessage("是否要放弃下载？").setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDownLoad = false;
				// When an update is required, choosing exit runs getVersion again, which shows the
				// upgrade popup again.
				if (Config.getNeedUpdate() == 1) {
					getVersion();
				}
			}
		}).create().show();
	}

	private static int REQUEST_CODE_INSTALL_PERMISSION = 1000;


	/**
	 * On API 26 and above, without install permission, a dialog offers the settings screen.
	 * installApp is still called right after in every case. A RESULT_OK return from that screen
	 * leads onActivityResult to call this method again.
	 */
	private void checkInstall() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean b = getPackageManager().canRequestPackageInstalls();
			if (!b) {
				new MaterialDialog.Builder(mContext)
						.title("请开启未知来源权限")
						.content("应用需要打开安装未知来源应用权限，请去设置中开启权限")
						.negativeText("取消")
						.positiveText("去设置")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								toInStallPermissionSettingActivity();
							}
						}).show();
			}
		}
		installApp();
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void toInStallPermissionSettingActivity() {
		// The package: URI opens the unknown-sources settings for this app alone, not the global
		// list.
		Uri packageUri = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri);
		startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
	}

	/**
	 * A missing file returns without any message. A file whose package name or signatures differ
	 * from this app is deleted, and no installer opens.
	 */
	private void installApp() {
		isDownLoad = false;
		File apkFile = new File(fileName);
		if (!apkFile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(apkFile)) {
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mContext, "brivario.project.rentalhouse.app.provider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Requires the archive to parse, to carry at least one signature and to have this app's
	 * package name. The signature arrays are compared as sets, so order does not matter. For
	 * example, an archive with a different package name returns false before the installed app is
	 * looked up.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void checkNeedAddHouse() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long houseCount = HouseDao.getHouseCount();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// the guide is shown only once, and only when no house exists yet
						if (!Config.getNodeArr("NodeHouseAdd")) {
							// The mark is set whatever the house count is, so a user who already
							// has houses on the first run never sees the guide later.
							Config.setNodeArr("NodeHouseAdd");
							if (houseCount == 0) {
								final GuideMainView view = new GuideMainView(mContext);
								view.setHouseImgPoint(ll_barhouse.getChildAt(0));
								// This cast depends on indexFragment being the IndexMainFragment
								// created in initFrameLayout.
								view.setRentImgPoint(((IndexMainFragment) indexFragment).getForRentView());
								view.addViewClickListener(new BasePopViewCustom.ViewClickListener() {
									@Override
									public void viewClick(int viewId) {
										switch (viewId) {
											case R.id.ic_home_house_guide:
												// The house tab is switched to first, so returning
												// from the add screen lands on it.
												ll_barhouse.performClick();
												startActivity(new Intent(MainActivity.this, HouseAddActivity.class));
												break;
											case R.id.ic_home_rent_guide:
												Intent intent = new Intent(MainActivity.this, ForRentsActivity.class);
												OperationLogApi.AddLog("查看招租列表", null);
												startActivity(intent);
												break;
										}
										if (view != null)
											view.dismiss();
									}
								});
								view.showPopupWindow();
							}
						}
					}
				});
			}
		}).start();
	}

	public void requestPermission() {
		// Build.VERSION_CODES.BASE is 1, so the first branch matches on every device and opens the
		// system settings screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
			Intent intent = new Intent("android.settings.SETTINGS");
			startActivity(intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent("android.settings.SETTINGS");
			startActivity(intent);
		}
	}

	private void showBarNew() {
		// The me badge is hidden only when there is no new message and the e-contract entry has
		// been clicked.
		if (!Config.getNewMsg() && Config.getEcContractClick()) {
			iv_me_new_msg.setVisibility(View.GONE);
		} else
			iv_me_new_msg.setVisibility(View.VISIBLE);
		((MeMainFragment) meFragment).showNewImg();
		if (RedMark.isShowQuick()) {
			iv_quick_new_msg.setVisibility(View.VISIBLE);
		} else
			iv_quick_new_msg.setVisibility(View.GONE);
	}

	private void checkActivity() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				AppApi.AppApiResponse result = OtherApi.GetActivity();
				if ("SUCCESS".equals(result.resultCode)) {
					// A failed request keeps the activity data saved earlier, and the UI step
					// below still runs on that data.
					Config.saveActivity(OtherApi.parseActivity(result.content.toString()));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Slot 1 downloads the phone image and then the back image, marking
						// download states 1 and 3. The load-success broadcast goes out only after
						// the back image, or at once when the first image was already downloaded.
						final OtherApi.ActivityDetailInfo activity = Config.getActivity(1);
						if (!StringUtils.isEmpty(activity.Id)) {
							if (!activity.download) {
								String filePath = PictureUtils.getPicFileDirectoryPath(MainActivity.this) + "/activity1.png";
								XUtilsService.getInstance().downloadImagesByUrl(filePath, activity.ImagePhone, new XUtilsService.XCallBack() {

									@Override
									public void onSuccess(AppApi.AppApiResponse result) {
										Config.updateActivityDownload(1);
										if (!activity.download_back) {
											String filePath = PictureUtils.getPicFileDirectoryPath(MainActivity.this) + "/activity1back.png";
											XUtilsService.getInstance().downloadImagesByUrl(filePath, activity.Image, new XUtilsService.XCallBack() {

												@Override
												public void onSuccess(AppApi.AppApiResponse result) {
													Config.updateActivityDownload(3);
													sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ActivityImageLoadSuccess");
												}
											});
										}
									}
								});
							} else
								sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ActivityImageLoadSuccess");
						}
						final OtherApi.ActivityDetailInfo activity2 = Config.getActivity(2);
						// The shown-id set is read before the download callback runs, and
						// showActivity checks against that copy.
						final Set<String> haveSHowActivity = Config.getHaveShowActivity();
						if (!StringUtils.isEmpty(activity2.Id)) {
							if (!activity2.download) {
								String filePath = PictureUtils.getPicFileDirectoryPath(MainActivity.this) + "/activity2.png";
								XUtilsService.getInstance().downloadImagesByUrl(filePath, activity2.Image, new XUtilsService.XCallBack() {

									@Override
									public void onSuccess(AppApi.AppApiResponse result) {
										Config.updateActivityDownload(2);
										showActivity(haveSHowActivity, activity2);
									}
								});
							} else
								showActivity(haveSHowActivity, activity2);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The popup shows only when the id is not in the shown set, the end date is present, and
	 * CalendarUtils.compare returns 1 for end time against now. The id is saved as shown in every
	 * case, so an activity checked after its end time is never shown.
	 */
	private void showActivity(Set<String> haveShowId, OtherApi.ActivityDetailInfo info) {
		String currentTime = CalendarUtils.getCurrentTime();
		String endTime = info.EndDate;
		if (!haveShowId.contains(info.Id) && !StringUtils.isEmpty(endTime)
				&& CalendarUtils.compare(endTime, currentTime, "yyyy-MM-dd HH:mm:ss") == 1) {
			new ActivityPopView(MainActivity.this).showAtLocation(ll_barhouse, Gravity.CENTER, 0, 0);
		}
		Config.saveHaveShowActivity(info.Id);
	}

	@Override
	public void addToContainer(Fragment fragment, int position) {
	}

	@Override
	public void backFragment(Fragment curFragment, int position) {

	}

	/**
	 * Removing every callback stops the self-reposting reminder loop. The receiver is unregistered
	 * through LocalBroadcastManager.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (restMainReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(restMainReceiver);
		if(noticeHandler != null){
			noticeHandler.removeCallbacksAndMessages(null);
			noticeHandler = null;
		}
	}

	/**
	 * Built during field initialization on the thread that constructs the activity, so it already
	 * exists when onCreate posts to it.
	 */
	Handler noticeHandler = new Handler();
	ResetMainReceiver restMainReceiver = null;

	private void registeResetListReceiver() {
		restMainReceiver = new ResetMainReceiver();
		// Every action registered here is handled by a branch in ResetMainReceiver.onReceive.
		super.registerReceiver(restMainReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
				"brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckRomMsg",
				"brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckNewsMsg",
				"brivario.project.rentalhouse.app.common.Constants.UploadProgess",
				"brivario.project.rentalhouse.app.common.Constants.UploadApkProgress",
				"brivario.project.rentalhouse.app.common.Constants.ABookInMark",
				"brivario.project.rentalhouse.app.common.Constants.ABookOutMark",
				"brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark",
				"brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark",
				"brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark",
				"brivario.project.rentalhouse.app.common.Constants.UnPayBillMark",
				"brivario.project.rentalhouse.app.common.Constants.AcceptBroadcast",
				"brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen",
				"brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION",
				"brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE",
				"brivario.project.rentalhouse.app.common.Constants.FdhCount");
	}

	/**
	 * Chooses what to do by comparing the action string. The actions are handled on the main
	 * thread, so UI changes are made directly.
	 */
	private class ResetMainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("brivario.project.rentalhouse.app.common.Constants.UploadProgess")) {
				// A completion broadcast is ignored when no progress dialog was ever built.
				if (dlg == null) {
					return;
				}
				dlg.dismiss();
				checkInstall();
			} else if (action.equals("brivario.project.rentalhouse.app.common.Constants.UploadApkProgress")) {
				if (progressBar == null) {
					return;
				}
				// A missing extra sets the progress to 0.
				int progress = intent.getIntExtra("progress", 0);
				progressBar.setProgress(progress);
			} else if (action.equals("brivario.project.rentalhouse.app.common.Constants.ABookInMark")
					|| action.equals("brivario.project.rentalhouse.app.common.Constants.ABookOutMark")
					|| action.equals("brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark")
					|| action.equals("brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark")
					|| action.equals("brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark")
					|| action.equals("brivario.project.rentalhouse.app.common.Constants.UnPayBillMark")
					|| action.equals("brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckRomMsg")
					|| action.equals("brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckNewsMsg")
					|| action.equals("brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen")) {
				// All badge-related actions just redraw the badges from the stored flags.
				showBarNew();
			} else if (action.equals("brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA")) {
				AppApi.AppApiResponse response = (AppApi.AppApiResponse) intent.getSerializableExtra("response");
				// Only failed sync responses are handed to the base class's handleError.
				if (!"SUCCESS".equals(response.resultCode))
					handleError(response);
			} else if (action.equals("brivario.project.rentalhouse.app.common.Constants.AcceptBroadcast")) {
				checkRedMark();
			} else if (action.equals("brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION")) {
				// The find fragment is created only when the find tab is the one showing. Location
				// is started first when no city is stored. commitAllowingStateLoss lets the commit
				// go through even if the broadcast arrives after the activity state was saved.
				if (isFdh) {
					if (StringUtils.isEmpty(Config.getCity()))
						new AMapLocationManager().init(mContext);
					fdhFragment = new LandlordCollectionFragment();
					bar_Fragment.put(R.id.rl_barfind, fdhFragment);
					getSupportFragmentManager().beginTransaction().add(R.id.fl_container_fdh, fdhFragment, "").commitAllowingStateLoss();
				}
			} else if (action.equals("brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE")) {
				if (isWrite) {
					// The flag is cleared before starting, so a repeated storage broadcast does
					// not start a second download.
					isWrite = false;
					startLoadApk();
				}
			} else if (action.equals("brivario.project.rentalhouse.app.common.Constants.FdhCount")) {
				// A missing count becomes -1, which setFdhCount stores but does not display.
				int count = intent.getIntExtra("count", -1);
				setFdhCount(count);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are dispatched here. Request code 10103 goes to
		// Tencent.onActivityResultData with the plugin's listener.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10103) {
				Tencent.onActivityResultData(requestCode, resultCode, data, FLJPlugin.qsm.iUiListener);
			} else if (requestCode == REQUEST_CODE_INSTALL_PERMISSION) {
				checkInstall();
			}
		}
		// Every result, whatever its resultCode, is forwarded to the find fragment's proxy when it
		// exists.
		if (fdhFragment != null && ((LandlordCollectionFragment) fdhFragment).mEntryProxy != null) {
			((LandlordCollectionFragment) fdhFragment).mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult
					, new Object[]{requestCode, resultCode, data});
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents whose flags equal this fixed value are not forwarded to the proxy.
		if (intent.getFlags() != 274726912 && fdhFragment != null && ((LandlordCollectionFragment) fdhFragment).mEntryProxy != null) {
			((LandlordCollectionFragment) fdhFragment).mEntryProxy.onNewIntent(this, intent);
		}
	}

	/**
	 * Outside the find tab, back key up moves the task to the back instead of finishing. On the find
	 * tab, keys go to the proxy when it exists.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!isFdh)
			return keyCode == KeyEvent.KEYCODE_BACK ? moveTaskToBack(true) : super.onKeyUp(keyCode, event);
		// The proxy's return value decides whether the key-up event counts as handled.
		if (fdhFragment != null && ((LandlordCollectionFragment) fdhFragment).mEntryProxy != null)
			return ((LandlordCollectionFragment) fdhFragment).mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
		else
			return super.onKeyUp(keyCode, event);
	}
}
