package com.belrazo.binder.ui.calendar;

public class ScheduleMeetFragment extends com.belrazo.binder.ui.base.MXFragment {
}
