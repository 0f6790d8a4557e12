/*
 * Declares an MXFragment subclass that adds no members of its own.
 */
package com.belrazo.binder.ui.contacts;

public class LocalContactsFragment extends com.belrazo.binder.ui.base.MXFragment {
}
