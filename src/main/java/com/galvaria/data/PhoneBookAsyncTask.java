/*
 * Background task that reads the device contacts provider, first every email address and then
 * every phone number, wrapping each value alone in its own FollowContact. Cancellation is checked
 * on every row and makes the task return null. Otherwise the collected list is returned, and both
 * cursors are closed in the finally block whatever happens.
 */
package com.galvaria.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.galvaria.proto.FollowContact;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PhoneBookAsyncTask extends AsyncTask<Void, Void, List<FollowContact>> {
	private Context ctx;

	public PhoneBookAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected List<FollowContact> doInBackground(Void... params) {
		Cursor emailCursor = null;
		Cursor phoneCursor = null;
		List<FollowContact> contactList = new ArrayList<>();

		try {
			// Only the data column is queried, so column index 0 below is that value.
			String[] projection = { Email.DATA };
			emailCursor = ctx.getContentResolver().query(Email.CONTENT_URI, projection, null, null, null);
			// A contact with several addresses yields one FollowContact per address; no grouping
			// by contact is done.
			while (emailCursor.moveToNext()) {
				if (isCancelled()) {
					return null;
				}
				String email = emailCursor.getString(0);
				List<String> list = new ArrayList<>();
				list.add(email);
				FollowContact c = new FollowContact();
				c.setEmails(list);
				contactList.add(c);
			}
			// The phone pass starts only after the email cursor is exhausted.
			projection = new String[]{ Phone.DATA };
			phoneCursor = ctx.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
			while (phoneCursor.moveToNext()) {
				if (isCancelled()) {
					return null;
				}
				String phone = phoneCursor.getString(0);
				List<String> list = new ArrayList<>();
				list.add(phone);
				FollowContact c = new FollowContact();
				c.setEmails(list);
				contactList.add(c);
			}
		} catch (Throwable t) {
			// Contacts read before the failure are still returned
			Timber.e(t, "Failed to read contacts");
		} finally {
			if (emailCursor != null) {
				emailCursor.close();
			}
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return contactList;
	}
}
