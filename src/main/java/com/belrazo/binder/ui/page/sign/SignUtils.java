package com.belrazo.binder.ui.page.sign;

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

    private SignUtils() {
    }

    /** Whether a page element of that type is a sign field. */
    public static boolean isSignElement(int elementType) {
        return elementType >= TYPE_SIGNATURE && elementType <= TYPE_CHECKBOX;
    }
}
