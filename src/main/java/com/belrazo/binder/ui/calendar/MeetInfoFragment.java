package com.belrazo.binder.ui.calendar;

public class MeetInfoFragment extends com.belrazo.binder.ui.base.MXFragment {
}
