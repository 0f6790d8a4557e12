package com.belrazo.binder.ui.webnote;

public class WebNoteActivity extends com.belrazo.binder.ui.base.MXActivity {
}
