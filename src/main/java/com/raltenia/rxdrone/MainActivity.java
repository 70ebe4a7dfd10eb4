/*
 * Main screen that decides whether the phone's Wi-Fi link leads to a supported device and sends
 * the start, settings and help taps to the matching screens. It makes that decision from the
 * address that AppUtils.getConnectedWifiMacAddress returns. The broadcast receiver registered in
 * onCreate passes Wi-Fi, connectivity and device-channel events to wifi_scan. wifi_scan sets
 * online, connectedSSID and type, then starts either connectDevice or initSocket. mHandler runs
 * the delayed steps in order: connection attempts, a bounded retry count and the dialogs that
 * report an upload result. The shared preferences file "data" holds the language and the
 * flight/master choice; getEdit reads it and onStart reads it again.
 */
package com.raltenia.rxdrone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.FTPClientUtil;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.ViewUtils;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;
import com.nortavel.openCVJni;
import com.task.UDPClientGPS;
import com.daldanex.service.ScanLocationService;
import com.raltenia.dialog.GpsDialog;
import com.raltenia.dialog.RxAlbumDialog;
import com.raltenia.service.CommunicationService;
import com.raltenia.widget.wifiBean;
import com.raltenia.widget.wifiRecyclerAdatper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends Activity implements IActions, ICommon, FlyCommand, IConstant {
	/**
	 * Assigned in onCreate after start_main and getEdit, so nothing those two run may touch it;
	 * the handler, receiver and connect listener all depend on it being set.
	 */
	public MainApplication mApplication;

	@ViewInject(R.id.openwifi)
	private TextView openwifi;
	@ViewInject(R.id.m_ssid)
	private TextView m_ssid;
	@ViewInject(R.id.wifi_tv)
	private TextView wifi_tv;

	@ViewInject(R.id.startBtn)
	private TextView startBtn;
	@ViewInject(R.id.albumBtn)
	private TextView albumBtn;
	@ViewInject(R.id.main_help)
	private TextView main_help;
	@ViewInject(R.id.mian_setting)
	private TextView mian_setting;

	@ViewInject(R.id.startBtn_drc)
	private ImageView startBtn_drc;

	@ViewInject(R.id.help_rc)
	private TextView help_rc;
	@ViewInject(R.id.setting_rc)
	private TextView setting_rc;
	@ViewInject(R.id.startBtn_hfufo)
	private TextView startBtn_hfufo;

	@ViewInject(R.id.btnRL_hfufo)
	private RelativeLayout btnRL_hfufo;
	@ViewInject(R.id.btnRL_hrwifi)
	private LinearLayout btnRL_hrwifi;

	@ViewInject(R.id.main_ac)
	private RelativeLayout main_ac;


	@ViewInject(R.id.linear_set)
	private LinearLayout linear_set;
	@ViewInject(R.id.linear_help)
	private LinearLayout linear_help;
	//wifi
	@ViewInject(R.id.drop_down_img)
	private ImageView scanWIFI;
	@ViewInject(R.id.wifi_drop_layout)
	private LinearLayout chooseWIFI;
	@ViewInject(R.id.wifi_open_img)
	private ImageView openWIFI;

	@ViewInject(R.id.wifi_layout)
	private LinearLayout wifi_layout;


	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;

	@ViewInject(R.id.website)
	private ImageView website;
	/**
	 * A new dialog is built on every showGPSDialog call, so this holds only the most recent one.
	 */
	private GpsDialog gpsUpdate;

	/**
	 * Rebuilt by getWifiSSID; a list position here is the same index the adapter reports to
	 * onItemClick.
	 */
	private List<wifiBean> wifiSSID;
	private HashMap<String, String> wifiMap;
	private wifiRecyclerAdatper wifiAdapter;

	private WifiManager wifiMgr;

	RecyclerView recyclerView;

	private Context context;
	/**
	 * Flips on each tap of the drop-down arrow; true means the Wi-Fi chooser is expanded.
	 */
	private boolean scan = false;
	/**
	 * Tracks the state the Wi-Fi switch image shows. The openWIFI toggle, refreshWifi, scanWIFI
	 * and the WIFI_STATE_DISABLED broadcast all set it.
	 */
	boolean open = false;
	private boolean isReConnectDev = false;
	private boolean isPause = false;
	private boolean flight = true;
	private String news;
	private int languageMode = 0;
	private boolean isOK = true;
	/**
	 * True only after wifi_scan matched a device address with Wi-Fi enabled. Disconnect broadcasts
	 * and MSG_STOP_RECONNECTION_DEVICE clear it, and startBtnClick passes it to the control
	 * screens.
	 */
	private boolean online;
	private AlertDialog dialog;
	private AlertDialog dialogUpdate;
	ProgressDialog pDialog;
	RadioButton flight_mode_layout;
	private boolean check = false;


	private GpsDialog mUpdateDialog;
	private GpsDialog set5GHz;
	private MenuBroadcastReceiver mReceiver;
	/**
	 * The connected SSID with its quotes removed; getWifiSSID uses it to mark the matching row as
	 * connected.
	 */
	private String connectedSSID;
	/**
	 * Counts MSG_RECONNECTION_DEVICE rounds and returns to 0 only in MSG_STOP_RECONNECTION_DEVICE;
	 * with the "< 3" test, rounds 1 and 2 rescan and round 3 stops.
	 */
	private int reConnectNum;
	private int type = -1;
	/**
	 * Search handle returned by FHSDK.searchDev; searchDevList closes it, and onDestroy sets it
	 * back to 0.
	 */
	private int handle;

	private Define.DevSearch searchResult = null;

	/**
	 * requestAllPower requests all of these together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	protected String[] permissions = new String[]{
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.BODY_SENSORS,
			Manifest.permission.READ_PHONE_STATE,
	};


	/**
	 * The message codes below must stay distinct from each other and from the literal 260 that
	 * mHandler also handles.
	 */
	private static final int MSG_RECONNECTION_DEVICE = 18;
	private static final int MSG_STOP_RECONNECTION_DEVICE = 19;
	private static final String TAG = "MainActivity";
	private static final int MSG_UPLOAD_FINISH = 256;
	private static final int MSG_UPLOAD_FAILED = 257;
	private SettingChange setLanguage;

	int i = 0;
	/**
	 * Any connect-state callback sets this to true, and losing connectivity sets it back to false.
	 * MSG_CONNECT_DEVICE rescans only while it is false, so a device that has already answered is
	 * not probed again.
	 */
	boolean deviceReply = false;

	/**
	 * Code 0 cancels any queued reconnect or stop and asks for device access with the app version.
	 * Codes 3 and 4 remove a queued reconnect before posting a new one 100 ms later, so at most
	 * one is ever pending.
	 */
	private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
		@Override
		public void onStateChanged(Integer code) {
			Dbug.i(TAG, "connect-msg" + Constants.getConnectDescription(code));
			deviceReply = true;
			switch (code) {
				case 0:
					mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
					mHandler.removeMessages(MSG_STOP_RECONNECTION_DEVICE);
					ClientManager.getClient().tryToAccessDevice(String.valueOf(mApplication.getAppVersion()), new SendResponse() {
						@Override
						public void onResponse(Integer code) {
							if (code != 1) {

							}
						}
					});
					break;
				case 3:
				case 4:
					mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
					mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
					break;
			}
		}
	};

	private static final int MSG_CONNECT_CTP = 17;
	private static final int MSG_CONNECT_DEVICE = 20;

	private File mCascadeFile;
	private File palm_mCascadeFile;

	/**
	 * On SUCCESS, copies two raw cascade resources into files under the app-private "cascade"
	 * directory; every other status goes to the base class. onCreate calls it directly once the
	 * bundled library has loaded.
	 */
	@SuppressLint("NewApi")
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
				case LoaderCallbackInterface.SUCCESS:
					try {
						InputStream is = getResources().openRawResource(R.raw.rpalm);
						// Uses the context field, which start_main sets; onCreate runs start_main
						// before it calls this method, so the field is already non-null here.
						File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
						mCascadeFile = new File(cascadeDir, "rpalm.xml");
						FileOutputStream os = new FileOutputStream(mCascadeFile);
						byte[] buffer = new byte[4096];
						int bytesRead;
						// read returns -1 at end of stream, and the last chunk can be shorter than
						// 4096, so only bytesRead bytes are written.
						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();

						InputStream palm_is = getResources().openRawResource(R.raw.fist);
						File palm_cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
						palm_mCascadeFile = new File(palm_cascadeDir, "fist.xml");
						FileOutputStream palm_os = new FileOutputStream(palm_mCascadeFile);
						byte[] palm_buffer = new byte[4096];
						int palm_bytesRead;
						while ((palm_bytesRead = palm_is.read(palm_buffer)) != -1) {
							palm_os.write(palm_buffer, 0, palm_bytesRead);
						}
						palm_is.close();
						palm_os.close();

						palm_cascadeDir.delete();
						cascadeDir.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					super.onManagerConnected(status);
					break;
			}
		}
	};

	boolean isOncreate = true;


	public void startService(){

	}
	/**
	 * "1" marks the card present and shows a toast, and "0" marks it absent. "-1" changes nothing.
	 * Any other value, such as the receiver's default "-403", matches no case and also leaves the
	 * state unchanged.
	 */
	public void onMountState(String param0 , String param1){



		switch (param0){
			case "1":  //sdcard在线
				mApplication.setSdcardExist(true);
				ToastUtils.show(mApplication.getString(R.string.sdcard_online));
				break;
			case "0":  //sdcard离线
				mApplication.setSdcardExist(false);
				break;
			case "-1": //sdcard异常
				if(!TextUtils.isEmpty(param1)){
				}
				break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		com.jieli.lib.stream.util.Dbug.openOrCloseDebug(false);
		Dbug.openOrCloseDebug(false);
		// Runtime permission requests apply only on API 23 and above; older systems grant the
		// manifest permissions at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestAllPower();
		}

		ViewUtils.inject(MainActivity.this);
		start_main();
		getEdit();
		wifiMgr = (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mApplication = (MainApplication) getApplication();

		initReceiver();
		Init();

		// When initDebug fails, neither the cascade files nor openCVJni.initFile are prepared.
		if (!OpenCVLoader.initDebug()) {
			// Handle initialization error
			Dbug.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");

		} else {
			Dbug.d(TAG, "OpenCV library found inside package. Using it!");
			mLoaderCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);
			openCVJni.initFile(getApplicationContext());
		}


		// Stores the display size in static fields on MainApplication so other screens can read
		// it.
		getScreenSize();
		showUI();

	}

	/**
	 * Opens the system page for the modify-settings permission, but only on API 23+ and only when
	 * that permission is not yet granted.
	 */
	private void requestWrite() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.System.canWrite(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * request power
	 */
	public void requestAllPower() {
		// For each permission that is not granted and has no pending rationale, this requests the
		// whole array under code 1. A permission whose rationale should be shown triggers no
		// request.
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this,
					permissions[i])
					!= PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {

				} else {

					ActivityCompat.requestPermissions(this, permissions, 1);
				}

			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == 0) {
					}
				}
				break;
		}
	}


	/**
	 * The receiver instance is reused across calls, and it is registered on the application
	 * context, so onDestroy has to unregister it from that same context.
	 */
	private void initReceiver() {
		if (mReceiver == null) {
			mReceiver = new MenuBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		//Socket 通道
		filter.addAction("com.jieli.dvflying_init_ctp_socket_success");
		filter.addAction("com.jieli.dvflying_device_connection_error");
		filter.addAction("com.jieli.dvflying_device_wifi_disconnect");
		// MicroDv sdcard状态
		filter.addAction("com.jieli.dvflying_sdcard_state");
		// 系统Wifi状态
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		//连接上wifi
		filter.addAction("android.net.wifi.STATE_CHANGE");
		//网络连接变化
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.jieli.dv.running2_5g_state");
		filter.addAction("com.jieli.dvflying_dev_access");
		//重新连接 相关通道
		filter.addAction("reconnect_ctp");
		getApplicationContext().registerReceiver(mReceiver, filter);
	}

	public void Init() {
		// DevSearch is an inner class, so it needs an enclosing Define instance; searchDevList
		// reuses this single result object on every search.
		searchResult = (new Define()).new DevSearch();
		initService();
	}

	/**
	 * 启动 ScanLocationService
	 */
	private void initService() {
		// Targets the service by explicit class and also sets an action; the "cmd" extra of 2002
		// tells the service what to do.
		Intent initPlayback = new Intent("com.daldanex.service.scanlocation");
		initPlayback.setClass(MainActivity.this, ScanLocationService.class);
		initPlayback.putExtra("cmd", 2002);
		MainApplication.sendToService(getApplicationContext(), initPlayback);
	}

	/**
	 * The default language mode is 0 when SettingChange.getCountry is true and 1 otherwise. The
	 * editor is kept for later commits, and refresh reapplies the labels after the locale changes.
	 */
	private void getEdit() {
		setLanguage = new SettingChange(this);
		SharedPreferences share = getSharedPreferences("data",
				MODE_PRIVATE);
		languageMode = share.getInt("languageMode", setLanguage.getCountry() ? 0 : 1);
		flight = share.getBoolean("flight", true);
		editor = share.edit();
		setLanguage.setLanguage(languageMode);
		refresh();
	}


	private SharedPreferences.Editor editor;

	/**
	 * Writes flight=true and then reads it back, so every onStart shows flight mode checked. After
	 * that, the listener saves each change the user makes.
	 */
	public void setRadioListener() {
		editor.putBoolean("flight", true);
		editor.commit();

		SharedPreferences share = getSharedPreferences("data",
				MODE_PRIVATE);
		flight = share.getBoolean("flight", true);
		flight_mode_layout.setChecked(flight);
		master_mode_layout.setChecked(!flight);


		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked button other than flight_mode_layout is stored as false.
				if (group.getCheckedRadioButtonId() == R.id.flight_mode_layout) {
					editor.putBoolean("flight", true);
				} else {
					editor.putBoolean("flight", false);

				}
				editor.commit();
			}
		});


	}

	RadioButton master_mode_layout;

	private void start_main() {
		context = this;
		recyclerView = (RecyclerView) findViewById(R.id.wifi_recyclerView);//搜索设备的列表
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);//模式选择
		flight_mode_layout = (RadioButton) findViewById(R.id.flight_mode_layout);//飞行模式的按钮
		master_mode_layout = (RadioButton) findViewById(R.id.master_mode_layout);//体感模式的按钮
	}


	/**
	 * Compares the string exactly against the two device gateway addresses, so ss must not be
	 * null.
	 */
	private boolean is_rx(String ss) {

		return ss.equals("192.168.80.1") || ss.equals("192.168.8.1");
	}

	private boolean ishd(String ss) {
		showUI();
		if (ss.equals("192.168.80.1")) {
			type = 1;
			return true;
		}
		type = 0;
		return false;
	}

	/**
	 * A substring test, so an SSID such as "X-M8-01" sets the static flag and "X-M9" clears it.
	 */
	private void setWifiName(String ss) {
		if (ss.contains("M8")) {
			MainApplication.isQuanzhi = true;
		} else {
			MainApplication.isQuanzhi = false;
		}
	}

	private void wifi_scan() {
		news = "unknow";

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
			if (nc != null) {
				nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
				Dbug.i(TAG, "NetworkCapabilities " + nc.toString());
			}
		}

		if (wifiMgr == null) {
			wifiMgr = (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); //获取WifiManager
		}

		WifiInfo info = wifiMgr.getConnectionInfo();


		if (info != null) {
			// The system reports the SSID in quotes, so a value of "\"Drone\"" becomes Drone.
			news = info.getSSID().replace("\"", "");
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String ip = AppUtils.getConnectedWifiMacAddress(getApplicationContext());
			Dbug.i(TAG, "connect-msg >ssid: " + news + " ,ip = " + ip);
			if (is_rx(ip) && wifiMgr.isWifiEnabled()) {
				online = true;
				connectedSSID = news;
				setWifiName(news);

				if (ishd(ip)) {
					connectDevice(null);
				} else {
					initSocket();
				}

				m_ssid.setText(news);
				wifi_tv.setText(news);


			} else {
				connectedSSID = null;
				online = false;
				mApplication.connectedWifi = false;

				m_ssid.setText(R.string.disconnect_wifi);
				wifi_tv.setText("Disconnection");
			}
		} else {
			connectedSSID = null;
			online = false;
			mApplication.connectedWifi = false;

			m_ssid.setText(R.string.disconnect_wifi);
			wifi_tv.setText("Disconnection");
		}
	}

	/**
	 * This Handler is built without an explicit Looper, so it binds to the thread that creates the
	 * activity, the main thread, and every case below runs there.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_CONNECT_CTP:
					Dbug.i(TAG, "connect-msg MSG_CONNECT_CTP");
					mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
					// msg.obj is the address given to connectDevice, which can be null; it is
					// forwarded to the service along with command 1.
					String uristr = (String) msg.obj;
					mApplication.sendCommandToService(1, uristr);
					break;
				case MSG_RECONNECTION_DEVICE:
					Dbug.i(TAG, "connect-msg reConnectNum= " + reConnectNum + " - " + online);
					if (online) {
						// Worked example: 0→1 rescans, 1→2 rescans, and 2→3 sends the stop
						// message, which resets the count to 0.
						reConnectNum++;
						if (reConnectNum < 3) {

							wifi_scan();
						} else {
							Dbug.i(TAG, "stop reconnect ");
							mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
						}
					} else {
						mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
					}
					break;
				case MSG_STOP_RECONNECTION_DEVICE:
					Dbug.i(TAG, "connect-msg stop reConnect");
					mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
					reConnectNum = 0;
					isReConnectDev = false;
					online = false;
					mApplication.connectedWifi = false;
					break;
				// Posted 1 s after connectivity comes up; it rescans only if no connect-state
				// callback has arrived since the last loss.
				case MSG_CONNECT_DEVICE:
					Dbug.i(TAG, "connect-msg MSG_CONNECT_DEVICE");
					if (!deviceReply) {
						wifi_scan();
					}
					break;
				case MSG_UPLOAD_FINISH:
					// The progress dialog closes after 10 s and the alert dialog after 8 s, so the
					// alert goes away first.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
							Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
						}
					}, 10000);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					}, 8000);
					break;
				case MSG_UPLOAD_FAILED:
					// Dismisses the alert dialog at once, then closes the progress dialog and
					// shows the failure toast 1 s later.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
							MainApplication.getApplication().showToastLong(R.string.update_fail);
						}
					}, 1000);
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					break;
				case 260:
					// msg.obj is compared against localized strings. A success result sends a
					// device command and closes the progress dialog 8 s later. A failure result
					// closes it at once and sets check to true; any other text does nothing.
					String a = (String) msg.obj;

					if (a == null) {
					} else {
						if (a.equals(getString(R.string.upload_file_success))) {
							Dbug.e(TAG, "upload_file_success == 2333333");
							CommandHub.getInstance().sendCommand("1", "0035", "1");
							check = false;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeProgressDialog();
									Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
									check = false;
								}
							}, 8000);
						} else if (a.equals(getString(R.string.upload_file_failed))) {
							Dbug.e(TAG, "upload_file_failed == 555555");
							check = true;
							closeProgressDialog();
							Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
			}
			// Returning false lets Handler.handleMessage run as well; this Handler does not
			// override it, so that call does nothing.
			return false;
		}
	});


	/**
	 * Starts a scan only when the GPS provider is on; otherwise it shows the GPS dialog. In both
	 * cases it reads getScanResults right away, so the list holds the last completed scan, not the
	 * one just started.
	 */
	public void getWifiSSID() {
		if (wifiSSID != null) {
			wifiSSID.clear();
		}
		if (wifiMgr == null) {
			wifiMgr = (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); //获取WifiManager
		}
		wifiSSID = new ArrayList<>();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDialog();
		} else {

			currentWifiInfo = wifiMgr.getConnectionInfo();//获取当前连接的wifi
			wifiMgr.startScan();
		}
		wifiConfigurationList = wifiMgr.getConfiguredNetworks();

		List<ScanResult> scanResult = wifiMgr.getScanResults();
		for (int i = 0; i < scanResult.size(); i++) {
			// This test does not depend on i. If the current link address matches a device, every
			// scan result is listed; otherwise none is.
			if (is_rx(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
				// Maps the RSSI onto 5 levels, from 0 to 4.
				int signalStregth = WifiManager.calculateSignalLevel(scanResult.get(i).level, 5);
				wifiBean bean = new wifiBean();
				bean.setWifiSSID(scanResult.get(i).SSID);
				bean.setState(false);
				bean.setLevel(signalStregth);
				// When connectedSSID is null, every row keeps its state as false.
				if (connectedSSID != null) {
					if (scanResult.get(i).SSID.equals(connectedSSID)) {
						bean.setState(true);
					} else {
						bean.setState(false);
					}
				}
				wifiSSID.add(bean);
			}
		}

		// A new adapter is created on every call, so the click listener has to be attached again
		// afterwards.
		wifiAdapter = new wifiRecyclerAdatper(this, wifiSSID);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		if(recyclerView == null){
			recyclerView = (RecyclerView) findViewById(R.id.wifi_recyclerView);//搜索设备的列表
		}
		recyclerView.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(wifiAdapter);
		wifiAdapter.setOnItemClickLitener(onItemClickLitener);

	}

	List<WifiConfiguration> wifiConfigurationList;
	private WifiInfo currentWifiInfo;

	private wifiRecyclerAdatper.OnItemClickLitener onItemClickLitener = new wifiRecyclerAdatper.OnItemClickLitener() {


		@Override
		public void onItemClick(View view, int position) {
			if (wifiSSID != null) {
				if (wifiMgr == null) {
					wifiMgr = (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); //获取WifiManager
				}

				wifi_tv.setText(R.string.connecting_to_device);
				// The literal only has to be non-empty, since addNetWorkAndConnectOnAndroidM
				// rejects an empty password but does not use its value anywhere else. A successful
				// enable triggers an immediate rescan.
				if (addNetWorkAndConnectOnAndroidM(wifiMgr, wifiConfigurationList, wifiSSID.get(position).getWifiSSID(), "password")) {
					wifi_scan();
				} else {
					ToastUtils.show(R.string.connecterror);
					wifi_tv.setText("WIFI Disconnect");
				}
			}
		}
	};

	/**
	 * Builds an open, quoted-SSID configuration. If addNetwork fails it returns -1, and
	 * enableNetwork then returns false.
	 */
	public boolean connectWifiNoPassword(WifiManager mWifiManager, String mSSID) {

		WifiConfiguration mWifiConfig = new WifiConfiguration();
		mWifiConfig.SSID = "\"" + mSSID + "\"";
		mWifiConfig.status = WifiConfiguration.Status.ENABLED;
		mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		int mNetId = mWifiManager.addNetwork(mWifiConfig);
		return mWifiManager.enableNetwork(mNetId, true);
	}


	@OnClick(R.id.startBtn)
	private void startBtnClick(View v) {
		startBtnClick();
	}

	@OnClick(R.id.startBtn_hfufo)
	private void startBtnHFClick(View v) {
		startBtnClick();
	}

	@OnClick(R.id.startBtn_drc)
	private void startBtnRCClick(View v) {
		if (wifiMgr != null && !wifiMgr.isWifiEnabled()) {
			ToastUtils.show("请打开WiFi");
		} else if (ClientManager.getClient().isConnected()) {
			startBtnClick();
		} else {
			ToastUtils.show("请连接设备");
		}

	}

	/**
	 * Cancels any queued connect and posts a new one 300 ms later, carrying ip as msg.obj. It also
	 * registers the state listener so the access request and reconnect logic can run.
	 */
	public void connectDevice(String ip) {
		mHandler.removeMessages(MSG_CONNECT_CTP);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT_CTP, ip), 300);
		ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
	}


	public void initSocket() {
		// The service is started only when CommandHub reports it is inactive, so repeated scans do
		// not restart a working channel.
		boolean isCurrentNetworkActive = CommandHub.getInstance().isActive();
		if(!isCurrentNetworkActive){
			Intent starCom = new Intent(getApplicationContext(), CommunicationService.class);
			starCom.putExtra("service_command", 1);
			MainApplication.sendToService(getApplicationContext(), starCom);
		}
	}


	/**
	 * Loops until searchNextDev returns a nonzero value. wifiMap is replaced for each device that
	 * is alive, so after finding devices A then B it holds only B's mac, ip and port.
	 */
	private void searchDevList() {
		handle = FHSDK.searchDev();
		if (handle == 0) {
		}
		while (true) {
			int ret = FHSDK.searchNextDev(handle, searchResult);
			if (ret == 0) {//搜到设备
				if (searchResult.isAlive > 0) {
					wifiMap = new HashMap<>();
					wifiMap.put("mac", searchResult.devName);
					wifiMap.put("ip", searchResult.devIP);
					wifiMap.put("port", searchResult.port);
				}
			} else {//没有设备了
				break;
			}
		}
		FHSDK.searchDevClose(handle);
	}


	@Override
	protected void onStart() {

		super.onStart();
		startService(new Intent(MainActivity.this, com.raltenia.service.hdservice.CommunicationService.class));
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDialog();
		}
		setRadioListener();

		SharedPreferences share = getSharedPreferences("data",
				MODE_PRIVATE);
		int languageMode2;
		// Reloads the language and refreshes only if it changed. For example, if 0 was stored
		// before and settings later wrote 1, then 1 != 0 leads to setLanguage(1) and refresh.
		languageMode2 = share.getInt("languageMode", MainApplication.getApplication().getCountry() ? 0 : 1);
		flight = share.getBoolean("flight", true);
		editor = share.edit();
		if (languageMode != languageMode2) {
			languageMode = languageMode2;
			setLanguage.setLanguage(languageMode2);
			refresh();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets camera type 0x01 on the shared device settings each time this screen comes to the
		// front.
		mApplication.getDeviceSettingInfo().setCameraType(0x01);
		isPause = false;
		if (!online) {
		}
	}


	@Override
	protected void onStop() {
		isPause = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Dbug.i("123456", "destroy main");
		stopService(new Intent(MainActivity.this, com.raltenia.service.hdservice.CommunicationService.class));
		stopService(new Intent(MainActivity.this, CommunicationService.class));
		handle = 0;
		searchResult = null;
		if (mReceiver != null) {
			getApplicationContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		UDPClientGPS.getInstance().releaseListener();
		UDPClientGPS.getInstance().closeGpsUdp();

		ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
		ClientManager.release();

		UDPClientManager.release();
		super.onDestroy();
	}

	private void getScreenSize() {

		Display manager = MainActivity.this.getWindowManager().getDefaultDisplay();

		Point outSize = new Point();
		manager.getSize(outSize);
		MainApplication.screenHeight = outSize.y;
		MainApplication.screenWidth = outSize.x;
	}


	/**
	 * Reapplies every localized label after a locale change; it requires ViewUtils.inject and
	 * start_main to have run first.
	 */
	private void refresh() {
		startBtn_hfufo.setText(R.string.start_hf);
		mian_setting.setText(R.string.Setting);
		help_rc.setText(R.string.help);
		setting_rc.setText(R.string.Setting);
		main_help.setText(R.string.help);
		openwifi.setText(R.string.open_wifi);
		startBtn.setText(R.string.start_hf);
		flight_mode_layout.setText(R.string.flight_mode);
		master_mode_layout.setText(R.string.master_mode);
	}


	/**
	 * Defaults to 3. The stored string goes to Integer.parseInt, so a value that is not a number
	 * throws NumberFormatException.
	 */
	public int getFrameCacheNum() {

		int mFrameCacheNum = 3;//默认的帧缓存个数

		SharedPreferences sp = MainActivity.this.getSharedPreferences("transInfo", Activity.MODE_PRIVATE);

		if (null != sp) {

			if ("" == sp.getString("mFrameCacheNum", "3"))
				mFrameCacheNum = 3;
			else
				mFrameCacheNum = Integer.parseInt(sp.getString("mFrameCacheNum", "3"));

		}

		return mFrameCacheNum;

	}


	public int getTransMode() {

		int mTransMode = 1;

		SharedPreferences sp = MainActivity.this.getSharedPreferences("transInfo", Activity.MODE_PRIVATE);

		if (null != sp) {

			// A stored value of 1 or no stored value gives 1; any other stored value is returned
			// as it is, so 2 gives 2.
			if (1 == sp.getInt("transMode", 1))

				mTransMode = 1;

			else
				mTransMode = sp.getInt("transMode", 0);

		}

		return mTransMode;

	}

	private void startBtnClick() {
		Dbug.i("123456", "MainConnectDevice click: " + ClientManager.getClient().isConnected());
		if (!AppUtils.isFastDoubleClick(500)) {
			String ssid = AppUtils.getConnectedWifiMacAddress(getApplicationContext());

			if (is_rx(ssid) && wifiMgr.isWifiEnabled()) {
				//rxphone
				if (ishd(ssid)) {
					Dbug.i("123456", "startActivity HDManualCtrlActivity");
					Intent intent = new Intent(MainActivity.this, HDManualCtrlActivity.class);
					intent.putExtra("online", online);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this, ManualCtrlActivity.class);
					intent.putExtra("online", online);
					startActivity(intent);
				}


			} else {
				Intent intent = new Intent(MainActivity.this, HDManualCtrlActivity.class);
				intent.putExtra("online", false);
				startActivity(intent);
			}

		}
	}


	@OnClick(R.id.openwifi)
	private void openWIFISetting(View v) {
		// Sets isOK back to true before leaving for the system Wi-Fi settings.
		isOK = true;
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	@OnClick(R.id.linear_help)
	private void openWIFISetting_(View v) {
		isOK = true;
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	@OnClick(R.id.albumBtn)
	private void albumBtnClick(View v) {
		RxAlbumDialog rx = new RxAlbumDialog(this);
		rx.show();

	}

	@OnClick(R.id.website)
	private void sebsiteBtnClick(View v) {
		// Opens the fixed web address in whichever app handles ACTION_VIEW.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://www.vendor.example/");
		intent.setData(content_url);
		startActivity(intent);

	}

	@OnClick(R.id.main_help)
	private void toHelp(View v) {
		startActivity(new Intent(this, PdfActivity.class));
	}

	@OnClick(R.id.help_rc)
	private void toRCHelp(View v) {
		startActivity(new Intent(this, PdfActivity.class));
	}


	@OnClick(R.id.mian_setting)
	private void toSet(View v) {
		goToSetting();
	}

	@OnClick(R.id.setting_rc)
	private void toRCSet(View v) {
		goToSetting();
	}

	private void goToSetting() {
		String ssid = AppUtils.getConnectedWifiMacAddress(getApplicationContext());
		if (ishd(ssid)) {
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			intent.putExtra("video_type", 1);
			startActivity(intent);
		} else {
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			intent.putExtra("video_type", 0);
			startActivity(intent);
		}
	}

	@OnClick(R.id.wifi_open_img)
	private void refreshWifi(View v) {
		if (!AppUtils.isFastDoubleClick(1000)) {
			int status = wifiMgr.getWifiState();
			if (status == wifiMgr.WIFI_STATE_DISABLED) {

				openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
				recyclerView.setVisibility(View.GONE);
				open = false;
			} else {
				openWIFI.setImageResource(R.drawable.btn_switch);
				recyclerView.setVisibility(View.VISIBLE);
				getWifiSSID();
				open = true;
			}
		}
	}

	@OnClick(2131689753)
	private void openWIFI(View v) {
		if (wifiMgr == null) {
			wifiMgr = (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); //获取WifiManager
		}

		if (!AppUtils.isFastDoubleClick(1000)) {

			// Updates the image and the list before the system confirms the change. A later
			// WIFI_STATE_DISABLED broadcast sets open back to false.
			open = !open;
			if
			(open) {
				//打开wifi
				ToastUtils.show(mApplication.getString(R.string.opening_wifi));
				openWIFI.setImageResource(R.drawable.btn_switch);
				recyclerView.setVisibility(View.VISIBLE);
				wifiMgr.setWifiEnabled(true);
			} else {
				openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
				recyclerView.setVisibility(View.GONE);
				//关闭wifi
				wifiMgr.setWifiEnabled(false);
			}
		}
	}

	@OnClick(R.id.drop_down_img)
	private void scanWIFI(View v) {
		scan = !scan;
		if (scan) {
			scanWIFI.setImageResource(R.drawable.icon_the_drop_up);

			chooseWIFI.setVisibility(View.VISIBLE);
			int status = wifiMgr.getWifiState();
			System.out.print("wifi状态 =" + status);
			if (status == wifiMgr.WIFI_STATE_DISABLED) {

				openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
				recyclerView.setVisibility(View.GONE);
				open = false;
			} else {
				openWIFI.setImageResource(R.drawable.btn_switch);
				recyclerView.setVisibility(View.VISIBLE);
				getWifiSSID();
				open = true;
			}


		} else {
			scanWIFI.setImageResource(R.drawable.icon_the_drop_down);
			chooseWIFI.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);

		}
	}


	/**
	 * It returns true when the saved configuration for the SSID, or the newly added one, is
	 * enabled successfully.
	 */
	public boolean addNetWorkAndConnectOnAndroidM(WifiManager wm, List<WifiConfiguration> list, String ssid, String password) {

		// An empty ssid or password returns false before any change is made.
		if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
			return false;
		}

		WifiConfiguration wifiConfig = null;
		WifiConfiguration tmpConfig = null;
		int netId = -1;

		tmpConfig = isWifiConfigurationSaved(list, ssid);

		// not saved
		if (tmpConfig == null) {
			wifiConfig = setWifiParams(wm, list, ssid);
		} else {
			// A saved configuration is enabled directly; nothing new is added in that case.
			return wm.enableNetwork(tmpConfig.networkId, true);
		}

		// addNetwork returns -1 on failure, and enableNetwork(-1, true) then reports false.
		netId = wm.addNetwork(wifiConfig);
		return wm.enableNetwork(netId, true);
	}

	/**
	 * Falls back to the configured networks when list is null. It returns the first entry whose
	 * SSID equals the quoted name, so ssid Drone matches "\"Drone\"".
	 */
	private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> list, String ssid) {
		if (list == null) {
			list = wifiMgr.getConfiguredNetworks();
		}
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			WifiConfiguration config = (WifiConfiguration) iterator.next();
			if (!TextUtils.isEmpty(config.SSID) && config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	/**
	 * list must not be null because the loop iterates it directly. The method removes every saved
	 * entry with the same quoted SSID and then returns an open, visible, enabled configuration; it
	 * does not add that configuration itself.
	 */
	public WifiConfiguration setWifiParams(WifiManager wm, List<WifiConfiguration> list, String ssid) {
		WifiConfiguration apConfig = new WifiConfiguration();
		apConfig.allowedAuthAlgorithms.clear();
		apConfig.allowedGroupCiphers.clear();
		apConfig.allowedKeyManagement.clear();
		apConfig.allowedPairwiseCiphers.clear();
		apConfig.allowedProtocols.clear();
		// remove saved configs with the same ssid
		for (WifiConfiguration config : list) {
			if (!TextUtils.isEmpty(config.SSID) && config.SSID.equals("\"" + ssid + "\"")) {
				wm.removeNetwork(config.networkId);
			}
		}

		apConfig.SSID = "\"" + ssid + "\"";
		// broadcast ssid (not hidden)
		apConfig.hiddenSSID = false;

		apConfig.status = WifiConfiguration.Status.ENABLED;
		// open security
		apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		return apConfig;
	}


	/**
	 * Returns the first configured network whose SSID equals the quoted name, or null if none
	 * matches.
	 */
	private WifiConfiguration isExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	/**
	 * Builds an open configuration with all allowed sets cleared and only KeyMgmt.NONE set.
	 */
	private WifiConfiguration createWifiInfo(String SSID) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";


		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	/**
	 * Like createWifiInfo, but marks the network as hidden so the system probes for it by name.
	 */
	public static WifiConfiguration createWifiConfiguration(String SSID) {

		WifiConfiguration config = new WifiConfiguration();

		config.allowedKeyManagement.clear();

		config.allowedAuthAlgorithms.clear();

		config.hiddenSSID = true;

		config.SSID = "\"" + SSID + "\"";

		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		return config;

	}


	/**
	 * Debounces the check: repeated calls within 1200 ms collapse into a single run of
	 * udateRunnable.
	 */
	private void checkUdate() {
		mHandler.removeCallbacks(udateRunnable);
		mHandler.postDelayed(udateRunnable, 1200);
	}


	private Runnable udateRunnable = new Runnable() {

		@Override
		public void run() {
			Dbug.i(TAG, "打开对话框");
			// A null version, or one containing "null", leaves check unchanged. Any other version
			// sets check to true when it differs from the fixed string and to false when it
			// matches.
			String DeviceVersion = AppUtils.getDeviceVersion(type);
			if (DeviceVersion != null && !DeviceVersion.contains("null")) {

				String phoneVersion = "229.13.H0T10.M8";
				FTPClientUtil.getInstance().setChooseType(0);
				if (!DeviceVersion.equals(phoneVersion)) {
					check = true;
				} else {
					check = false;
				}
			}
		}
	};


	/**
	 * The dialog and its listener are built once, and the texts are set again before each show.
	 * Confirming calls udateDevice, and cancelling sets isOK to false.
	 */
	private void showNormalDialog() {
		if (mUpdateDialog == null) {
			mUpdateDialog = new GpsDialog(this, new GpsDialog.DialogListener() {
				@Override
				public void on_dialog_listener(boolean isOk) {
					if (isOk) {
						udateDevice();
					} else {
						isOK = false;
					}
				}
			});
		}
		mUpdateDialog.setdTitle(R.string.update_tip_m);
		mUpdateDialog.setdMessage(R.string.update_warn);
		mUpdateDialog.setdPositiveButton(R.string.submit);
		mUpdateDialog.setdNegativeButton(R.string.cancel);
		mUpdateDialog.show();
	}

	/**
	 * Built and titled once; confirming asks the device to switch its Wi-Fi to 5 GHz.
	 */
	private void show5GHzDialog() {
		if (set5GHz == null) {
			set5GHz = new GpsDialog(this, new GpsDialog.DialogListener() {
				@Override
				public void on_dialog_listener(boolean isOk) {
					if (isOk) {
						// 设置为5G
						DeviceClientCmd.getInstance().changeWifiOn5G(true);
					}
				}
			});

			set5GHz.setdTitle(R.string.set_5g);
			set5GHz.setdMessage(R.string.set_5g_message);
			set5GHz.setdPositiveButton(R.string.submit);
			set5GHz.setdNegativeButton(R.string.cancel);
		}
		set5GHz.show();

	}

	/**
	 * Titled with the app version name; the built dialog is kept in dialogUpdate.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(this);
		normalDialog.setIcon(R.drawable.icon_gcoding);
		normalDialog.setTitle(mApplication.getString(R.string.app_version) + "  " + mApplication.getAppVersionName());
		normalDialog.setMessage(mApplication.getString(R.string.update_tip));
		// 显示
		dialogUpdate = normalDialog.show();
	}

	/**
	 * Builds a new dialog on each call. Confirming opens the location settings with request code
	 * 0.
	 */
	private void showGPSDialog() {

		gpsUpdate = new GpsDialog(this, new GpsDialog.DialogListener() {
			@Override
			public void on_dialog_listener(boolean isOk) {
				if (isOk) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			}
		});
		gpsUpdate.show();


	}


	public void udateDevice() {
		mApplication.getClass();
	}


	/**
	 * Replaces pDialog. closeProgressDialog accepts a null reference and dismisses only a dialog
	 * that is showing.
	 */
	private void openProgressDialog(String title, String message) {
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(title);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(true);
		pDialog.show();
	}

	private void closeProgressDialog() {
		if (pDialog != null) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}


	/**
	 * Registered without a Handler, so onReceive runs on the main thread along with the views it
	 * updates.
	 */
	private class MenuBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			String action = intent.getAction();
			switch (action) {
				case "com.jieli.dvflying_init_ctp_socket_success":
					//网络链接成功 ，可以进行通信
					Toast.makeText(getApplicationContext(), R.string.connectsucces, Toast.LENGTH_LONG).show();
					// Once the socket channel is ready, this asks the device for three status
					// items.
					CommandHub.getInstance().requestStatus("1","0001");
					CommandHub.getInstance().requestStatus("1","0027");
					CommandHub.getInstance().requestStatus("1","0009");
					break;
				case "com.jieli.dvflying_device_connection_error":
					//网络链接失败
					Toast.makeText(getApplicationContext(), R.string.connecterror, Toast.LENGTH_LONG).show();
					break;
				case "com.jieli.dvflying_device_wifi_disconnect":
					//网络断开
					Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();
					Dbug.i(TAG, "onReceive: 连接断开");
					break;
				case "com.jieli.dvflying_sdcard_state":
					//dv端sdcard状态回调
					StateInfo sdcardState = (StateInfo) intent.getSerializableExtra("sdcard_state");
					// With two or more params it takes the first two, and with one it takes only
					// the first. With none, or a null state, it passes "-403", which onMountState
					// ignores.
					String param0 = "-403", param1 = null;
					if (sdcardState != null) {
						if (sdcardState.getParam().length >= 2) {
							param0 = sdcardState.getParam()[0];
							param1 = sdcardState.getParam()[1];
						} else if (sdcardState.getParam().length == 1) {
							param0 = sdcardState.getParam()[0];
						}
					}
					onMountState(param0, param1);
					break;
				case WifiManager.WIFI_STATE_CHANGED_ACTION:
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
					switch (wifiState) {
						case WifiManager.WIFI_STATE_DISABLING: /*正在关闭WIFI*/
							// Marks Wi-Fi and the device as gone and cancels any queued connect
							// while Wi-Fi is shutting down.
							mApplication.connectedWifi = false;
							online = false;
							mHandler.removeMessages(MSG_CONNECT_CTP);
							break;
						case WifiManager.WIFI_STATE_ENABLING:  /*正在打开wifi*/
							break;
						case WifiManager.WIFI_STATE_ENABLED:  /*手机wifi打开*/
							openWIFI.setImageResource(R.drawable.btn_switch);
							Dbug.i(TAG, "WIFI_STATE_ENABLED: ");
							if (connectedSSID == null) {
							}
							break;
						case WifiManager.WIFI_STATE_DISABLED:  /* 手机wifi关闭*/
							mApplication.connectedWifi = false;
							connectedSSID = null;

							// Tells other components that the link is lost (Heartbeat false), then
							// resets the switch and hides the list.
							Intent netLost = new Intent();
							netLost.setAction("net_lost");
							netLost.putExtra("Heartbeat", false);
							getApplicationContext().sendBroadcast(netLost);

							wifi_tv.setText("WiFi disconnection");
							MainApplication.getApplication().setConncetion(false);
							open = false;

							online = false;
							mHandler.removeMessages(MSG_CONNECT_CTP);
							openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
							if (recyclerView != null) {
								recyclerView.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}
					break;
				case WifiManager.NETWORK_STATE_CHANGED_ACTION:
					Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (parcelableExtra != null) {
						NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
						NetworkInfo.State state = networkInfo.getState();
						boolean isConnected = state == NetworkInfo.State.CONNECTED;
						Dbug.e("TAG", "isConnected:" + isConnected);
						if (isConnected) {
							mApplication.connectedWifi = true;
							Dbug.i(TAG, "NETWORK isConnected, 已连接: ");
							// Blocks the main thread for 100 ms before wifi_scan reads the link,
							// then broadcasts net_connect.
							SystemClock.sleep(100);
							wifi_scan();
							Intent netConn = new Intent();
							netConn.setAction("net_connect");
							getApplicationContext().sendBroadcast(netConn);
						} else if (state == NetworkInfo.State.DISCONNECTED) {
							mApplication.connectedWifi = false;
							Dbug.i(TAG, "NETWORK Disconnection-STATE_CHANGED: 断开 ");
							ToastUtils.show(R.string.disconnect);
							connectedSSID = null;
							if (mApplication != null) {
								// Closes the socket, broadcasts net_lost and rescans. The rescan
								// finds no matching address and clears online and connectedSSID;
								// news and online are then reset again.
								mApplication.CloseSocket();
							}
							Intent netLost = new Intent();
							netLost.setAction("net_lost");
							netLost.putExtra("Heartbeat", false);
							getApplicationContext().sendBroadcast(netLost);
							wifi_scan();
							news = "unknow";
							online = false;
							mHandler.removeMessages(MSG_CONNECT_CTP);

							m_ssid.setText(R.string.disconnect_wifi);
							MainApplication.getApplication().setConncetion(false);
						} else {
							Dbug.i(TAG, "NETWORK Disconnection-STATE_CHANGED: 其他 ");
						}
					}
					break;
				case ConnectivityManager.CONNECTIVITY_ACTION:
					//监听网络断开
					NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (info != null) {
						if ((NetworkInfo.State.CONNECTED == info.getState()) && info.isAvailable()) {
							// A usable Wi-Fi or mobile link posts MSG_CONNECT_DEVICE 1 s later,
							// removing any queued one first. A link that is not connected, or is
							// unavailable, clears the state and deviceReply, so the next
							// connection rescans.
							if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
								Dbug.i(TAG, "CONNECTIVITY_ACTION: 连上");
								mHandler.removeMessages(MSG_CONNECT_DEVICE);
								mHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEVICE, 1000);
							}
						} else {
							mApplication.connectedWifi = false;
							//更新手机wifi断开
							online = false;
							deviceReply = false;
							mHandler.removeMessages(MSG_CONNECT_CTP);
							Dbug.i(TAG, "CONNECTIVITY=" + info.getType() + "断开");
						}
					}
					break;
				case "com.jieli.dvflying_dev_access":
					// Reports whether the device accepted the access request sent by the connect
					// listener.
					boolean isAllow = intent.getBooleanExtra("allow_access", false);
					Dbug.w(TAG, "isAllow : " + isAllow);
					if (isAllow) {
						ToastUtils.show(R.string.connectsucces);
					} else {
						ToastUtils.show(R.string.dev_refused_access);
					}
					break;
				case "reconnect_ctp":
					// A reconnect request from another component simply runs the scan and connect
					// sequence again.
					Dbug.e(TAG, "connect-msg reconnect_ctp:");
					wifi_scan();
					break;
				case "com.jieli.dv.running2_5g_state":
					break;
			}
		}
	}

	private boolean initOpencv = false;

	/**
	 * Runs once, when DETE_PATH exists and holds at least one entry. The flag is set even if the
	 * native init throws, so no retry follows.
	 */
	private void initOpencv() {
		if (!initOpencv) {
			String state = Environment.getExternalStorageState();
			boolean exist = state.equals(Environment.MEDIA_MOUNTED);
			File deteFile = new File(PathUtil.DETE_PATH);
			if (deteFile.exists() && deteFile.listFiles().length >= 1) {
				try {
					openCVJni.DeteFaceAndPlamInit(PathUtil.DETE_PATH);
				} catch (Exception e) {

				}
				initOpencv = true;
			}
		}
	}

	/**
	 * Shows the SSID label, the Wi-Fi row and the open-Wi-Fi button, and hides the help entry.
	 */
	private void showUI() {
		m_ssid.setVisibility(View.VISIBLE);
		btnRL_hrwifi.setVisibility(View.VISIBLE);
		main_help.setVisibility(View.GONE);
		openwifi.setVisibility(View.VISIBLE);
	}


	int REQUEST_CODE_FOR_DIR = 1001011;

	/**
	 * Launches the document tree picker with code 1001011, which returns at once. Independently of
	 * the picker, a non-null li is taken as a tree URI. The method then tries to keep a
	 * persistable permission using this activity's launch-intent flags masked to read/write; a
	 * SecurityException is ignored.
	 */
	private void selectDir(String li) {
		String sdcardState = Environment.getExternalStorageState();

		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			//是ture代表外部存储可用
			Dbug.i("environment-state", "外部存储可用");
		} else {
			Dbug.i("environment-state", "外部存储不可用");
		}
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		//针对Android5.0+使用文档提供者提供的Storage Access Framework
		startActivityForResult(intent, REQUEST_CODE_FOR_DIR);
		if (li != null) {
			Uri uri = Uri.parse(li);

			DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
			{
				try {
					uri = Uri.parse(li);
					final int takeFlags = getIntent().getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
							.FLAG_GRANT_WRITE_URI_PERMISSION);
					this.getContentResolver().takePersistableUriPermission(uri,
							takeFlags);
					pickedDir = DocumentFile.fromTreeUri(this, uri);
				} catch (SecurityException e) {
				}
			}
		}
	}
}
