/*
 * Backs a RecyclerView list of friends that the user can pick, either with checkboxes or with
 * follow-style tick buttons, and keeps the picked entries in an ordered set. The constructor
 * copies the full list into a filtered list and seeds the selection from entries already marked
 * added. filter() rebuilds the filtered list, and every position lookup reads from it. Entries
 * flagged isHeader are shown as header rows, and both these rows and the sticky header show the
 * name of the first filtered entry. Clicks toggle an entry's added flag, update the selection set
 * and notify the optional listener, within a maximum count.
 */
package com.galvaria.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvaria.R;
import com.galvaria.data.FriendData;
import com.galvaria.ui.widget.CheckBox;
import com.galvaria.ui.widget.CheckedTextTickView;
import com.galvaria.ui.widget.ImageViewCircle;
import com.galvaria.ui.widget.RadioButtonStateListDrawable;
import com.galvaria.ui.widget.recyclerview.HeaderFooterAdapter;
import com.galvaria.ui.widget.recyclerview.StickyAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AddFriendsListAdapter extends HeaderFooterAdapter implements StickyAdapter<AddFriendsListAdapter.StickyHeaderViewHolder> {

    /**
     * Upper limit on selected entries; zero or a negative value turns the limit off, as the click
     * handler only tests it when it is above zero.
     */
    private int maxSelectCount;

    public interface OnFriendsSelectedListener {
        void onFriendsSelected(View view);
    }

    /**
     * Caller's full list; the adapter never adds or removes entries here, and filter() rebuilds
     * filteredFriends from it.
     */
    private final List<FriendData> friends;
    /**
     * The list actually displayed: every position handed to the adapter methods indexes into this
     * list.
     */
    private final List<FriendData> filteredFriends;
    private final LayoutInflater inflater;
    /**
     * Counter text shown in every header, fixed at construction as the full list size minus one,
     * e.g. 11 entries give "10"; filtering does not change it.
     */
    private final String headerCounter;
    private OnFriendsSelectedListener onFriendsSelectedListener;
    /**
     * Picked entries in insertion order, kept in step with each entry's added flag by the click
     * handler.
     */
    private LinkedHashSet<FriendData> selectedFriends;
    private boolean useCheckbox;

    public AddFriendsListAdapter(Context context, List<FriendData> friends, int maxSelectCount, boolean useCheckbox) {
        this.friends = friends;
        this.filteredFriends = new ArrayList<>(friends);
        this.maxSelectCount = maxSelectCount;
        this.useCheckbox = useCheckbox;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerCounter = String.valueOf(friends.size() - 1);
        selectedFriends = new LinkedHashSet<FriendData>();

        // add the already added users to the selected list
        for (FriendData data : friends){
        	if(data.added){
        		selectedFriends.add(data);
        	}
        }
    }

    public void setOnFriendsSelectedListener(OnFriendsSelectedListener onFriendsSelectedListener) {
        this.onFriendsSelectedListener = onFriendsSelectedListener;
    }

    /**
     * Returns the live set, not a copy, so callers see later toggles, and any change they make
     * alters the count checked against maxSelectCount.
     */
    public Set<FriendData> getSelectedFriends() {
        return selectedFriends;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // View type 0 is a header row, as getItemViewTypeImpl returns 0 for entries with isHeader.
        if (viewType == 0) {
            holder = createHeaderView(inflater, parent);
        } else {
            int layoutRes = useCheckbox ? R.layout.list_multiselect_friends_item : R.layout.list_add_friends_item;
            holder = new ItemViewHolder(inflater.inflate(layoutRes, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolderImpl(RecyclerView.ViewHolder holder, int position) {
        final FriendData friend = getItem(position);
        if (friend.isHeader) {
            setupHeader((StickyHeaderViewHolder) holder, position);
        } else {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.profileImage.setImageUrl(friend.imageUrl, false);
            itemHolder.userName.setText(friend.name);
            // In checkbox mode, entries already added on the server cannot be unticked: they get
            // the other text colour, a disabled row and no click listener.
            boolean disallowDeselect = useCheckbox && friend.addedServerState;
            itemHolder.userName.setTextColor(itemHolder.userName.getResources().getColor(disallowDeselect ? R.color.YText : R.color.btnBlueAlternateNormal));
            if(useCheckbox) {
            	CheckBox addFriendC = (CheckBox)itemHolder.addFriend;
            	RadioButtonStateListDrawable.applyTo(addFriendC);
            	addFriendC.setChecked(friend.added, false);
            }else{
                CheckedTextTickView addFriendC = (CheckedTextTickView)itemHolder.addFriend;
                setupButton(addFriendC, friend.added, false);
            }
            // The tag is always 0, because getHeaderPosition returns 0 for every position.
            itemHolder.addFriend.setTag(getHeaderPosition(position));
            itemHolder.itemView.setEnabled(disallowDeselect ? false : true);
            itemHolder.itemView.setOnClickListener(disallowDeselect ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks only new selections once the limit is reached: with maxSelectCount 5
                    // and 5 selected, 5 > 4 shows the toast with {0} replaced by 5, while
                    // deselecting an added entry still gets through.
                    if (maxSelectCount > 0 && !friend.added && getSelectedFriends().size() > maxSelectCount - 1) {
                        Toast.makeText(v.getContext(), v.getResources().getString(R.string.add_friends_too_many).replace("{0}", "" + maxSelectCount), Toast.LENGTH_SHORT).show();
                    } else if(!useCheckbox || !friend.addedServerState) {
                    	// The flag flips first so the widget, the selection set and the listener
                    	// all see the new state.
                    	friend.added = !friend.added;
                    	if(useCheckbox){
                        	CheckBox addFriendC = (CheckBox)itemHolder.addFriend;
                            addFriendC.setChecked(friend.added, true);
                        }else {
                            CheckedTextTickView addFriendC = (CheckedTextTickView) itemHolder.addFriend;
                            setupButton(addFriendC, friend.added, true);
                        }
                        if (friend.added) {
                            selectedFriends.add(friend);
                        } else {
                            selectedFriends.remove(friend);
                        }
                        if (onFriendsSelectedListener != null) {
                            onFriendsSelectedListener.onFriendsSelected(v);
                        }
                    }
                }
            });
        }
    }

    private FriendData getItem(int position) {
        return filteredFriends.get(position);
    }

    @Override
    public int getItemViewTypeImpl(int position) {
        final FriendData friend = getItem(position);
        return friend.isHeader ? 0 : 1;
    }

    @Override
    public int getItemCountImpl() {
        return filteredFriends.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes when filtering moves it.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Position 0 gets id -1 and every later position gets 0, because getHeaderPosition always
        // returns 0, so all rows after the first share one header id.
        return position == 0 ? -1L : getHeaderPosition(position - 1);
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderView(inflater, parent);
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder holder, int position) {
        // setupHeader ignores the shifted position and always reads entry 0.
        setupHeader(holder, position - 1);
    }

    private int getHeaderPosition(int position) {
        return 0;
    }

    /**
     * Without a listener, the label follows the state (following or follow); with a listener it
     * always shows the select label.
     */
    private void setupButton(CheckedTextTickView addFriend, boolean isChecked, boolean animate) {
        addFriend.setChecked(isChecked, animate, true);
        if (onFriendsSelectedListener == null) {
            addFriend.setText(isChecked ? R.string.btn_friends_following : R.string.btn_friends_follow);
        } else {
            addFriend.setText(R.string.btn_friends_select);
        }
    }

    /**
     * An empty or null keyword restores the full list and sets the header and footer views to
     * wrap-content height; any other keyword collapses both to zero height. headerView and
     * footerView come from HeaderFooterAdapter and are dereferenced here, so they must be
     * non-null.
     */
    public void filter(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            filteredFriends.clear();
            filteredFriends.addAll(friends);
            headerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            footerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            filteredFriends.clear();
            for (FriendData friend : friends) {
                // Header entries always stay, so each group keeps its heading; names match as a
                // case-insensitive substring, e.g. "ann" matches "Joanna".
                if (friend.isHeader || indexOfIgnoreCase(friend.name, keyword, 0) !=  -1) {
                    filteredFriends.add(friend);
                }
            }
            headerView.getLayoutParams().height = 0;
            footerView.getLayoutParams().height = 0;
        }
        notifyDataSetChanged();
    }
    
    
    /**
     * Tries each start index from startPos up to the length of str minus the length of searchStr
     * and returns the first case-insensitive match, or -1. For example, "Joanna" searched for
     * "ANN" tests indexes 0 to 3 and returns 2. A search string longer than str returns -1 at
     * once.
     */
    public static int indexOfIgnoreCase(String str, String searchStr, int startPos) {
        final int searchStrLen = searchStr.length();
        final int endLimit = str.length() - searchStrLen;
        for (int i = startPos; i <= endLimit; i++) {
            if (str.regionMatches(true, i, searchStr, 0, searchStrLen)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Static and shared, so inline header rows and the sticky header use the same layout.
     */
    private static StickyHeaderViewHolder createHeaderView(LayoutInflater inflater, ViewGroup parent) {
    	View panel = inflater.inflate(R.layout.list_add_friends_section, parent, false);
    	return new StickyHeaderViewHolder(panel);
    }

    /**
     * The position argument is unused: the title always comes from the first filtered entry and
     * the counter from headerCounter.
     */
    private void setupHeader(StickyHeaderViewHolder holder, int position) {
    	FriendData headerData = getItem(0);
    	holder.title.setText(headerData.name);
        holder.counter.setText(this.headerCounter);
    }

    /**
     * Holds the views of one friend row; addFriend is a CheckBox or a CheckedTextTickView,
     * depending on the layout chosen by useCheckbox.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageViewCircle profileImage;
        TextView userName;
        View addFriend;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.profileImage = (ImageViewCircle) itemView.findViewById(R.id.profileImage);
            // The same placeholder is shown while loading and when the image fails.
            this.profileImage.setDefaultImageResId(R.drawable.profile_small_placeholder);
            this.profileImage.setErrorImageResId(R.drawable.profile_small_placeholder);
            this.userName = (TextView) itemView.findViewById(R.id.userName);
            this.addFriend = itemView.findViewById(R.id.addFriends);
        }

    }

    static class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView counter;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header_title);
            counter = (TextView) itemView.findViewById(R.id.header_counter);
        }
    }

}
