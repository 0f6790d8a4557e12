package com.belrazo.binder.ui.page.sign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * The kinds of field a document to sign holds. A field is a page element whose type is one of
 * these; the field picker hands them to the page, which creates the element with that type.
 */
public final class SignUtils {

    public static final int TYPE_SIGNATURE = 100;
    public static final int TYPE_INITIALS = 101;
    public static final int TYPE_DATE = 102;
    public static final int TYPE_TEXT = 103;
    public static final int TYPE_CHECKBOX = 104;

    /** The requests of the signature (initials) editor that the signing screen opens; the result holds "KEY_SIGN_FILE_PATH". */
    public static final int REQUEST_CODE_SIGNATURE = 131;
    public static final int REQUEST_CODE_INITIALS = 132;

    private SignUtils() {
    }

    /** Whether a page element of that type is a sign field. */
    public static boolean isSignElement(int elementType) {
        return elementType >= TYPE_SIGNATURE && elementType <= TYPE_CHECKBOX;
    }

    /**
     * A field is signed with the user's signature (or initials) and there is none: the signing screen of the
     * activity (the fragment that places and signs the fields) opens the editor to draw one.
     */
    public static void editSignature(Context context, boolean initials) {
        for (Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseFieldDialogFragment.ChooseFieldListener) {
                Bundle args = new Bundle();
                args.putBoolean("KEY_IS_INITIAL_EDIT", initials);
                UIDevice.showAdaptiveUIForResult(context, f, initials ? REQUEST_CODE_INITIALS : REQUEST_CODE_SIGNATURE,
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SignatureFragment.class.getName(), args);
                return;
            }
        }
    }
}
