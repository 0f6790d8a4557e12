package com.belrazo.sdk.common.model;

import android.os.Parcelable;
import com.belrazo.sdk.common.model.User;
import java.util.List;

/**
 * A team of the chat SDK's users.
 */
public interface Team extends android.os.Parcelable {
    String getTeamId();
    List<User> getMembers();
    User getOwner();
    String getTeamName();
}
