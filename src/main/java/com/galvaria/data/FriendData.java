/*
 * Row in a friend list: either a header built from a name or a profile entry with follow links and
 * an added state.
 */
package com.galvaria.data;

import android.support.annotation.Nullable;

import com.galvaria.proto.Profile;
import com.galvaria.proto.ProfileInfo;

import java.io.Serializable;

public class FriendData implements Serializable {
	public String name;
	public String imageUrl;
	public boolean isHeader;

	@Nullable
	public String followUri;
	@Nullable
	public String unFollowUri;
	public boolean added;
	public boolean addedServerState;

	public FriendData(String name) {
		// Header rows carry only the name; the links stay null and added is false.
		this.name = name;
		this.isHeader = true;
	}

	public FriendData(ProfileInfo profileInfo, boolean added) {
		// Both flags start equal; added is public and can change later, while addedServerState
		// keeps the value passed here.
		this.added = added;
		this.addedServerState = added;
		Profile prof = profileInfo.getProfile();
		this.name = prof.getName();
		this.followUri = prof.getResourceUri();
		this.unFollowUri = profileInfo.getFollowing();
		this.imageUrl = prof.getImage();
	}
}
