package com.galvaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.CollectionListData;
import com.galvaria.data.EventGroupData;
import com.galvaria.platform.StartsSoonNotificationHandler;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.settings.SettingsDebug;
import com.galvaria.ui.dev_options.SeatMapListActivity;

public class DebugActivity extends Activity implements View.OnClickListener {

	public static Intent newActivityIntent(Activity fromActivity){
		return new Intent(fromActivity, DebugActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		// Binding attaches the click handler for the seat maps section.
		ButterKnife.bind(this);
		setupCheckableView(R.id.cbShowDebugNotif, SettingsDebug.isShowDebugNotificationEnabled());
		setupCheckableView(R.id.cbIsFakePayment, SettingsDebug.isFakePayment());
		setupCheckableView(R.id.cbIsFakeBookings, SettingsDebug.isFakeBookings());
		setupCheckableView(R.id.cbIsFullNetworkDebug, SettingsDebug.isFullNetworkLog());
		setupCheckableView(R.id.cbIsShowErrorToasts, SettingsDebug.isShowErrorToasts());
		// These views all use this activity as their click listener, so each id here needs a case
		// in onClick.
		setupClickableView(R.id.btnSetDebugServer);
		setupClickableView(R.id.editPushRegId);
		setupClickableView(R.id.btnShowStartsSoonNoti);
		setupClickableView(R.id.btnShowEventId);
		setupClickableView(R.id.lastPushReceived);
		((TextView)findViewById(R.id.editDebugServer)).setText(SettingsDebug.getDebugServer());
		SettingsApplication appSettings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
		// The field keeps its layout text when no registration id is stored.
		if(!TextUtils.isEmpty(appSettings.getPushRegistrationId())){
			((TextView)findViewById(R.id.editPushRegId)).setText(appSettings.getPushRegistrationId());
		}
		((TextView)findViewById(R.id.lastPushReceived)).setText("Last Push Received: "+appSettings.getLastPushUri());
		addMultiDateDeals();
	}

	@OnClick(R.id.seatMapsSectionView)
    public void onSeatMapsSectionClicked() {
		SeatMapListActivity.start(this);
	}

	private void setupClickableView(int viewId){
		View v = findViewById(viewId);
		v.setOnClickListener(this);
	}

	/**
	 * The view must implement Checkable or the cast throws; it shows the stored state before any
	 * click.
	 */
	private void setupCheckableView(int viewId, boolean isChecked){
		View v = findViewById(viewId);
		v.setOnClickListener(this);
		((Checkable)v).setChecked(isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbShowDebugNotif:
			// Reads the view's checked state after the click and stores it as the new flag.
			SettingsDebug.setShowDebugNotification(((Checkable)v).isChecked());
			break;
		case R.id.cbIsFakePayment:
			SettingsDebug.setFakePayment(((Checkable) v).isChecked());
			break;
		case R.id.cbIsFakeBookings:
			SettingsDebug.setFakeBookings(((Checkable) v).isChecked());
			break;
		case R.id.cbIsFullNetworkDebug:
			SettingsDebug.setFullNetworkLog(((Checkable) v).isChecked());
			break;
		case R.id.cbIsShowErrorToasts:
			SettingsDebug.setShowErrorToasts(((Checkable) v).isChecked());
			break;
		case R.id.btnSetDebugServer:
			String server = ((EditText)findViewById(R.id.editDebugServer)).getText().toString();
			if(UiUtil.isEmpty(server) || server.startsWith("http://") || server.startsWith("https://")){
				SettingsDebug.setDebugServer(server);
				YPlanApplication.getInstance().getCommsProcessor().setServer(server);
				Toast.makeText(this, "Server set!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "Invalid server!!",  Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnShowEventId:
			String uri = "event/"+((EditText)findViewById(R.id.editEventId)).getText().toString();
			showPushNofification(uri);
			finish();
			break;
		case R.id.btnShowStartsSoonNoti:
			// Schedules the notification time one hour ahead: 1000 * 60 * 60 ms is 3,600,000 ms.
			StartsSoonNotificationHandler.showNotification(this, "", "Fuzzyberta", System.currentTimeMillis() + 1000 * 60 * 60);
			break;
		case R.id.editPushRegId:
			copyToClipboard(((TextView)findViewById(R.id.editPushRegId)).getText());
			break;
		case R.id.lastPushReceived:
			SettingsApplication appSettings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
			showPushNofification(appSettings.getLastPushUri());
			finish();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void copyToClipboard(CharSequence textToCopy){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", textToCopy);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(getApplicationContext(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
	}

	private void showPushNofification(String uri){
		if(!uri.startsWith("push://")){
			uri = "push://"+uri;
		}
		Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(uri));
        i.putExtra("payload", uri);
        startActivity(i);
	}

	private void addMultiDateDeals(){
		final LinearLayout mainPanel = (LinearLayout) findViewById(R.id.multi_deal_panel);
		View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	EventGroupData data = (EventGroupData) view.getTag();
            	String uri = data.resourceUri;
            	String groupId = uri.substring("/api/app/event_group/".length(), data.resourceUri.length()-1);
                String url = "yplan://event?group_id="+groupId;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        };
        
		// Casts whatever the home provider currently holds to CollectionListData; single event
		// groups are labelled "Home", and carousel groups take the carousel title.
		CollectionListData dealCollection = (CollectionListData)YPlanApplication.getInstance().getApiProvider().getHomeProvider().getData();
		for(CollectionItemData item: dealCollection.items) {
			if (item.eventGroup != null) {
				addMultiDateDeals(mainPanel, l, item.eventGroup, "Home");
			
			} else if (item.carousel != null){
				for(EventGroupData group : item.carousel.items){
					addMultiDateDeals(mainPanel, l, group, item.carousel.title);
				}
				
			}
		}
	}

	/**
	 * Adds an underlined, clickable row only for groups whose description has feedback, showing
	 * the event name and rating; the group is stored as the tag so the shared listener can read
	 * it.
	 */
	private void addMultiDateDeals(final LinearLayout mainPanel, final View.OnClickListener listener, final EventGroupData data, final String tab) {
		if (data.desc.feedback != null) {
			TextView tv = new TextView(this);
			if (data.desc.feedback == null) {
				tv.setText(data.desc.eventName + " (" + data.eventList.length + " " + tab + ")");
			}else{
				tv.setText(data.desc.eventName + " -> Feedback: "+data.desc.feedback.getRating());
			}
			// Adds 8dp of top and bottom padding, converted to pixels for the screen density.
			tv.setPadding(0, UiUtil.dipToPixels(getResources(), 8), 0, UiUtil.dipToPixels(getResources(), 8));
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tv.setTextSize(14);
			tv.setTag(data);
			tv.setOnClickListener(listener);
			mainPanel.addView(tv);
		}
	}
    
}
