/*
 * Holder for a list of activity feed entries.
 */
package com.galvaria.data;

import java.util.ArrayList;
import java.util.List;

public class FeedList {
	public final List<Feed> feedList = new ArrayList<>();
}
