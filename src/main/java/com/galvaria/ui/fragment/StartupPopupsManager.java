/*
 * Runs a one-shot chain of startup prompts, showing at most one dialog or screen per run.
 * onStartup waits until a valid session exists. It then warns about a card that expires soon. If
 * there is none, it opens feedback for the newest booking still needing it. Failing that, it may
 * ask for an app rating, and as a last step it compares a fixed app version with the server config
 * to offer an update. Each step calls the next only when it shows nothing. Calling close at any
 * point stops the chain and drops the session listener.
 */
package com.galvaria.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.UiProvider;
import com.galvaria.data.BookingData;
import com.galvaria.data.BookingsData;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.proto.Session;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.FragmentLauncher;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public final class StartupPopupsManager {
	/**
	 * Checked at each step and inside async callbacks, so a manager closed mid-chain shows nothing
	 * more.
	 */
	private boolean close;
	private FragmentLauncher launcher;
	private UiProvider.UiProviderListener sessionListener;
	private Context context;
	private ApiProvider apiProvider;

	public StartupPopupsManager(Context context, final FragmentLauncher launcher) {
		this.context = context;
		this.launcher = launcher;
		apiProvider = YPlanApplication.getInstance().getApiProvider();
		this.sessionListener = new UiProvider.UiProviderListener() {
			@Override
			public void onUiChange(UiProvider.UiEvent eventType, Object providerData) { 
				// The listener removes itself on the first valid session, so the payment check
				// runs only once even if more session events arrive.
				if (apiProvider.hasValidSessionId()) {
					YPlanApplication.getInstance().getUiProvider().removeListener(UiProvider.UiEvent.SESSION, sessionListener);
					checkPaymentExpiresSoonImpl();
				}
			}
		};
	}

	public void close() {
		close = true;
		// Removing the listener is harmless even if it was never added, since onStartup may have
		// found a session at once.
		YPlanApplication.getInstance().getUiProvider().removeListener(UiProvider.UiEvent.SESSION, sessionListener);
	}
	
	public void onStartup() {
		checkPaymentExpiresSoon();
	}
	
	private void checkPaymentExpiresSoon() {
		if (this.apiProvider.hasValidSessionId()) {
			checkPaymentExpiresSoonImpl();
		} else {
			YPlanApplication.getInstance().getUiProvider().addListener(UiProvider.UiEvent.SESSION, sessionListener);
		}
	}
	
	private void checkPaymentExpiresSoonImpl() {
		if (!this.close) {
			Session session = this.apiProvider.getCurrentSession();
			
			List<PaymentMethod> payList = session.getCustomer().getCreditCard();
			// Only the first card in the list is checked.
			PaymentMethod payMethod = payList.isEmpty() ? null : payList.get(0);

			if (payMethod != null && payMethod.isExpiresSoon()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
				dialog.setTitle(R.string.btn_payment_method);
				dialog.setMessage(R.string.payment_expire_warning);
				dialog.setPositiveButton(R.string.btn_payment_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launcher.startFragment(AddCCardFragment.class, new Bundle(), null, 0, false);
					}
				});
				dialog.setNegativeButton(R.string.btn_cancel, null);
				// The return value of create is unused; the builder's show call below builds and
				// shows its own dialog.
				dialog.create();
				try {
					dialog.show();
				} catch (Throwable e) {
					// This is hit when attempting to show a dialog when the activity gets detached.
					Timber.e(e, "Attempting to show dialog without an activity");
				}
			} else {
				// With no card expiring soon, the chain moves on to the feedback check.
				checkRatingTicketSplash();
			}
		}
	}

	private void checkRatingTicketSplash() {
		// Without a stored session the chain stops here, and no rating or update check runs.
		if (this.close || UiUtil.isEmpty(this.apiProvider.getSettingsUser().getSession()))
			return;
		final EndPointProvider bookingsProvider = this.apiProvider.getEndPointProvider(EndPointList.BOOKINGS);
		bookingsProvider.addApiProviderListener(new ApiProviderListener() {
			@Override
			public void onDataLoaded(EndPointProvider provider, Object providerData) {
				// A one-shot listener: it removes itself before doing anything, so a later load of
				// the same endpoint won't trigger it again.
				bookingsProvider.removeApiProviderListener(this);
				if (StartupPopupsManager.this.close)
					return;
				
				if (providerData != null) {
					BookingsData bookings = (BookingsData)providerData;
					// A copy is sorted, so the provider's own list keeps its order.
					ArrayList<BookingData> bookingSorted = new ArrayList<BookingData>(bookings.bookingList);
					sortBookingsNewestFirst(bookingSorted);
					SettingsUser settingsUser = apiProvider.getSettingsUser();
					for (BookingData booking : bookingSorted) {
						// Stops at the booking already shown last time, so only bookings newer
						// than it are offered. For example, with newest-first bookings C, B, A and
						// A stored, the loop checks C and B only.
						if (TextUtils.equals(booking.resourceUri, settingsUser.getLastSplashRatedEvent())) {
							break;
						}
						if (booking.requiresFeedback && booking.needsFeedback()) {
							// Recorded before launching, so the same booking won't be offered on a
							// later start.
							settingsUser.setLastSplashRatedEvent(booking.resourceUri);
							Bundle args = new Bundle(1);
							args.putSerializable("booking", booking);
							args.putString("source", "Startup");
							// The return ends the chain; the rating and update checks are skipped
							// this time.
							launcher.startFragment(FeedbackFragment.class, args, null, 0, false);
							return;
						}
					}
				}
				checkRatingApp();
			}
			@Override
			public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
				// A failed bookings load ends the chain without the rating or update checks.
				bookingsProvider.removeApiProviderListener(this);
			}
		});
		// The listener is registered before loadData so that data which arrives right away is not
		// missed.
		bookingsProvider.loadData(null, true);
	}

	private void sortBookingsNewestFirst(ArrayList<BookingData> bookingSorted) {
		Collections.sort(bookingSorted, new Comparator<BookingData>() {
			@Override
			public int compare(BookingData bookingData, BookingData bookingData2) {
				// We want newest first instead.
				return bookingData2.getEventStartTime().compareTo(bookingData.getEventStartTime());
			}
		});
	}

	private void checkRatingApp() {
		if (!this.close) {
			final SettingsApplication settingsApp = this.apiProvider.getSettingsApplication();
			final AnalyticsWrapper analyticsWrapper = YPlanApplication.getInstance().getAnalyticsWrapper();

			// How many times should the user be launching the app before they are shown the rate app prompt?
			final long now = System.currentTimeMillis();
			int numAppStarts = settingsApp.getRatingNumAppStarts();
			// Only count app launches every 6 hours.
			long timeElapsed = Math.abs(settingsApp.getRatingLastAppStart() - now);
			// 6 hours before we re-evaluate and 8 days max before we stop checking.
			boolean doRate = false;
			// The count only rises when the last counted start is more than 6 hours old. For
			// example, 10 hours later with a count of 4, it becomes 5 and doRate is set; 20
			// minutes later nothing changes. After 8 days the count stops rising, but the
			// timestamp is still refreshed.
			if (timeElapsed > (3600L * 1000) * 6L) {
				if (timeElapsed < (3600L * 1000) * (24L * 8L)) {
					// Limit the # of app launches before we start preparing them for rating.
					if (++numAppStarts == 5 || numAppStarts == 15) {
						doRate = true;
					}
				}
				// This is saved only when more than 6 hours have passed, so quick relaunches don't
				// move the 6-hour window.
				settingsApp.setRatingAppStarts(numAppStarts, now);
			}

			// If we should never rate, fall through. If we have a rating pending, launch it
			if (doRate || now >= settingsApp.getNextRatingTime()) {
				// Do whatever actions we need to do to begin rating.
				settingsApp.setNextRatingTime(Long.MAX_VALUE);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
				alertDialogBuilder.setTitle(R.string.dialog_rate_app_title);
				alertDialogBuilder.setMessage(R.string.dialog_rate_app_msg);
				alertDialogBuilder.setPositiveButton(R.string.btn_rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galvaria")));
						// A count of Integer.MIN_VALUE keeps later increments far below 5 and 15,
						// so a user who rated is not asked again.
						settingsApp.setRatingAppStarts(Integer.MIN_VALUE, now);
						analyticsWrapper.track(TrackableEvent.APP_RATED);
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.btn_rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						analyticsWrapper.track(TrackableEvent.APP_RATING_CANCELLED);
					}
				});
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.show();
			} else {
				checkUpgradeApp();
			}
		}
	}

	private void checkUpgradeApp() {
		if (!this.close) {
			final EndPointProvider configProvider = this.apiProvider.getEndPointProvider(EndPointList.CONFIG);
			// When config is already loaded, the check runs at once; otherwise it waits for a
			// single load and skips the check if the load fails.
			if (configProvider.getData() == null) {
				configProvider.addApiProviderListener(new ApiProviderListener() {
					@Override
					public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
						configProvider.removeApiProviderListener(this);
					}
					@Override
					public void onDataLoaded(EndPointProvider provider, Object providerData) {
						configProvider.removeApiProviderListener(this);
						checkUpgradeApp(providerData, context);
					}
				});
				configProvider.loadData();
			} else {
				checkUpgradeApp(configProvider.getData(), context);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void checkUpgradeApp(Object config, final Context context) {
		if (!this.close) {
			try {
				// Expects the config to map "droid_bundle_version" to a map whose "value" is a
				// Double; any other shape throws a cast or null error, which the catch below logs,
				// and no dialog appears.
				Object latestAllowedVersionObject  = ((Map<String, Object>)config).get("droid_bundle_version");
				final Double latestAllowedVersion = (Double)((Map<String, Object>)latestAllowedVersionObject).get("value");
				final Double appVersion = 6.8;
				// Offers an update only when the server's value is above the fixed app version;
				// for example, a "value" of 7.0 shows the dialog.
				if (appVersion < latestAllowedVersion) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle(R.string.dialog_update_app_title);
					alertDialogBuilder.setMessage(R.string.dialog_update_app_msg);
					alertDialogBuilder.setPositiveButton(R.string.btn_update_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galvaria")));
							trackAppUpdate(true, appVersion, latestAllowedVersion);
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							trackAppUpdate(false, appVersion, latestAllowedVersion);
						}
					});
					AlertDialog dialog = alertDialogBuilder.create();
					// Back-button or outside-tap dismissal counts as declining, the same as the
					// Cancel button.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							trackAppUpdate(false, appVersion, latestAllowedVersion);
						}
					});
					dialog.show();
				}
			} catch (Throwable e) {
				Timber.e(e, "Version checking failed");
			}
		}
	}

	private void trackAppUpdate(boolean wasActivated, Double currentVersion, Double latestAllowedVersion) {
		final AnalyticsWrapper analyticsWrapper = YPlanApplication.getInstance().getAnalyticsWrapper();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("Current Version", currentVersion);
		props.put("New Version", latestAllowedVersion);
		analyticsWrapper.track(wasActivated ? TrackableEvent.APP_UPDATE_ACTIVATED : TrackableEvent.APP_UPDATED_CANCELLED, props);
	}
}
