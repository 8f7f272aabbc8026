/*
 * Lists the named analytics events, each constant mapping to the label that getName returns and
 * that the analytics wrapper receives with the built properties. A nested EventAction enum does
 * the same for event-related actions and also records a needsSource flag for each constant. Both
 * implement Trackable, so either can be passed to TrackingPropertyBuilder.withEvent.
 * TrackableEvent constants can also be extended with extra words through
 * TrackableEventWithVarName.
 */
package com.galvaria.reporting.analytics;

public enum TrackableEvent implements Trackable {
    /**
     * The tracked name is the label string, not the constant name. Renaming a constant leaves the
     * tracked name unchanged, while editing its label changes it.
     */
    APP_ACTIVE("App Active"),
    PAGE_VIEW("Page View"),
    REGISTRATION("Registration"),
    FB_SESSION_ERROR("FBSession error"),
    FB_ERROR("Facebook error"),
    COLLECTION_VIEW("Collection View"),
    GOOGLE_PLUS_ONE("Google Plus One"),
    APP_OPENS_URL("App Opens URL"),
    SUPPORT_EMAIL_ATTEMPTED("Support Email Attempted"),
    LOGIN_SKIPPED("Login Skipped"),
    NEW_CITY("New City"),
    INSTALL_REFERRER("Install Referrer"),

    APP_RATED("App Rated"),

    APP_RATING_CANCELLED("App Rating Cancelled"),

    CARD_SAVE_ATTEMPTED("Card Save Attempted"),
    CARD_SAVED("Card Saved"),

    MARKET_PICKER_SHOW("Market Picker Show"),
    NEW_CITY_SHOW("New City Show"),
    MARKET_SET("Market Set"),
    MARKET_PICKER_LOCATION_SNACKBAR_SHOWN("Market Picker Location Snackbar Shown"),
    MARKET_PICKER_LOCATION_SNACKBAR_SURE_PRESSED("Market Picker Location Snackbar Sure Pressed"),
    MARKET_PICKER_LOCATION_SNACKBAR_NO_PRESSED("Market Picker Location Snackbar No Pressed"),

    MARKET_PICKER_LOCATION_REQUESTED("Market Picker Location Requested"),
    MARKET_PICKER_LOCATION_GRANTED("Market Picker Location Granted"),
    MARKET_PICKER_LOCATION_DENIED("Market Picker Location Denied"),

    MARKET_PICKER_CITY_AUTO_SELECTED("Market Picker City Auto Selected"),

    APP_UPDATE_ACTIVATED("App Update Activated"),
    /**
     * The label reads "App Update Cancelled" although the constant is named APP_UPDATED_CANCELLED;
     * the label is what gets tracked.
     */
    APP_UPDATED_CANCELLED("App Update Cancelled"),

    PAGE_COLLECTION_OTHER("Page Collection Other"),

    PAGE_MAP("Page Map"),

    INVITE_TO_EVENT_CANCELLED("Invite To Event Cancelled"),
    INVITE_TO_EVENT_ATTEMPTED("Invite To Event Attempted"),
    INVITE_TO_EVENT("Invite To Event"),
    ERROR("Error"),
    APP_INVITE_CANCELLED("App Invite Cancelled"),
    APP_INVITE_FRIENDS_SELECTOR("App Invite Friends Selector"),
    APP_INVITE("App Invite"),
    PAGE_FRIEND_SELECTOR("Page Friend Selector"),
    PAGE_COLLECTION_HOME("Page Collection Home"),

    LOGIN_ATTEMPTED("Login Attempted"),
    LOGIN("Login"),
    LOGIN_CANCELLED("Login Cancelled"),
    LOGIN_PASSWORD_REMINDER("Login Password Reminder"),
    /**
     * Labels are sent verbatim. This one is spelled "Canceled" while LOGIN_CANCELLED uses
     * "Cancelled", so the two produce differently spelled names.
     */
    LOGIN_PASSWORD_REMINDER_CANCELLED("Login Password Reminder Canceled"),
    REGISTRATION_ATTEMPTED("Registration Attempted"),
    REGISTRATION_CANCELLED("Registration Cancelled"),

    TICKET_INVITE_CANCELLED("Ticket Invite Cancelled"),
    TICKET_INVITE_ATTEMPTED("Ticket Invite Attempted"),

    TICKET_INVITE("Ticket Invite"),

    RECEIVE_TICKET_INITIATED("Receive ticket initiated"),

    TICKET_SUPPORT_CALL_ATTEMPTED("Ticket Support Call Attempted"),

    SHARE_TICKET_INITIATED("Share ticket initiated"),

    SHARE_TICKET_CLAIM_BACK_ATTEMPTED("Share ticket claim back attempted"),

    RECEIVE_TICKET_ATTEMPTED("Receive ticket attempted"),

    RECEIVE_TICKET_REJECTED("Receive ticket rejected"),

    CREDIT_REDEEM_CODE("Credit Redeem Code"),
    CREDIT_REDEEM_CODE_FAILED("Credit Redeem Code Failed"),

    PAGE_SEARCH("Page Search"),

    SHOW_CREDIT_CARD("Show Credit Card"),
    CARD_REMOVED("Card Removed"),

    LOGOUT("Logout"),

    NOTIFICATION_SELECTED("Notification Selected"),

    CUSTOMER_TAG_LIKES_LOAD_MORE("Customer tag likes load more"),

    CUSTOMER_TAG_LIKES_SUCCEEDED("Customer tag likes succeeded"),

    CUSTOMER_TAG_LIKES_SKIPPED("Customer tag likes skipped"),

    SHARE_TICKET_FRIEND_ADDED("Share ticket friend added"),
    SHARE_TICKET_CANCELLED("Share ticket cancelled"),

    USER_DETAILS_SAVED("User Details Saved"),
    USER_DETAILS_SAVE_ATTEMPTED("User Details Save Attempted"),

    /**
     * Its label is the same as that of EventAction.BOOKING_CONFIRM_ATTEMPTED, so both constants
     * yield the identical name "Booking Confirm Attempted" when tracked.
     */
    BOOKING_CONFIRM_ATTEMPTED("Booking Confirm Attempted"),

    INTRO_SCREEN("Intro Screen"),
    PERMISSION_REQUESTED("Permission Requested"),
    PERMISSION_RATIONALE_SCREEN_SHOWN("Permission Rationale Screen Shown"),
    PERMISSION_DENIED("Permission Denied"),
    PERMISSION_GRANTED("Permission Granted"),

    APP_RECEIVED_REMOTE_NOTIFICATION("App Received Remote Notification"),
    DEVICE_RECEIVED_REMOTE_NOTIFICATION("Device Received Remote Notification"),

    // Booking flow events:
    CALENDAR_ICON_CLICKED("Calendar icon clicked"),
    /**
     * The label uses the wording "date select confirmed" rather than the constant name's wording.
     */
    CALENDAR_CONFIRMED("Calendar date select confirmed"),
    CALENDAR_ATTEMPTED("Calendar date select attempted"),
    CALENDAR_CANCELED("Calendar date select canceled"),
    TICKET_TYPE_SELECTED("Ticket type selected"),
    TICKET_TYPE_CANCELED("Ticket type canceled"),
    PERFORMANCE_TIME_SELECTED("Performance time selected"),
    SEAT_SELECTED("Seat selected"),
    ;

    /**
     * Fixed for each constant by the constructor, and getName returns it unchanged.
     */
    private final String eventName;

    TrackableEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String getName() {
        return eventName;
    }

    /**
     * Action names for events. The second constructor argument sets needsSource, for example true
     * for BOOKED and false for EVENT_LIKE.
     */
    public enum EventAction implements Trackable {
        USER_DID_CHANGED_IMAGE("User Did Changed Image", true),
        EVENT_DETAILS("Event Details", true),
        /**
         * The label and the constant name differ here: EVENT_LIKE is tracked as "Event Bookmark".
         */
        EVENT_LIKE("Event Bookmark", false),
        EVENT_DISLIKE("Event dislike", true),
        PLAY_EVENT_VIDEO("Play Event Video", true),
        EVENT_ACTIONS("Event Actions", false),
        /**
         * Tracked as "Page Comments", without the "Event" prefix that the constant name carries.
         */
        EVENT_PAGE_COMMENTS("Page Comments", false),
        EVENT_PAGE_MAP("Page Event Map", false),
        OPEN_EVENT_LINK("Open Event Link", true),
        TICKET_DATE_SELECT("Ticket date selected", false),
        BOOKED("Booked", true),
        BOOKING_ATTEMPTED("Booking Attempted", true),
        BOOKING_CANCELED("Booking Canceled", true),
        BOOKING_CONFIRM_ATTEMPTED("Booking Confirm Attempted", true),
        BOOKING_ERROR("Booking Error", true),
        WAITLIST_ATTEMPTED("Add to waitlist attempted", true),
        WAITLIST_CONFIRMED("Add to waitlist confirmed", true),
        FEEDBACK_SURVEY_STARTED("Feedback survey started", false),
        FEEDBACK_SURVEY_SENT("Feedback sent", false),
        SHARE_TICKET_SUCCEEDED("Share ticket succeeded", true),
        SHARE_TICKET_FAILED("Share ticket failed", true),
        SHARE_TICKET_CLAIM_BACK_SUCCEEDED("Share ticket claim back succeeded", true),
        SHARE_TICKET_CLAIM_BACK_FAILED("Share ticket claim back failed", true),
        /**
         * Tracked as "Receive ticket succeeded", not under a name containing "accept"; the next
         * constant follows the same pattern.
         */
        SHARE_TICKET_ACCEPT_SUCCEEDED("Receive ticket succeeded", true),
        SHARE_TICKET_ACCEPT_FAILED("Receive ticket failed", true),
        MAP_EVENT_SELECTED("Map event selected", false),

        SHARE_EVENT("Share Event", false),
        SHARE_EVENT_SUCCEEDED("Share Event Succeeded", false),
        TICKET_ARCHIVE_ATTEMPTED("Ticket archive attempted", false),
        TICKET_UNARCHIVE_ATTEMPTED("Ticket unarchive attempted", false),

        /**
         * needsSource is true here, as it is for the booking actions.
         */
        CHECKOUT_ATTEMPTED("Checkout Attempted", true),
        ;

        /**
         * Package-private and without an accessor, so only code in this package can read it
         * directly. It is set once per constant and never changes.
         */
        final boolean needsSource;
        private final String name;

        EventAction(String name, boolean needsSource) {
            this.name = name;
            this.needsSource = needsSource;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
