/*
 * Resolves an incoming link through the deep-link translation endpoint while a loading dialog
 * shows, then hands the result to DeepLinkingFragment. onCreate reads the link, source and reset
 * flag, unwraps email-tracking links, and starts the request; onStart and onStop attach and detach
 * this fragment as the provider's listener. A successful response is rebuilt as a yplan URI, while
 * any error or decoding failure falls back to the bare default link.
 */
package com.galvaria.ui.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.ui.fragment.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkingAsyncFragment extends BaseFragment {

    private static final String TAG = DeepLinkingAsyncFragment.class.getSimpleName();
    public static final String INTENT_DATA = "intentData";
    public static final String SOURCE = "source";
    public static final String RESET_STACK = "resetStack";

    private EndPointProvider deepLinkProvider;
    private String source;
    private boolean resetStack;
    /**
     * With an empty host and no query, launchFragment finds no action or param here, so it records
     * an install-referrer event and starts no fragment.
     */
    private static final String DEFAULT_DEEP_LINK = "yplan://";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog.show(true);
        // launchFragment always supplies all three argument keys when it starts this fragment.
        Uri request = getArguments().getParcelable(INTENT_DATA);
        source = getArguments().getString(SOURCE);
        resetStack = getArguments().getBoolean(RESET_STACK);

        Log.d(TAG, request.toString());
        deepLinkProvider = apiProvider.getEndPointProvider(EndPointList.DEEP_LINK_TRANSLATE);
        // Links on this host wrap the real target; a missing "p" (null string), malformed base64
        // (IllegalArgumentException) or bad JSON (JSONException) ends here with the default link
        // and skips the request.
        if ("email.mailer.example".equals(request.getHost())) {
            try {
                request = getYPlanUriFromMandrillUri(request);
            } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException
                    | NullPointerException e) {
                loadMainScreen();
                return;
            }
        }

        // The whole link text is the request key; the answer arrives in onDataLoaded or
        // onDataLoadedError.
        deepLinkProvider.loadData(request.toString(), false);
    }

    /**
     * Mandrill email links carry the target in the "p" query parameter.
     * It is URL-safe base64 of a JSON object whose "p" field is itself a JSON string,
     * e.g. {"p": "{\"url\": \"yplan://event/0wban\"}"}; the "url" inside is the link we want.
     */
    static Uri getYPlanUriFromMandrillUri(Uri request) throws UnsupportedEncodingException, JSONException {
        String encodedPayloadJsonStr = request.getQueryParameter("p");
        // The parameter text is taken as ASCII bytes, decoded with the URL-safe base64 alphabet,
        // and the result read as UTF-8.
        String decodedPayloadJsonStr = new String(Base64.decode(
            encodedPayloadJsonStr.getBytes(Charset.forName("US-ASCII")), Base64.URL_SAFE), "UTF-8");
        JSONObject payload = new JSONObject(decodedPayloadJsonStr);

        JSONObject url = new JSONObject(payload.getString("p"));
        return Uri.parse(url.getString("url"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_deep_linking, container, false);
        setTitleBarText("");

        return mainView;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        deepLinkProvider.addApiProviderListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        deepLinkProvider.removeApiProviderListener(this);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);
        loadingDialog.hide(true);
        // Results from any provider other than the translator fall back to the default link.
        if (provider != deepLinkProvider) {
            loadMainScreen();
        } else {
            LinkedTreeMap map = (LinkedTreeMap)providerData;
            // The rebuilt link has the yplan scheme, so launchFragment parses it locally instead
            // of routing it back here, even when source is an external link.
            finishAndOpenDeepLinkingFragment(DeepLinkUtil.buildYPlanUriWithParams(map));
        }
    }

    private void finishAndOpenDeepLinkingFragment(Uri result) {
        // Finishes with RESULT_OK even for the fallback link, then launches with the stored
        // resetStack and source.
        finish(Activity.RESULT_OK);
        Intent intent = new Intent("", result);

        DeepLinkingFragment.launchFragment(fragmentLauncher, intent, resetStack, source);
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj,
                                  String debugMsg, int errorCode) {
        loadMainScreen();
    }

    private void loadMainScreen() {
        loadingDialog.hide(true);
        finishAndOpenDeepLinkingFragment(Uri.parse(DEFAULT_DEEP_LINK));
        Log.d(TAG, "nay");
    }
}
