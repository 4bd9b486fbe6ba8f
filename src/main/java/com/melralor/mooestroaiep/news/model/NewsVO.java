/*
 * Holds one news item's title, detail, a detailNoHtml text, date, image and url, all as strings
 * with get and set pairs.
 */
package com.melralor.mooestroaiep.news.model;

import java.io.Serializable;

public class NewsVO implements Serializable {

	private static final long serialVersionUID = -6920184455207315728L;

	private String title;
	private String detail;
	/**
	 * detailNoHtml is a field of its own, so setting detail does not fill it.
	 */
	private String detailNoHtml;
	private String date;
	private String img;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetailNoHtml() {
		return detailNoHtml;
	}

	public void setDetailNoHtml(String detailNoHtml) {
		this.detailNoHtml = detailNoHtml;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
