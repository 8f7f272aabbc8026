/*
 * Walks booking and payment flows end to end: a user is signed in, an event is opened from the
 * main list, ticket rows are tapped and checked out, and the summary, dialogs, card forms and
 * ticket screen are read back as text. Server behaviour is steered through
 * HostApplication.server(), where payments are declined until setAcceptPayments(true), and
 * Wallet.setReadyToPay switches on the Android Pay path, which answer satisfies step by step.
 * After each click the helpers call Host.settle before views are read. Most flows end with
 * viewTicket, and the card flow ends with checks on the stored JSON.
 */
package com.galvaria.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.fragment.AddCCardFragment;
import com.galvaria.ui.settings.SettingsActivity;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking and payment jobs: booking summary, Android Pay, outcome, cards and user details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookingJobsTest {

    /** Job 25 with 29 and 27: a card added from the summary, the charge declined, then booked once the gateway accepts. */
    @Test
    public void bookDealsWithAnAddedCard() {
        Activity details = openEvent("leo@example.com", "Late Jazz at The Blue Note");
        // A row named twice is tapped twice: two Standard entry and one Table for two, matching
        // the "2 x" and "1 x" lines checked next.
        checkout(details, "Standard entry", "Standard entry", "Table for two");
        String summary = text(details);
        // The rows come in the order of the app's option map.
        assertTrue(summary, summary.contains("2 x Standard entry") && summary.contains("1 x Table for two")
                && summary.contains("£40.00") && summary.contains("£60.00") && summary.contains("Discount, -£25.00"));
        // With no saved card the button reads "Add a card"; £40.00 + £60.00 less the £25.00
        // discount gives the £75.00 total.
        assertTrue(summary, summary.contains("Total, £75.00, Add a card"));

        // Without a card, pay now opens the add-card form instead of charging.
        details.findViewById(R.id.pay_now_btn).performClick();
        Host.settle(details);
        details.findViewById(R.id.btn_save).performClick();
        // Saving an empty form fails field validation at once, with no settle needed, and marks
        // the card number field.
        assertEquals("Please check this field", ((EditText) details.findViewById(R.id.ccard_card_number)).getError().toString());
        ((EditText) details.findViewById(R.id.ccard_card_number)).setText("4111111111111111");
        ((EditText) details.findViewById(R.id.ccard_cvv)).setText("123");
        // The field formats digits as they are set: sixteen digits show as four groups of four.
        assertEquals("4111 1111 1111 1111", ((EditText) details.findViewById(R.id.ccard_card_number)).getText().toString());
        details.findViewById(R.id.btn_save).performClick(); // expiry left at 01/2026, gone by now
        Host.settle(details);
        // This rejection comes as a dialog after settling, read through dialogMessage, not as a
        // field error.
        assertEquals("Credit card is invalid", dialogMessage());
        ((Spinner) details.findViewById(R.id.spinner_year)).setSelection(2);
        details.findViewById(R.id.btn_save).performClick();
        Host.settle(details);
        // After saving, the summary names the card by type and last four digits, and the button
        // turns to Pay now.
        assertTrue(text(details).contains("Total, £75.00, Visa •••• 1111, Smoky sets till late, Pay now"));

        details.findViewById(R.id.pay_now_btn).performClick();
        Host.settle(details);
        // The server still declines here, so the charge ends in this dialog.
        assertEquals("Your payment was declined. Please check your card details or use another card.", dialogMessage());

        // From here payments are accepted; the summary is rebuilt with one Standard entry, and the
        // saved card is reused.
        HostApplication.server().setAcceptPayments(true);
        checkout(details, "Standard entry");
        assertTrue(text(details).contains("Visa •••• 1111"));
        details.findViewById(R.id.pay_now_btn).performClick();
        Host.settle(details);
        viewTicket(details);
    }

    /** Job 27 through a free booking: Confirm, then "View ticket" opens the tickets tab. */
    @Test
    public void freeBookingConfirmsAndOpensTickets() {
        Activity details = openEvent("leo@example.com", "Canal Yard Street Food");
        checkout(details, "Free entry", "Free entry");
        String summary = text(details);
        // A zero total turns the button into Confirm, and confirming asks for no card.
        assertTrue(summary, summary.contains("2 x Free entry, £0.00, Total, £0.00, Confirm"));
        details.findViewById(R.id.pay_now_btn).performClick();
        Host.settle(details);
        viewTicket(details);
    }

    /** Job 26: Android Pay shown when the wallet is ready; masked and full wallet, braintree's nonce, the booking. */
    @Test
    public void androidPayBooksWithTheWalletNonce() {
        // Wallet readiness is static, so the finally block resets it and later tests don't see
        // Android Pay.
        Wallet.setReadyToPay(true);
        try {
            HostApplication.server().setAcceptPayments(true);
            Activity details = openEvent("leo@example.com", "Late Jazz at The Blue Note");
            checkout(details, "Standard entry");
            ShadowActivity shadow = shadowOf(details);
            // The summary first asks about preauthorization; even with false the Android Pay
            // button must show after settling.
            answer(shadow, "PRE_AUTH", new Intent().putExtra("com.google.android.gm.wallet.EXTRA_IS_USER_PREAUTHORIZED", false));
            Host.settle(details);
            String summary = text(details);
            assertTrue(summary, summary.contains("Total, £15.00") && summary.contains("Buy with Android Pay"));

            click(DiscoveryJobsTest.find(details.getWindow().getDecorView(), "Buy with Android Pay"));
            // The masked wallet is requested first, then the full wallet; a request out of that
            // order fails the action check inside answer.
            answer(shadow, "MASKED_WALLET", new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET,
                    new MaskedWallet("gt-1", "mt-1", "leo@example.com", new String[]{"Visa-1111"})));
            // The full wallet's payment token is JSON holding the card nonce that the booking is
            // then made with.
            answer(shadow, "FULL_WALLET", new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET, new FullWallet("gt-1",
                    new PaymentMethodToken("{\"androidPayCards\":[{\"nonce\":\"ap-nonce-1\",\"type\":\"AndroidPayCard\"}]}"))));
            Host.settle(details);
            viewTicket(details);
        } finally {
            Wallet.setReadyToPay(false);
        }
    }

    /** Job 31: a user without a phone number is asked for details before a booking; an empty field is marked. */
    @Test
    public void userDetailsCompletedBeforeBooking() {
        // This user has no phone number, so pay now opens the details form with the name already
        // filled.
        Activity details = openEvent("mia@example.com", "Canal Yard Street Food");
        checkout(details, "Free entry");
        details.findViewById(R.id.pay_now_btn).performClick();
        Host.settle(details);
        assertEquals("Mia", ((EditText) details.findViewById(R.id.user_name)).getText().toString());
        details.findViewById(R.id.btn_save).performClick();
        // The empty phone field gets an error, and the form stays open.
        assertNotNull(((EditText) details.findViewById(R.id.user_phone)).getError());
        ((EditText) details.findViewById(R.id.user_phone)).setText("07700900004");
        details.findViewById(R.id.btn_save).performClick();
        Host.settle(details);
        // Once the details are saved, the summary returns with its Confirm button.
        assertTrue(text(details).contains("Confirm"));
        details.findViewById(R.id.pay_now_btn).performClick();
        Host.settle(details);
        viewTicket(details);
    }

    /** Job 30 with 29 from Settings: a card added, the sheet cancelled, the card replaced, removal cancelled then confirmed. */
    @Test
    public void savedCardCanBeReplacedOrRemoved() {
        SettingsActivity settings = SettingsJobsTest.settings("leo@example.com");
        // With no saved card, the payment button opens the add-card form directly.
        settings.findViewById(R.id.btn_payment).performClick();
        Host.settle(settings);
        addCard(settings, "4111111111111111");
        // The JSON checked here must list the card as Visa with suffix 1111.
        assertTrue(ProfileJobsTest.device("leo@example.com").contains("\"credit_card\":[{\"card_type\":\"Visa\",\"suffix\":\"1111\""));

        settings.findViewById(R.id.btn_payment).performClick();
        Host.settle(settings);
        // With a card saved, the same button opens a sheet offering remove, replace and cancel.
        assertTrue(Host.texts(settings).containsAll(Arrays.asList("Remove card 1111", "Replace card 1111", "Cancel")));
        settings.findViewById(R.id.btn_cancel).performClick();
        Host.settle(settings);
        assertFalse(text(settings).contains("Replace card 1111"));

        settings.findViewById(R.id.btn_payment).performClick();
        Host.settle(settings);
        settings.findViewById(R.id.btn_payment_replace).performClick();
        Host.settle(settings);
        // Replacing leaves a single card: the MasterCard takes the Visa's place rather than being
        // added beside it.
        addCard(settings, "5555555555554444");
        assertTrue(ProfileJobsTest.device("leo@example.com").contains("\"credit_card\":[{\"card_type\":\"MasterCard\",\"suffix\":\"4444\""));

        settings.findViewById(R.id.btn_payment).performClick();
        Host.settle(settings);
        assertTrue(text(settings).contains("Remove card 4444"));
        settings.findViewById(R.id.btn_payment_remove).performClick();
        assertEquals("Remove your MasterCard card?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(settings);
        assertTrue(ProfileJobsTest.device("leo@example.com").contains("\"suffix\":\"4444\""));
        settings.findViewById(R.id.btn_payment_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(settings);
        // An empty card list; afterwards the payment button opens the add-card fragment again,
        // found by its class-name tag.
        assertTrue(ProfileJobsTest.device("leo@example.com").contains("\"credit_card\":[]"));
        assertFalse(text(settings).contains("Remove card 4444"));
        settings.findViewById(R.id.btn_payment).performClick();
        Host.settle(settings);
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag(AddCCardFragment.class.getName()).isVisible());
    }

    /** Fills the add-card screen with this number, CVV and a future expiry, and saves. */
    private static void addCard(Activity activity, String number) {
        ((EditText) activity.findViewById(R.id.ccard_card_number)).setText(number);
        ((EditText) activity.findViewById(R.id.ccard_cvv)).setText("123");
        ((Spinner) activity.findViewById(R.id.spinner_year)).setSelection(2);
        activity.findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
    }

    /**
     * Signs in, launches MainActivity, taps the event's title and builds whichever activity that
     * tap started, using the class named in its intent.
     */
    private static Activity openEvent(String email, String title) {
        Host.signIn(email);
        MainActivity main = Host.launch();
        click(DiscoveryJobsTest.find(main.getWindow().getDecorView(), title));
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        Host.settle(details);
        return details;
    }

    /** Taps the ticket rows with these names (one tap each), then Checkout, and waits for the summary. */
    private static void checkout(Activity details, String... rows) {
        for (String row : rows) {
            click(DiscoveryJobsTest.find(details.getWindow().getDecorView(), row));
        }
        Host.settle(details, 1);
        details.findViewById(R.id.checkout_button).performClick();
        Host.settle(details);
    }

    /** The booking completed dialog is up: "View ticket" opens MainActivity on the tickets tab. */
    private static void viewTicket(Activity details) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_positive).performClick();
        // The positive button must start MainActivity with tabToOpen 2; the default of -1 makes a
        // missing extra fail the check.
        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tabToOpen", -1));
        // The dialog must also be dismissed by the tap.
        assertFalse(dialog.isShowing());
    }

    /** Answers the wallet stand-in's next request, as Google's wallet sheet would. */
    private static void answer(ShadowActivity shadow, String step, Intent result) {
        // Takes the next pending startActivityForResult and checks that its action is
        // Wallet.ACTION + "WALLET_" + step, so "PRE_AUTH" must match ACTION + "WALLET_PRE_AUTH";
        // receiveResult then delivers RESULT_OK with the given data to the activity.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Wallet.ACTION + "WALLET_" + step, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private static String dialogMessage() {
        // The latest dialog must still be showing, so a dismissed dialog fails here before its
        // message is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Joins the screen's texts into one list string, so a single contains check can span adjacent
     * views, as in "Total, £75.00, Add a card".
     */
    private static String text(Activity activity) {
        return Host.texts(activity).toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Climbs from the found view to the first ancestor with a click listener, so tapping a row's
     * label reaches the row's handler; a null view fails the assertion first.
     */
    private static void click(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
