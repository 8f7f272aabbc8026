/*
 * Holds a customer's account as read from JSON: name, email, phone, payment methods, invite code
 * with its credit amounts, credit balance, notification and email settings, profile and staff
 * flag. Apart from setCreditCard, which replaces the payment-method list, every member is a
 * getter. Field names map to snake_case JSON keys through @SerializedName.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Customer extends ProtoObject {
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    /**
     * Despite the name, holds a list of PaymentMethod entries read from credit_card. It starts
     * empty, and setCreditCard swaps in the caller's list as it is.
     */
    @SerializedName("credit_card")
    @Expose
    private List<PaymentMethod> creditCard = new ArrayList<PaymentMethod>();
    @Expose
    private String email;
    @SerializedName("invite_code")
    @Expose
    private String inviteCode;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("credit_balance")
    @Expose
    private CreditBalance creditBalance;
    /**
     * Read from invite_code_currency_code and kept separate from the currency code inside
     * creditBalance.
     */
    @SerializedName("invite_code_currency_code")
    @Expose
    private String inviteCodeCurrencyCode;
    /**
     * Read as a double from invitee_credits, like invitorCredits below; nothing in this class
     * rounds or checks either amount.
     */
    @SerializedName("invitee_credits")
    @Expose
    private double inviteeCredits;
    @SerializedName("invitor_credits")
    @Expose
    private double invitorCredits;
    /**
     * Six settings flags follow, each a primitive boolean, so a key missing from the JSON reads as
     * false.
     */
    @SerializedName("setting_receive_reward_emails")
    @Expose
    private boolean settingReceiveRewardEmails;
    @SerializedName("setting_receive_reward_notifications")
    @Expose
    private boolean settingReceiveRewardNotifications;
    @SerializedName("setting_receive_newsletter_emails")
    @Expose
    private boolean settingReceiveNewsletterEmails;
    @SerializedName("setting_receive_special_deal_notifications")
    @Expose
    private boolean settingReceiveSpecialDealNotifications;
    @SerializedName("setting_receive_free_deal_notifications")
    @Expose
    private boolean settingReceiveFreeDealNotifications;
    @SerializedName("setting_receive_friends_notifications")
    @Expose
    private boolean settingReceiveFriendsNotifications;
    @SerializedName("facebook_token")
    @Expose
    private String facebookToken;
    /**
     * Kept as a plain Object, so its shape is whatever the JSON parser builds for credits; it is a
     * separate field from creditBalance.
     */
    @Expose
    private Object credits;
    @Expose
    private Profile profile;
    @SerializedName("profile_image")
    @Expose
    private String profileImage;
    /**
     * A count held as an int; a missing key reads as zero.
     */
    @Expose
    private int following;
    /**
     * Read from is_staff; the getter is named isIsStaff because the field name already starts with
     * is.
     */
    @SerializedName("is_staff")
    @Expose
    private boolean isStaff;


    /**
     * 
     * @return
     *     The creditCard
     */
    public List<PaymentMethod> getCreditCard() {
        return creditCard;
    }

    /**
     * 
     * @param creditCard
     *     The credit_card
     */
    public void setCreditCard(List<PaymentMethod> creditCard) {
        // Stores the list reference itself, so later changes to the caller's list show up in this
        // customer.
        this.creditCard = creditCard;
    }

    /**
     * 
     * @return
     *     The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * 
     * @return
     *     The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * 
     * @return
     *     The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 
     * @return
     *     The inviteCode
     */
    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * 
     * @return
     *     The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public CreditBalance getCreditBalance() {
        return creditBalance;
    }

    public String getInviteCodeCurrencyCode() {
        return inviteCodeCurrencyCode;
    }

    public double getInviteeCredits() {
        return inviteeCredits;
    }

    public double getInvitorCredits() {
        return invitorCredits;
    }

    public boolean isSettingReceiveRewardEmails() {
        return settingReceiveRewardEmails;
    }

    public boolean isSettingReceiveRewardNotifications() {
        return settingReceiveRewardNotifications;
    }

    public boolean isSettingReceiveNewsletterEmails() {
        return settingReceiveNewsletterEmails;
    }

    public boolean isSettingReceiveSpecialDealNotifications() {
        return settingReceiveSpecialDealNotifications;
    }

    public boolean isSettingReceiveFreeDealNotifications() {
        return settingReceiveFreeDealNotifications;
    }

    public boolean isSettingReceiveFriendsNotifications() {
        return settingReceiveFriendsNotifications;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getFollowing() {
        return following;
    }

    public boolean isIsStaff() {
        return isStaff;
    }

}
