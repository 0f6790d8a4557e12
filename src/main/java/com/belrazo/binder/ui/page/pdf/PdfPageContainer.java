package com.belrazo.binder.ui.page.pdf;

import android.content.Context;

import com.belrazo.binder.ui.page.image.ImagePageContainer;

/**
 * A page of a PDF document, shown as the picture the server renders of it, with its annotations.
 */
public class PdfPageContainer extends ImagePageContainer {

    public PdfPageContainer(Context context) {
        super(context);
    }
}
