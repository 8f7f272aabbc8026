/*
 * Shows an animated invite screen with four share buttons: SMS, the Facebook Messenger dialog,
 * WhatsApp and a generic chooser. Each button logs an analytics event before it launches. onCreate
 * reads the cached event group, builds the share URL with tracking parameters, passes it to
 * ShareEventIntentFactory, and creates the presenter with an installed-app detector. onCreateView
 * inflates and animates the layout, wires the buttons, and then lets the presenter hide the
 * buttons for apps that are not installed.
 */
package com.galvaria.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.share.widget.MessageDialog;
import com.galvaria.R;
import com.galvaria.data.EventGroupData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.platform.InstalledAppDetector;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.animation.AnimationListenerImpl;
import com.galvaria.ui.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class ShareEventFragment extends BaseFragment implements ShareEventPresenter.UiContract {
    /**
     * The prefilled invite message goes to the intent factory. SELECTOR_TITLE_STRING titles the
     * chooser that the More button opens.
     */
    private static final String PREFILL_STRING = "Fancy going to this?";
    private static final String SELECTOR_TITLE_STRING = "Invite friends";

    private static final String TAG = ShareEventFragment.class.getSimpleName();

    /**
     * All four entrance animations last one second and use a decelerate factor of 2, so they start
     * fast and slow sharply as they settle.
     */
    private static final int ANIMATION_DURATION_MILLIS = 1000;
    private static final float DECELERATE_FACTOR = 2F;
    private ShareEventIntentFactory intentFactory;
    private ShareEventPresenter invitePresenter;
    private EventGroupData eventGroupData;
    private Button fbBtn;
    private Button whatsAppBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The installed-app detector gets a text/plain ACTION_SEND intent as its filter.
        Intent filterIntent = new Intent(Intent.ACTION_SEND, null);
        filterIntent.setType("text/plain");
        InstalledAppDetector installedAppDetector = new InstalledAppDetector(getActivity(),
                filterIntent);

        // The event group comes from the in-memory cache, so the cache must be populated before
        // this fragment is created. Its desc field is dereferenced directly below.
        eventGroupData = MemoryCache.INSTANCE.getEventGroupData();

        // The tracking parameters are appended with "?", so the result is a well-formed query only
        // when websiteUrl has no query of its own. For example, a URL ending "/e" becomes
        // "/e?utm_medium=product&utm_source=event_share".
        String url = eventGroupData.desc.websiteUrl
                + "?utm_medium=product&utm_source=event_share";

        intentFactory = new ShareEventIntentFactory(
                eventGroupData.desc.eventName, eventGroupData.desc.eventTagLine, PREFILL_STRING, url
        );

        // The presenter holds this fragment as its UiContract and is consulted only from
        // onCreateView.
        invitePresenter = new ShareEventPresenter(this, installedAppDetector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_share_event, container, false);

        animateView(rootView);

        setTitleBarText(R.string.title_invite);

        // btn is reused for the SMS and More buttons because neither reference is needed later.
        // fbBtn and whatsAppBtn are kept as fields because the presenter may hide them.
        Button btn = UiUtil.findView(rootView, R.id.invite_btn_sms);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every button tracks first and launches second, so the event is logged on the tap
                // itself, whatever happens to the share that follows.
                track("SMS");
                startActivity(intentFactory.createSmsIntent());
            }
        });

        fbBtn = UiUtil.findView(rootView, R.id.invite_btn_fb_messenger);
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                track("Facebook");

                // The Messenger dialog is built on this fragment. setShouldFailOnDataError(false)
                // keeps it from failing on errors in the link content data.
                final MessageDialog messageDialog = new MessageDialog(ShareEventFragment.this);
                messageDialog.setShouldFailOnDataError(false);
                messageDialog.show(intentFactory.createLinkContentForFacebook());
            }
        });

        whatsAppBtn = UiUtil.findView(rootView, R.id.invite_btn_whatsapp);

        whatsAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                track("Whatsapp");
                startActivity(intentFactory.createWhatsAppIntent());
            }
        });

        btn = UiUtil.findView(rootView, R.id.invite_btn_more);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                track("More");
                // The More intent is wrapped in a system chooser titled "Invite friends", so the
                // user can pick any app that handles it.
                startActivity(Intent.createChooser(intentFactory.createMoreIntent(),
                        SELECTOR_TITLE_STRING));
            }
        });

        // This call must come after fbBtn and whatsAppBtn are assigned. The hide callbacks skip
        // null buttons, so an earlier call would leave both buttons visible.
        invitePresenter.initialiseView();

        return rootView;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }

    /**
     * Logs SHARE_EVENT_SUCCEEDED with the event group and one extra property naming the tapped
     * channel, for example App=SMS.
     */
    private void track(String app) {
        Map<String, Object> extraProps = new HashMap<>();
        extraProps.put("App", app);
        analyticsWrapper.trackEvent(TrackableEvent.EventAction.SHARE_EVENT_SUCCEEDED, null,
                eventGroupData, extraProps, null);
    }

    /**
     * The left figure slides in from 200px to the left. The top, right and bottom figures grow
     * from zero size about pivot points given in absolute pixels relative to each view, such as
     * (-300, 450) for the top figure, so the pivots do not scale with screen density.
     */
    private void animateView(View rootView) {
        Animation slideAnim = new TranslateAnimation(-200F, 0F, 0F, 0F);
        slideAnim.setDuration(ANIMATION_DURATION_MILLIS);
        slideAnim.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));
        UiUtil.findView(rootView, R.id.invite_person_left_imageview).startAnimation(slideAnim);

        Animation scaleAnim = new ScaleAnimation(0F, 1F, 0F, 1F,
                Animation.ABSOLUTE, -300, Animation.ABSOLUTE, 450);
        scaleAnim.setDuration(ANIMATION_DURATION_MILLIS);
        scaleAnim.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));
        UiUtil.findView(rootView, R.id.invite_person_top_imageview).startAnimation(scaleAnim);

        scaleAnim = new ScaleAnimation(0F, 1F, 0F, 1F, Animation.ABSOLUTE, -700, Animation
                .ABSOLUTE, 0);
        scaleAnim.setDuration(ANIMATION_DURATION_MILLIS);
        scaleAnim.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));
        UiUtil.findView(rootView, R.id.invite_person_right_imageview).startAnimation(scaleAnim);

        final ImageView iv = UiUtil.findView(rootView, R.id.invite_person_bottom_imageview);
        scaleAnim = new ScaleAnimation(0F, 1F, 0F, 1F, Animation.ABSOLUTE, -300, Animation
                .ABSOLUTE, -50);
        scaleAnim.setDuration(ANIMATION_DURATION_MILLIS);
        scaleAnim.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));
        // When the bottom figure finishes growing, its image is swapped for the hand drawable.
        // getActivity() returns null once the fragment is detached, and in that case the swap is
        // skipped.
        scaleAnim.setAnimationListener(new AnimationListenerImpl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Activity activity = getActivity();
                if (iv != null && activity != null) {
                    iv.setImageDrawable(activity.getResources().getDrawable(R.drawable
                            .invite_person_bottom_hand));
                }
            }
        });

        iv.startAnimation(scaleAnim);


    }

    @Override
    public void hideFbButton() {
        // If this runs before onCreateView has assigned the button, the null check makes it a
        // no-op.
        if (fbBtn != null) {
            fbBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideWhatsAppButton() {
        if (whatsAppBtn != null) {
            whatsAppBtn.setVisibility(View.GONE);
        }
    }
}
