/*
 * Settings screen in which a ViewFlipper shows the settings list (child 0) once device data is
 * present, or its other child (1) while the device endpoint loads. Four endpoint providers are
 * looked up in onCreate and listened to only between onResume and onPause. Every successful load
 * calls showUi again, which fills in the market name, the first saved payment method and the
 * contacts toggle, and shows or hides the views tagged for logged-in users. Clicks open other
 * fragments, send a support email, show a logout dialog, or flip the contact-connection setting in
 * place. The +1 button is set up with a request code that onActivityResult matches in order to set
 * it up again and record analytics.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.plus.PlusOneButton;
import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.Customer;
import com.galvaria.proto.Device;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.proto.Session;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.DebugActivity;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.marketselector.MarketSelectorFragment;
import com.galvaria.ui.widget.CheckedTextTickView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The same address goes to the +1 button and to the analytics call made after its result, so
	 * both refer to one page.
	 */
	private static final String PLUS_ONE_URL = "https://market.android.com/details?id=com.galvaria";
	/**
	 * First card in the session customer's list, or null when that list is empty. It decides
	 * whether the payment button opens the add-card screen or the card details screen, and it is
	 * refreshed only in showUi while logged in with a session.
	 */
	private PaymentMethod paymentMethod;
	/**
	 * Root view assigned in onCreateView and null before it; initPlusOneButton checks for that
	 * null.
	 */
	private ViewFlipper flipper;

	private EndPointProvider deviceProvider;
	private EndPointProvider deletePaymentProvider;
	private EndPointProvider addPaymentProvider;
	private EndPointProvider sessionProvider;
	/**
	 * Resource URI of the device's selected market, taken in showUi and passed to the market
	 * selector on click; it is null until device data has loaded.
	 */
	private String selectedMarketUri;

	/**
	 * Recursive setting of a view visibility specified by searching for a tag name
	 */
	public static void setVisibilityOnTaggedViews(ViewGroup parent, Object tag, int visibility) {
		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			final View child = parent.getChildAt(i);
			// The walk is depth-first: a group's children are handled before the group's own tag
			// is tested, so a tagged container and any tagged views inside it all change.
			if (child instanceof ViewGroup) {
				setVisibilityOnTaggedViews((ViewGroup) child, tag, visibility);
			}
			Object childTag = child.getTag();
			// Calls equals on tag, so tag must be non-null; a child without a tag never matches.
			if (tag.equals(childTag)) {
				child.setVisibility(visibility);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Providers are fetched once per fragment instance; listeners are attached later, in
		// onResume.
		deviceProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE);
		deletePaymentProvider = apiProvider.getEndPointProvider(EndPointList.PAYMENT_METHOD_DELETE_ALL);
		addPaymentProvider = apiProvider.getEndPointProvider(EndPointList.PAYMENT_METHOD_POST);
		sessionProvider = apiProvider.getEndPointProvider(EndPointList.SESSION);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Turns on onCreateOptionsMenu so the About and developer options items get added.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Order values 80 and 81 put About before developer options, and SHOW_AS_ACTION_NEVER
		// keeps both in the overflow menu.
		MenuItem menuItem = menu.add(0, R.id.menu_item_about, 80, R.string.menu_item_about);
		MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_NEVER);
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_item_dev_opt, 81, R.string.menu_item_dev_opt), MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		if (item.getItemId() == R.id.menu_item_about) {
			// Fills the {0} and {1} placeholders of the about text with a fixed version string and
			// a fixed timestamp, formatted in the device's medium date format.
			String aboutMessage = getString(R.string.about_msg)
					.replace("{0}", "6.8.6")
					.replace("{1}", DateFormat.getMediumDateFormat(getActivity()).format(new Date(1481821990747L)));
			showNotification(null, aboutMessage, 0);
		}
		else if (item.getItemId() == R.id.menu_item_dev_opt) {
			startActivity(DebugActivity.newActivityIntent(getActivity()));
		}
		else {
			// Any other item goes to the base class, and its return value is passed on.
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flipper is the fragment's whole view. The listeners below are set on views found
		// inside it, so the layout must contain each of these ids, or setOnClickListener throws on
		// the null that findViewById returns.
		flipper = (ViewFlipper) inflater.inflate(R.layout.fragment_settings, container, false);
		flipper.findViewById(R.id.btn_user_details).setOnClickListener(this);
		flipper.findViewById(R.id.btn_yplan_cities).setOnClickListener(this);
		flipper.findViewById(R.id.btn_payment).setOnClickListener(this);
		flipper.findViewById(R.id.btn_notifications).setOnClickListener(this);
		flipper.findViewById(R.id.btn_tags).setOnClickListener(this);
		flipper.findViewById(R.id.btn_allow_contacts_connection).setOnClickListener(this);
		flipper.findViewById(R.id.btn_logout).setOnClickListener(this);
		// Runs after flipper is assigned, so the null check in initPlusOneButton passes.
		initPlusOneButton();

		setTitleBarText(R.string.menu_settings);
		analyticsWrapper.pageView("Settings");

		flipper.findViewById(R.id.btn_email_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				sendSupportEmail();
			}
		});

		// One listener serves the three document buttons. Privacy and terms are matched by id, and
		// every other view, here the FAQ button, falls through to FAQ.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TAndCFragment.TAndC_Type type;
				if (v.getId() == R.id.btn_privacy_policy) {
					type = TAndCFragment.TAndC_Type.PRIVACY;
				}
				else if (v.getId() == R.id.btn_terms) {
					type = TAndCFragment.TAndC_Type.TANC;
				}
				else {
					type = TAndCFragment.TAndC_Type.FAQ;
				}
				Bundle bundle = new Bundle();
				// The chosen type goes under the "type" key for TAndCFragment to read.
				bundle.putSerializable("type", type);
				startFragment(TAndCFragment.class, bundle);
			}
		};

		flipper.findViewById(R.id.btn_FAQ).setOnClickListener(onClickListener);
		flipper.findViewById(R.id.btn_terms).setOnClickListener(onClickListener);
		flipper.findViewById(R.id.btn_privacy_policy).setOnClickListener(onClickListener);
		return flipper;
	}

	@Override
	protected boolean hasActivityToolbar() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads that finish while the fragment is paused do not reach onDataLoaded, so the showUi
		// call below picks up any data that arrived in the meantime.
		deviceProvider.addApiProviderListener(this);
		deletePaymentProvider.addApiProviderListener(this);
		addPaymentProvider.addApiProviderListener(this);
		sessionProvider.addApiProviderListener(this);
		showUi();
	}

	@Override
	public void onPause() {
		super.onPause();
		deviceProvider.removeApiProviderListener(this);
		deletePaymentProvider.removeApiProviderListener(this);
		addPaymentProvider.removeApiProviderListener(this);
		sessionProvider.removeApiProviderListener(this);
	}

	// -- Loaded events

	@Override
	public void onDataLoaded(EndPointProvider endPoint, Object obj) {
		// A successful load from any of the four providers hides the loading dialog and redraws
		// the whole screen; no endpoint gets separate handling.
		loadingDialog.hide(true);
		showUi();
	}

	// -- Loaded Error events

	@Override
	public void onDataLoadedError(EndPointProvider endPoint, Map<String, Object> res, String msg, int httpCode) {
		final com.galvaria.api.EndPointRequest endPointList = endPoint.getEndPoint();
		// Errors from the two payment endpoints are not passed on to the base class; errors from
		// every other endpoint get the base class handling.
		if (endPointList == EndPointList.PAYMENT_METHOD_DELETE_ALL || endPointList == EndPointList.PAYMENT_METHOD_POST) {
		}
		else {
			super.onDataLoadedError(endPoint, res, msg, httpCode);
		}
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Google Plus +1 result
		if (requestCode == 104) {
			// The button is set up again after the +1 flow returns, whatever the result code.
			initPlusOneButton();
			analyticsWrapper.trackGooglePlusOne(resultCode, PLUS_ONE_URL);
		}
	}

	private void initPlusOneButton() {
		if (flipper == null) {
			return;
		}
		PlusOneButton plusOneButton = (PlusOneButton) flipper.findViewById(R.id.plus_one_button);
		View plusOneTitle = flipper.findViewById(R.id.plus_one_title);

		// Without Play services, both the button and its title are hidden rather than left
		// uninitialised.
		if (UiUtil.isGooglePlayServicesAvailable(getActivity())) {
			plusOneButton.initialize(PLUS_ONE_URL, 104);
		}
		else {
			plusOneButton.setVisibility(View.GONE);
			plusOneTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Browse through the provider getting the data and populating values
	 */
	private void showUi() {
		// When device data is missing, child 1 is shown and a load starts. Its completion calls
		// onDataLoaded, which returns here and now takes this branch.
		if (deviceProvider.hasValidData()) {
			flipper.setDisplayedChild(0);

			Device device = (Device) deviceProvider.getData();
			selectedMarketUri = device.getSelectedMarket().getResourceUri();
			String currentCity = device.getSelectedMarket().getName();
			setText(getView(), R.id.yplan_cities_name, currentCity);

			// When logged in with no session, paymentMethod keeps its earlier value; the
			// logged-out branch does not clear it either.
			if (getFeatureKeeper().isLoggedIn()) {
				Session session = apiProvider.getCurrentSession();
				if (session != null) {
					List<PaymentMethod> ccList = session.getCustomer().getCreditCard();
					// A customer with cards [A, B] gives A. An empty list gives null, so the
					// payment button opens AddCCardFragment.
					paymentMethod = ccList.isEmpty() ? null : ccList.get(0);
				}
				// Passes fromClick as false, which marks this as a refresh and not a user tap.
				setupAllowConnectToContactsButton(apiProvider.getSettingsUser().hasAllowContactConnection(), false);
				setupPaymentsButton();
				// -- Set all the elements that should be visible only when logged in to VISIBLE
				setVisibilityOnTaggedViews((ViewGroup) getView(), "hideWhenLoggedOut", View.VISIBLE);
			}
			else {
				// -- Set all the elements that should be visible only when logged in to GONE
				setVisibilityOnTaggedViews((ViewGroup) getView(), "hideWhenLoggedOut", View.GONE);
			}
		}
		else {
			flipper.setDisplayedChild(1);
			deviceProvider.loadData();
		}
	}

	// -- On Click Methods

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		switch (viewId) {
			// Settings Items
			case R.id.btn_user_details:
				startFragment(UserDetailsFragment.class, new Bundle());
				break;
			case R.id.btn_payment:
				// A null paymentMethod leads to the add-card screen; otherwise the card is passed
				// on as a Serializable under "payment_method".
				if (paymentMethod == null) {
					startFragment(AddCCardFragment.class, new Bundle());
				}
				else {
					Bundle data = new Bundle();
					data.putSerializable("payment_method", paymentMethod);
					startFragment(SettingsCcFragment.class, data);
				}
				break;
			case R.id.btn_notifications:
				// With no current session, this click does nothing.
				Session session = apiProvider.getCurrentSession();
				if (session != null) {
					Customer customer = session.getCustomer();
					Bundle data = new Bundle();
					data.putSerializable(SettingsNotificationFragment.CUSTOMER, customer);
					startFragment(SettingsNotificationFragment.class, data);
				}
				break;
			case R.id.btn_tags:
				Bundle extras = new Bundle(1);
				extras.putSerializable("openedFromSettings", true);
				startFragment(TagFragment.class, extras);
				break;
			case R.id.btn_yplan_cities:
				startFragment(MarketSelectorFragment.class, MarketSelectorFragment.createBundleWithSelectedMarket(selectedMarketUri));
				break;
			case R.id.btn_allow_contacts_connection:
				final SettingsUser settingsUser = apiProvider.getSettingsUser();
				// The new value is shown on the view first, then stored, then the friends
				// connection feeds are invalidated so that they reload with it; no endpoint is
				// called here.
				final boolean newAllowConnectionStatus = !settingsUser.hasAllowContactConnection();
				setupAllowConnectToContactsButton(newAllowConnectionStatus, true);
				settingsUser.setAllowContactConnection(newAllowConnectionStatus);
				apiProvider.invalidateFriendsConnectionFeeds();
				break;
			// Logout
			case R.id.btn_logout:
				showLogoutConfirmationDialog();
				break;
		}
	}

	private void showLogoutConfirmationDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(R.string.dialog_logout_confirmation_msg);

		// The checkbox exists only for Google logins. Otherwise it stays null and logout receives
		// false.
		CheckBox disconnectCheckBox = null;
		if (apiProvider.getSettingsUser().hasGoogleLogin()) {
			View dialogView = View.inflate(getActivity(), R.layout.logout_confirmation, null);
			disconnectCheckBox = (CheckBox) dialogView.findViewById(R.id.disconnect_checkbox);
			alertDialogBuilder.setView(dialogView);
		}

		final CheckBox disconnectCheckBoxFinal = disconnectCheckBox;

		alertDialogBuilder.setPositiveButton(R.string.btn_logout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The steps run in this order: log out, close this screen with RESULT_OK, ask for
				// the login screen in FIRST_TIME mode, then record the event.
				apiProvider.logout(disconnectCheckBoxFinal != null && disconnectCheckBoxFinal.isChecked());
				finish(Activity.RESULT_OK);
				// When we logout we return to the FIRST_TIME state
				ensureLogin(0, LoginFragment.Mode.FIRST_TIME);
				analyticsWrapper.track(TrackableEvent.LOGOUT);
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.btn_cancel, null);
		alertDialogBuilder.show();
	}

	private void setupAllowConnectToContactsButton(boolean isAllowing, boolean fromClick) {
		final CheckedTextTickView allowConnectionBtn = (CheckedTextTickView) flipper.findViewById(R.id.btn_allow_contacts_connection);
		// This fragment always passes true as the third argument; fromClick tells user taps apart
		// from refreshes in showUi.
		allowConnectionBtn.setChecked(isAllowing, fromClick, true);
	}

	private void setupPaymentsButton() {
		// 0 means no known brand; right is then null, and only the credit card icon on the left is
		// shown.
		int imageResource = 0;
		if (paymentMethod != null && paymentMethod.getCardType() != null) {
			// Set the icon
			String cardType = paymentMethod.getCardType();
			// Brands are compared without regard to case, so "visa" and "VISA" both pick the Visa
			// icon; any other string leaves imageResource at 0.
			if ("PayPal".equalsIgnoreCase(cardType)) {
				imageResource = R.drawable.bt_logo_paypal;
			}
			else if ("Visa".equalsIgnoreCase(cardType)) {
				imageResource = R.drawable.ic_card_visa;
			}
			else if ("MasterCard".equalsIgnoreCase(cardType)) {
				imageResource = R.drawable.ic_card_mastercard;
			}
			else if ("American Express".equalsIgnoreCase(cardType)) {
				imageResource = R.drawable.ic_card_american;
			}
		}

		// Credit card icon on the left, payment method icon on the right
		Drawable left = flipper.getResources().getDrawable(R.drawable.ic_settings_creditcard);
		Drawable right = imageResource == 0 ? null : flipper.getResources().getDrawable(imageResource);
		TextView paymentBtn = (TextView) flipper.findViewById(R.id.btn_payment);
		// The order is left, top, right, bottom, with top and bottom left empty.
		paymentBtn.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
	}
}
