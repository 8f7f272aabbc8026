/*
 * Decides which share buttons the view keeps. initialiseView queries the InstalledAppDetector and
 * asks the view to hide the Messenger button or the WhatsApp button when that app is not
 * installed. It never shows a button, so each button stays in whatever state the layout gave it.
 */
package com.galvaria.ui.event;

import com.galvaria.platform.InstalledAppDetector;

class ShareEventPresenter {

    private final UiContract view;
    private final InstalledAppDetector installedAppDetector;

    ShareEventPresenter(
        UiContract view,
        InstalledAppDetector installedAppDetector
    ) {
        this.view = view;
        this.installedAppDetector = installedAppDetector;
    }

    void initialiseView() {
        if (!installedAppDetector.isFBMessengerInstalled()) {
            view.hideFbButton();
        }

        if (!installedAppDetector.isWhatsAppInstalled()) {
            view.hideWhatsAppButton();
        }
    }

    /**
     * The view's whole contract is these two hide callbacks, and each initialiseView call invokes
     * each of them at most once.
     */
    interface UiContract {
        void hideFbButton();
        void hideWhatsAppButton();
    }

}
