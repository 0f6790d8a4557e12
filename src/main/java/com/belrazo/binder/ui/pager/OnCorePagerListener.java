package com.belrazo.binder.ui.pager;

/**
 * Told by the pager when its pages were reloaded: the page now selected, or that none is left.
 */
public interface OnCorePagerListener {

    void notifyPageSelected(int position);

    void notifyPagerEmpty();
}
