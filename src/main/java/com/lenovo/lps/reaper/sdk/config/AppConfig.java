/*
 * Reads the app's manifest meta-data once, through loadConfig, into fields that the getters
 * expose, converting and bounding values on the way: minute counts become milliseconds and storage
 * limits are clamped. loadConfig must run first, because it stores the Context that the lazy
 * version getters use later. Setters let callers override token, channel, version name and send
 * type after loading, and they ignore blank input. Two loaders also push values outward, into
 * DebugLog's test mode and ConfigManager's force-update flag.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.lps.reaper.sdk.remote.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.DebugLog;
import com.lenovo.lps.reaper.sdk.util.ReaperLog;
import com.lenovo.lps.reaper.sdk.util.StringUtils;

public final class AppConfig {
	private String applicationToken;

	private String appVersionName;
	
	/**
	 * -1 marks the code as not yet known, so getAppVersionCode fetches it on first read.
	 */
	private int appVersionCode = -1;

	private Context context;

	private boolean autoDispatchData;

	/**
	 * Defaults for the two event-count levels; loadEventNumLevels overwrites each index
	 * separately.
	 */
	private int[] eventNumLevels = { 600, 600 };

	private String sdkVersion;

	private boolean testMode;
	
	private boolean forceUpdateConfig;
	
	private boolean customDispatch;
	
	private boolean screenOffNoTraffic;

	/**
	 * Starts true and stays true unless the meta-data explicitly sets it false.
	 */
	private boolean disabledSaveEvents = true;

	private int eventCacheSize;

	private boolean initialEvent = false;

	private int sendType = 0;

	/**
	 * Stays true unless loadDaysOfNoTraffic finds a positive day count and the install is too
	 * recent.
	 */
	private boolean permitTraffic = true;
	
	private long reportInterval;

	private long flushInterval;

	private long taskInterval;

	private int dbStorageNum;

	private boolean encryption = false;
	
	private boolean zukDevice = false;
	
	private String channel;
	
	/**
	 * Compares install age against days converted to milliseconds; for 3 days the threshold is 3 ×
	 * 86,400,000 = 259,200,000 ms. A count of zero or less leaves permitTraffic unchanged.
	 */
	private void loadDaysOfNoTraffic(Context context, PackageManager packageManager, ApplicationInfo appInfo) throws PackageManager.NameNotFoundException{
		int daysOfNoTraffic = appInfo.metaData.getInt("lenovo:daysOfNoTraffic", 0);
		if (daysOfNoTraffic > 0) {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			DebugLog.debug("AppConfig", "packageInfo.firstInstallTime: " + packageInfo.firstInstallTime);
			// traffic is only permitted once the app has been installed longer than the configured days
			permitTraffic = (System.currentTimeMillis() - packageInfo.firstInstallTime) > daysOfNoTraffic * 86400000L;
			ReaperLog.info("config: daysOfNoTraffic=" + daysOfNoTraffic + ", isPermitTraffic=" + permitTraffic);
		}
	}
	
	private void loadScreenOffNoTraffic(ApplicationInfo appInfo) {
		screenOffNoTraffic = appInfo.metaData.getBoolean("lenovo:isScreenOffNoTraffic", false);
		if (screenOffNoTraffic) {
			ReaperLog.info("config: isScreenOffNoTraffic=true");
		}
	}

	private void loadDisabledSaveEvents(ApplicationInfo appInfo) {
		disabledSaveEvents = appInfo.metaData.getBoolean(
				"lenovo:isDisabledSaveEvents", true);
		if (!disabledSaveEvents) {
			ReaperLog.info("config: isDisabledSaveEvents=false");
		}
	}

	/**
	 * Any value of zero or below is stored as 0, so -5 becomes 0; the default is 1.
	 */
	private void loadEventCacheSize(ApplicationInfo appInfo) {
		eventCacheSize = appInfo.metaData.getInt("lenovo:eventCacheSize", 1);
		if (eventCacheSize > 0) {
			ReaperLog.info("config: eventCacheSize=" + eventCacheSize);
		} else {
			eventCacheSize = 0;
		}
	}
	
	/**
	 * Meta-data holds minutes and the field holds milliseconds, so the default 60 becomes
	 * 3,600,000.
	 */
	private void loadReportInterval(ApplicationInfo appInfo){
		reportInterval = appInfo.metaData.getInt("lenovo:reportInterval", 60);
		reportInterval = reportInterval * 60 * 1000;
	}
	
	/**
	 * Same minute-to-millisecond conversion; the default of 1 minute gives 60,000 ms.
	 */
	private void loadFlushInterval(ApplicationInfo appInfo){
		flushInterval = appInfo.metaData.getInt("lenovo:flushInterval", 1);
		flushInterval = flushInterval * 60 * 1000;
	}
	
	/**
	 * Clamps minutes to 0..1440 before converting, so 2000 becomes 1440 and then 86,400,000 ms,
	 * and -3 becomes 0.
	 */
	private void loadTaskInterval(ApplicationInfo appInfo){
		taskInterval = appInfo.metaData.getInt("lenovo:taskInterval", 10);
		if(taskInterval >= 24 * 60){
			taskInterval = 24 * 60;
		}
		if(taskInterval <= 0){
			taskInterval = 0;
		}
		taskInterval = taskInterval * 60 * 1000;
	}
	
	private void loadSendType(ApplicationInfo appInfo) {
		sendType = appInfo.metaData.getInt("lenovo:sendType", 0);
		ReaperLog.info("needSingleSend = " + sendType);
	}
	/**
	 * Bounds the count to 2000..100000, so 500 reads as 2000 and 250000 as 100000.
	 */
	private void loadDbStorageNum(ApplicationInfo appInfo) {
		dbStorageNum = appInfo.metaData.getInt("lenovo:dbStorageNum", 10000);
		if(dbStorageNum <= 2000) {
			dbStorageNum = 2000;
		}
		if (dbStorageNum >= 100000) {
			dbStorageNum = 100000;
		}
	}
	
	private void loadEncryption(ApplicationInfo appInfo){
		encryption = appInfo.metaData.getBoolean("lenovo:evcryption", false);
	}
	
	/**
	 * Derived from the device build's manufacturer string compared against a fixed name, not from
	 * meta-data.
	 */
	private void loadZukFlag(ApplicationInfo appInfo){
		zukDevice = "ZUK".equals(StringUtils.sanitize(Build.MANUFACTURER));
	}
	
	private void loadInitialEvent(ApplicationInfo appInfo) {
		initialEvent = appInfo.metaData.getBoolean("lenovo:isInitialEvent",
				false);
		if (!initialEvent) {
			ReaperLog.info("config: isInitialEvent=false");
		}
	}

	boolean isInitialEvent() {
		return this.initialEvent;
	}

	boolean isDisabledSaveEvents() {
		return this.disabledSaveEvents;
	}

	boolean isScreenOffNoTraffic() {
		return screenOffNoTraffic;
	}
	
	/**
	 * getBoolean without a default yields false when the key is absent.
	 */
	private void loadCustomDispatch(ApplicationInfo appInfo){
		customDispatch = appInfo.metaData.getBoolean("lenovo:isCustomDispatch");
		if (customDispatch) {
			ReaperLog.info("config: isCustomDispatch=true");
		}
	}
	
	public boolean isCustomDispatch() {
		return customDispatch;
	}
	
	private void loadTestMode(ApplicationInfo appInfo) {
		testMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
		// Also switches DebugLog's test mode, so logging changes as soon as this runs.
		DebugLog.setTestMode(testMode);
		if (testMode) {
			ReaperLog.info("config: isTestMode=true");
		}
	}

	private void loadForceUpdate(ApplicationInfo appInfo) {
		forceUpdateConfig = appInfo.metaData.getBoolean("lenovo:forceUpdateConfig");
		// Forwards the flag to the shared ConfigManager instance as a side effect of loading.
		ConfigManager.getInstance().setForceUpdate(forceUpdateConfig);
		if (forceUpdateConfig) {
			ReaperLog.info("config: isForceUpdate=true");
		}
	}
	
	/**
	 * Unlike the other loaders, it checks for missing meta-data itself and falls back to "All" on
	 * any failure. String.valueOf lets a numeric meta-data value serve as a channel.
	 */
	private void loadChannel(ApplicationInfo appInfo) {
		try {
			if (appInfo.metaData == null) {
				channel = "All";
			}
			else {
				Object chObject = appInfo.metaData.get("lenovo:channel");
				if (chObject == null) {
					channel = "All";
				}
				else {
					channel = StringUtils.sanitize(String.valueOf(chObject));
				}
				ReaperLog.info("config: channel=" + channel);
			}
			
		}
		catch (Exception e) {
			DebugLog.error("AppConfig", e.getMessage(), e);
			channel = "All";
			ReaperLog.error("config: channel error. use default channel: " + channel);
		}
	}

	/**
	 * Tries the primary key, then a second key when the first is missing or empty, and throws if
	 * both yield nothing. Characters other than letters, digits and dots are stripped before the
	 * length check, so 49 kept characters pass and 50 throw. The rethrow reaches loadConfig and
	 * halts its remaining loads.
	 */
	private void loadApplicationToken(ApplicationInfo appInfo) throws Exception {
		try {
			String appToken = appInfo.metaData.getString("lenovo:applicationToken");
			if (appToken == null || "".equals(appToken)) {
				appToken = appInfo.metaData.getString("lenovo.open.appid");
			}
			if ("".equals(appToken)) {
				appToken = null;
			}
			if (appToken == null) {
				throw new Exception(
						"lenovo:applicationToken is not config in AndroidManifest.xml");
			}
			appToken = appToken.replaceAll("[^0-9a-zA-Z.]", "");
			
			if (appToken.length() >= 50) {
				throw new Exception("applicationToken is too long:" + appToken);
			}
			applicationToken = appToken;
			ReaperLog.info("config: applicationToken=" + applicationToken);
		} catch (Exception e) {
			DebugLog.error("AppConfig", e.getMessage(), e);
			throw e;
		}
	}

	private void loadEventNumLevels(ApplicationInfo appInfo) {
		Object o0 = appInfo.metaData.get("lenovo:level0EventNum");
		Object o1 = appInfo.metaData.get("lenovo:level1EventNum");
		// Both parses share one try, so a non-numeric level-0 value skips level 1 as well, which
		// keeps its default of 600.
		try {
			if (o0 != null) {
				eventNumLevels[0] = Integer.parseInt(String.valueOf(o0));
				ReaperLog.info("config: level0EventNum=" + eventNumLevels[0]);
			}
			if (o1 != null) {
				eventNumLevels[1] = Integer.parseInt(String.valueOf(o1));
				ReaperLog.info("config: level1EventNum=" + eventNumLevels[1]);
			}
		} catch (Exception e) {
			ReaperLog.error("config: event num error");
			DebugLog.error("AppConfig", "event num error", e);
		}
	}

	private void loadAutoDispatchData(ApplicationInfo appInfo) {
		autoDispatchData = appInfo.metaData
				.getBoolean("lenovo:autoDispatchData");
		if (autoDispatchData) {
			ReaperLog.info("config: autoDispatchData=true");
		}
	}

	/**
	 * Fixed value, not read from meta-data.
	 */
	private void loadSdkVersion() {
		sdkVersion = "3.2.6";
		ReaperLog
				.info("app: analytics sdk version= " + sdkVersion);
	}

	/**
	 * Fetched lazily through the Context stored by loadConfig. A null versionName becomes an empty
	 * string, while a lookup failure leaves the field null so the next call retries.
	 */
	public String getAppVersionName() {
		if (appVersionName == null) {
			try {
				appVersionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
				appVersionName = (appVersionName == null) ? ""
						: StringUtils.sanitize(appVersionName);
			} catch (Exception e) {
				DebugLog.error("AppConfig", e.getMessage(), e);
				ReaperLog.error("app: app version name error");
			}
		}
		return appVersionName;
	}
	
	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	/**
	 * Nothing is loaded when meta-data is absent. The loaders run in order and any exception, such
	 * as a missing application token, aborts the rest: autoDispatchData and the event levels are
	 * already set, but later fields keep their defaults.
	 */
	public void loadConfig(Context context) {
		this.context = context;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				loadAutoDispatchData(appInfo);
				loadEventNumLevels(appInfo);
				loadApplicationToken(appInfo);
				loadChannel(appInfo);
				loadSdkVersion();
				loadForceUpdate(appInfo);
				loadTestMode(appInfo);
				loadCustomDispatch(appInfo);
				loadScreenOffNoTraffic(appInfo);
				loadDisabledSaveEvents(appInfo);
				loadEventCacheSize(appInfo);
				loadInitialEvent(appInfo);
				loadDaysOfNoTraffic(context, packageManager ,appInfo);
				loadReportInterval(appInfo);
				loadFlushInterval(appInfo);
				loadTaskInterval(appInfo);
				loadSendType(appInfo);
				loadDbStorageNum(appInfo);
				loadEncryption(appInfo);
				loadZukFlag(appInfo);
			}
		} catch (Exception e) {
			ReaperLog.error(e.getMessage());
		}
	}

	/**
	 * Null or blank tokens are ignored, keeping the value read by loadConfig.
	 */
	public void setApplicationToken(String token) {
		if (token != null && token.trim().length() != 0) {
			this.applicationToken = StringUtils.sanitize(token);
		}
	}

	public String getApplicationToken() {
		return applicationToken;
	}

	/**
	 * Same blank-input rule as setApplicationToken.
	 */
	public void setChannel(String channel) {
		if (channel != null && channel.trim().length() != 0) {
			this.channel = StringUtils.sanitize(channel);
		}
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Fetched once and cached; if the lookup fails the value stays -1 and the next call retries.
	 */
	public int getAppVersionCode() {
		if (appVersionCode == -1) {
			try {
				appVersionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				DebugLog.error("AppConfig", e.getMessage(), e);
				ReaperLog.error("app: app version code error");
			}
		}
		return appVersionCode;
	}

	/**
	 * Values outside 0..3 fall back to 0, so 5 stores 0.
	 */
	void setSendType(int sendType) {
		this.sendType = (sendType < 0 || sendType > 3) ? 0 : sendType;
	}

	/**
	 * Null or blank names are ignored, so a later getAppVersionName still falls back to the
	 * package lookup.
	 */
	public void setAppVersionName(String appVersionName) {
		if (appVersionName != null && appVersionName.trim().length() != 0) {
			this.appVersionName = StringUtils.sanitize(appVersionName);
		}
	}

	/**
	 * Returns a fresh copy so callers cannot alter the stored levels.
	 */
	public int[] getEventNumLevels() {
		return new int[] { eventNumLevels[0], eventNumLevels[1] };
	}

	public long getReportInterval() {
		return reportInterval;
	}
	
	public long getFlushInterval() {
		return flushInterval;
	}
	
	public long getTaskInterval() {
		return taskInterval;
	}
	
	public int getDbStorageNum() {
		return dbStorageNum;
	}

	public boolean isAutoDispatchData() {
		return autoDispatchData;
	}
	
	public boolean isPermitTraffic() {
		return permitTraffic;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}

	int getEventCacheSize() {
		return eventCacheSize;
	}

	boolean isEncryption() {
		return encryption;
	}
	
	boolean isZukDevice() {
		return zukDevice;
	}
	int getSendType() {
		return sendType;
	}
}
