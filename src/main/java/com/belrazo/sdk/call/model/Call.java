/*
 * Describes a call as a Parcelable value exposing its peer's name, number and user, its state and
 * its type.
 */
package com.belrazo.sdk.call.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

public interface Call extends Parcelable {
    String getPeerName();

    String getPeerNumber();

    User getPeerUser();

    CallState getCallState();

    CallType getCallType();

    enum CallType {
        CALL,
        PBX,
    }
}
