/*
 * Shows the device's position and nearby access points on a Baidu map, and runs a one-tap Wi-Fi
 * connect and disconnect flow with a hidden panel for reading and saving logs. onCreateView
 * registers the fragment with five event dispatchers, restores or defaults the connection state,
 * and either requests nearby APs or waits for a location fix; onDestroyView unregisters them
 * again. Connection progress comes back through the callbacks: onScanResult and onScanFinished
 * move status between ONLINE and OFFLINE, onResponse and the found/not-found callbacks keep
 * carrierSsid current, and onFinalSsidCheck drops to OFFLINE when the device leaves finalSsid.
 * leavingData records the last online network so onWifiConnected can resume it after a reconnect.
 */
package com.lorleza.wifiair.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.callback.JsonCallback;
import com.lorleza.wifiair.callback.JsonEventDispatcher;
import com.lorleza.wifiair.callback.ListenerRegistry;
import com.lorleza.wifiair.callback.LocationCallback;
import com.lorleza.wifiair.callback.LocationEventDispatcher;
import com.lorleza.wifiair.callback.ScanEventDispatcher;
import com.lorleza.wifiair.callback.ScanListener;
import com.lorleza.wifiair.callback.WifiCallback;
import com.lorleza.wifiair.callback.WifiEventDispatcher;
import com.lorleza.wifiair.cmd.CmdAppVersion;
import com.lorleza.wifiair.cmd.CmdTempApAround;
import com.lorleza.wifiair.cmd.CmdTempApAround.Aplist;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wifiair.utils.AppVersionCallback;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.utils.LogUtils;
import com.lorleza.wifiair.utils.PreferenceUtils;
import com.lorleza.wifiair.utils.StorageDirs;
import com.lorleza.wifiair.utils.UpdateManager;
import com.lorleza.wifiair.widget.InfoDialog;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.ScanAvailability;
import com.lorleza.wlan.sdk.api.WlanApi;
import com.lorleza.wlan.sdk.api.WlanNetwork;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.event.SdkEventDispatcher;
import com.lorleza.wlan.sdk.event.SdkEventListener;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.OfflineTask;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wukong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ConnectionFragment extends BaseFragment implements
		View.OnClickListener, LocationCallback, WifiCallback, JsonCallback, ScanListener, SdkEventListener {
	private MapView mapView;
	BaiduMap baiduMap;
	LayoutInflater layoutInflater;
	TextView connectButton;
	/**
	 * Counter for the hidden tap sequence on the two blank views; the connect button and closing
	 * the log panel both reset it.
	 */
	private int clickCount;
	/**
	 * Last known position and accuracy, first read from preferences; a coordinate below 1 means no
	 * fix yet.
	 */
	private float latitude, longitude, radius;

	private String storeName;
	private String storePhone;

	/**
	 * SSID of a usable carrier network, set by onAvailableWifiFound and onResponse and cleared
	 * when none is available; connectCarrierWifi and the private-Wi-Fi fallback read it.
	 */
	String carrierSsid;
	/**
	 * ONLINE or OFFLINE; drives the connect button text and decides whether a tap connects or
	 * disconnects.
	 */
	private ConnectionState status;
	/**
	 * Kind of network the current or pending connection uses; set before connecting and by
	 * onScanResult, and reset to UNKNOWN when the connection is dropped.
	 */
	WifiScanResult onlineType;
	/**
	 * SSID the connection is expected to stay on; onFinalSsidCheck compares the live SSID against
	 * it.
	 */
	String finalSsid;
	/**
	 * Snapshot of finalSsid and onlineType taken when a drop is detected; onWifiConnected uses it
	 * once and then clears it.
	 */
	private LeavingData leavingData;
	boolean disconnecting;
	/**
	 * Set when an info dialog is shown; while it is true, onScanResult skips its own dialogs and
	 * the carrier fallback.
	 */
	boolean dialogShown;
	/**
	 * connecting and busy guard the connect paths against repeated taps; both are set when a
	 * connect attempt starts.
	 */
	boolean connecting;
	boolean busy;

	// 日志部分
	private Button logSwitchButton;
	RelativeLayout logLayout;
	ScrollView logScroll;
	TextView logView;
	/**
	 * The log reader process for the log panel; it is destroyed and nulled on close and when the
	 * view goes away.
	 */
	Process logProcess;
	boolean logPaused;

	/**
	 * Time of the last map refresh, used for the 30-minute refresh check in onPageSelected.
	 */
	long lastLocateTime;
	/**
	 * True while the locating dialog is up; the next onLocation dismisses it and requests APs.
	 */
	private boolean pendingLocate;
	boolean apRequested;
	/**
	 * Marker-drawing progress; drawNearbyMarkers resets both fields before each drawing pass.
	 */
	boolean apLoaded;
	int apIndex;
	/**
	 * AP list that drawNearbyMarkers turns into markers; with a null list no drawing pass is
	 * posted.
	 */
	List<Aplist> apList;

	/**
	 * Posts a DrawMarkersTask on the connect button's message queue, so the markers are drawn on
	 * the UI thread after a 5 ms delay and not inside the caller.
	 */
	private void drawMarkersDelayed(final int count, final List<Aplist> aplists,
			final BitmapDescriptor icon) {
		connectButton.postDelayed(new DrawMarkersTask(this, count, aplists, icon), 5);
	}

	/**
	 * Shows a non-cancelable InfoDialog with msg and sets dialogShown. Nothing is shown if the
	 * activity is finishing. The confirm button goes to DialogConfirmListener, which gets this
	 * fragment and the dialog.
	 */
	private void showInfoDialog(Activity activity, String msg) {
		if (!activity.isFinishing()) {
			final Dialog dialog = new InfoDialog(activity);
			dialog.show();
			dialog.setCancelable(false);
			dialogShown = true;
			dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

			Button buttonConfirm = (Button) dialog.findViewById(R.id.button_confirm);
			TextView viewContent = (TextView) dialog.findViewById(R.id.view_content);
			viewContent.setText(msg);

			buttonConfirm.setOnClickListener(new DialogConfirmListener(this, dialog));
		}
	}

	/**
	 * Parameters come longitude first, but LatLng takes latitude first, so the next line swaps the
	 * order; zIndex decides which marker draws on top where markers overlap.
	 */
	void addMarker(double lng, double lat, BitmapDescriptor icon, int zIndex) {
		LatLng point = new LatLng(lat, lng);
		MarkerOptions options = new MarkerOptions().position(point).icon(icon).zIndex(zIndex);
		baiduMap.addOverlay(options);
	}

	/**
	 * A null result shows a parse-error toast. Status 100 with an output starts ApListLoader on a
	 * worker thread, and status 100 with a null output does nothing. Any other status shows the
	 * server's status description as a toast.
	 */
	void handleNearbyApsResults(CmdTempApAround.Results results) {
		if (results == null) {
			CommonUtils.showToast(AppContext.getInstance().getString(R.string.toast_info_parse_data_error), context);
		} else if (results.getStatus() == 100) {
			CmdTempApAround.Output output = results.getOutput();
			if (output != null) {
				new Thread(new ApListLoader(this, output)).start();
			}
		} else {
			CommonUtils.showToast(results.getStatusdesc(), context);
		}
	}

	/**
	 * Removes every overlay from the map, including the AP markers.
	 */
	void clearMap() {
		baiduMap.clear();
	}

	/**
	 * The icon is null when the drawable cannot be decoded. With a list of, say, 12 APs, apIndex
	 * goes to 0, apLoaded goes to false, and a drawing pass for 12 entries is posted. The loading
	 * dialog is dismissed even when there is no list.
	 */
	void drawNearbyMarkers() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker);
		BitmapDescriptor icon = bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : null;
		List<Aplist> aplists = apList;
		if (aplists != null) {
			int size = aplists.size();
			apIndex = 0;
			apLoaded = false;
			drawMarkersDelayed(size, aplists, icon);
		}
		CommonUtils.dismissLoadingDialog();
	}

	/**
	 * Starts a carrier connect unless one is already under way. finalSsid falls back to an empty
	 * string when no carrier SSID is known, so the later equals checks never get null;
	 * CarrierWifiConnectTask runs 500 ms later on the UI thread.
	 */
	void connectCarrierWifi() {
		if (connecting) {
			CommonUtils.showToast(getString(R.string.dialog_info_wifi_connecting), context);
		} else {
			connecting = true;
			busy = true;
			onlineType = WifiScanResult.CARRIER_WIFI;
			WlanApi.getNetworks();
			finalSsid = carrierSsid;
			if (finalSsid == null) {
				finalSsid = "";
			}
			connectButton.postDelayed(new CarrierWifiConnectTask(this), 500);
		}
	}

	/**
	 * Marks the connection ONLINE again with the network type it had before the drop;
	 * finalSsidCheck is only logged.
	 */
	private void continueOnlineStatus(String finalSsidCheck, WifiScanResult originalWifiType) {
		LogUtils.logDebug(ConnectionFragment.class, "continue online status: " + finalSsidCheck);
		String toastInfo = getString(R.string.toast_info_wifi_reconnected);
		CommonUtils.showToast(toastInfo, context);

		onlineType = originalWifiType;
		status = ConnectionState.ONLINE;
		updateConnectButton();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connection, container, false);
		connectButton = (TextView) view.findViewById(R.id.view_one_click_connect);
		mapView = (MapView) view.findViewById(R.id.view_map);
		connectButton.setOnClickListener(this);

		view.findViewById(R.id.view_blank_left).setOnClickListener(this);
		view.findViewById(R.id.view_blank_right).setOnClickListener(this);
		view.findViewById(R.id.button_save_log).setOnClickListener(this);
		view.findViewById(R.id.button_clear_log).setOnClickListener(this);
		view.findViewById(R.id.button_close_log).setOnClickListener(this);
		logSwitchButton = (Button) view.findViewById(R.id.button_switch_log);
		logLayout = (RelativeLayout) view.findViewById(R.id.layout_log);
		logScroll = (ScrollView) view.findViewById(R.id.scroll_view_log);
		logView = (TextView) view.findViewById(R.id.view_log);
		logSwitchButton.setOnClickListener(this);

		layoutInflater = getActivity().getLayoutInflater();

		mapView.showZoomControls(true);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		// Zoom is held between 17 and 20, with 18 at the start.
		baiduMap.setMaxAndMinZoomLevel(20, 17);
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build());
		baiduMap.setMapStatus(statusUpdate);

		baiduMap.setOnMarkerClickListener(new MarkerClickListener(this));

		UiSettings uiSettings = baiduMap.getUiSettings();

		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(true);
		uiSettings.setOverlookingGesturesEnabled(false);

		// The last stored fix, so the map can be placed before any new location arrives.
		latitude = PreferenceUtils.getFloat(context, "locationLat");
		longitude = PreferenceUtils.getFloat(context, "locationLng");
		radius = PreferenceUtils.getFloat(context, "locationRadius");

		LocationEventDispatcher locationDispatcher = LocationEventDispatcher.getInstance();
		// Each of these dispatchers drops this fragment before adding it, so a recreated view is
		// not registered twice; the scan and SDK dispatchers use addListener instead.
		locationDispatcher.removeListener(this);
		locationDispatcher.listeners.add(this);
		ScanEventDispatcher.getInstance().addListener(this);
		SdkEventDispatcher.getInstance().addListener(this);
		JsonEventDispatcher jsonDispatcher = JsonEventDispatcher.getInstance();
		jsonDispatcher.removeListener(this);
		jsonDispatcher.listeners.add(this);
		WifiEventDispatcher wifiDispatcher = WifiEventDispatcher.getInstance();
		wifiDispatcher.removeListener(this);
		wifiDispatcher.listeners.add(this);

		// After recreation, the status, network type, finalSsid and leavingData come back from the
		// keys written in onSaveInstanceState; a fresh start begins OFFLINE with type UNKNOWN.
		if (savedInstanceState != null) {
			status = (ConnectionState) savedInstanceState.getSerializable("curWifiStatus");
			LogUtils.logInfo(ConnectionFragment.class, "curWifiStatus from savedInstanceState : " + status);
			onlineType = (WifiScanResult) savedInstanceState.getSerializable("curWifiOnlineType");
			LogUtils.logInfo(ConnectionFragment.class, "curWifiOnlineType from savedInstanceState : " + onlineType);
			finalSsid = savedInstanceState.getString("finalSsidConnect");
			LogUtils.logInfo(ConnectionFragment.class, "finalSsidConnect from savedInstanceState : " + finalSsid);
			leavingData = (LeavingData) savedInstanceState.getSerializable("leavingData");
			LogUtils.logInfo(ConnectionFragment.class, "leavingData from savedInstanceState : " + leavingData);
		} else {
			status = ConnectionState.OFFLINE;
			onlineType = WifiScanResult.UNKNOWN;
		}
		lastLocateTime = System.currentTimeMillis();
		// onScanResult clears this flag again after each successful connect.
		SdkConfig.autoConnect = false;

		updateConnectButton();
		updateMyLocation();
		// A coordinate below 1 counts as no fix yet. The locating dialog is shown and the AP
		// request waits for onLocation.
		if (latitude < 1f || longitude < 1f) {
			pendingLocate = true;
			CommonUtils.showLoadingDialog(getString(R.string.dialog_title_locating), getActivity());
		} else {
			requestNearbyAps();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters from all five dispatchers that onCreateView joined, so events stop reaching
		// a fragment that has no views.
		super.onDestroyView();
		LocationEventDispatcher.getInstance().removeListener(this);
		ScanEventDispatcher.getInstance().removeListener(this);
		SdkEventDispatcher.getInstance().removeListener(this);
		JsonEventDispatcher.getInstance().removeListener(this);
		WifiEventDispatcher.getInstance().removeListener(this);
		// The log reader ends with the view, as it does on close.
		if (logProcess != null) {
			logProcess.destroy();
			logProcess = null;
		}
	}

	@Override
	public void onResume() {
		// The update check runs on every resume until UpdateManager.updateChecked is set. The
		// request carries this app's version code, the OS and the package name, and
		// AppVersionCallback hands the reply to updateManager.
		super.onResume();
		// 应用更新弹框提醒
		if (!UpdateManager.updateChecked) {
			UpdateManager updateManager = new UpdateManager(getActivity());
			CmdAppVersion.Params params = new CmdAppVersion.Params();
			CmdAppVersion.Input input = new CmdAppVersion.Input();
			input.setVersionCode(CommonUtils.getVersionCode(AppContext.getInstance()));
			input.setOs("ANDROID");
			input.setPackageName(AppContext.getInstance().getPackageName());
			params.setInput(input);
			JsonCodec.postPlain("http://air.service.example/app/version", JsonCodec.toJson(params),
					new AppVersionCallback(updateManager));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreateView reads back.
		super.onSaveInstanceState(outState);
		outState.putSerializable("curWifiOnlineType", onlineType);
		outState.putSerializable("curWifiStatus", status);
		outState.putString("storeName", storeName);
		outState.putString("storePhone", storePhone);
		outState.putString("finalSsidConnect", finalSsid);
		outState.putSerializable("leavingData", leavingData);
	}

	/**
	 * Places the my-location dot with the current accuracy radius and a fixed direction of 100,
	 * then centers the map on it.
	 */
	private void updateMyLocation() {
		MyLocationData locData = new MyLocationData.Builder().accuracy(radius).direction(100).latitude(latitude)
				.longitude(longitude).build();
		baiduMap.setMyLocationData(locData);
		LatLng cenpt = new LatLng(latitude, longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);
		baiduMap.setMapStatus(u);
	}

	private void requestNearbyAps() {
		// apRequested keeps a second request from going out until a page select refreshes it.
		if (!apRequested) {
			apRequested = true;
			// The request carries controller temp, action aparound, version code 99 and the
			// current coordinates; the reply goes to NearbyApsCallback along with this fragment.
			CmdTempApAround.Params params = new CmdTempApAround.Params();
			params.setController("temp");
			params.setAction("aparound");
			params.setVersioncode(99);
			CmdTempApAround.Input input = new CmdTempApAround.Input();
			input.setLng(longitude);
			input.setLat(latitude);
			params.setInput(input);
			JsonCodec.postCodec("http://mappush.service.example", JsonCodec.toJson(params),
					new NearbyApsCallback(this));
		}
	}

	@Override
	public final void onLocation(float lng, float lat, float accuracy) {
		latitude = lat;
		longitude = lng;
		radius = accuracy;
		updateMyLocation();
		if (pendingLocate) {
			pendingLocate = false;
			CommonUtils.dismissLoadingDialog();
			lastLocateTime = System.currentTimeMillis();
			requestNearbyAps();
		}
	}

	@Override
	public final void onPageSelected(final String simpleName) {
		if (simpleName.equals(getClass().getSimpleName())) {
			if (latitude < 1.0f || longitude < 1.0f) {
				latitude = PreferenceUtils.getFloat(context, "locationLat");
				longitude = PreferenceUtils.getFloat(context, "locationLng");
				radius = PreferenceUtils.getFloat(context, "locationRadius");
			}

			// Both coordinates must be above 1 to count as a fix; a value of exactly 1 falls to
			// the locating branch.
			if (latitude > 1.0f && longitude > 1.0f) {
				// 半小时刷新一次地图
				long now = System.currentTimeMillis();
				// 1800000 ms is 30 minutes. With the last refresh at time t, a select at t plus 31
				// minutes recenters the map and requests APs again, while a select at t plus 29
				// minutes does nothing.
				if ((now - lastLocateTime) > 1800000L) {
					updateMyLocation();
					lastLocateTime = now;
					// Cleared first; otherwise requestNearbyAps would skip the refresh.
					apRequested = false;
					requestNearbyAps();
				}
			} else {
				pendingLocate = true;
				CommonUtils.showLoadingDialog(getString(R.string.dialog_title_locating), getActivity());
			}
		}
	}

	@Override
	public void onClick(View view) {
		FileOutputStream outputStream = null;
		switch (view.getId()) {
		case R.id.view_one_click_connect:
			// Any tap on the connect button restarts the hidden tap sequence.
			clickCount = 0;
			// While ONLINE, a tap disconnects, and the disconnecting flag lets only the first tap
			// start that; in every other state the tap connects over private Wi-Fi.
			if (status == ConnectionState.ONLINE) {
				CommonUtils.showToast(getString(R.string.dialog_info_wifi_disconnecting), context);
				if (!disconnecting) {
					CommonUtils.showToast(getString(R.string.dialog_info_wifi_disconnecting), context);
					disconnecting = true;
					// Removes the network whose id was stored under networkId, then posts an
					// OfflineTask on the SDK's main handler with an OfflineCallback for this
					// fragment.
					DeviceState.getInstance().disconnectNetwork(PreferenceUtils.getInt(context, "networkId"));
					OfflineCallback callback = new OfflineCallback(this);
					SDKManager sdkManager = SDKManager.getInstance();
					try {
						// wait until the SDK handler is ready
						while (SDKManager.mainHandler == null) {
							// Reads mainHandler again under the lock on SDKManager.initThread; the
							// loop exits only once the handler is non-null.
							synchronized (SDKManager.initThread) {
								if (SDKManager.mainHandler == null) {
									continue;
								}
							}
							break;
						}
						SDKManager.mainHandler.post(new OfflineTask(sdkManager, callback));
					} catch (Exception e) {
					}
				}
			} else {
				// Wi-Fi is switched on first if it is off, either through DeviceState's manager
				// or, when that manager is null, through the system Wi-Fi service from the SDK
				// context.
				if (!DeviceState.getInstance().isWifiEnabled()) {
					DeviceState deviceState = DeviceState.getInstance();
					if (deviceState.wifiManager == null) {
						SDKManager.getInstance();
						((WifiManager) SDKManager.getContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
					} else {
						deviceState.wifiManager.setWifiEnabled(true);
					}
				}
				// busy blocks a new attempt with one toast, and connecting blocks it with another.
				// A started attempt sets both flags, marks the type PRIVATE_WIFI, shows the auth
				// dialog and runs PrivateWifiConnectTask 500 ms later.
				if (busy) {
					CommonUtils.showToast(getString(R.string.toast_info_wifi_connecting), context);
				} else {
					// Store details from an earlier connection are cleared before a new attempt.
					storeName = storePhone = null;
					if (connecting) {
						CommonUtils.showToast(getString(R.string.dialog_info_wifi_connecting), context);
					} else {
						connecting = true;
						busy = true;
						onlineType = WifiScanResult.PRIVATE_WIFI;
						CommonUtils.showAuthInfoDialog(String.format(
								getString(R.string.dialog_title_authing_wifi), ""), getActivity(), this);
						connectButton.postDelayed(new PrivateWifiConnectTask(this), 500);
					}
				}
			}
			break;
		case R.id.view_blank_left:
			// Worked sequence starting from 0: left gives 10, right gives 100, left gives 110 and
			// right gives 1100, which opens the panel; eleven lefts followed by one right also
			// reach 1100.
			clickCount += 10;
			break;
		case R.id.view_blank_right:
			clickCount *= 10;
			// a hidden tap sequence on the blank views opens the log panel
			if (clickCount == 1100) {
				// Opening shows the panel in the unpaused state and starts LogReaderTask on its
				// own thread.
				logLayout.setVisibility(View.VISIBLE);
				logPaused = false;
				updateLogButton();

				LogReaderTask logReader = new LogReaderTask(this);
				new Thread(logReader).start();
			}
			break;
		case R.id.button_save_log: {
			String content = logView.getText().toString();

			File file = null;
			boolean saved = false;
			try {
				// The file name carries a yyyyMMddHHmmss timestamp, so each save creates a new
				// file in the app's downloads storage directory.
				String fileName = "wifi_log_" + CommonUtils.formatDate("yyyyMMddHHmmss") + ".txt";
				file = new File(StorageDirs.getStorageDir(Environment.DIRECTORY_DOWNLOADS, null, context), fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				// getBytes uses the platform default charset.
				byte[] data = content.getBytes();
				outputStream = new FileOutputStream(file);
				outputStream.write(data);
				outputStream.flush();
				// saved becomes true only after both write and flush succeed; any exception leaves
				// it false, and then no dialog is shown.
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not the write failed.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (saved && file != null) {
				// The success dialog shows the absolute path of the saved file.
				String info = String.format(Locale.CHINA, getString(R.string.toast_info_save_log_succ),
						file.getAbsolutePath());
				showInfoDialog(getActivity(), info);
			}
			break;
		}
		case R.id.button_switch_log:
			// Only flips the flag and the button text; the reader process keeps running.
			logPaused = !logPaused;
			updateLogButton();
			break;
		case R.id.button_clear_log:
			logView.setText("");
			break;
		case R.id.button_close_log:
			// Closing ends the reader, resets the tap counter so the sequence must be entered
			// again, and hides the panel.
			if (logProcess != null) {
				logProcess.destroy();
				logProcess = null;
			}
			clickCount = 0;
			logLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The button reads close-Wi-Fi while ONLINE and one-click-connect in every other state.
	 */
	private void updateConnectButton() {
		if (status == ConnectionState.ONLINE) {
			connectButton.setText(R.string.button_close_wifi);
		} else {
			connectButton.setText(R.string.button_one_click_connect);
		}
	}

	/**
	 * Shows continue while paused and pause while running.
	 */
	private void updateLogButton() {
		if (logPaused) {
			logSwitchButton.setText(R.string.log_button_continue);
		} else {
			logSwitchButton.setText(R.string.log_button_pause);
		}
	}

	@Override
	public final void onWifiConnecting() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiConnecting()");
	}

	@Override
	public final void onWifiIpObtaining() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiIpObtaining()");
	}

	@Override
	public final void onWifiConnected() {
		// leavingData is used once. Carrier connections resume ONLINE on any reconnect, while
		// private ones resume only when the live SSID equals the saved one. Other types do
		// nothing, and the snapshot is cleared in every case.
		LogUtils.logWarn(ConnectionFragment.class, "onWifiConnected()");
		if (null != leavingData) {
			WifiScanResult originalWifiType = leavingData.onlineType;
			String finalSsidCheck = leavingData.ssid;
			switch (originalWifiType) {
			case CARRIER_WIFI:
				continueOnlineStatus(finalSsidCheck, originalWifiType);
				break;
			case PRIVATE_WIFI:
				String currentConnectedSsid = DeviceState.normalizeSsid(DeviceState.getInstance().wifiManager
						.getConnectionInfo().getSSID());
				if (finalSsidCheck != null && finalSsidCheck.equals(currentConnectedSsid)) {
					continueOnlineStatus(finalSsidCheck, originalWifiType);
				}
				break;
			default:
				break;
			}
		}
		leavingData = null;
	}

	@Override
	public final void onWifiPortalAuthorizing() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiPortalAuthorizing()");
	}

	@Override
	public final void onWifiAuthorized() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiAuthorized()");
	}

	@Override
	public final void onWifiSuspended() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiSuspended()");
	}

	@Override
	public final void onWifiBlocked() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiBlocked()");
	}

	@Override
	public final void onWifiFailed() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiFailed()");
	}

	@Override
	public final void onWifiDisconnected() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiDisconnected()");
	}

	@Override
	public final void onFinalSsidCheck() {
		// 判断是否真正断开
		if (status == ConnectionState.ONLINE) {
			LogUtils.logDebug(ConnectionFragment.class, "finalSsidConnect === " + finalSsid);
			String currentConnectedSsid = DeviceState.normalizeSsid(DeviceState.getInstance().wifiManager
					.getConnectionInfo().getSSID());
			LogUtils.logDebug(ConnectionFragment.class, "current connected ssid === " + currentConnectedSsid);
			// For carrier Wi-Fi the scan list is checked first: a listed network named finalSsid
			// that is not both open and encrypted ends the connection at once. Otherwise, as for
			// private Wi-Fi, the connection ends when the live SSID is null or differs from
			// finalSsid; for example, finalSsid A with the device on B goes OFFLINE and shows the
			// disconnected dialog.
			switch (onlineType) {
			case CARRIER_WIFI:
				boolean handled = false;
				for (WlanNetwork carrierNet : WlanApi.getNetworks()) {
					String ssid = carrierNet.ssid;
					boolean readyForConnect = carrierNet.open && carrierNet.encrypted;
					LogUtils.logDebug(ConnectionFragment.class, ssid + " / " + carrierNet.open + " / "
							+ carrierNet.encrypted + " / " + carrierNet.level);
					if (null != ssid && ssid.equals(finalSsid) && (!readyForConnect)) {
						// saveLeavingData runs before resetConnectionState because the reset sets
						// onlineType to UNKNOWN, and the snapshot would then record that instead.
						saveLeavingData();
						resetConnectionState();
						handled = true;
						String msg = String.format(getString(R.string.dialog_info_wifi_disconnected), finalSsid);
						showInfoDialog(getActivity(), msg);
						break;
					}
				}
				// handled skips the SSID comparison so the disconnected dialog is not shown twice.
				if (handled) {
					break;
				}
				LogUtils.logDebug(ConnectionFragment.class, currentConnectedSsid + " / " + finalSsid);
				if (currentConnectedSsid == null || !currentConnectedSsid.equals(finalSsid)) {
					saveLeavingData();
					resetConnectionState();
					String msg = String.format(getString(R.string.dialog_info_wifi_disconnected), finalSsid);
					showInfoDialog(getActivity(), msg);
				}
				break;
			case PRIVATE_WIFI:
				if (currentConnectedSsid == null || !currentConnectedSsid.equals(finalSsid)) {
					saveLeavingData();
					resetConnectionState();
					String msg = String.format(getString(R.string.dialog_info_wifi_disconnected), finalSsid);
					showInfoDialog(getActivity(), msg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Records where the connection was, so onWifiConnected can resume it.
	 */
	private void saveLeavingData() {
		leavingData = new LeavingData();
		leavingData.ssid = finalSsid;
		leavingData.onlineType = onlineType;
	}

	/**
	 * Sets the connection to OFFLINE with type UNKNOWN and refreshes the button; finalSsid is
	 * kept.
	 */
	private void resetConnectionState() {
		onlineType = WifiScanResult.UNKNOWN;
		status = ConnectionState.OFFLINE;
		updateConnectButton();
	}

	@Override
	public final void onAvailableWifiNotFound() {
		// With no carrier SSID, a failed private connect in onScanResult shows the not-found
		// dialog instead of trying carrier Wi-Fi.
		carrierSsid = null;
		LogUtils.logWarn(ConnectionFragment.class, "onAvailableWifiNotFound()");
	}

	@Override
	public final void onAvailableWifiFound(String ssid) {
		carrierSsid = ssid;
		LogUtils.logWarn(ConnectionFragment.class, "onAvailableWifiFound(" + ssid + ")");
	}

	@Override
	public final void onStableWifiFound(String ssid) {
		LogUtils.logWarn(ConnectionFragment.class, "onStableWifiFound(" + ssid + ")");
	}

	@Override
	public final void onScanFinished(ApiResult status) {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiOffline(" + status + ")");
		String toastInfo = getString(R.string.toast_info_wifi_offline_succ);
		CommonUtils.showToast(toastInfo, context);
		leavingData = null;
		resetConnectionState();
	}

	@Override
	public final void onScanResult(ApiResult status, WifiScanResult wifiOnlineType) {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiOnline(" + status + ", " + wifiOnlineType + ")");
		onlineType = wifiOnlineType;
		if (status == ApiResult.Success || status == ApiResult.AlreadyLogin) {
			String toastInfo = getString(R.string.toast_info_wifi_online_succ);
			CommonUtils.showToast(toastInfo, context);
			SdkConfig.autoConnect = false;
			this.status = ConnectionState.ONLINE;
			updateConnectButton();
			return;
		} else if (status == ApiResult.CommunicateNetworkFailed) {
			CommonUtils.showToast(getString(R.string.toast_info_online_network_error), context);
			DeviceState.getInstance().disconnect();
		} else {
			if (status == ApiResult.RequireRegister) {
				CommonUtils.showToast(getString(R.string.toast_info_require_register), context);
			} else {
				if (onlineType == WifiScanResult.PRIVATE_WIFI) {
					LogUtils.logInfo(ConnectionFragment.class, "carrierSsidFound === " + carrierSsid);
					if (carrierSsid != null) {
						if (!dialogShown) {
							connectButton.postDelayed(new CarrierFallbackTask(this), 1800);
						}
					} else if (!dialogShown) {
						String msg = getString(R.string.dialog_info_available_wifi_not_found);
						showInfoDialog(getActivity(), msg);
					}
				} else if (!dialogShown) {
					String msg = getString(R.string.dialog_info_available_wifi_not_found);
					showInfoDialog(getActivity(), msg);
				}
			}
		}
	}

	@Override
	public final void onJson(JSONObject json) {
		LogUtils.logWarn(ConnectionFragment.class, "onStoreInfoReceived(" + json.toString() + ")");
	}

	@Override
	public final void onResponse(JSONObject json) {
		if (json != null) {
			ScanAvailability status = (ScanAvailability) json.opt(ConfigKeys.KEY_STATUS);
			LogUtils.logInfo(ConnectionFragment.class, "notify status: " + status);
			if (status != null) {
				LogUtils.logDebug(ConnectionFragment.class, "curWifiStatus: " + this.status + " / curWifiOnlineType: "
						+ this.onlineType);
				if (this.status == ConnectionState.OFFLINE) {
					if (status == ScanAvailability.AvailableCarrier || status == ScanAvailability.AvailableAll) {
						ArrayList<String> networks = (ArrayList<String>) json.opt(ConfigKeys.KEY_NETWORKS);
						if (null != networks && networks.size() > 0) {
							carrierSsid = networks.get(0);
						}
					} else if (status == ScanAvailability.AvailableCommerce || status == ScanAvailability.NotAvailable) {
						carrierSsid = null;
					}
				}
			}
		}
	}

	@Override
	public final void onWlanResult(ApiResult result) {
		LogUtils.logWarn(ConnectionFragment.class, "onSdkRegister(" + result + ")");
		if (result != ApiResult.Success) {
			ListenerRegistry.getInstance().register();
		}
	}

	@Override
	public final void onSupplicantScanning() {
		LogUtils.logWarn(ConnectionFragment.class, "onSupplicantScanning()");
	}

	@Override
	public final void onSupplicantAssociated() {
		LogUtils.logWarn(ConnectionFragment.class, "onSupplicantAssociated()");
	}

	@Override
	public final void onSupplicantVerifyingPassword() {
		LogUtils.logWarn(ConnectionFragment.class, "onSupplicantVerifyingPassword()");
	}

	@Override
	public final void onSupplicantCompleted() {
		LogUtils.logWarn(ConnectionFragment.class, "onSupplicantCompleted()");
	}

	@Override
	public final void onSupplicantDisconnected() {
		LogUtils.logWarn(ConnectionFragment.class, "onSupplicantDisconnected()");
	}

	@Override
	public final void onWifiAuthorizing() {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiAuthorizing()");
	}

	@Override
	public final void onWifiAuthorizeFail(ApiResult result) {
		LogUtils.logWarn(ConnectionFragment.class, "onWifiAuthorizeFail(" + result + ")");
	}

}
