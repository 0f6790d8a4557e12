package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * Lists the add-file sources with the ones the user switched on, and saves the user's choice.
 */
public interface RepositoriesPresenter {

    void initialize(PartnerServiceFactory partnerServiceFactory);

    void onViewCreate(RepositoriesView view);

    void onViewDestroy();

    void save(List<FileImportEntry> activeEntries);

    void cleanup();
}
