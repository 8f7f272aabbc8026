/*
 * Static helpers shared by the UI for turning HTML into tappable links, converting units, checking
 * blank text, parsing and blending colours, showing and hiding the keyboard, dialling a number,
 * formatting prices, joining text, building JSON and showing favourite snackbars. The methods keep
 * no state of their own. Each one works only on its arguments and on platform services reached
 * through the given Context or View.
 */
package com.galvaria.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galvaria.R;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.EventGroupData;

import java.text.NumberFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UiUtil {
    /**
     * Each URLSpan that Html.fromHtml produced is swapped for a ClickableSpan over the same range
     * and with the same flags. A tap stores the link's URL as the widget's tag before calling the
     * shared listener, so the listener reads the URL with v.getTag() rather than getting it as an
     * argument.
     */
    public static void linkify(final TextView tv, String htmlString, final View.OnClickListener listener) {
        SpannableStringBuilder spannBuilder = new SpannableStringBuilder(Html.fromHtml(htmlString));
        final URLSpan[] sps = spannBuilder
                .getSpans(0, spannBuilder.length(), URLSpan.class);
        for (URLSpan span: sps) {
            final String clickedUrl = span.getURL();
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.setTag(clickedUrl);
                    listener.onClick(widget);
                }
            };
            spannBuilder.setSpan(clickSpan, spannBuilder.getSpanStart(span),
                    spannBuilder.getSpanEnd(span), spannBuilder.getSpanFlags(span));
            spannBuilder.removeSpan(span);
        }
        tv.setText(spannBuilder);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans, so the
        // links would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The result is truncated toward zero; at density 1.5, 5 dip gives 7.5, which becomes 7 px.
     */
    public static int dipToPixels(final Resources res, final int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
    }

    /**
     * True for null, for "" and for text made only of whitespace, such as "  ".
     */
    public static boolean isEmpty(final CharSequence str) {
        return TextUtils.isEmpty(str) || TextUtils.getTrimmedLength(str) == 0;
    }

    /**
     * A null-safe form of TextUtils.getTrimmedLength that returns 0 for null or "".
     */
    public static int getTrimmedLength(final CharSequence str) {
        return TextUtils.isEmpty(str) ? 0 : TextUtils.getTrimmedLength(str);
    }

    /**
     * The whole string must match the platform's email pattern; a valid address with text around
     * it does not count.
     */
    public static boolean isValidEmail(final String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Deprecated
    public static int getSolidColor(final String rgb, final int defColour) {
        int res;
        try {
            // Integer.decode accepts "#", "0x" or "0X" hex prefixes, so "#336699" decodes to
            // 0x336699. The OR below then forces full alpha, giving 0xFF336699. Any string that
            // fails to parse uses defColour, which is also forced opaque.
            res = Integer.decode(rgb);
        } catch (final Throwable e) {
            res = defColour;
        }
        return 0xFF000000 | res;
    }

    @Deprecated
    public static int getColour(final String rgba, final int defColour) {
        // The string is parsed as a long so that values with the top bit set, such as "FF000080",
        // still parse; the cast then keeps the low 32 bits.
        int colour;
        try {
            // Input is read as RRGGBBAA and rotated right 8 bits into Android's AARRGGBB, e.g.
            // "FF000080" becomes 0x80FF0000. Strings that do not parse as hex fall back to
            // defColour.
            colour = Integer.rotateRight((int) Long.parseLong(rgba, 16), 8);
        } catch (final Throwable e) {
            colour = defColour;
        }

        return colour;
    }

    /**
     * Linear blend per channel: amount 1 gives colourTarget and amount 0 gives colourStart. For a
     * red channel of 200 in the target and 100 in the start, amount 0.25 gives 200*0.25 + 100*0.75
     * = 125. Fractions are truncated.
     */
    public static int mix(int colourTarget, int colourStart, float amount) {
        float inverseAmount = 1.0f - amount;
        int a = (int) (Color.alpha(colourTarget) * amount + Color.alpha(colourStart) * inverseAmount);
        int r = (int) (Color.red(colourTarget) * amount + Color.red(colourStart) * inverseAmount);
        int g = (int) (Color.green(colourTarget) * amount + Color.green(colourStart) * inverseAmount);
        int b = (int) (Color.blue(colourTarget) * amount + Color.blue(colourStart) * inverseAmount);
        return Color.argb(a, r, g, b);
    }

    /**
     * Keeps the RGB channels and replaces only the alpha, which should be in 0..255.
     */
    public static int colourAtAlpha(int colour, int alpha) {
        return Color.argb(alpha, Color.red(colour), Color.green(colour), Color.blue(colour));
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The view takes focus first, and its window token picks the window whose soft keyboard is
     * hidden.
     */
    public static void hideKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * unsupportedTitle and unsupportedMsg are string resource ids. A null or blank number does
     * nothing.
     */
    public static void dialPhone(final Context context, final String phoneNumber, final int unsupportedTitle, final int unsupportedMsg) {
        if (!UiUtil.isEmpty(phoneNumber)) {
            final Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
            final PackageManager pm = context.getPackageManager();

            // Only starts the dialer if some activity can handle ACTION_DIAL. Otherwise it shows a
            // dialog in which "{0}" in the message is replaced by the number.
            if (pm.queryIntentActivities(dial, 0).size() > 0) {
                context.startActivity(dial);
            } else {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(unsupportedTitle);
                alertDialogBuilder.setMessage(TextUtils.replace(context.getText(unsupportedMsg),
                        new String[]{ "{0}" }, new String[]{ phoneNumber }));
                alertDialogBuilder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }
        }
    }

    /**
     * This changes the minimum fraction digits on the NumberFormat passed in, so that setting
     * stays on the shared formatter. When alwaysShowDecimal is false, 12.0 prints with no decimals
     * and 12.5 prints as 12.50. When it is true, both print with two decimals.
     */
    public static String formatCurrency(double value, NumberFormat currencyFormat, boolean alwaysShowDecimal) {
        boolean isWholeNumber = value == Math.round(value);
        currencyFormat.setMinimumFractionDigits(isWholeNumber && !alwaysShowDecimal ? 0 : 2);
        return currencyFormat.format(value);
    }

    /**
     * Zero or negative prices show the "free" string; positive prices always show two decimals.
     */
    public static String getPriceAsString(double price, Context ctx, NumberFormat currencyFormat) {
        return price > 0
                ? formatCurrency(price, currencyFormat, true)
                : ctx.getString(R.string.ticket_free);
    }

    /**
     * Null and blank fields are skipped, and the separator goes only between kept fields. So (",
     * ", "a", null, " ", "b") gives "a, b". Kept fields are appended untrimmed.
     */
    public static String concatenate(final String separator, final String... fields) {
        final StringBuilder buffer = new StringBuilder();
        for (final String field : fields) {
            if (null != field && getTrimmedLength(field) > 0) {
                if (buffer.length() > 0) {
                    buffer.append(separator);
                }
                buffer.append(field);
            }
        }
        return buffer.toString();
    }

    /**
     * The cast is unchecked, so if T is the wrong view type, a ClassCastException is thrown where
     * the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final Activity activity, final int viewId) {
        return (T) activity.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final View view, final int viewId) {
        return (T) view.findViewById(viewId);
    }

    public static int getNavBarHeight(final Context context) {
        Resources resources = context.getResources();
        // The platform dimension is looked up by name. getIdentifier returns 0 when it is not
        // defined, and then the height reported is 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static JSONObject getJsonFromMap(final Map<String, Object> props) throws JSONException {
        final JSONObject jsonObj = new JSONObject();
        for (final Map.Entry<String, Object> pairs : props.entrySet()) {
            // With org.json, a null value removes the key instead of storing it.
            jsonObj.put(pairs.getKey(), pairs.getValue());
        }
        return jsonObj;
    }

    public static boolean isGooglePlayServicesAvailable(Context ctx) {
        // Returns true on SUCCESS, and also on any user-recoverable error except SERVICE_INVALID.
        // For example, an outdated services version still counts as available because the user can
        // update it.
        final int availabilityCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        return availabilityCode == ConnectionResult.SUCCESS
                || (GooglePlayServicesUtil.isUserRecoverableError(availabilityCode) && availabilityCode != ConnectionResult.SERVICE_INVALID);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Truncates toward zero, so 0.5 gives 127 and 1.0 gives 255.
     */
    public static int toAlpha255(@FloatRange(from = 0.0, to = 1.0) final double alpha) {
        return (int) (255.0 * alpha);
    }

    public static void showAddedToFavoritesSnackbar(final View view, final View.OnClickListener onActionClickedListener) {
        Snackbar.make(view,
                R.string.favourites_added,
                Snackbar.LENGTH_LONG)
                .setAction(R.string.show_me, onActionClickedListener)
                .show();
    }

    /**
     * The Undo action likes the same event group again through likeHandler and reports the result
     * to the given listener.
     */
    public static void showRemovedFromFavoritesSnackbar(final View view, final LikeHandler likeHandler, final EventGroupData eventGroupData, final LikeHandler.OnLikeChangeListener undoRemoveFavoriteOnLikeChangedListener) {
        Snackbar.make(view,
                R.string.favourites_removed,
                Snackbar.LENGTH_LONG)
                .setAction(R.string.undo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                likeHandler.like(eventGroupData, undoRemoveFavoriteOnLikeChangedListener);
                            }
                        })
                .show();
    }
}
