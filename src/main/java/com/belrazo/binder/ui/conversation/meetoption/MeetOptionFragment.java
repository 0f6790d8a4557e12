/*
 * Declares an MXFragment subclass that adds no members of its own.
 */
package com.belrazo.binder.ui.conversation.meetoption;

public class MeetOptionFragment extends com.belrazo.binder.ui.base.MXFragment {
}
