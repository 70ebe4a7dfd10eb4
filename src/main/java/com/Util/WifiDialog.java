/*
 * Dialog that lists nearby Wi-Fi networks and lets the user pick one to connect to. Pressing
 * refresh runs getWifiSSID, which restarts a background ScanWifiThread when the GPS provider is
 * on. It then reads the manager's latest scan results, keeps names containing an underscore, and
 * binds them to the list view through a new DeviceAdapter. Tapping a row enables a saved
 * configuration with that SSID. onStop interrupts the scan thread and onStart restarts it, so
 * scanning runs only while the dialog is shown and only after a refresh has created the thread.
 */
package com.Util;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.util.ToastUtils;
import com.raltenia.rxdrone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/********************************************
 * 功能说明: 搜索到的WIFI列表展示
 ********************************************/
public class WifiDialog extends Dialog
{
	/**
	 * Saved configurations, reloaded on each refresh and searched when a row is tapped; while
	 * null, the lookup asks the manager itself.
	 */
	List<WifiConfiguration> wifiConfigurationList;
	private Context mContext;
	private ListView listView;
	private Button btn_scan,btn_cancel;
	private ArrayAdapter<String> adapter;
	private DeviceAdapter deviceAdapter;
	private List<ScanResult> listDevice;
	int yourChoice;
	private String ssid = "";
	private List<String> listDeviceName;
	private Map<String, Integer> devRssiValues;
	private WifiManager wifiMgr;
	/**
	 * Only getWifiSSID creates it; onStart and onStop act on it only once it is non-null.
	 */
	private ScanWifiThread scanWifiThread;
	/**
	 * Rows shown in the list; getWifiSSID replaces this list and builds the adapter on the same
	 * instance.
	 */
	ArrayList<WifiDevice> wifiDevices = new ArrayList<WifiDevice>();

	View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_refesh:
					getWifiSSID();
					break;
				case R.id.btn_cancel:
					dismiss();
					break;
				default:
					break;
			}
		}
	};


	public WifiDialog(Context context)
	{
		super(context);
		mContext = context;
		wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(mContext, R.layout.wifidialog, null);
		setContentView(view);
		initView();
		deviceAdapter = new DeviceAdapter(mContext);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A scan that onStop ended starts again when the dialog shows again.
		if (scanWifiThread != null)
		{
			scanWifiThread = new ScanWifiThread();
			scanWifiThread.start();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (scanWifiThread != null)
		{
			// The thread returns from its sleep on interrupt; the field stays non-null so onStart
			// can start a fresh one.
			scanWifiThread.interrupt();
		}
	}


	private void initView()
	{
		listDevice = new ArrayList<ScanResult>();
		listDeviceName = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.new_devices);
		btn_scan = (Button) findViewById(R.id.btn_refesh);
		btn_scan.setOnClickListener(onClick);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(onClick);
		adapter = new ArrayAdapter<String>(mContext, R.layout.wifiitem, listDeviceName);

		deviceAdapter = new DeviceAdapter(mContext, wifiDevices);
		listView.setAdapter(deviceAdapter);
	}

	/**
	 * Turns Wi-Fi on, then walks saved networks in order, disabling each one until the first whose
	 * stored SSID contains the argument as a substring, which is enabled with the others disabled;
	 * networks after it are left as they are. Returns false if Wi-Fi could not be enabled or
	 * nothing matched. E.g. "Drone" matches the stored "\"Drone_01\"".
	 */
	boolean enableNework(String ssid, Context cxt) {
		boolean state = false;
		WifiManager wm = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		if(wm.setWifiEnabled(true)){
			List<WifiConfiguration> networks = wm.getConfiguredNetworks();
			for(WifiConfiguration wifi: networks)
			{
				if(wifi.SSID.contains(ssid))
				{
					state = wm.enableNetwork(wifi.networkId, true);
					break;
				}else
				{
					wm.disableNetwork(wifi.networkId);
				}
			}
			wm.reconnect();
		}
		return state;
	}

	/**
	 * Only enables a configuration already saved on the device; returns false when the SSID or
	 * password is empty or no saved entry matches, otherwise the result of enableNetwork.
	 */
	public boolean addNetWorkAndConnectOnAndroidM(WifiManager mWifiManager, List<WifiConfiguration> wifiConfigurationList, String _ssid, String _password) {
		if (TextUtils.isEmpty(_ssid) || TextUtils.isEmpty(_password))
			return false;

		WifiConfiguration temp = isWifiConfigurationSaved(wifiConfigurationList, _ssid);
		if (temp != null)
			return mWifiManager.enableNetwork(temp.networkId, true);

		return false;
	}

	/**
	 * Falls back to the manager's saved list when given null. Stored SSIDs carry surrounding
	 * double quotes, so the name is wrapped before an exact compare: "Drone_01" matches
	 * "\"Drone_01\"". Entries with empty SSIDs are skipped.
	 */
	private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> wifiConfigurationList, String SSID) {
		if (wifiConfigurationList == null) {
			wifiConfigurationList = wifiMgr.getConfiguredNetworks();
		}

		for (WifiConfiguration temp : wifiConfigurationList) {
			if (TextUtils.isEmpty(temp.SSID)) {
				continue;
			} else {
				if (temp.SSID.equals("\"" + SSID + "\""))
					return temp;
			}
		}
		return null;
	}


	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			if(wifiDevices != null && wifiDevices.size() > 0)
			{
				if (wifiMgr == null) {
					wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				}
				Toast.makeText(mContext.getApplicationContext(), "connecting...", Toast.LENGTH_SHORT)
						.show();
				String pwd = "password";
				if(addNetWorkAndConnectOnAndroidM(wifiMgr, wifiConfigurationList, wifiDevices.get(position).getSsid(),pwd))
				{
				}
			}
		}
	};

	public void getWifiSSID()
	{
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off only a hint is shown and no new scan thread starts, but the
		// cached results below are still listed.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ToastUtils.show(R.string.request_gps);
		} else {
			// Every refresh replaces the running scan thread with a new one.
			if (scanWifiThread != null)
			{
				scanWifiThread.interrupt();
			}
			scanWifiThread = new ScanWifiThread();
			scanWifiThread.start();
		}

		// getScanResults returns the last completed scan, not the one just requested, so a fresh
		// scan appears on a later refresh.
		wifiConfigurationList = wifiMgr.getConfiguredNetworks();
		final List<ScanResult> scanResults = wifiMgr.getScanResults();
		wifiDevices = new ArrayList<WifiDevice>();

		for (int i=0;i<scanResults.size();i++)
		{
			if(scanResults.get(i).SSID.contains(""))
			{
				//获取信号强度
				int streng = WifiManager.calculateSignalLevel(scanResults.get(i).level,5);



				WifiDevice wifiDevice = new WifiDevice();
				wifiDevice.setSsid(scanResults.get(i).SSID);
				// calculateSignalLevel buckets the level into 0..4 for 5 levels, so the text reads
				// e.g. "rssi:3".
				wifiDevice.setLevel("rssi:"+String.valueOf(streng));
				String _ssid = scanResults.get(i).SSID;
				if (_ssid.contains(ssid))
				{

				}
				// Only names containing an underscore are listed.
				if (_ssid.contains("_"))
				{
					wifiDevices.add(wifiDevice);
				}
			}

		}
		deviceAdapter = new DeviceAdapter(mContext, wifiDevices);
		listView.setAdapter(deviceAdapter);
		// The row click handler is attached here, so taps do nothing before the first refresh.
		listView.setOnItemClickListener(onItemClick);
	}

	private WifiInfo currentWifiInfo;

	private void scanWifi(boolean enable)
	{

	}

	class DeviceAdapter extends BaseAdapter
	{
		private ArrayList<WifiDevice> wifiDevices;

		private LayoutInflater inflater;

		/**
		 * This constructor leaves inflater unset, so only adapters from the two-argument
		 * constructor can inflate new rows in getView.
		 */
		public DeviceAdapter(Context context)
		{
			wifiDevices = new ArrayList<WifiDevice>();
		}

		public DeviceAdapter(Context context, ArrayList<WifiDevice> devices)
		{
			inflater = LayoutInflater.from(context);
			this.wifiDevices = devices;
		}

		public void addDevice(WifiDevice device)
		{
			// WifiDevice does not override equals, so this skips only the very same instance.
			if (!wifiDevices.contains(device))
			{
				wifiDevices.add(device);
			}
		}

		public void clear()
		{
			wifiDevices.clear();
		}

		@Override
		public int getCount()
		{
			return wifiDevices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return wifiDevices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewGroup vg;

			// Recycled rows are reused as they are; a row whose SSID is empty keeps the texts it
			// already had.
			if (convertView != null)
			{
				vg = (ViewGroup) convertView;
			} else
			{
				vg = (ViewGroup) inflater.inflate(R.layout.wifiitem, null);
			}

			WifiDevice device = wifiDevices.get(position);
			final TextView tv_ssid = (TextView) vg.findViewById(R.id.tv_ssid);
			final TextView tv_rssi = (TextView) vg.findViewById(R.id.tv_mac);

			tv_ssid.setVisibility(View.VISIBLE);

			String rssi = device.getLevel();
			if (!device.getSsid().isEmpty())
			{
				tv_ssid.setText(device.getSsid());
				tv_rssi.setText(String.valueOf(device.getLevel()));
			}
			return vg;
		}
	}

	class ScanWifiThread extends Thread
	{
		@Override
		public void run()
		{
			// Loops until interrupted, recording the current connection and requesting a scan once
			// a second. An interrupt arriving outside sleep sets the flag, so the next sleep
			// throws at once and the thread still ends.
			while (true)
			{
				currentWifiInfo = wifiMgr.getConnectionInfo();
				wifiMgr.startScan();
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

}
