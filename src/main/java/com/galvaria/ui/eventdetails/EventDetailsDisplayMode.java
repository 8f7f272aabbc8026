package com.galvaria.ui.eventdetails;

/**
 * Groups events by the span of their times.
 */
enum EventDetailsDisplayMode {
    NO_TIMES, //events that have no startTime
    SINGLE_DAY, //events that last less than a day
    MULTIPLE_DAY; //events that last for a number of days

}
