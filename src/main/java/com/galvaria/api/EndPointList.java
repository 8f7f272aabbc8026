/*
 * Catalogs the app's server endpoints as enum constants, each pairing a relative path with the
 * class its response is parsed into and the HTTP verb it accepts. getUrl puts "/api/app/" in front
 * of the path, and providers append an id, page or query text to that result. getUuidFromId and
 * getIdFromUuid convert between a bare id and a full resource path that ends in a slash.
 */
package com.galvaria.api;

import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;
import com.galvaria.proto.Booking;
import com.galvaria.proto.Bookings;
import com.galvaria.proto.BulkReplyItem;
import com.galvaria.proto.CreditTransaction;
import com.galvaria.proto.Customer;
import com.galvaria.proto.Device;
import com.galvaria.proto.EventGroup;
import com.galvaria.proto.EventGroupFeedbackList;
import com.galvaria.proto.EventGroupList;
import com.galvaria.proto.MarketList;
import com.galvaria.proto.PaymentGateway;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.proto.ProfileInfo;
import com.galvaria.proto.ProtoFeedList;
import com.galvaria.proto.Search;
import com.galvaria.proto.Session;
import com.galvaria.proto.TagList;
import com.galvaria.proto.Ticket;

public enum EndPointList implements EndPointRequest {
    // GET endpoints
    DEVICE("device/me/", Device.class, EndPointMethod.GET),
    /**
     * Object.class leaves the response unbound to any generated type.
     */
    CONFIG("config/", Object.class, EndPointMethod.GET),
    MARKET("market/", MarketList.class, EndPointMethod.GET),
    EVENT_GROUP("event_group/", EventGroup.class, EndPointMethod.GET),
    COLLECTION_HOME("collection/home_usecase_plans/", EventGroupList.class, EndPointMethod.GET),
    /**
     * The query string is part of the path, so any suffix a caller appends lands after
     * "?include_archived=y".
     */
    BOOKINGS("outing/?include_archived=y", Bookings.class, EndPointMethod.GET),
    FEED_LIST("customer/me/feed/", ProtoFeedList.class, EndPointMethod.GET),

    // POST end points
    SESSION("session/", Session.class, EndPointMethod.POST),
    PAYMENT_METHOD_POST("credit_card/", PaymentMethod.class, EndPointMethod.POST),
    PAYMENT_GATEWAY("payment_gateway/braintree/", PaymentGateway.class, EndPointMethod.GET),
    BOOKING_POST("outing/", Booking.class, EndPointMethod.POST),
    CREDIT_TRANSACTION_POST("credit_transaction/", CreditTransaction.class, EndPointMethod.POST),
    PASSWORD_RESET("start_password_reset/", Object.class, EndPointMethod.POST),

    // PATCH endpoints
    DEVICE_PATCH("device/me/", Device.class, EndPointMethod.PATCH),
    CUSTOMER_PATCH("customer/me/", Customer.class, EndPointMethod.PATCH),

    // DELETE endpoints
    PAYMENT_METHOD_DELETE_ALL("credit_card/", Object.class, EndPointMethod.DELETE),

    CUSTOMER_INTEREST_POST("customer_interest/", Object.class, EndPointMethod.POST),
    FEEDBACK("feedback/", Object.class, EndPointMethod.POST),
    /**
     * A null path makes getUrl return "", so whoever requests this endpoint passes the full path
     * as the uri suffix.
     */
    EVENT_GROUP_FEEDBACK(null, EventGroupFeedbackList.class, EndPointMethod.GET),
    WAITING_LIST("waiting_list/", Object.class, EndPointMethod.POST),
    LIKE("deal_like/", Object.class, EndPointMethod.POST),
    /**
     * Same as EVENT_GROUP_FEEDBACK: the like URI handed to deleteData is the whole request path.
     */
    UN_LIKE(null, Object.class, EndPointMethod.DELETE),
    DISLIKE_EVENT("customer/me/dislike", Object.class, EndPointMethod.POST),

    // BULK end points
    BOOKING_UPDATE("outing/_bulk_patch/", BulkReplyItem[].class, EndPointMethod.POST),
    PROFILES_TO_FOLLOW("profiles_to_follow/", ProfileInfo[].class, EndPointMethod.POST),
    PROFILE_FOLLOW("customer/me/following/_bulk_post/", BulkReplyItem[].class, EndPointMethod.POST),
    PROFILE_UN_FOLLOW("customer/me/following/_bulk_delete/", BulkReplyItem[].class, EndPointMethod.POST),
    TICKET_PATCH("ticket/", Ticket.class, EndPointMethod.PATCH),

    // Tag
    CUSTOMER_TAG("customer/me/tag/?include_suggested=true", TagList.class, EndPointMethod.GET),
    CUSTOMER_TAG_LIKE("customer/me/like/_bulk_post/", BulkReplyItem[].class, EndPointMethod.POST),
    CUSTOMER_TAG_UNLIKE("customer/me/like/_bulk_delete/", BulkReplyItem[].class, EndPointMethod.POST),

    // Search Suggestion
    SEARCH_SUGGESTIONS("search/?suggest=", Search.class, EndPointMethod.GET),

    // Deep link
    DEEP_LINK_TRANSLATE("app_dict?url=", LinkedTreeMap.class, EndPointMethod.GET);

    /**
     * Relative path without the "/api/app/" prefix, or null for endpoints whose callers supply the
     * full path.
     */
    private String url;
    private Class<?> clazz;
    private EndPointMethod method;

    EndPointList(String url, Class<?> clazz, EndPointMethod method) {
        this.url = url;
        this.clazz = clazz;
        this.method = method;
    }

    /**
     * Example: MARKET gives "/api/app/market/", while a null path gives "" rather than
     * "/api/app/null".
     */
    public String getUrl() {
        return url == null ? "" : "/api/app/" + url;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public EndPointMethod getMethod() {
        return method;
    }

    /**
     * Example: EVENT_GROUP with id "42" gives "/api/app/event_group/42/". An id already ending in
     * "/" gets no second slash, and on a null path the result is just the id plus "/".
     */
    public String getUuidFromId(String id) {
        String uuid = getUrl() + id;
        if(!uuid.endsWith("/")) {
            uuid += "/";
        }
        return uuid;
    }

    /**
     * Android's Uri drops the empty segment after a trailing slash, so "/api/app/event_group/42/"
     * yields "42", undoing getUuidFromId.
     */
    public String getIdFromUuid(String uuid) {
        Uri uri = Uri.parse(uuid);
        return uri.getLastPathSegment();
    }
}
