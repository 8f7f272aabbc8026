/*
 * Shows the FAQ, privacy policy or terms in the WebViewFragment base class, according to the enum
 * in the "type" argument. onCreate chooses the title, the URL from application settings and the
 * analytics page name. onCreateView then sets the title and logs the page view.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.settings.SettingsApplication;

public class TAndCFragment extends WebViewFragment {

    private String pageView;
    private int titleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAndC_Type type = (TAndC_Type) getArguments().getSerializable("type");
        SettingsApplication settingsApp = apiProvider.getSettingsApplication();

        String url;
        // TANC and any other value take the default branch and show the terms.
        switch (type) {
        case FAQ:
            titleId = R.string.title_faq;
            url = settingsApp.getFaqUrl();
            pageView = "FAQ";
            break;
        case PRIVACY:
            titleId = R.string.title_privacy_policy;
            url = settingsApp.getPrivacyUrl();
            pageView = "Privacy Policy";
            break;
        case TANC:
        default:
            titleId = R.string.title_t_and_c;
            url = settingsApp.getTerms();
            pageView = "Terms and Conditions";
            break;
        }

        // The chosen URL is written back into the fragment's own arguments under "argUrl", after
        // super.onCreate has run.
        getArguments().putString("argUrl", url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleBarText(titleId);
        analyticsWrapper.pageView(pageView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean hasActivityToolbar() {
        // Reports that this screen uses the activity's toolbar, which setTitleBarText then labels.
        return true;
    }

    public enum TAndC_Type {
        TANC, PRIVACY, FAQ
    }

}
