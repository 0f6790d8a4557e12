/*
 * Implements the document search by passing the context, handler, start page and name unchanged to
 * SearchDocumentRequest.searchFilerRelation, which reports back through the handler.
 */
package com.alritro.nest.search.external;

import android.content.Context;
import android.os.Handler;

import com.alritro.nest.search.net.SearchDocumentRequest;

public class ISearchCIImp implements ISearchCI {

    public void searchDocument(Context context, Handler handler, int start, String name) {
        SearchDocumentRequest.searchFilerRelation(context, handler, start, name);
    }
}
