/*
 * A feedback panel for a booking: two rating sliders, a length-limited comment box, "save" and
 * "didn't go" buttons, and a hidden panel of reason checkboxes. Both sliders write into
 * eventRating and venueRating. The two buttons route into submitRating, which builds a string
 * response map, stores it on the booking as its previous feedback, calls the submitted listener
 * and posts the map through the FEEDBACK endpoint provider. updateUi later renders the stored map
 * into the separate previous-feedback TextView. It does this only after setPrevFeedbackView and
 * setBooking have supplied that view and a booking.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.BookingData;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FeedbackView extends LinearLayout {
    private static final int MAX_COMMENT_LENGTH = 1000;
    /**
     * The remaining-character counter appears only once 200 or fewer characters remain.
     */
    private static final int COMMENT_SIZE_WARNING_STARTS_AT = 200;
    private static final String KEY_DIDNT_ATTEND = "didnt_attend";
    private static final String KEY_EVENT_RATING = "event_rating";
    private static final String KEY_VENUE_RATING = "venue_rating";
    /**
     * Index 4 is the top of the 0–4 rating scale, so both sliders start at the best rating.
     */
    private static final int DEFAULT_RATING = 4;
    /**
     * Compared with the sum of both 0-based ratings, which ranges 0–8; sums of 0 to 3 count as a
     * poor overall rating.
     */
    private static final int MIN_COMPOSITE_OK_RATING = 4;

    /**
     * Both tables are indexed by the 0-based rating, so every rating used here must be 0–4.
     */
    private static final int[] ratingLevels = {R.string.rating_value_0, R.string.rating_value_1,
            R.string.rating_value_2, R.string.rating_value_3, R.string.rating_value_4};

    private static final int[] ratingSpots = {R.drawable.rating_0, R.drawable.rating_1, R.drawable.rating_2,
            R.drawable.rating_3, R.drawable.rating_4};

    private TextView prevFeedback;
    /**
     * Holds the last value reported by the event slider; submitRating sends it and
     * needsExtraFeedback adds it to venueRating.
     */
    private int eventRating;
    private int venueRating;
    private BookingData booking;

    public interface OnDataSubmittedListener {
        void onDataSubmitted();
    }

    private OnDataSubmittedListener onDataSubmittedListener;


    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RatingSlider eventRatingSlider = (RatingSlider) findViewById(R.id.event_rating);

        eventRatingSlider.setOnUpdateListener(new RatingSlider.RatingUpdatedListener() {
            @Override
            public void onUpdateRating(int rating) {
                TextView ratingText = (TextView) findViewById(R.id.event_rating_text);
                // The shown number is one more than the index, so rating 2 reads "3. " followed by
                // the text of ratingLevels[2], with ratingSpots[2] drawn to its right.
                ratingText.setText((rating+1) + ". " + getContext().getString(ratingLevels[rating]));
                ratingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ratingSpots[rating], 0);
                eventRating = rating;
            }
        }, true);
        eventRatingSlider.setRating(DEFAULT_RATING);

        RatingSlider venueRatingSlider = (RatingSlider) findViewById(R.id.venue_rating);
        venueRatingSlider.setOnUpdateListener(new RatingSlider.RatingUpdatedListener() {
            @Override
            public void onUpdateRating(int rating) {
                TextView ratingText = (TextView) findViewById(R.id.venue_rating_text);
                ratingText.setText((rating+1) + ". " + getContext().getString(ratingLevels[rating]));
                ratingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ratingSpots[rating], 0);

                venueRating = rating;
            }
        }, true);
        venueRatingSlider.setRating(DEFAULT_RATING);

        // Comment
        final EditText commentText = (EditText) findViewById(R.id.leave_comment);
        // The filter caps input at 1000 characters, which keeps the remaining count computed below
        // from going negative.
        commentText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COMMENT_LENGTH)});
        final TextView charRemaining = (TextView) findViewById(R.id.textCharsRemaining);
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // With 850 characters typed, 150 remain and "150" is shown; with 700 typed, 300
                // remain, which is above 200, so the counter is blank.
                int remainingChars = MAX_COMMENT_LENGTH - commentText.length();
                charRemaining.setText(remainingChars <= COMMENT_SIZE_WARNING_STARTS_AT
                        ? "" + remainingChars : "");
            }
        });

        // Buttons
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A save can stop at revealing the reason panel instead of submitting; see
                // submitRating.
                submitRating(false, commentText.getText().toString());
            }
        });
        findViewById(R.id.btn_didnt_go).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No comment and no ratings are sent when the user did not attend.
                submitRating(true, null);
            }
        });

        // Survey
        ArrayList<CheckedTextView> reasonCheckboxes = new ArrayList<CheckedTextView>();
        // Each reason checkbox anywhere under feedbackExtra gets a click handler that flips its
        // checked state; submitRating later reads those states.
        populateWithCheckedTextViews(reasonCheckboxes, (ViewGroup) findViewById(R.id.feedbackExtra));
        OnClickListener reasonClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Checkable) view).toggle();
            }
        };
        for (CheckedTextView checkbox : reasonCheckboxes) {
            checkbox.setOnClickListener(reasonClick);
        }

        // Setup prev feedback view
        updateUi();
    }

    /**
     * Walks the tree depth-first and appends every CheckedTextView in layout order. Nested groups
     * are searched, and views of other types are ignored.
     */
    private void populateWithCheckedTextViews(ArrayList<CheckedTextView> checkboxes, ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ViewGroup) {
                populateWithCheckedTextViews(checkboxes, (ViewGroup) v);
            } else if (v instanceof CheckedTextView) {
                checkboxes.add((CheckedTextView) v);
            }
        }
    }


    /**
     * This only stores the view; nothing is rendered into it until updateUi runs, for example
     * through setBooking.
     */
    public void setPrevFeedbackView(TextView prevFeedback) {
        this.prevFeedback = prevFeedback;
    }

    /**
     * A "didn't attend" submission sends only that flag. Otherwise it sends both ratings, the
     * comment and one "true" entry per checked reason.
     */
    private void submitRating(boolean didntAttend, String comment) {
        HashMap<String, String> responses = new HashMap<String, String>();
        View feedbackExtra = findViewById(R.id.feedbackExtra);

        if (didntAttend) {
            responses.put(KEY_DIDNT_ATTEND, "true");
        } else {
            // Example: event rating 1 plus venue rating 2 is 3, which is below 4, so with an empty
            // comment the first save reveals the reasons panel. The second save finds the panel
            // already visible and goes on to submit.
            if (needsExtraFeedback(comment)) {
                if (feedbackExtra.getVisibility() == View.GONE) { // Show extra feedback view
                    final View feedbackMain = findViewById(R.id.feedbackMain);
                    feedbackExtra.setVisibility(View.VISIBLE);

                    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
                    feedbackExtra.startAnimation(fadeIn);

                    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            feedbackMain.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The main panel fades out and is then made INVISIBLE, not GONE, so it keeps
                    // its space while the reasons panel shows.
                    feedbackMain.startAnimation(fadeOut);

                    return; // Don't submit anything yet...
                }
            }
            // Ratings are sent as their 0-based index text, e.g. "4" for the best rating; updateUi
            // parses these same keys back.
            responses.put(KEY_VENUE_RATING, "" + venueRating);
            responses.put(KEY_EVENT_RATING, "" + eventRating);
            responses.put("comment", comment);

            // The reasons panel is searched again so that only currently checked boxes are
            // reported. Each box's view tag is cast to String and used as its response key.
            ArrayList<CheckedTextView> reasonCheckboxes = new ArrayList<CheckedTextView>();
            populateWithCheckedTextViews(reasonCheckboxes, (ViewGroup) feedbackExtra);
            for (CheckedTextView detail : reasonCheckboxes) {
                if (detail.isChecked()) {
                    responses.put((String) detail.getTag(), "true");
                }
            }
        }

        // The map is stored on the booking before posting, so a later updateUi can show this
        // feedback without fetching it.
        booking.previousFeedback = responses;

        HashMap<String, Object> reqData = new HashMap<String, Object>();
        reqData.put("outing", booking.resourceUri); // yes its for outings not bookings..
        reqData.put("responses", responses);

        // The listener runs before the post is issued, so it is called even if the post later
        // fails.
        onDataSubmittedListener.onDataSubmitted();

        EndPointProvider feedbackProvider = YPlanApplication.getInstance().getApiProvider().getEndPointProvider(EndPointList.FEEDBACK);
        feedbackProvider.postData(reqData);
    }

    /**
     * Does nothing until a previous-feedback view is set. Each visibility follows its own booking
     * flag: the summary follows hasFeedback and this panel follows needsFeedback, and both are
     * hidden when there is no booking.
     */
    public void updateUi() {

        if (prevFeedback != null) {
            prevFeedback.setVisibility(booking != null && booking.hasFeedback() ? View.VISIBLE : View.GONE);
            this.setVisibility(booking != null && booking.needsFeedback() ? View.VISIBLE : View.GONE);

            if (prevFeedback.getVisibility() == View.VISIBLE) {
                // Any failure while rendering is caught and only hides the summary. For example, a
                // missing rating key makes parseInt throw, and an index outside 0–4 overflows the
                // tables.
                try {

                    Map<String, String> previous = booking.previousFeedback;
                    // Only the presence of the didnt_attend key is checked, not its value.
                    if (previous.containsKey(KEY_DIDNT_ATTEND)) {
                        String previousText = getResources().getString(R.string.rating_previous_feedback_didnt_go);
                        prevFeedback.setText(Html.fromHtml(previousText));
                    } else {  // I went
                        int eventRatingId = Integer.parseInt(previous.get(KEY_EVENT_RATING));
                        int venueRatingId = Integer.parseInt(previous.get(KEY_VENUE_RATING));
                        final String eventRating = getResources().getString(ratingLevels[eventRatingId]);
                        final String venueRating = getResources().getString(ratingLevels[venueRatingId]);
                        final int eventRatingSpot = ratingSpots[eventRatingId];
                        final int venueRatingSpot = ratingSpots[venueRatingId];

                        // The placeholders {0} and {1} become rating texts. {2} and {3} become
                        // image tags whose sources, EVENTSPOT and VENUESPOT, the image getter
                        // below maps back to spot drawables.
                        String previousText = getResources().getString(R.string.rating_previous_feedback)
                                .replace("{0}", eventRating).replace("{1}", venueRating)
                                .replace("{2}", "<img src=\"EVENTSPOT\"/>")
                                .replace("{3}", "<img src=\"VENUESPOT\"/>");

                        Spanned s = Html.fromHtml(previousText, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String src) {
                                // Any source other than EVENTSPOT gets the venue spot.
                                int spot = TextUtils.equals(src, "EVENTSPOT") ? eventRatingSpot : venueRatingSpot;
                                Drawable drawable = getResources().getDrawable(spot);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                                // The bitmap is 5dp taller than the drawable. The spot is drawn at
                                // the top, leaving blank space below it within the text line.
                                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()+ UiUtil.dipToPixels(getResources(),5), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                drawable.draw(canvas);
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

                                //manage the images size
                                bitmapDrawable.setBounds(0, 0,
                                        bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());

                                return bitmapDrawable;
                            }

                        }, null);
                        prevFeedback.setText(s);
                    }
                } catch (Throwable ex) {
                    prevFeedback.setVisibility(View.GONE);
                    Timber.e(ex, "Failed to show feedback view");

                }
            }
        }
    }

    /**
     * Setting the booking immediately re-renders both visibilities and the previous-feedback text.
     */
    public void setBooking(BookingData booking) {
        this.booking = booking;
        updateUi();
    }

    /**
     * Extra reasons are requested only when both the combined rating is below 4 and the comment is
     * empty. Any comment text skips the reasons panel, even for the lowest ratings.
     */
    private boolean needsExtraFeedback(String comment) {
        return eventRating + venueRating < MIN_COMPOSITE_OK_RATING && UiUtil.isEmpty(comment);
    }

    public void setOnDataSubmittedListener(OnDataSubmittedListener onDataSubmittedListener) {
        this.onDataSubmittedListener = onDataSubmittedListener;
    }
}
