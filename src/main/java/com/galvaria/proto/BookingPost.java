/*
 * Collects a booking request to send: payment and credit amounts, a card reference, a nonce,
 * device data and the ticket groups to book. Setters fill the scalar fields. Ticket groups are
 * added through the live list that getTicketGroups returns.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookingPost extends ProtoObject {
    @SerializedName("credit_amount")
    @Expose
    private double creditAmount;
    @SerializedName("credit_card")
    @Expose
    private String creditCard;
    @SerializedName("nonce")
    @Expose
    private String nonce;
    @SerializedName("payment_amount")
    @Expose
    private double paymentAmount;
    @SerializedName("device_data")
    @Expose
    private String deviceData;
    /**
     * Starts empty and has no setter; callers add entries to the list that getTicketGroups
     * returns, which is this same list.
     */
    @SerializedName("ticket_groups")
    @Expose
    private List<TicketGroupPost> ticketGroups = new ArrayList<TicketGroupPost>();

    /**
     * 
     * @param creditCard
     *     The credit_card
     */
    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    /**
     * 
     * @param nonce
     *     The nonce
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * 
     * @return
     *     The ticketGroups
     */
    public List<TicketGroupPost> getTicketGroups() {
        return ticketGroups;
    }

    /**
     * Stored as a double, as is the credit amount; neither is checked for sign or range here.
     */
    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setCreditAmount(double creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }
}
