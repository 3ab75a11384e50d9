/*
 * Drives AppConfig.loadConfig through a package installed under Robolectric with the given
 * meta-data and an install time some days back, then checks what the raw manifest values turn
 * into. load builds the package and the config, metaData supplies a full set of values, and each
 * test varies the bundle or the package's age.
 */
package com.lenovo.lps.reaper.sdk.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
	/**
	 * Milliseconds in a day (24 × 60 × 60 × 1000), used to turn installedDaysAgo into a first
	 * install time.
	 */
	private static final long DAY = 86400000L;

	/** Installs the host app's package with the meta-data its manifest would give. */
	private AppConfig load(Bundle metaData, long installedDaysAgo) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = context.getPackageName();
		info.versionName = "2.5";
		info.firstInstallTime = System.currentTimeMillis() - installedDaysAgo * DAY;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.metaData = metaData;
		// Registers the package with the shadow package manager, so that loadConfig reads this
		// meta-data, version name and install time.
		shadowOf(context.getPackageManager()).installPackage(info);
		AppConfig config = new AppConfig();
		config.loadConfig(context);
		return config;
	}

	private Bundle metaData() {
		Bundle b = new Bundle();
		b.putString("lenovo:applicationToken", "ab-12.X y");
		b.putInt("lenovo:channel", 42);
		b.putInt("lenovo:reportInterval", 2);
		b.putInt("lenovo:taskInterval", 5000);
		b.putInt("lenovo:dbStorageNum", 50);
		// This value is given as a string, not an int, yet readsManifestValues still expects it
		// read as the number 100.
		b.putString("lenovo:level0EventNum", "100");
		b.putInt("lenovo:daysOfNoTraffic", 30);
		return b;
	}

	@Test
	public void readsManifestValues() {
		AppConfig config = load(metaData(), 31);
		// The stored values are not taken as given: the token loses its hyphen and space, a report
		// interval of 2 comes out as 2 minutes, a task interval of 5000 as a full day, and a
		// storage number of 50 as 2000.
		assertEquals("ab12.Xy", config.getApplicationToken());
		assertEquals("42", config.getChannel());
		assertEquals(2 * 60 * 1000L, config.getReportInterval());
		assertEquals(24 * 60 * 60 * 1000L, config.getTaskInterval());
		assertEquals(2000, config.getDbStorageNum());
		assertArrayEquals(new int[] { 100, 600 }, config.getEventNumLevels());
		assertEquals("3.2.6", config.getSdkVersion());
		assertEquals("2.5", config.getAppVersionName());
		assertTrue(config.isPermitTraffic());
	}

	@Test
	public void noTrafficUntilInstalledLongEnough() {
		// With daysOfNoTraffic at 30, an install 29 days old gets no traffic, while the 31 days of
		// readsManifestValues does.
		assertFalse(load(metaData(), 29).isPermitTraffic());
	}

	@Test
	public void missingTokenStopsTheLaterLoaders() {
		Bundle b = metaData();
		b.remove("lenovo:applicationToken");
		AppConfig config = load(b, 1);
		// Without a token, the channel, SDK version and report interval stay unset, yet the
		// traffic permission and event levels are still filled.
		assertNull(config.getApplicationToken());
		assertNull(config.getChannel());
		assertNull(config.getSdkVersion());
		assertEquals(0, config.getReportInterval());
		assertTrue(config.isPermitTraffic());
		assertArrayEquals(new int[] { 100, 600 }, config.getEventNumLevels());
	}
}
