/*
 * Central set of string keys under which analytics properties are stored. TrackingPropertyBuilder
 * uses them as map keys when it fills the property map that it passes to the analytics wrapper.
 * Keys are matched as exact, case-sensitive strings, so the spaces, capitals and underscores in
 * each value are part of the key.
 */
package com.galvaria.reporting.analytics;

/**
 * Holds constants only and carries no instance state or behaviour.
 */
public final class KeyConstants {

    /**
     * withSeatBlockInfo stores the seat block's event URI under this key.
     */
    public static final String EVENT = "event";

    public static final String PRODUCTS = "products";
    /**
     * withPerformance stores the performance's minimum price here, and skips it when that price is
     * null.
     */
    public static final String MIN_PRICE = "min_price";

    public static final String KEY_SOURCE_APPLICATION = "source_application";

    /**
     * This group of snake_case keys is filled by the seat-group and performance methods of
     * TrackingPropertyBuilder. RESTRICTED_VIEW holds a Boolean and SEAT_IDS holds a List of
     * String, not text.
     */
    public static final String RESTRICTED_VIEW = "restricted_view";
    public static final String SEAT_IDS = "seat_ids";
    public static final String START_TIME = "start_time";
    /**
     * This differs from KEY_INITIAL_PRICE, whose value is "Initial Price", so the two land under
     * different keys.
     */
    public static final String INITIAL_PRICE = "initial_price";
    public static final String SECTION = "section";
    public static final String PRICE = "price";
    public static final String AVAILABILITY_INFO = "availability_info";

    /**
     * The value contains a space rather than an underscore.
     */
    public static final String KEY_PAGE_NAME = "page name";

    public static final String KEY_TITLE = "Title";
    public static final String KEY_LOGGED_IN = "Logged in";
    public static final String KEY_UUID = "UUID";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_VENUE = "Venue";
    public static final String KEY_CATEGORY = "Category";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_TARGET_URL = "target_url";
    public static final String KEY_SALE_PRICE = "Sale Price";
    public static final String KEY_INITIAL_PRICE = "Initial Price";
    public static final String KEY_MAX_PRICE = "Maximum Price";
    /**
     * withEventGroup stores the text "True" here when the group is not on sale and "False" when it
     * is.
     */
    public static final String KEY_SOLD_OUT = "Sold out";
    public static final String KEY_SPECIAL_OFFER = "Special Offer";
    public static final String KEY_IS_SPECIAL_OFFER = "Is Special Offer";
    public static final String KEY_SOURCE = "Source";
    public static final String KEY_SWEETENER_TEXT = "Sweetener Text";
    public static final String KEY_SWEETENER_IMAGE = "Sweetener Image";
    public static final String KEY_REVENUE = "revenue";
    public static final String KEY_METHOD = "method";
    /**
     * This is the same string as NUMBER_OF_TICKET_TYPES, so both constants address one key, and a
     * second put with either overwrites the first.
     */
    public static final String KEY_NUMBER_OF_TICKET_TYPES = "number_of_ticket_types";
    public static final String KEY_PRICE_PAID = "price_paid";
    public static final String KEY_CREDIT_PAID = "credit_paid";
    public static final String TOTAL_TICKET_VALUE = "Total Ticket Value";
    public static final String TOTAL_TRANSACTED = "Total Transacted";
    public static final String KEY_PAYMENT_TYPE = "payment_type";
    public static final String KEY_URL = "url";
    public static final String KEY_DEAL_ID = "deal_id";

    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_MESSAGE = "Message";
    public static final String KEY_RESULT = "result";
    public static final String KEY_EVENT_GROUP_ID = "Event Group ID";
    public static final String KEY_CARD_IO = "card.io";
    /**
     * This is the same string as CARD_TYPE, so the two constants are interchangeable.
     */
    public static final String KEY_CARD_TYPE = "card_type";
    public static final String KEY_DATE_DIFF = "Date Difference";
    public static final String KEY_IS_DISCOUNTED = "Is Discounted";

    public static final String NUMBER_OF_PAST_BOOKINGS = "Number Of Past Bookings";
    public static final String NUMBER_OF_TICKET_TYPES = "number_of_ticket_types";
    public static final String TICKET_TYPE_ID = "ticket_type_id";
    public static final String TICKET_TYPE_NAME = "ticket_type_name";
    public static final String TICKET_TYPE_QUANTITY = "ticket_type_quantity";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LOCALIZED_DESCRIPTION = "localizedDescription";
    public static final String ERROR = "error";
    public static final String CARD_TYPE = "card_type";
    public static final String TOTAL_PAID = "Total Paid";

    public static final String TRAIT_CREATED = "$created";
    public static final String TRAIT_METHOD = "Method";
    public static final String TRAIT_IS_TABLET = "Is Tablet";
    public static final String TRAIT_REGISTERED_AT = "Registered at";
    public static final String TRAIT_STORE = "Store";
}
