/*
 * Adapter for the favourites list that drops text-block entries and uses the parent's choice of
 * list item class for everything else.
 */
package com.galvaria.ui.collection;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galvaria.api.LikeHandler;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.CollectionListData;
import com.galvaria.ui.fragment.BaseCollectionFragment;

public class FavouritesAdapter extends CollectionAdapter {

  public FavouritesAdapter(
    BaseCollectionFragment fragment,
    RecyclerView listView,
    LinearLayoutManager layoutManager,
    CollectionListData data, String collectionUrl,
    LikeHandler likeHandler,
    int preloadItemsReach,
    boolean containInCard,
    int headerDrawableRes) {
    super(fragment, listView, layoutManager, data, collectionUrl, likeHandler, preloadItemsReach, containInCard, headerDrawableRes);
  }

  @Override
  protected Class getRequiredListClass(CollectionItemData dataItem) {
    boolean hasTextBlock = dataItem.textBlock != null;
    if (hasTextBlock) {
      // Text blocks get no list item here
      return null;
    }
    else
    {
      // Entries without a text block fall back to the parent's mapping unchanged.
      return super.getRequiredListClass(dataItem);
    }
  }
}
