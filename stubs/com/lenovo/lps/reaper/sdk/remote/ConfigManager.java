// Stand-in for the analytics SDK's remote configuration manager, which can't be had: it keeps
// only the force-update flag that AppConfig sets.
package com.lenovo.lps.reaper.sdk.remote;

public final class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	private boolean forceUpdate;

	public static ConfigManager getInstance() {
		return instance;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
