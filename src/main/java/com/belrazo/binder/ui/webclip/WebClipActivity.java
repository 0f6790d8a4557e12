package com.belrazo.binder.ui.webclip;

public class WebClipActivity extends com.belrazo.binder.ui.base.MXActivity {
}
