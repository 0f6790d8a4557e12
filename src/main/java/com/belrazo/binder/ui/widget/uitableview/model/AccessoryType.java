package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * What a table cell shows at its end: nothing, or a disclosure arrow.
 */
public enum AccessoryType {
    NONE,
    DISCLOSURE
}
