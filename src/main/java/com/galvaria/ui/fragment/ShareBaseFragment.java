/*
 * Builds a share chooser for a subclass's content and reports the outcome to analytics. The share
 * menu item calls promptUserForShareSelection. That method lists the apps that accept plain-text
 * sends, ranks them, and puts an optional Facebook entry at the top. Choosing an app sends the
 * subclass's subject and text straight to that activity. Choosing Facebook builds a link share
 * from the subclass's bundle and routes the result back through onActivityResult into the
 * CallbackManager. The subclass supplies the share text, the Facebook fields and the event names
 * for each analytics state.
 */
package com.galvaria.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galvaria.R;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class ShareBaseFragment extends BaseFragment {

	/**
	 * Created fresh on each Facebook share and left null until the first one, so onActivityResult
	 * only forwards results once a Facebook dialog has been opened.
	 */
	private CallbackManager callbackManager;
	/**
	 * The row the user last tapped; sendAnalyticsShareResult reads its appName later, when the
	 * Facebook callback fires.
	 */
	private ListItem selectedItem;
	/**
	 * Held so the click handler can tell the Facebook row apart by identity rather than by its
	 * fields.
	 */
	private ListItem facebookShareItem;

	/**
	 * Returns the subject at index 0 and the body at index 1; when isShortText is true, index 0 is
	 * ignored.
	 */
	public abstract String[] getShareIntentParams(Intent intent, boolean isShortText);

	public abstract Bundle getShareFacebookBundle();

	/**
	 * The state is 0 when the chooser opens, 1 for a Facebook share that succeeded and -1 for one
	 * that was cancelled; the returned event is tracked with the same props map, which the
	 * subclass may fill.
	 */
	public abstract TrackableEvent onShareAnalytics(int state, Map<String, Object> properties);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.add(0, R.id.menu_item_share, 0, R.string.event_overview_share_menu);
		item.setIcon(R.drawable.abc_ic_menu_share_mtrl_alpha);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the loadingDialog.show that showFacebookShareDialog makes, once control comes
		// back to this screen.
		loadingDialog.hide(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass still gets the first look at every item; the share item then forces true
		// whatever it returned.
		boolean res = super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.menu_item_share) {
			promptUserForShareSelection();
			res = true;
		}
		return res;
	}
	
	public void promptUserForShareSelection() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		final ArrayList<ListItem> items = getIntentListItems(intent);
		// Sorts by descending installTimeSecs. The listed clients (MAX_VALUE) come first, then
		// email apps (MAX_VALUE-1), then SMS apps (MAX_VALUE-2), then every other app by its last
		// update, newest first.
		Collections.sort(items, new Comparator<ListItem>() {
			public int compare(ListItem lhs, ListItem rhs) {
				return rhs.installTimeSecs - lhs.installTimeSecs;
			}
		});

		// The Facebook row is inserted after sorting so it always sits at index 0; it carries no
		// package or activity name.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			facebookShareItem = new ListItem();
			facebookShareItem.icon = getResources().getDrawable(R.drawable.facebook_icon);
			facebookShareItem.appName = getString(R.string.share_with_facebook);
			items.add(0, facebookShareItem);
		}

		ListAdapter adapter = new ArrayAdapter<ListItem>(getActivity(), android.R.layout.select_dialog_item,
				android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				//Put the image on the TextView
				Drawable icon = items.get(position).icon;
				int iconSize = UiUtil.dipToPixels(v.getResources(), 32);
				// setCompoundDrawables draws using the drawable's existing bounds, so they are set
				// here to a 32dp square first.
				icon.setBounds(0, 0, iconSize, iconSize);
				tv.setCompoundDrawables(icon, null, null, null);
				tv.setCompoundDrawablePadding(UiUtil.dipToPixels(v.getResources(), 12));

				return v;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.share_with);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				//User chose the different items
				dialog.dismiss();

				selectedItem = items.get(item);

				// A reference comparison; only the one instance made in this call matches.
				if (selectedItem == facebookShareItem) {
					showFacebookShareDialog();
				} else {
					String[] params = getShareIntentParams(intent, selectedItem.isShortText);
					
					// Short-text targets (SMS apps and the listed clients) get the body only, with
					// no subject.
					if (!selectedItem.isShortText) {
						intent.putExtra(Intent.EXTRA_SUBJECT, params[0]);
					}
					intent.putExtra(Intent.EXTRA_TEXT, 	  params[1]);
					Timber.e("Share packageName = %s activityName = %s", selectedItem.packageName, selectedItem.activityName);
					// An explicit component makes the chosen app handle the intent directly
					// instead of opening the system chooser again.
					intent.setClassName(selectedItem.packageName, selectedItem.activityName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// When this fragment is nested, the result goes to the parent fragment under
					// request code 102.
					getSharingFragment().startActivityForResult(intent, 102);
				}
			}
		});
		AlertDialog dialog = builder.create();
		//Show the Dialog
		dialog.show();
		
		Map<String, Object> props = new HashMap<String, Object>();
		// State 0 records that the chooser was shown, before anything is picked.
		TrackableEvent evtName = onShareAnalytics(0, props);
		analyticsWrapper.track(evtName, props);
	}

	private Fragment getSharingFragment() {
		return getParentFragment() != null ? getParentFragment() : this;
	}

	private ArrayList<ListItem> getIntentListItems(Intent intent) {
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
		ArrayList<ListItem> items = new ArrayList<ListItem>(resInfos.size());

		// Try and determine the email / sms clients.
		ArrayList<String> smItems    = getTopPriorityListItems(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", 	 "", null)));
		ArrayList<String> emailItems = getTopPriorityListItems(new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", "", null)));

		for (ResolveInfo resInfo : resInfos) {
			String packageName = resInfo.activityInfo.packageName;
			// The native Facebook app is left out of the list because Facebook sharing goes
			// through ShareDialog and the separate row instead.
			if (!UiUtil.isEmpty(packageName) && !packageName.contains("com.facebook.katana")) {
				ListItem listItem = new ListItem();
				listItem.appName   = String.valueOf(resInfo.loadLabel(pm));
				listItem.icon 	   = resInfo.loadIcon(pm);
				listItem.packageName = packageName;
				listItem.activityName = resInfo.activityInfo.name;
				listItem.isShortText = smItems.contains(packageName);
				
				try {
					// All twitter clients get special treatment.
					if (packageName.contains("com.twitter.android") ||
						packageName.contains("com.amazon.unifiedsharetwitter") ||
						packageName.contains("com.levelup.touiteur") ||
						packageName.contains("com.handmark.tweetcaster") ||
						packageName.contains("jp.r246.twicca"))
					{
						listItem.isShortText = true;
						listItem.installTimeSecs = Integer.MAX_VALUE;
					} else {
						if (emailItems.contains(packageName)) {
							listItem.installTimeSecs = Integer.MAX_VALUE-1;
						} else if (listItem.isShortText) {
							listItem.installTimeSecs = Integer.MAX_VALUE-2;
						} else {
							// Seconds since the epoch fit in an int. For example, a lastUpdateTime
							// of 1,500,000,000,000 ms gives 1,500,000,000.
							listItem.installTimeSecs = (int) (pm.getPackageInfo(packageName, 0).lastUpdateTime / 1000);
						}
					}
				} catch (Throwable e) {
				}
				// The item is added even if getPackageInfo threw; its installTimeSecs then stays
				// 0, so it sorts last.
				items.add(listItem);
			}
		}
		return items;
	}

	private ArrayList<String> getTopPriorityListItems(Intent intent) {
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
		ArrayList<String> items = new ArrayList<String>(resInfos.size());
		for (ResolveInfo resInfo : resInfos) {
			items.add(resInfo.activityInfo.packageName);
		}
		return items;
	}

	/**
	 * ArrayAdapter takes each row's text from toString, so appName is what the dialog shows.
	 */
	class ListItem {
		public String appName;
		public Drawable icon;
		public int installTimeSecs;
		public String packageName, activityName;
		public boolean isShortText;
		@Override
		public String toString() {
			return appName;
		}
	}
	
	private void showFacebookShareDialog() {
		loadingDialog.show(true);

		// The bundle must hold "caption", "description", "link" and "picture"; the link and
		// picture strings are parsed into Uris.
		Bundle params = getShareFacebookBundle();

		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentTitle(params.getString("caption"))
				.setContentDescription(params.getString("description"))
				.setContentUrl(Uri.parse(params.getString("link")))
				.setImageUrl(Uri.parse(params.getString("picture")))
				.build();

		ShareDialog shareDialog = new ShareDialog(getActivity());

		callbackManager = CallbackManager.Factory.create();

		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// A success reports state 1 and a cancel reports -1, each with the tapped app's
				// name as "method"; errors go to a separate Facebook error tracker instead.
				sendAnalyticsShareResult(1);
			}

			@Override
			public void onCancel() {
				sendAnalyticsShareResult(-1);
			}

			@Override
			public void onError(FacebookException error) {
				analyticsWrapper.trackFacebookError(error, false);
			}
		});

		shareDialog.show(linkContent);
	}

	private void sendAnalyticsShareResult(int action) {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("method", selectedItem.appName);
		TrackableEvent evtName = onShareAnalytics(action, props);
		analyticsWrapper.track(evtName, props);
	}
}
