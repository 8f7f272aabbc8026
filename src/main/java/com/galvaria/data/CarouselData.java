/*
 * Titled row of event groups with an icon and a link to the full collection.
 */
package com.galvaria.data;

import java.util.ArrayList;
import java.util.List;

public class CarouselData {
	public final List<EventGroupData> items = new ArrayList<>();
	public String icon;
	public String title;
	public String fullCollectionUrl;
}
