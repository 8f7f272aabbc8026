/*
 * Callbacks for opening a group's favourites, removing a favourite item and undoing that removal.
 */
package com.galvaria.ui.favourites;

import com.galvaria.data.EventGroupData;
import com.galvaria.ui.collection.EventItem;

public interface FavouritesListener {

    public void onViewFavouritesClicked(EventGroupData data);

    public void onFavouriteRemoved(final EventItem listItem);

    public void onFavouriteRemoveUndone();
}
