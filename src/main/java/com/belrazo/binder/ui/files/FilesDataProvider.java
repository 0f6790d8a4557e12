/*
 * Supplies the folder a file list currently shows, as an untyped object.
 */
package com.belrazo.binder.ui.files;

public interface FilesDataProvider {

    Object getCurrentFolder();
}
