/*
 * Builds the texts and parameters used to share the app, and maps a share result to an analytics
 * event. The constructor only stores the context. init must run before either share getter,
 * because it fills the subject and message fields from string resources using the settings' city
 * name and Twitter id. Until then the getters return null strings. getCreditFormatter is a
 * separate static helper for formatting a credit balance.
 */
package com.galvaria.model;

import android.content.Context;
import android.os.Bundle;

import com.galvaria.R;
import com.galvaria.api.ApiProvider;
import com.galvaria.proto.CreditBalance;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsApplication;

import java.text.NumberFormat;
import java.util.Currency;

public class ShareCodeModel{

    private final static String LINK_TO_LOGO = "https://cdn.example/external/logo-512x512.png";

    private Context ctx;

    private String shareEmailSubject;
    private String shareEmailMsg;
    private String shareTwitterMsg;

    /**
     * Starts from the default locale's currency formatter and swaps in the balance's currency.
     * Currency.getInstance throws if the code is not a known ISO 4217 code.
     */
    public static NumberFormat getCreditFormatter(CreditBalance balance) {

        String creditCurrencyCode = balance.getCurrencyCode();
        NumberFormat format = NumberFormat.getCurrencyInstance();

        format.setCurrency(Currency.getInstance (creditCurrencyCode));

        return format;
    }

    public ShareCodeModel(Context ctx) {
        this.ctx = ctx;
    }

    public void init(ApiProvider apiProvider) {
        SettingsApplication settingsApplication = apiProvider.getSettingsApplication();
        shareEmailSubject = ctx.getString(R.string.share_rewards_by_mail_subject, settingsApplication.getCityName());
        shareEmailMsg = ctx.getString(R.string.share_rewards_by_mail_text);
        shareTwitterMsg = ctx.getString(R.string.share_rewards_by_twitter_text1, settingsApplication.getTwitterId());
    }

    /**
     * Caption and description reuse the mail subject and the mail text from init, so this bundle
     * carries nulls if init has not run.
     */
    public Bundle getShareFacebookBundle() {
        Bundle params = new Bundle();
        params.putString("name", ctx.getString(R.string.app_name));
        params.putString("caption", shareEmailSubject);
        params.putString("description", shareEmailMsg);
        params.putString("link", "https://shareapp.example/app");
        params.putString("picture", LINK_TO_LOGO);
        return params;
    }


    /**
     * Returns subject, text and logo link in that order. The text is the short Twitter message
     * when isShortText is true, otherwise the mail message.
     */
    public String []getShareIntentParams(boolean isShortText) {
        String text = isShortText? shareTwitterMsg:shareEmailMsg;
        return new String [] {
                shareEmailSubject,
                text,
                LINK_TO_LOGO
        };
    }

    public TrackableEvent onShareAnalytics(int action) {
        TrackableEvent res;
        switch(action) {
            // Only -1 and 0 have their own events. Any other code, for example 1 or 5, falls to
            // the default branch and counts as a completed invite.
            case -1:
                res = TrackableEvent.APP_INVITE_CANCELLED;
                break;
            case 0:
                res = TrackableEvent.APP_INVITE_FRIENDS_SELECTOR;
                break;
            default:
                res = TrackableEvent.APP_INVITE;
        }
        return res;
    }

}
