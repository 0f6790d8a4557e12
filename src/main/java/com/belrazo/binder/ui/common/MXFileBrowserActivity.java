package com.belrazo.binder.ui.common;

/**
 * Navigator's FILE_BROWSER_ACTIVITY: a stack activity for the file screens that are opened in it.
 */
public class MXFileBrowserActivity extends MXStackActivity {
}
