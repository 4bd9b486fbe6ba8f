package com.melralor.mooestroaiep.utils;

/**
 * An analytics event: category, action, label, campaign URL and the source that raised it.
 */
public class GaEvent {

	private final String category;
	private final String action;
	private final String label;
	private final String campaignUrl;

	public GaEvent(String category, String action, String label, String campaignUrl) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.campaignUrl = campaignUrl;
	}

	/** The source (where the event was raised) is not sent to analytics. */
	public GaEvent(String category, String action, String label, String campaignUrl, String source) {
		this(category, action, label, campaignUrl);
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public String getCampaignUrl() {
		return campaignUrl;
	}
}
