/*
 * Supplies the list of elements that belong to a given binder page.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import java.util.List;

public interface PageElementsDataProvider {

    List<BinderPageElement> getPageElements(BinderPage page);
}
