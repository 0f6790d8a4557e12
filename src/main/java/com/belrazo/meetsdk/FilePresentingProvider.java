package com.belrazo.meetsdk;

/**
 * Presenting files and pages in a meet.
 */
public interface FilePresentingProvider {

    AnnotationToolProvider getToolProvider();

    interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider filePresentingProvider);
    }
}
