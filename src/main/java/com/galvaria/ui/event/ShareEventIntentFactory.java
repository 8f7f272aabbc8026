/*
 * Builds the ways of sharing one event from four strings given at construction: an SMS intent, a
 * plain-text send intent that may be pinned to WhatsApp, and Facebook link content. Every
 * text-based share uses the same message from getText, while the Facebook content uses the
 * separate fields instead.
 */
package com.galvaria.ui.event;

import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.galvaria.platform.InstalledAppDetector;

/**
 * Builds the share intents of the invite-to-event screen; each one carries the prefill text, the
 * event name and tag line, and the event URL.
 */
class ShareEventIntentFactory {
    private final String eventName;
    private final String eventTagLine;
    private final String prefillText;
    private final String url;

    ShareEventIntentFactory(String eventName, String eventTagLine, String prefillText, String url) {
        this.eventName = eventName;
        this.eventTagLine = eventTagLine;
        this.prefillText = prefillText;
        this.url = url;
    }

    private String getText() {
        // For example, prefill "Join me at", name "Gig" and tag line "Live" give "Join me at Gig -
        // Live " followed by the URL.
        return prefillText + " " + eventName + " - " + eventTagLine + " " + url;
    }

    Intent createSmsIntent() {
        // The "sms:" URI names no recipient, and the message goes in the "sms_body" extra that
        // messaging apps read.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", getText());
        return intent;
    }

    Intent createWhatsAppIntent() {
        // This is the general send intent limited to the WhatsApp package, so no app chooser is
        // shown.
        Intent intent = createMoreIntent();
        intent.setPackage(InstalledAppDetector.WHATSAPP_PKG);
        return intent;
    }

    Intent createMoreIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, eventName);
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        return intent;
    }

    /**
     * Facebook gets the title, the tag line and the URL as separate fields, and the prefill text
     * is left out.
     */
    ShareLinkContent createLinkContentForFacebook() {
        return new ShareLinkContent.Builder()
                .setContentTitle(eventName)
                .setContentDescription(eventTagLine)
                .setContentUrl(Uri.parse(url))
                .build();
    }
}
