/*
 * Builds an AlertDialog from the settings a Builder collects and wraps it in a DialogFragment.
 * onCreateDialog reads the builder held in memory, sets the title, message, content view and
 * buttons, and routes each button click to exactly one listener. Dismissal is reported to the
 * dismiss listener before the base class handles it. The builder is attached only by create(), so
 * a fragment that lacks one dismisses itself instead of showing.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * An alert dialog kept as a fragment: its buttons report to the listener (or to the fragment that
 * showed it), its content view comes from a ViewDelegate, and its extras are its arguments.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Told which button closed the dialog.
     */
    public interface AlertDialogListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);
    }

    public interface OnDismissListener {
        void onDismiss(AlertDialogFragment dialog);
    }

    /**
     * Supplies the custom content of the dialog.
     */
    public interface ViewDelegate {
        View getView(AlertDialogFragment dialog);
    }

    /**
     * Held only in memory and not saved with state, so it is null in a fragment the system
     * recreates.
     */
    private Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (builder == null) {
            // Recreated by the system without its builder: nothing left to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        // A resource id wins over text and 0 means unset: a title given both ways shows the
        // resource.
        if (builder.titleId != 0) {
            b.setTitle(builder.titleId);
        } else if (builder.title != null) {
            b.setTitle(builder.title);
        }
        if (builder.messageId != 0) {
            b.setMessage(builder.messageId);
        } else if (builder.message != null) {
            b.setMessage(builder.message);
        }
        // The delegate builds the content each time the dialog is created, and may return null for
        // no custom view.
        if (builder.viewDelegate != null) {
            View view = builder.viewDelegate.getView(this);
            if (view != null) {
                b.setView(view);
            }
        }
        // A button exists only when its text id is non-zero; a listener alone adds no button.
        if (builder.positiveTextId != 0) {
            b.setPositiveButton(builder.positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Precedence: the raw click listener, then the builder's AlertDialogListener,
                    // then the target or parent fragment; at most one of them is told.
                    if (builder.positiveClickListener != null) {
                        builder.positiveClickListener.onClick(dialog, which);
                    } else if (builder.positiveListener != null) {
                        builder.positiveListener.onClickPositive(AlertDialogFragment.this);
                    } else if (fragmentListener() != null) {
                        fragmentListener().onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        // Same precedence as the positive button.
        if (builder.negativeTextId != 0) {
            b.setNegativeButton(builder.negativeTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.negativeClickListener != null) {
                        builder.negativeClickListener.onClick(dialog, which);
                    } else if (builder.negativeListener != null) {
                        builder.negativeListener.onClickNegative(AlertDialogFragment.this);
                    } else if (fragmentListener() != null) {
                        fragmentListener().onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        return b.create();
    }

    /**
     * The target fragment is checked before the parent; with neither implementing the listener, a
     * click only closes the dialog.
     */
    private AlertDialogListener fragmentListener() {
        Fragment target = getTargetFragment();
        if (target instanceof AlertDialogListener) {
            return (AlertDialogListener) target;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof AlertDialogListener) {
            return (AlertDialogListener) parent;
        }
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // told first, while the dialog is still this fragment's (listeners read its views)
        if (builder != null && builder.dismissListener != null) {
            builder.dismissListener.onDismiss(this);
        }
        super.onDismiss(dialog);
    }

    /**
     * Collects the settings; every setter returns the builder for chaining, and fragments keep a
     * reference to it, so later changes reach a later onCreateDialog.
     */
    public static class Builder {
        /**
         * Used only by show() to find a fragment manager.
         */
        private final Context context;
        private int titleId;
        private CharSequence title;
        private int messageId;
        private CharSequence message;
        /**
         * 0 means the dialog gets no such button.
         */
        private int positiveTextId;
        private int negativeTextId;
        /**
         * Each button can hold both kinds of listener; a set click listener takes precedence, and
         * setting one kind does not clear the other.
         */
        private AlertDialogListener positiveListener;
        private AlertDialogListener negativeListener;
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;
        private ViewDelegate viewDelegate;
        private OnDismissListener dismissListener;
        /**
         * Become the fragment's arguments, so unlike the other settings they survive recreation.
         */
        private Bundle extras;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Calling another setPositiveButton replaces the text but keeps any listener of the other
         * kind set earlier.
         */
        public Builder setPositiveButton(int textId, AlertDialogListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveClickListener = listener;
            return this;
        }

        /**
         * Without a listener, the click goes to the target or parent fragment when it implements
         * AlertDialogListener.
         */
        public Builder setPositiveButton(int textId) {
            this.positiveTextId = textId;
            return this;
        }

        public Builder setNegativeButton(int textId, AlertDialogListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId) {
            this.negativeTextId = textId;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            this.viewDelegate = delegate;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Each call makes a new fragment that shares this builder.
         */
        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.builder = this;
            if (extras != null) {
                fragment.setArguments(extras);
            }
            return fragment;
        }

        public AlertDialogFragment show(android.support.v4.app.FragmentManager fm, String tag) {
            AlertDialogFragment fragment = create();
            fragment.show(fm, tag);
            return fragment;
        }

        /**
         * Shows only when the context is a FragmentActivity, with a null tag; otherwise the
         * fragment is returned unshown.
         */
        public AlertDialogFragment show() {
            AlertDialogFragment fragment = create();
            if (context instanceof android.support.v4.app.FragmentActivity) {
                fragment.show(((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager(), null);
            }
            return fragment;
        }
    }
}
