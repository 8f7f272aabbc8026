/*
 * Binds SettingsNotificationFragment's seven checkbox fields to views in an inflated layout, and
 * clears them again. bind finds each view by id through the Finder, requiring it to exist, casts
 * it to the app's CheckBox widget and assigns it to the matching target field; the field-name
 * strings are used only in the Finder's error messages. unbind sets the same seven fields back to
 * null, so the fragment keeps no references to a destroyed view hierarchy.
 */
package com.galvaria.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.ui.widget.CheckBox;

public class SettingsNotificationFragment$$ViewBinder<T extends com.galvaria.ui.fragment.SettingsNotificationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id must resolve to a view that can be cast to com.galvaria.ui.widget.CheckBox; for a
   * missing view or one of the wrong type, findRequiredView and castView fail instead of leaving
   * the field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_receive_free_deal_notifications, "field 'cbFreeDealNotifications'");
    target.cbFreeDealNotifications = (CheckBox) finder.castView(view, R.id.setting_receive_free_deal_notifications, "field 'cbFreeDealNotifications'");
    view = finder.findRequiredView(source, R.id.setting_receive_friends_notifications, "field 'cbFriendsNotifications'");
    target.cbFriendsNotifications = (CheckBox) finder.castView(view, R.id.setting_receive_friends_notifications, "field 'cbFriendsNotifications'");
    view = finder.findRequiredView(source, R.id.setting_receive_newsletter_emails, "field 'cbNewsletterEmails'");
    target.cbNewsletterEmails = (CheckBox) finder.castView(view, R.id.setting_receive_newsletter_emails, "field 'cbNewsletterEmails'");
    view = finder.findRequiredView(source, R.id.setting_receive_reward_emails, "field 'cbRewardEmails'");
    target.cbRewardEmails = (CheckBox) finder.castView(view, R.id.setting_receive_reward_emails, "field 'cbRewardEmails'");
    view = finder.findRequiredView(source, R.id.setting_receive_reward_notifications, "field 'cbRewardNotifications'");
    target.cbRewardNotifications = (CheckBox) finder.castView(view, R.id.setting_receive_reward_notifications, "field 'cbRewardNotifications'");
    view = finder.findRequiredView(source, R.id.setting_receive_special_deal_notifications, "field 'cbSpecialDealNotifications'");
    target.cbSpecialDealNotifications = (CheckBox) finder.castView(view, R.id.setting_receive_special_deal_notifications, "field 'cbSpecialDealNotifications'");
    view = finder.findRequiredView(source, R.id.setting_receive_starts_soon, "field 'cbReceiveStartsSoonNotifications'");
    target.cbReceiveStartsSoonNotifications = (CheckBox) finder.castView(view, R.id.setting_receive_starts_soon, "field 'cbReceiveStartsSoonNotifications'");
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroyView; reading these fields after
   * it, before a new bind, gives null.
   */
  @Override public void unbind(T target) {
    target.cbFreeDealNotifications = null;
    target.cbFriendsNotifications = null;
    target.cbNewsletterEmails = null;
    target.cbRewardEmails = null;
    target.cbRewardNotifications = null;
    target.cbSpecialDealNotifications = null;
    target.cbReceiveStartsSoonNotifications = null;
  }
}
