/*
 * Declares one call per kind of file to create in a binder, each taking the target folder and a
 * name and completing with the new BinderFile through Interactor.Callback; init binds the binder
 * first.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

import java.util.Map;

/**
 * Brings files into a binder: an uploaded file or picture, a link, a web page, a video, a location
 * or a whiteboard.
 */
public interface FileImportInteractor {

    void init(BinderObject binder);

    void uploadResourceFile(BinderFolder folder, String path, String name, Interactor.Callback<BinderFile> callback);

    /**
     * Takes the picture's size as ints, plus separate thumbnail and original paths.
     */
    void createImageFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath,
                         String originalPath, Interactor.Callback<BinderFile> callback);

    void createUrlFile(BinderFolder folder, String url, String name, Interactor.Callback<BinderFile> callback);

    void createWebFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath,
                       Interactor.Callback<BinderFile> callback);

    /**
     * Video sizes and length are longs, unlike the int sizes of images and web pages.
     */
    void createVideoFile(BinderFolder folder, String path, String name, long width, long height, String backgroundPath,
                         String thumbnailPath, long length, Interactor.Callback<BinderFile> callback);

    /**
     * tags is a string map sent along with the location file.
     */
    void createLocationFile(BinderFolder folder, String path, String name, long width, long height, String thumbnailPath,
                            Map<String, String> tags, Interactor.Callback<BinderFile> callback);

    /**
     * The only create call without a path: just a size, in ints, and a name.
     */
    void createWhiteboardFile(BinderFolder folder, int width, int height, String name, Interactor.Callback<BinderFile> callback);

    /** A page recorded with voice (a clip): a video file, as createVideoFile. */
    void createClipFile(BinderFolder folder, String path, String name, long width, long height, String backgroundPath,
                        String thumbnailPath, long length, Interactor.Callback<BinderFile> callback);
}
