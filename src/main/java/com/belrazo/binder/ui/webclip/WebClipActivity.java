package com.belrazo.binder.ui.webclip;

/**
 * Navigator's WEB_CLIP_ACTIVITY: hosts WebClipFragment under its action bar, as the stack activity does.
 */
public class WebClipActivity extends com.belrazo.binder.ui.common.MXStackActivity {
}
