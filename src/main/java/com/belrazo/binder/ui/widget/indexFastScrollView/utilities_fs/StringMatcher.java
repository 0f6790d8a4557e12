package com.belrazo.binder.ui.widget.indexFastScrollView.utilities_fs;

/**
 * Matching of a section's letter against an entry's first letter for the index scroller.
 */
public class StringMatcher {

    /** True when the value starts with the keyword, ignoring case. */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.toLowerCase().startsWith(keyword.toLowerCase());
    }
}
