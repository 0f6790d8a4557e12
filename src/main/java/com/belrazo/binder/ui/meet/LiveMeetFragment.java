package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.base.MXFragment;

/**
 * The screen of a running meet, handed to the host by MeetSessionController.createMeetFragment.
 * The meet screens themselves are not in the build yet (see README): this fragment has no content.
 */
public class LiveMeetFragment extends MXFragment {
}
