/*
 * Activity entry with a type, text, a raw time, a preformatted time string and an in-app link.
 */
package com.galvaria.data;

public class Feed {
	public FeedType type;
	public String text;
	public long time;
	public String timeStr;
	public String appUrl;
}
