/*
 * Notification settings screen, opened with a Customer in its arguments, that edits the customer's
 * notification flags plus one locally stored starts-soon flag. showUi sets each checkbox from the
 * customer and tags each server-backed box with its server field name. onCheckChanged records each
 * tagged change in changedData and logs an analytics event. On back press the collected changes
 * are sent as a customer PATCH through LoadingPosterFragment, the starts-soon flag is saved with
 * its alarms rebuilt, and the screen closes.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.platform.StartsSoonNotificationHandler;
import com.galvaria.proto.Customer;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.widget.CheckBox;

import java.util.HashMap;
import java.util.Map;

public class SettingsNotificationFragment extends BaseFragment implements CheckBox.OnCheckedChangedListener {

	public static final String CUSTOMER = "customer";
	private Customer customer;
	/**
	 * Maps a server field name to its new boolean. A key is present only while the box differs
	 * from the value it started with, because toggling back removes it; the map is recreated in
	 * onCreateView and after each send.
	 */
	private HashMap<String, Object> changedData;

	@Bind(R.id.setting_receive_free_deal_notifications) CheckBox cbFreeDealNotifications;
	@Bind(R.id.setting_receive_friends_notifications) CheckBox cbFriendsNotifications;
	@Bind(R.id.setting_receive_newsletter_emails) CheckBox cbNewsletterEmails;
	@Bind(R.id.setting_receive_reward_emails) CheckBox cbRewardEmails;
	@Bind(R.id.setting_receive_reward_notifications) CheckBox cbRewardNotifications;
	@Bind(R.id.setting_receive_special_deal_notifications) CheckBox cbSpecialDealNotifications;
	@Bind(R.id.setting_receive_starts_soon) CheckBox cbReceiveStartsSoonNotifications;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a Customer under CUSTOMER; SettingsFragment supplies it from
		// the current session.
		customer = (Customer) getArguments().getSerializable(CUSTOMER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings_notifications, container, false);
		// Binding here, before onViewCreated calls showUi, means the cb fields are already set
		// when showUi uses them.
		ButterKnife.bind(this, view);
		changedData = new HashMap<String, Object>();

		setTitleBarText(R.string.title_notifications);
		return view;
	}

	@Override
	public void onDestroyView() {
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showUi();
	}

	@Override
	protected boolean hasActivityToolbar() {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Server changes are sent first, then the starts-soon flag is stored and its alarms reset,
		// then the screen finishes; returning true marks the back press as handled.
		sendUserDetails();
		saveClientDetails();
		finish(Activity.RESULT_OK);
		return true;
	}

	// --

	private void showUi() {
		final SettingsUser settingsUser = apiProvider.getSettingsUser();

		setupCheckbox(cbFreeDealNotifications, "setting_receive_free_deal_notifications", customer.isSettingReceiveFreeDealNotifications(), true);
		setupCheckbox(cbFriendsNotifications, "setting_receive_friends_notifications", customer.isSettingReceiveFriendsNotifications(), true);
		setupCheckbox(cbNewsletterEmails, "setting_receive_newsletter_emails", customer.isSettingReceiveNewsletterEmails(), false);
		setupCheckbox(cbRewardEmails, "setting_receive_reward_emails", customer.isSettingReceiveRewardEmails(), false);
		setupCheckbox(cbRewardNotifications, "setting_receive_reward_notifications", customer.isSettingReceiveRewardNotifications(), true);
		setupCheckbox(cbSpecialDealNotifications, "setting_receive_special_deal_notifications", customer.isSettingReceiveSpecialDealNotifications(), true);

		// A null tag keeps this box out of changedData and analytics; saveClientDetails reads its
		// value directly instead. It does not depend on push, so it is always enabled.
		setupCheckbox(cbReceiveStartsSoonNotifications, null, settingsUser.isStartsSoonNotifications(), false);
	}

	private void setupCheckbox(CheckBox checkBox, String serverName, boolean isChecked, boolean settingRequiresPush) {
		final SettingsApplication settingsApplication = apiProvider.getSettingsApplication();
		checkBox.setChecked(isChecked);
		// Boxes that depend on push are disabled when no push registration id is stored. For
		// example, with no id the free deal box shows its value but cannot be changed, while the
		// two email boxes stay enabled.
		checkBox.setEnabled(!settingRequiresPush || (settingsApplication.getPushRegistrationId() != null));
		// onCheckChanged uses this tag as the PATCH field name.
		checkBox.setTag(serverName);
		checkBox.setOnCheckedChangedListener(this);
	}

	private void sendUserDetails() {
		// We only send the differences if we have changed something
		if (changedData.size() > 0) {
			Bundle bundle = new Bundle();
			// The endpoint is passed as its ordinal, with the map as the data;
			// LoadingPosterFragment makes the request.
			bundle.putSerializable("type", EndPointList.CUSTOMER_PATCH.ordinal());
			bundle.putSerializable("data", changedData);
			startFragment(LoadingPosterFragment.class, bundle);
			// A fresh map means a later back press sends nothing until more boxes change.
			changedData = new HashMap<String, Object>();
		}
	}

	private void saveClientDetails() {
		// Alarms are cancelled before the flag changes and set up after it, so the new alarms
		// follow the saved choice.
		StartsSoonNotificationHandler.cancelAlarms(getActivity());
		apiProvider.getSettingsUser().setStartsSoonNotifications(cbReceiveStartsSoonNotifications.isChecked());
		StartsSoonNotificationHandler.setupAlarms(getActivity());
	}

	// --

	@Override
	public void onCheckChanged(CheckBox checkBox) {
		final String tag = (String) checkBox.getTag();
		if (tag != null) {
			// Toggling twice brings a box back to where it started, so the second change removes
			// the key. For example, unchecked to checked stores tag=true, and checked back to
			// unchecked removes it, so nothing is sent for that field.
			if (changedData.containsKey(tag)) {
				changedData.remove(tag);
			}
			else {
				changedData.put(tag, checkBox.isChecked() ? true : false);
			}

			// Analytics is logged for every tagged change, including one that cancels an earlier
			// change.
			Map<String, Object> notificationDetails = new HashMap<String, Object>(2);
			notificationDetails.put("Notification Name", tag);
			notificationDetails.put("Selected", checkBox.isChecked());
			analyticsWrapper.track(TrackableEvent.NOTIFICATION_SELECTED, notificationDetails);
		}
	}
}
