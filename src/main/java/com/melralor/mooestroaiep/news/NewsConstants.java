/*
 * Service names that NewsListFragment picks between by profile, and a response key name.
 */
package com.melralor.mooestroaiep.news;

public class NewsConstants {

	public static final String NEWS_GET_NEWS_CLIENT = "newsGetNewsClientV4";
	public static final String NEWS_GET_NEWS_CLIENT_ALUMINI = "newsGetNewsClientV7";
	
	public static final String RESPONSE_TIDINGS = "responseNews";
}
