/*
 * Shows one event group as a list cell, with its text, colours, hero image, optional sweetener
 * panel and like checkbox, plus swipe-to-delete when a session exists. getViewHolder builds an
 * ItemViews holder, and apply fills that holder from eventGroup. apply also makes this item the
 * holder's click, like, image-loaded and dismiss target, and stores the holder's swipe listener in
 * the swipeDismiss field. A finished delete swipe sets the deleted flag, and completePendingDelete
 * relies on that flag and on the stored listener. Tapping the content caches the group and opens
 * the details activity with the image's screen bounds.
 */
package com.galvaria.ui.collection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.EventGroupData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.proto.Sweetener;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.ImageSizes;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.drawable.EventSweetenerDrawable;
import com.galvaria.ui.favourites.FavouritesListener;
import com.galvaria.ui.fragment.BaseCollectionFragment;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.widget.CheckBox;
import com.galvaria.ui.widget.ImageViewCircle;
import com.galvaria.ui.widget.NetworkImageView;
import com.galvaria.ui.widget.SwipeDeleteTouchListener;

public class EventItem extends CollectionListItem implements View.OnClickListener, SwipeDeleteTouchListener.DismissCallbacks, NetworkImageView.OnImageLoaded {
  /**
   * Set by the swipe callback and cleared by undo; apply hides the cell while it is true, and
   * completePendingDelete acts only when it is true.
   */
  public boolean deleted;

  /**
   * Caches the looked-up child views so that a recycled cell can be rebound without searching the
   * layout again.
   */
  static class ItemViews extends RecyclerView.ViewHolder {
    NetworkImageView netImgView;
    View infoPanel;
    View sweetenerPanel;
    ImageViewCircle sweetenerIcon;
    TextView sweetenerText;
    TextView eventTime;
    TextView eventLocation;
    TextView eventTitle;
    TextView price;
    CheckBox like;
    ViewGroup content;
    ViewGroup deleteUndo;
    ImageView deleteIcon;
    View eventAddWaitListPanel;
    TextView eventAddWaitList;

    /**
     * Stays null until a session exists, either when the holder is built or on a later apply.
     */
    SwipeDeleteTouchListener swipeDismiss;

    public ItemViews(View v) {
      super(v);

      netImgView = (NetworkImageView) v.findViewById(R.id.eventItemImg);
      infoPanel = v.findViewById(R.id.info);

      sweetenerPanel = v.findViewById(R.id.event_sweetener_panel);

      sweetenerIcon = (ImageViewCircle) v.findViewById(R.id.sweetener_icon);
      // The same placeholder is used while the sweetener image loads and if it fails.
      sweetenerIcon.setDefaultImageResId(R.drawable.profile_small_placeholder);
      sweetenerIcon.setErrorImageResId(R.drawable.profile_small_placeholder);
      sweetenerText = (TextView) v.findViewById(R.id.sweetener_text);

      eventTime = (TextView) v.findViewById(R.id.eventTime);
      eventLocation = (TextView) v.findViewById(R.id.eventLocation);
      eventTitle = (TextView) v.findViewById(R.id.eventTitle);
      price = (TextView) v.findViewById(R.id.price);
      eventAddWaitListPanel = v.findViewById(R.id.eventAddWaitListPanel);
      eventAddWaitList = (TextView) v.findViewById(R.id.eventAddWaitList);

      like = (CheckBox) v.findViewById(R.id.btn_like);
      like.setEnabled(true);

      content = (ViewGroup) v.findViewById(R.id.content);
      deleteUndo = (ViewGroup) v.findViewById(R.id.delete);
      deleteIcon = (ImageView) deleteUndo.findViewById(R.id.image);
    }

    public void cancelAnimations() {
      swipeDismiss.cancelAnimators();
    }
  }

  /**
   * The swipe listener of the holder most recently bound to this item; the undo and confirm clicks
   * and completePendingDelete act through it.
   */
  private SwipeDeleteTouchListener swipeDismiss;
  private EventGroupData eventGroup;
  /**
   * Pending image requests started by preload; each is null when nothing is outstanding.
   */
  private CollectionListItem.ImageLoaderListener imageLoaderListener;
  private CollectionListItem.ImageLoaderListener sweetenerLoaderListener;
  private ImageLoader imageLoader;
  private BaseFragment launcher;
  private LikeHandler likeHandler;
  private String fullCollectionUrl;
  private int parentWidth;
  private float cellAspectRatio;
  @Nullable private FavouritesListener favouritesListener;
  /**
   * Passed on to the details screen only when it is non-empty.
   */
  private final String selectedDate;

  /**
   * When containInCard is true, the item layout is wrapped in a CardView, so itemView is the card
   * rather than the item layout.
   */
  public static RecyclerView.ViewHolder getViewHolder(Context context, ViewGroup parent, boolean containInCard) {
    View v;
    if(containInCard) {
      CardView card = (CardView) LayoutInflater.from(context).inflate(R.layout.list_collection_card, parent, false);
      // The layout is inflated against the card to get matching layout params, but it is not
      // attached, so it is added explicitly on the next line.
      View eventItem = LayoutInflater.from(context).inflate(R.layout.list_collection_event_item, card, false);
      card.addView(eventItem);
      v = card;
    }
    else
    {
      v = LayoutInflater.from(context).inflate(R.layout.list_collection_event_item, parent, false);
    }

    ItemViews viewItems = new ItemViews(v);
    // The swipe listener is attached only if a session exists when the holder is built; later
    // apply calls check again and create it if it is missing.
    if (canSwipeDelete()) {
      viewItems.swipeDismiss = new SwipeDeleteTouchListener(viewItems.content, viewItems.deleteUndo);
      viewItems.content.setOnTouchListener(viewItems.swipeDismiss);
      viewItems.deleteIcon.setColorFilter(ContextCompat.getColor(context, R.color.YWhite), PorterDuff.Mode.SRC_IN);
    }
    return viewItems;
  }

  public EventItem(BaseFragment launcher, CollectionAdapter collectionParent, LikeHandler likeHandler, EventGroupData eventGroupData, String fullCollectionUrl, int verticalIndex, String selectedDate) {
    super(collectionParent, -1, verticalIndex);
    eventGroup = eventGroupData;
    imageLoader = YPlanApplication.getInstance().getCommsProcessor().getImageLoader(false);
    this.launcher = launcher;
    this.fullCollectionUrl = fullCollectionUrl;
    this.likeHandler = likeHandler;

    // Undo clears the pending delete and asks the stored swipe listener to cancel, which needs
    // apply to have run with a session.
    deleteUndoClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        deleted = false;
        swipeDismiss.cancel();
      }
    };

    deleteConfirmClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        completePendingDelete();
      }
    };

    // Runs after the checkbox has already toggled. If ensureLogin returns false, the box is reset
    // from eventGroup. Otherwise the new checked state picks like or unlike, and a failure resets
    // the box.
    likeClick = new CheckBox.OnCheckedChangedListener() {
      @Override
      public void onCheckChanged(CheckBox view) {
        if (!EventItem.this.likeHandler.ensureLogin()) {
          updateLike(view);
        } else {

          LikeHandler.OnLikeChangeListener listener = new LikeHandler.OnLikeChangeListener() {
            @Override
            public void onUpdateSuccess() {
              if (view.isChecked()) {
                SettingsApplication settings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
                boolean favouriteAddedBefore = settings.hasFavouriteBeenAddedBefore();
                // The settings flag is set before the snackbar shows, so the "added" snackbar
                // appears only on the first favourite ever added.
                if (!favouriteAddedBefore) {
                  settings.setFavouriteAdded();
                  UiUtil.showAddedToFavoritesSnackbar(
                          view, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              if (favouritesListener != null) {
                                favouritesListener.onViewFavouritesClicked(eventGroup);
                              }
                            }
                          });
                }
              } else {
                // The listener is told about the removal before the snackbar shows; the snackbar's
                // undo path then reports the undo and resyncs the box.
                if (favouritesListener != null) {
                  favouritesListener.onFavouriteRemoved(EventItem.this);
                }
                UiUtil.showRemovedFromFavoritesSnackbar(
                        view, likeHandler, eventGroup, new LikeHandler.SimpleOnLikeChangedListener() {
                          @Override
                          public void onUpdateSuccess() {
                            if (favouritesListener != null) {
                              favouritesListener.onFavouriteRemoveUndone();
                            }
                            updateLike(view);
                          }

                          @Override
                          public void onUpdateFailed() {
                            updateLike(view);
                          }
                        }
                );
              }
            }

            @Override
            public void onUpdateFailed() {
              updateLike(view);
            }
          };

          if (view.isChecked()) {
            EventItem.this.likeHandler.like(eventGroup, listener);
          } else {
            EventItem.this.likeHandler.unlike(eventGroup, listener);
          }
        }
      }
    };

    this.selectedDate = selectedDate;
  }

  public void setFavouritesListener(@Nullable FavouritesListener favouritesListener) {
    this.favouritesListener = favouritesListener;
  }

  private static boolean canSwipeDelete() {
    // Only allow the user to swipe to delete items if they are logged in
    return YPlanApplication.getInstance().getApiProvider().getCurrentSession() != null;
  }

  private void updateLike(CheckBox likeCheck) {
    // The box is checked exactly when likeUri is non-null, so it follows the group's stored like
    // state, not the last tap.
    likeCheck.setChecked(eventGroup.likeUri != null, false);
  }

  private void setupInfo(ItemViews viewItems, int panelColour, String addWaitList) {

    // Keeps the RGB but forces alpha to 0xA0; for example, 0xFF336699 becomes 0xA0336699.
    viewItems.infoPanel.setBackgroundColor(0xA0FFFFFF & panelColour);

    // Determine if the text should be light or dark based on the
    // brightness of the colour:
    // 0.299*R + 0.587*G + 0.114*B < 168.3
    float brightness = 0.299F * ((panelColour >> 16) & 0xFF)
      + 0.587F * ((panelColour >> 8) & 0xFF)
      + 0.114F * (panelColour & 0xFF);
    // Example: 0xFF336699 gives 0.299*51 + 0.587*102 + 0.114*153 = 92.57, which is below 168.3, so
    // the text is light (0xFFFFFFF3).
    int textColour = brightness < 168.3F ? 0xFFFFFFF3 : 0xFF3F4D56;

    boolean hasAddWaitListOverlay = addWaitList != null;
    // With overlay text, the title keeps its RGB but its alpha drops to 0x66, so it fades behind
    // the overlay.
    viewItems.eventTitle.setTextColor(hasAddWaitListOverlay
      ? (0x66FFFFFF & textColour)
      : textColour);

    viewItems.eventTime.setTextColor(textColour);
    viewItems.price.setTextColor(textColour);
    // The overlay panel gets a 0x66 black tint when overlay text exists and is fully transparent
    // otherwise.
    viewItems.eventAddWaitListPanel.setBackgroundColor(hasAddWaitListOverlay
      ? 0x66000000
      : 0x00000000);

    viewItems.eventAddWaitList.setVisibility(hasAddWaitListOverlay
      ? View.VISIBLE
      : View.INVISIBLE);
    viewItems.eventAddWaitList.setText(addWaitList);
  }

  @Override
  public RecyclerView.ViewHolder apply(RecyclerView.ViewHolder holder) {
    super.apply(holder);

    ItemViews viewItems = (ItemViews) holder;
    Context context = viewItems.itemView.getContext();

    // onClick finds this holder through the content view's tag, which is set at the end of this
    // method.
    viewItems.content.setOnClickListener(this);
    // A holder built before login has no swipe listener, so one is created here. init(this)
    // rebinds the listener because recycled holders move between items.
    if (canSwipeDelete()) {
      if (viewItems.swipeDismiss == null) {
        viewItems.swipeDismiss = new SwipeDeleteTouchListener(viewItems.content, viewItems.deleteUndo);
        viewItems.content.setOnTouchListener(viewItems.swipeDismiss);
        viewItems.deleteIcon.setColorFilter(ContextCompat.getColor(context, R.color.YWhite), PorterDuff.Mode.SRC_IN);
      }
      viewItems.swipeDismiss.init(this);
      swipeDismiss = viewItems.swipeDismiss;
      viewItems.deleteUndo.setOnClickListener(deleteUndoClick);
      viewItems.deleteIcon.setOnClickListener(deleteConfirmClick);
    }
    viewItems.like.setOnCheckedChangedListener(likeClick);
    updateLike(viewItems.like);

    parentWidth = context.getResources().getDisplayMetrics().widthPixels;
    float minCellHeight = UiUtil.dipToPixels(context.getResources(), 320);

    // Screen width divided by 320dp, clamped to the ImageSizes range; for example, 1080 px over
    // 960 px gives 1.125 before clamping.
    cellAspectRatio = parentWidth / minCellHeight;
    cellAspectRatio = Math.min(cellAspectRatio, ImageSizes.MAX_ASPECT_RATIO);
    cellAspectRatio = Math.max(cellAspectRatio, ImageSizes.MIN_ASPECT_RATIO);

    viewItems.netImgView.setAspectRatio(cellAspectRatio);
    viewItems.eventTime.setText(eventGroup.desc.eventType + ", " + eventGroup.dateRange);
    viewItems.eventLocation.setText(eventGroup.desc.venueLocation);
    viewItems.eventTitle.setText(eventGroup.desc.eventName);

    viewItems.price.setText(eventGroup.priceRange);
    setupInfo(viewItems, eventGroup.desc.imgGradient, eventGroup.desc.listOverlayText);

    NetworkImageView imgView = viewItems.netImgView;
    imgView.setBackgroundResource(R.drawable.list_events_item_img_bg);
    imgView.setReplaceBackgroundOnImageLoaded(true);
    imgView.setImageUrl(eventGroup.desc.imgUrl, false);
    // Once the image loads, hasPreloaded is set, so later preload bookkeeping sees the image as
    // fetched.
    imgView.setOnImageLoadedListener(this);

    if (hasSweetener()) {
      Sweetener sweetener = eventGroup.desc.sweetener;

      viewItems.sweetenerPanel.setVisibility(View.VISIBLE);
      viewItems.sweetenerIcon.setRoundingEnabled(sweetener.isImageNeedsRounding());
      viewItems.sweetenerIcon.setImageUrl(sweetener.getImage(), false);
      viewItems.sweetenerText.setText(sweetener.getText());
      viewItems.sweetenerText.setTextColor(UiUtil.getSolidColor(sweetener.getTextColor(), 0));
      Resources res = context.getResources();
      // The panel background is rebuilt on every bind from two theme colours.
      viewItems.sweetenerPanel.setBackgroundDrawable(new EventSweetenerDrawable(res, res.getColor(R.color.YPaper), res.getColor(R.color.YCream)));
    } else {
      viewItems.sweetenerPanel.setVisibility(View.GONE);
    }

    // A pending or confirmed delete keeps the item bound but takes the cell out of the layout with
    // GONE.
    viewItems.itemView.setVisibility(deleted ? View.GONE : View.VISIBLE);

    viewItems.content.setTag(viewItems);
    return viewItems;
  }

  @Override
  public void preload() {
    // Starts the fetches before the cell is bound; the listeners are kept so cancelPreload can
    // stop them.
    imageLoaderListener = getImageLoaderListener(imageLoader, eventGroup.desc.imgUrl);
    Sweetener sweetener = eventGroup.desc.sweetener;
    if (sweetener != null) {
      sweetenerLoaderListener = getImageLoaderListener(imageLoader, sweetener.getImage());
    }
  }

  @Override
  public void cancelPreload() {
    // Each listener is nulled after cancelling, so a repeated cancel does nothing.
    if (imageLoaderListener != null) {
      imageLoaderListener.cancelRequest();
      imageLoaderListener = null;
    }
    if (sweetenerLoaderListener != null) {
      sweetenerLoaderListener.cancelRequest();
      sweetenerLoaderListener = null;
    }
  }

  @Override
  public void onImageLoaded(NetworkImageView imgView) {
    hasPreloaded = true;
  }

  /**
   * Sends the screen bounds of a band centred in the image, MAX_ASPECT_RATIO times its height
   * wide. For example, a ratio of 2, height 500, width 1080 and x 0 give w=1000, left=40 and
   * right=1040.
   */
  public void onClick(View view) {
    int[] loc = new int[2];
    NetworkImageView imgView = ((ItemViews) view.getTag()).netImgView;
    imgView.getLocationOnScreen(loc);
    int top = loc[1];
    float w = ImageSizes.MAX_ASPECT_RATIO * imgView.getHeight();
    float l = loc[0] + (imgView.getWidth() - w) / 2.0F;
    float r = l + w;

    Bundle intentData = new Bundle();
    // The source records the collection URL, the list, the tapped view, both indices and the
    // scroll offset for the details screen.
    intentData.putSerializable("source", new EventSource(fullCollectionUrl, adapter.listView, view, horizontalIndex,
      verticalIndex, 0, adapter.scrollY));
    intentData.putInt("top", top);
    intentData.putInt("left", (int) l);
    intentData.putInt("right", (int) r);
    if (!TextUtils.isEmpty(selectedDate)) intentData.putString("preSelectedDate", selectedDate);

    // Cache this EventGroupData for EventGroupDetailsActivity.
    MemoryCache.INSTANCE.updateEventGroup(eventGroup);

    launcher.startActivity(EventGroupDetailsActivity.class, intentData);
  }

  public boolean hasSweetener() {
    return eventGroup.desc.sweetener != null;
  }

  private View.OnClickListener deleteUndoClick;
  private View.OnClickListener deleteConfirmClick;
  private CheckBox.OnCheckedChangedListener likeClick;

  /**
   * Every event cell can be swiped.
   */
  public boolean canDismiss() {
    return true;
  }

  public void onDeleteChanged(View content, boolean delete) {
    deleted = delete;
  }

  /**
   * The launcher must be a BaseCollectionFragment here, or the cast throws.
   */
  public void onStartingDeleteSwipe() {
    ((BaseCollectionFragment) launcher).deletePending();
  }

  public void completePendingDelete() {
    // Returns early unless a delete is pending and not yet done, so row-wide calls reach only
    // swiped items and each group is deleted once.
    if (!deleted || eventGroup.isDeleted) {
      return;
    }

    eventGroup.isDeleted = true;
    ((BaseCollectionFragment) launcher).deleteEvent(eventGroup);
    // Relies on swipeDismiss having been stored by an apply that ran with a session.
    swipeDismiss.complete();
  }
}
