/*
 * Descriptive content of an event group: name, text, venue with coordinates, media, quote,
 * buy-button wording and feedback. A single image URL is held beside arrays of image and video
 * URLs. hasValidLocation is a separate flag next to latitude and longitude, whose primitive values
 * are 0 when unset.
 */
package com.galvaria.data;

import com.galvaria.proto.EventGroupFeedback;
import com.galvaria.proto.Sweetener;

import java.io.Serializable;

public class EventGroupDescData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String eventName;
	public String eventSlug;

	public String eventDescription;
	public String venueLocation;
	public String venueName;
	public String venueAddress;
	public String imgUrl;
	public String[] imgUrls;
	public int imgGradient;
	public String[] videoUrls;
	public double venueLatitude;
	public double venueLongitude;
	public boolean hasValidLocation;
	public String websiteUrl;
	public String seatMapUrl;
	public String seatMapResourceUri;
	public String quote;
	public String quoteAuthor;
	public String offerText;
	public String buyButtonAction;
	public String buyButtonActionLink;
	public String eventType;
	public String eventTagLine;
	public Sweetener sweetener;
	public String buyButtonCtaText; // Text shown on button to buy an event.
	public String confirmButtonCtaText; // Text shown on button to confirm an order.
	public String listOverlayText;
	public int eventTypeColor;
	public EventGroupFeedback feedback;
}
