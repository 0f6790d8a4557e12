package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The add-file panel.
 */
public interface FileImportView extends MvpView {
}
