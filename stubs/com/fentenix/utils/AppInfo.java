// Stand-in for the FenteNix SDK's AppInfo (not served by any reachable registry): only the members this
// project calls.
package com.fentenix.utils;

public class AppInfo {

	private final Config config;

	AppInfo(Config config) {
		this.config = config;
	}

	public Config getConfig() {
		return config;
	}

	public static class Config {
		private final String appId;

		Config(String appId) {
			this.appId = appId;
		}

		public String getAppId() {
			return appId;
		}
	}
}
