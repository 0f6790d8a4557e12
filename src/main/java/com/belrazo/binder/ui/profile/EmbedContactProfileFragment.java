package com.belrazo.binder.ui.profile;

/**
 * A contact's profile embedded in a tab's right pane (two-pane mode), e.g. beside the call log.
 */
public class EmbedContactProfileFragment extends ContactProfileFragment {
}
