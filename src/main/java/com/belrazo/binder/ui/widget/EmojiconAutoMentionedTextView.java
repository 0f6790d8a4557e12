/*
 * A MultiAutoCompleteTextView whose tokenizer treats "@" followed by non-space characters as the
 * word to complete, so the member list is filtered while a mention is typed. Each filtering pass
 * first hands the current token to the mention listener and then runs the normal filtering. Each
 * delete key-down is reported, then handled as usual.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;

/**
 * The chat's input: typing "@" and a name offers the members to mention, from the adapter. The
 * listener hears the name being typed, and the delete key.
 */
public class EmojiconAutoMentionedTextView extends MultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence keyword);
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }

    private OnAutoMentionedListener autoMentionedListener;
    private OnDelKeyEventListener delKeyEventListener;

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // AutoCompleteTextView treats a threshold at or below zero as 1. The token includes its
        // "@", so a lone "@" already meets that threshold.
        setThreshold(0);
        setTokenizer(new MentionTokenizer());
    }

    public void setAdapter(MentionedPeopleAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.autoMentionedListener = listener;
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        if (autoMentionedListener != null) {
            // The keyword keeps its leading "@". For example, typing "hi @ann" gives "@ann".
            autoMentionedListener.onPerformFiltering(text.subSequence(start, end));
        }
        super.performFiltering(text, start, end, keyCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is told first, and then super handles the key. The listener cannot consume
        // the press.
        if (keyCode == KeyEvent.KEYCODE_DEL && delKeyEventListener != null) {
            delKeyEventListener.onDeleteClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A mention starts at "@" and ends at the cursor (the member adapter matches "@" and the name); the chosen
     * name is put in with its "@".
     */
    private static class MentionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            // Walks left from the cursor to the nearest "@". If a whitespace comes first, the
            // cursor is not inside a mention, and the empty token at the cursor is returned.
            while (i > 0 && text.charAt(i - 1) != '@') {
                if (Character.isWhitespace(text.charAt(i - 1))) {
                    return cursor;
                }
                i--;
            }
            // Returns the index of the "@" itself, or the cursor when no "@" was found. For
            // example, "hi @an" with the cursor at 6 stops with i at 4 and returns 3.
            return i > 0 ? i - 1 : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            // The token ends at the first whitespace at or after the cursor, or at the end of the
            // text.
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The chosen text replaces the token starting from its "@", so it is put back as
            // "@text ". The trailing space ends the mention and lets typing go on after it.
            return "@" + text + " ";
        }
    }
}
