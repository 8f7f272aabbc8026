/*
 * Shows the user's profile tab: a header with following count, credit and photo above a list of
 * activity feed entries, or an empty sign-in view when logged out. Lifecycle and data callbacks
 * funnel into showUi, which picks the view by login state and, when logged in, calls
 * requestProfileData. That method loads device data, then feed data, one at a time. Each load
 * registers this fragment as listener, so onDataLoaded re-enters showUi and moves to the next step
 * until both are valid and the list and header are filled.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.UiProvider;
import com.galvaria.data.Feed;
import com.galvaria.data.FeedList;
import com.galvaria.data.FeedType;
import com.galvaria.model.ShareCodeModel;
import com.galvaria.proto.Customer;
import com.galvaria.proto.Session;
import com.galvaria.ui.TabPage;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.deeplink.DeepLinkingFragment;
import com.galvaria.ui.settings.SettingsActivity;
import com.galvaria.ui.widget.ImageViewCircle;
import com.galvaria.ui.widget.ProfileHeaderView;

import java.text.NumberFormat;

public class ProfileMeFragment extends BaseFragment implements UiProvider.UiProviderListener, TabPage, ProfileHeaderView.OnActionClickedListener {

  /**
   * Passed to ensureLogin by the sign-in button; a RESULT_OK with this code in onActivityResult
   * reloads the page.
   */
  public static final int REQUEST_CODE_SIGN_IN = 25103;
  @Bind(R.id.emptyView)
  View emptyView;

  @Bind(R.id.profileView)
  View profileView;

  @Bind(R.id.activityList)
  ListView activityList;

  @Bind(R.id.progressBar)
  View progressBar;

  private BaseAdapter adapter;
  private EndPointProvider feedProvider;
  private EndPointProvider deviceProvider;
  /**
   * Feed shown by the adapter; it stays null until both providers have valid data, so until then
   * the list is empty.
   */
  private FeedList items;
  private UiProvider uiProvider;
  /**
   * Last credit value written to the header; updateCreditBalance compares against it to skip
   * redundant header updates.
   */
  private double creditBalance;

  private ProfileHeaderView headerView;
  View profileImageView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    feedProvider = apiProvider.getEndPointProvider(EndPointList.FEED_LIST);
    deviceProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE);

    uiProvider = YPlanApplication.getInstance().getUiProvider();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_profile_me, container, false);

    ButterKnife.bind(this, view);
    // The header is a list header row, so ListView position 0 is the header and feed rows start at
    // 1.
    headerView = ProfileHeaderView.newInstance(inflater, activityList, false, this);
    activityList.addHeaderView(headerView);
    profileImageView = ButterKnife.findById(headerView, R.id.profileImage);

    activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row was added without data, so tapping it gives null here and nothing is
        // launched; rows without an appUrl are ignored too.
        Feed feed = ((Feed) parent.getItemAtPosition(position));
        if (feed != null && !TextUtils.isEmpty(feed.appUrl)) {
          Intent intent = new Intent("", Uri.parse(feed.appUrl));
          DeepLinkingFragment.launchFragment(fragmentLauncher, intent, false, "Profile");
        }
      }
    });

    adapter = new BaseAdapter() {
      @Override
      public int getCount() {
        // Returns 0 until requestProfileData has set items, so only the header shows before data
        // arrives.
        return items == null ? 0 : items.feedList.size();
      }

      @Override
      public Object getItem(int position) {
        return items.feedList.get(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
          view = LayoutInflater.from(getActivity()).inflate(R.layout.list_profile_activity, viewGroup, false);
        }

        Feed item = items.feedList.get(position);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(item.type.icon);

        TextView dateText = (TextView) view.findViewById(R.id.date);
        dateText.setText(item.timeStr);

        TextView textText = (TextView) view.findViewById(R.id.text);

        textText.setText(item.text);
        textText.setTextColor(item.type.iconColour);

        Feed nextItem = null;
        if (items.feedList.size() > position + 1) {
          nextItem = items.feedList.get(position + 1);
        }
        // With no next row the comparison is against an empty string, so a last row only counts as
        // same-date if its own timeStr is empty.
        boolean isSameDate = TextUtils.equals(nextItem != null ? nextItem.timeStr : "", item.timeStr);
        // Colour 0x00 is fully transparent; the bottom of the connecting line takes the next row's
        // colour only when both rows share a date.
        int nextColour = nextItem != null && isSameDate ? nextItem.type.iconColour : 0x00;

        int colour = 0x00;
        // Example: rows A and B with the same date give a line fading from A's colour to B's; if B
        // has another date, both ends are 0 and the line is invisible; the last row fades from its
        // colour to transparent, unless it is a SIGNEDUP entry, which stays invisible.
        if ((isSameDate || nextItem == null) && !(nextColour == 0x00 && item.type == FeedType.SIGNEDUP)) {
          colour = item.type.iconColour;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
            colour,
            nextColour
        });

        ImageView lineView = (ImageView) view.findViewById(R.id.listLine);
        lineView.setImageDrawable(gradient);

        return view;
      }
    };
    activityList.setAdapter(adapter);

    showUi();

    analyticsWrapper.pageView("Profile");

    return view;
  }

  @Override
  public void onDestroyView() {
    // creditBalance is reset together with the header so the new header built in onCreateView gets
    // the balance again instead of being skipped as unchanged.
    headerView = null;
    creditBalance = 0;
    ButterKnife.unbind(this);

    super.onDestroyView();
  }

  @Override
  public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
    super.onFragmentStackUpdate(topFrag, parentFrag);

    if (isTopFragment()) {
      showUi();
    }
  }

  @Override
  protected boolean hasActivityToolbar() {
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();

    uiProvider.addListener(UiProvider.UiEvent.PROFILE_IMAGE, this);
    deviceProvider.addApiProviderListener(this);

    showUi();
  }

  @Override
  public void onPause() {
    super.onPause();

    uiProvider.removeListener(UiProvider.UiEvent.PROFILE_IMAGE, this);

    // feedProvider's listener, added in requestProfileData, is removed here too, so load results
    // no longer call back into this fragment while it is paused.
    feedProvider.removeApiProviderListener(this);
    deviceProvider.removeApiProviderListener(this);
  }

  @Override
  public void onDataLoaded(EndPointProvider provider, Object providerData) {
    super.onDataLoaded(provider, providerData);
    showUi();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 100) {
      if (resultCode == Activity.RESULT_CANCELED) {
        finish(Activity.RESULT_CANCELED);
      } else {
        showUi();
      }
    } else if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) {
      // Only a successful sign-in started from the sign-in button triggers a reload; a cancelled
      // sign-in leaves the empty view.
      refreshPage();
    }
  }

  @Override
  public void onUiChange(UiProvider.UiEvent event, Object providerData) {
    showUi();
  }

  @Override
  public void refreshPage() {
    showUi();
  }

  @Override
  public void trackPageVisited() {

  }

  @OnClick(R.id.signInButton)
  public void onSignInClicked() {
    ensureLogin(REQUEST_CODE_SIGN_IN, LoginFragment.Mode.PROFILE);
  }

  @OnClick(R.id.settingsButton)
  @Override
  public void onSettingsClicked() {
    startActivity(SettingsActivity.class, new Bundle());
  }

  @Override
  public void onCreditClicked() {
    startFragment(RedeemCodeFragment.class, null);
  }

  @Override
  public void onAddFriendsClicked() {
    startFragment(FollowFriendsListFragment.class, null);
  }

  private void showUi() {
    // Runs on every lifecycle and data callback, so once data is valid, requestProfileData only
    // refills the list and header.
    if (getFeatureKeeper().isLoggedIn()) {
      profileView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);

      requestProfileData();
    } else {
      profileView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  private void requestProfileData() {
    // Device data is required first; feed loading waits until a later pass finds device data
    // valid.
    if (!deviceProvider.hasValidData()) {
      deviceProvider.addApiProviderListener(this);
      deviceProvider.loadData();
    } else if (!feedProvider.hasValidData()) {
      feedProvider.addApiProviderListener(this);
      feedProvider.loadData();
    } else {
      progressBar.setVisibility(View.GONE);

      items = ((FeedList) feedProvider.getData());
      adapter.notifyDataSetChanged();

      Customer customer = apiProvider.getCurrentSession().getCustomer();
      headerView.setFollowingCount(customer.getFollowing());
    }

    // Credit and photo are refreshed on every pass, including while loads are still pending.
    updateCreditBalance();
    apiProvider.getProfileImageProvider().setupProfileImage((ImageViewCircle) profileImageView);
  }

  private void updateCreditBalance() {
    Session session = apiProvider.getCurrentSession();
    if(session != null && session.getCustomer() != null) {
      double currentCredit = apiProvider.getUserCredits(null);
      if(currentCredit > 0.0) {
        // Skips the header update when the balance has not changed. A zero balance clears the
        // header and resets creditBalance.
        if (creditBalance != currentCredit) {

          // wait for device data
          if(deviceProvider.hasValidData()) {
            creditBalance = currentCredit;
            Customer customer = session.getCustomer();
            NumberFormat creditFormatter = ShareCodeModel.getCreditFormatter(customer.getCreditBalance());
            headerView.setAvailableCredit(UiUtil.formatCurrency(creditBalance, creditFormatter, false));

          } else {
            // The refresh is requested and creditBalance left unchanged, so a later call after the
            // refresh retries the update.
            deviceProvider.refreshData();
          }

        }
      } else {
        headerView.clearAvailableCredit();
        creditBalance = 0;
      }

    } else {
      // No session customer yet: device data is requested only if none has been loaded at all.
      if (deviceProvider.getData() == null) {
        deviceProvider.refreshData();
      }
    }
  }
}
