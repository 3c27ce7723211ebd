/*
 * Asks a server whether a higher version code of the running app exists and, if so, offers a
 * dialog whose confirm button starts UpdateService with the download URL. hasUpdate runs on an
 * AsyncTask background thread. It builds the query from UPDATE_URL_PREFIX and the package name,
 * parses the XML reply into mHashMap and compares its "version" entry with the local versionCode.
 * checkUpdate limits automatic checks to one every DAY days and to times when Wi-Fi is on.
 * userCheckUpdate always checks and reports the outcome to a listener. showNoticeDialog reads the
 * title, message, button labels and url from mHashMap, so it needs a prior hasUpdate that filled
 * the map.
 */
package com.norromex.utility.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norromex.app.AppDelegateBase;
import com.norromex.utility.ConstBase;
import com.norromex.utility.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class YWQCUpdate {
	/**
	 * Result codes returned by hasUpdate and compared in both onPostExecute handlers.
	 */
	public static final int UPDATE_NO_NEW_VERSION = 0;
	public static final int UPDATE_HAS_NEW_VERSION = 1;
	public static final int UPDATE_ERROR = 2;

	@SuppressWarnings("unused")
	private ProgressDialog progressDialog;
	String _updateTips = "";
	private boolean mute = true;
	String _curDate; // 当前日期变量 格式yyyyMMdd
	String _lastDate; // 上次检查更新的日期变量格式yyyyMMdd
	String _appname;
	String _packageName;
	int _lateVersion;
	int _curVersion; // 本地当前版本号
	HashMap<String, String> mHashMap;
	/**
	 * Preference keys; kLastCheckedDate stores the yyyyMMdd date of the last successful user
	 * check.
	 */
	static String kLastCheckedDate = "kLastCheckedDate";
	static String kCheckUpdateArray = "kCheckUpdateArray";
	String _umeng_channel;
	static YWQCUpdate u_instance = null;
	boolean _shouldCheck;
	Context mContext;
	public YWQCUpdate(Context context) {
		mContext = context;
	}
	
	public interface UpdateListener {
		void updateFinished(boolean isSuccess, boolean hasNewVersion);
	}

	public void userCheckUpdate(final UpdateListener listener) {
		final SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext.getApplicationContext());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		_curDate = sdf.format(new Date());
		_lastDate = mPreferences.getString(kLastCheckedDate, null);

		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return hasUpdate();
			}

			@Override
			protected void onPostExecute(Integer hasNewVersion) {
				// Only a successful check, with or without a new version, records today's date;
				// UPDATE_ERROR leaves the stored date unchanged.
				if (hasNewVersion == UPDATE_NO_NEW_VERSION) {
					mPreferences.edit()
							.putString(kLastCheckedDate, _curDate).commit();
					if (listener != null)
						listener.updateFinished(true, false);
				} else if (hasNewVersion == UPDATE_HAS_NEW_VERSION) {
					mPreferences.edit()
							.putString(kLastCheckedDate, _curDate).commit();
					if (listener != null)
						listener.updateFinished(true, true);
				} else if (hasNewVersion == UPDATE_ERROR) {
					if (listener != null)
						listener.updateFinished(false, false);
				}
			}
		};
		task.execute();
	}

	/**
	 * Minimum number of whole days between automatic checks.
	 */
	static int DAY = 1;

	public void checkUpdate() {
		_appname = mContext.getString(R.string.app_name);
		
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext.getApplicationContext());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date();

		String lastUpdateTime;

		boolean needCheckUpdate = false;
		// On the first run no time is stored, so a check always happens.
		if (!mPreferences.contains("last_update_time")) {
			needCheckUpdate = true;
		} else {
			lastUpdateTime = mPreferences.getString("last_update_time",
					"20120101");
			try {
				Date date;
				date = sdf.parse(lastUpdateTime);
				if (date != null) {
					// Integer division gives whole days: after 36 hours the result is 129600000 /
					// 86400000 = 1, so a check runs; after 23 hours it is 0, so none does.
					long total_days = (curDate.getTime() - date.getTime())
							/ (1000 * 60 * 60 * 24);
					if (total_days >= DAY) {
						needCheckUpdate = true;
					}
				}
			} catch (ParseException e) {
				// do nothing.
			}
		}
		if (needCheckUpdate) {
			// The time is saved as soon as the task is started, or the Wi-Fi test returns early,
			// so an unfinished or skipped check still waits another DAY.
			doCheckUpdate();

			mPreferences.edit()
					.putString("last_update_time", sdf.format(curDate))
					.commit();
		}
	}

	private void doCheckUpdate() {
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// Tests only whether the Wi-Fi radio is enabled, not whether it is connected.
		if (!wifi.isWifiEnabled()) {
			//没有WIFI就不检查升级了
			return;
		}

		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return hasUpdate();
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == UPDATE_HAS_NEW_VERSION) {
					try {
						// Any failure while showing the dialog is swallowed, so the background
						// check never throws on the UI thread.
						showNoticeDialog();
					} catch (Throwable t) {
					}
				}
			}
		};
		task.execute();
	}

	private int hasUpdate() {
		// Stays UPDATE_ERROR when the map is null or has no "version" entry.
		int update = UPDATE_ERROR;
		// getVersionCode also sets _packageName, which the query string below needs, so it must
		// run first.
		int versionCode = getVersionCode();
		ParseXmlService service = new ParseXmlService();
		try {
			ConstBase consts = AppDelegateBase.getApp().consts;
			String url = consts.UPDATE_URL_PREFIX + "?p=" +
					_packageName +
					"&pt="+"android"+"&f=upgrade";
			URL url2 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			try (InputStream inStream = conn.getInputStream()) {
				mHashMap = service.parseXml(inStream);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mHashMap is a field, so if the request throws, the map from an earlier call is still
		// used here.
		if (mHashMap != null && mHashMap.get("version") != null) {
			int serviceCode = Integer.valueOf(mHashMap.get("version"));
			// A server version of 12 against a local 11 gives UPDATE_HAS_NEW_VERSION; an equal or
			// lower server version gives UPDATE_NO_NEW_VERSION.
			if (serviceCode > versionCode) {
				update = UPDATE_HAS_NEW_VERSION;
			} else {
				update = UPDATE_NO_NEW_VERSION;
			}
		}
		return update;
	}

	/*
	 * 获取本地当前版本号
	 */
	private int getVersionCode() {
		// Reset first, so a NameNotFoundException returns 0 and any server version of 1 or more
		// counts as newer.
		_curVersion = 0;
		try {
			_packageName = mContext.getPackageName();
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appInfo;
			appInfo = pm
					.getApplicationInfo(_packageName,
							PackageManager.GET_META_DATA);

			_umeng_channel = appInfo.metaData.getString("UMENG_CHANNEL");
			Log.w(_umeng_channel, "UMENG_CHANNEL");
			_curVersion = mContext.getPackageManager().getPackageInfo(
					_packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return _curVersion;
	}

	/*
	 * 显示Dialog
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mHashMap.get("title"));
		builder.setMessage(mHashMap.get("message"));

		// The confirm button passes appName, url and packageName as extras, which
		// UpdateService.onStartCommand reads to name the file, fetch the APK and load the
		// notification layout.
		builder.setPositiveButton(mHashMap.get("ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String downloadUrlString = mHashMap.get("url");
						Intent updateIntent = new Intent(mContext,
								UpdateService.class);
						updateIntent.putExtra("appName", _appname);
						updateIntent.putExtra("url", downloadUrlString);
						updateIntent.putExtra("packageName",
								mContext.getPackageName());
						mContext.startService(updateIntent);
					}
				});
		builder.setNegativeButton(mHashMap.get("cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

}
