/*
 * Describes one social network link as a mutable bean: an icon, a display name, the network, a web
 * URL, an app URL and the package name of the network's app. Being Serializable, it can be passed
 * or stored whole.
 */
package com.melralor.mooestroaiep.social.model;

import java.io.Serializable;

public class SocialVO implements Serializable {

	/**
	 * This is the fixed serialization version. Changing it breaks reading instances serialized
	 * before.
	 */
	private static final long serialVersionUID = 2871160536930048921L;

	private String icon;
	private String name;
	private String network;
	private String url;
	private String appUrl;
	private String packageNameApp;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getPackageNameApp() {
		return packageNameApp;
	}

	public void setPackageNameApp(String packageNameApp) {
		this.packageNameApp = packageNameApp;
	}
}
