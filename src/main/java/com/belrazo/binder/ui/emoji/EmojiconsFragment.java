/*
 * Builds the emoji panel as a vertical layout with a backspace button above a container that holds
 * an EmojiconGridFragment child. Backspace taps go to the nearest ancestor fragment, or else the
 * activity, that implements OnEmojiconBackspaceClickedListener. The static helpers input and
 * backspace let that host apply an emoji or a delete to its own EditText.
 */
package com.belrazo.binder.ui.emoji;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.base.MXFragment;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The emoji panel of the chat input: the emoji grid and a backspace key.
 */
public class EmojiconsFragment extends MXFragment {

    /**
     * Argument key that newInstance stores the useSystemDefault flag under.
     */
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Passing the flag through arguments lets it survive recreation of the fragment.
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the emoji in place of the selection of the edit text.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        // A missing selection reports a negative index, so both ends are clamped to 0, which
        // inserts at the start of the text.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Ordering the ends covers a selection made backwards: start 5 and end 2 replace
        // characters 2 to 5. An empty selection (start equals end) simply inserts the emoji.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                emojicon.getEmoji().length());
    }

    /**
     * Unlike input, there is no null check here: the edit text must not be null.
     */
    public static void backspace(EditText editText) {
        // Sends a key-down event for the delete key, so the edit text's own key handling does the
        // deletion.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        Button backspace = new Button(getActivity());
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconBackspaceClickedListener listener = findListener();
                if (listener != null) {
                    listener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        FrameLayout gridContainer = new FrameLayout(getActivity());
        // The container needs a view id so the child fragment transaction can target it.
        gridContainer.setId(View.generateViewId());
        root.addView(backspace);
        root.addView(gridContainer);
        // Only on a first creation: after recreation the child fragment manager restores the grid
        // fragment itself, so adding it again would give a second one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(gridContainer.getId(), new EmojiconGridFragment()).commit();
        }
        return root;
    }

    /**
     * Searches the same way as the grid's findListener: parent fragments nearest first, then the
     * activity; returns null if none implements the listener.
     */
    private OnEmojiconBackspaceClickedListener findListener() {
        for (android.support.v4.app.Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (f instanceof OnEmojiconBackspaceClickedListener) {
                return (OnEmojiconBackspaceClickedListener) f;
            }
        }
        return getActivity() instanceof OnEmojiconBackspaceClickedListener
                ? (OnEmojiconBackspaceClickedListener) getActivity() : null;
    }
}
