package com.belrazo.binder.ui.calendar;

public class MeetJoinFragment extends com.belrazo.binder.ui.base.MXFragment {

    public static final String ARG_MEET_TYPE = "arg_meet_type";

    public static final String ARG_MEET_ID_EDIT_ENALBE = "arg_meet_id_edit_enable";

    public static final String ARG_JOIN_MEET_ID = "arg_join_meet_id";

    public static final String TAG = "MeetJoinFragment";
}
