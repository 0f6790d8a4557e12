/*
 * List fragment with the same helpers: one reusable progress dialog the user cannot cancel, short
 * toasts for non-null errors, dialogs shown only while added, and empty alert callbacks.
 */
package com.belrazo.binder.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * The base of the binder screens' list fragments: keeps the root view and shows progress and errors.
 */
public class MXListFragment extends ListFragment implements AlertDialogFragment.AlertDialogListener,
        AlertDialogFragment.ViewDelegate {

    protected View mRootView;

    /**
     * Created by the first showProgress call and kept for later calls until onDestroyView.
     */
    private ProgressDialog progressDialog;

    public void showProgress() {
        // A detached fragment has no activity to host the dialog, so the call is ignored.
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // Cancel is disabled, so the dialog stays until hideProgress dismisses it.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed, then nulled, so it does not outlive the view's window, and the
        // next showProgress makes a fresh one.
        hideProgress();
        progressDialog = null;
        super.onDestroyView();
    }

    public void showError(String message) {
        // Null messages, and calls made while detached, show nothing.
        if (getActivity() != null && message != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        // Skipped unless added, so there is a fragment manager to show the dialog on.
        if (isAdded()) {
            dialog.show(getFragmentManager(), tag);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }

    /**
     * The content of a dialog shown with setView(this); none by default.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }
}
