package com.galvaria.ui.fragment;

import android.os.Bundle;

import com.galvaria.api.EndPointList;
import com.galvaria.data.FriendData;
import com.galvaria.proto.BulkPost;

import java.util.Collections;

/**
 * The "add friends" list: SelectAddFriendsListFragment in ADD_FRIENDS mode, which also saves the
 * follow / unfollow ticks on the server.
 */
public class FollowFriendsListFragment extends SelectAddFriendsListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode is always ADD_FRIENDS, whatever the caller passed. It is set in the arguments
        // before super.onCreate runs.
        getArguments().putSerializable("mode", Mode.ADD_FRIENDS);
        super.onCreate(savedInstanceState);
    }

    /**
     * Posts the friends whose tick differs from the server state: follows in one bulk call,
     * unfollows in another. With saveState the posted ticks become the new server state.
     */
    @Override
    protected void saveListStateOnServer(final boolean saveState) {
        if (friends == null) {
            return;
        }
        BulkPost follow = new BulkPost();
        BulkPost unFollow = new BulkPost();
        for (FriendData friend : friends) {
            // Headers and friends whose tick matches the server state are skipped.
            if (!friend.isHeader && friend.added != friend.addedServerState) {
                if (friend.added) {
                    // Follows send the friend's followUri under "profile"; unfollows send
                    // unFollowUri under "resource_uri".
                    follow.getItems().add(Collections.singletonMap("profile", friend.followUri));
                } else {
                    unFollow.getItems().add(Collections.singletonMap("resource_uri", friend.unFollowUri));
                }
                // Without saveState the server state is left unchanged, so the same changes are
                // posted again on the next call.
                if (saveState) {
                    friend.addedServerState = friend.added;
                }
            }
        }
        post(EndPointList.PROFILE_FOLLOW, follow);
        post(EndPointList.PROFILE_UN_FOLLOW, unFollow);
    }

    private void post(EndPointList endPoint, BulkPost bulkPost) {
        // An empty batch is not posted.
        if (!bulkPost.getItems().isEmpty()) {
            apiProvider.getEndPointProvider(endPoint).postData(bulkPost);
        }
    }
}
