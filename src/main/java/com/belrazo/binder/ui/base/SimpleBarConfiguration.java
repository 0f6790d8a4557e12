package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up a screen's action bar (title, buttons) for the fragment that asks for it.
 */
public interface SimpleBarConfiguration {

    void configure(ActionBarView actionBar);
}
