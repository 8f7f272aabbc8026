/*
 * Keeps the signed-in customer's profile picture as a bitmap, following SESSION events from
 * UiProvider. When the image URL in the session changes, it cancels any running download and
 * starts one with the comms image loader, then stores the bitmap, or null on error, and broadcasts
 * a PROFILE_IMAGE event. setupProfileImage shows the bitmap, fading it in the first time it
 * appears after a change, or a placeholder when there is none.
 */
package com.galvaria.api;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.proto.Session;
import com.galvaria.ui.widget.ImageViewCircle;

public class ProfileImageProvider implements UiProvider.UiProviderListener {
    private Bitmap profileImage;
    private String loadedProfilePictureUrl;
    private ImageLoader.ImageContainer currentRunningRequest;
    /**
     * True means the next bitmap shown by setupProfileImage fades in.
     */
    private boolean firstLoad = true;

    public ProfileImageProvider() {
        YPlanApplication.getInstance().getUiProvider().addListener(UiProvider.UiEvent.SESSION, this);
    }

    @Override
    public void onUiChange(UiProvider.UiEvent event, Object providerData) {
        Session session = (Session) providerData;

        String profileImageUrl = null;
        if (session != null) {
            if (session.getCustomer() != null) {
                // The URL is read only when the customer has a profile object.
                if (session.getCustomer().getProfile() != null) {
                    profileImageUrl = session.getCustomer().getProfileImage();
                }
            }
        }




        // Skips reloading when the URL is unchanged, including both being null; a download of that
        // URL still running goes on.
        if (!TextUtils.equals(profileImageUrl, loadedProfilePictureUrl)) {
            // Cancelling first keeps a download of the old URL from delivering its bitmap after
            // the URL has changed.
            cancelRequest();
            loadedProfilePictureUrl = profileImageUrl;
            if (profileImageUrl != null) {
                // Volley's ImageLoader can call onResponse from inside get with isImmediate true
                // and a null bitmap when the image is not cached, so listeners may get a null
                // image before the real one.
                currentRunningRequest = YPlanApplication.getInstance().getCommsProcessor().getImageLoader(false).get(profileImageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ProfileImageProvider.this.setProfileImage(null);
                        ProfileImageProvider.this.currentRunningRequest = null;
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        ProfileImageProvider.this.setProfileImage(response.getBitmap());
                        ProfileImageProvider.this.currentRunningRequest = null;
                    }
                });
            } else {
                // With no URL the stored image is cleared and the change is still broadcast.
                setProfileImage(null);
            }
        }
    }

    private void cancelRequest() {
        if (currentRunningRequest != null) {
            currentRunningRequest.cancelRequest();
            currentRunningRequest = null;
        }
    }

    public void setupProfileImage(ImageViewCircle profileImageView) {
        // Rounding is on only for a real bitmap, so the placeholder is drawn unrounded.
        profileImageView.setRoundingEnabled(profileImage != null);
        if (profileImage != null) {
            profileImageView.setImageBitmap(profileImage);
            if(firstLoad){
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(300);
                profileImageView.startAnimation(anim);
                firstLoad = false;
            }
        } else {
            profileImageView.setImageResource(R.drawable.profile_large_placeholder);
        }
    }

    public Bitmap getProfileImage() {
        return profileImage;
    }

    private void setProfileImage(Bitmap profileImage) {
        // Compares references: setting the same bitmap again keeps the fade state, but the event
        // is still broadcast.
        if(profileImage != this.profileImage){
            firstLoad = true;
            this.profileImage = profileImage;
        }

        YPlanApplication.getInstance().getUiProvider().broadcastEvent(UiProvider.UiEvent.PROFILE_IMAGE, profileImage);
    }
}
