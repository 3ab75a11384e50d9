package com.lenovo.lps.reaper.sdk.config;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An example of the host app's part: its manifest's meta-data, given in -Dmeta as "name=value"
 * pairs (a number becomes an int, true or false a boolean, anything else a string, as Android
 * reads android:value), then AppConfig.loadConfig(context) as the host app calls it, and what it
 * read. Not a test; runs only when asked:
 * mvn -B -q test -Dtest=AppConfigExample -Dmeta="lenovo:applicationToken=ab-12 lenovo:channel=42"
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigExample {
	@Test
	public void example() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		String meta = System.getProperty("meta", "").trim();
		for (String pair : meta.isEmpty() ? new String[0] : meta.split("\\s+")) {
			String[] nameValue = pair.split("=", 2);
			String value = nameValue.length > 1 ? nameValue[1] : "";
			if (value.matches("-?[0-9]{1,9}")) {
				metaData.putInt(nameValue[0], Integer.parseInt(value));
			} else if (value.equals("true") || value.equals("false")) {
				metaData.putBoolean(nameValue[0], Boolean.parseBoolean(value));
			} else {
				metaData.putString(nameValue[0], value);
			}
		}
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

		AppConfig config = new AppConfig();
		config.loadConfig(context);

		System.out.println("meta-data: " + metaData);
		System.out.println("application token: " + config.getApplicationToken());
		System.out.println("channel: " + config.getChannel());
		System.out.println("SDK version: " + config.getSdkVersion());
		System.out.println("app version: " + config.getAppVersionName() + " (" + config.getAppVersionCode() + ")");
		System.out.println("report interval: " + config.getReportInterval() + " ms");
		System.out.println("flush interval: " + config.getFlushInterval() + " ms");
		System.out.println("task interval: " + config.getTaskInterval() + " ms");
		System.out.println("storage number: " + config.getDbStorageNum());
		System.out.println("event levels: " + Arrays.toString(config.getEventNumLevels()));
		System.out.println("auto dispatch: " + config.isAutoDispatchData() + ", custom dispatch: " + config.isCustomDispatch());
		System.out.println("traffic permitted: " + config.isPermitTraffic());
	}
}
