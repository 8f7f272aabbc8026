/*
 * Activity kinds, each mapped from its server name to an ARGB icon colour and a drawable.
 */
package com.galvaria.data;

import com.galvaria.R;

public enum FeedType {
	LIKE("like", 0xFF279ABB, R.drawable.activity_like),
	REVIEW("review", 0xFF85867F, R.drawable.activity_past_booking),
	BOOK("book", 0xFF26BA9E, R.drawable.activity_current_booking),
	SIGNEDUP("signedup", 0xFFF5CF79, R.drawable.activity_signup),
	UNKNOWN("unknown", 0, 0);

	public final String name;
	public final int iconColour;
	public final int icon;

	/**
	 * Linear match on name. A null or unmatched name gives UNKNOWN, whose colour and icon are both
	 * 0.
	 */
	public static FeedType getByName(String name) {
		for (FeedType type : FeedType.values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	FeedType(String name, int iconColour, int icon) {
		this.name = name;
		this.iconColour = iconColour;
		this.icon = icon;
	}
}
