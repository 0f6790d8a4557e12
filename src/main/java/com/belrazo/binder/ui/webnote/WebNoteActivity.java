package com.belrazo.binder.ui.webnote;

/**
 * Navigator's WEB_NOTE_ACTIVITY: hosts WEditorFragment under its action bar, as the stack activity does.
 */
public class WebNoteActivity extends com.belrazo.binder.ui.common.MXStackActivity {
}
