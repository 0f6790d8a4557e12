package com.belrazo.binder.ui.meet.floating;

public class MeetFloatViewImpl {
}
