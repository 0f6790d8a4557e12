/*
 * Saves and restores the fragment's mSelectedTab in a Bundle under a helper-prefixed key. Restore
 * reads the field before chaining to the parent injector, save chains first, and a null state
 * leaves the field at its default.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

public class BinderFragment$$Icepick<T extends BinderFragment> extends
		Injector.Object<T> {
	private static final Injector.Helper H = new Injector.Helper(
			"com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

	@Override
	public void restore(T target, Bundle state) {
		if (state == null) {
			return;
		}
		target.mSelectedTab = H.getInt(state, "mSelectedTab");
		super.restore(target, state);
	}

	@Override
	public void save(T target, Bundle state) {
		super.save(target, state);
		H.putInt(state, "mSelectedTab", target.mSelectedTab);
	}
}
