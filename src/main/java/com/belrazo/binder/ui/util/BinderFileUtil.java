/*
 * Static helpers that answer questions about a BinderFile as a whole: whether any of its pages has
 * elements, whether its first page's type allows a thumbnail icon, and what name to show for a
 * page, folder or file. Unnamed files and bare pages take their names from
 * BinderPageUtil.getDefaultFileName, so these names match the per-page defaults.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.List;

public class BinderFileUtil {

    /**
     * Asks the provider for each page's elements in turn and stops at the first page that has any.
     * A null provider, file or page list gives false, and the provider must return a list, never
     * null, for every page.
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, BinderFile file) {
        boolean result = false;
        if (dataProvider != null && file != null) {
            List<BinderPage> pages = file.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    List<BinderPageElement> elements = dataProvider.getPageElements(page);
                    if (elements.size() > 0) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the first page's type is 10, 0 or 90, and false when the file has no first
     * page. The file itself must be non-null.
     */
    public static boolean supportThumbnailAsIcon(BinderFile file) {
        boolean result = false;
        if (file.getFirstPage() != null) {
            switch (file.getFirstPage().getType()) {
                case 10:
                case 0:
                case 90:
                    result = true;
            }
        }
        return result;
    }

    /**
     * A file with an empty name falls back to its first page's default name; for example, an
     * unnamed file whose first page has type 50 gets the PDF_File string. Null or any other entity
     * type gives an empty string.
     */
    public static String getFileName(EntityBase entity) {
        String name = "";
        if (entity == null) {
            name = "";
        } else if (entity instanceof BinderPage) {
            name = BinderPageUtil.getDefaultFileName((BinderPage) entity);
        } else if (entity instanceof BinderFolder) {
            name = ((BinderFolder) entity).getName();
        } else if (entity instanceof BinderFile) {
            name = ((BinderFile) entity).getName();
            if (TextUtils.isEmpty(name)) {
                BinderPage page = ((BinderFile) entity).getFirstPage();
                if (page != null) {
                    name = BinderPageUtil.getDefaultFileName(page);
                } else {
                    name = "";
                }
            }
        }
        return name;
    }

}
