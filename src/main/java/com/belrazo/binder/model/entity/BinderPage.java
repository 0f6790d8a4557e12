/*
 * Wraps one page of a binder, reading its type, sizes, sequences, paths and counts from the core's
 * properties. The page's tags are parsed from a JSON string into a map of strings. The file and
 * original resource are built as fresh handles in the same binder. The download methods start
 * asynchronous property reads with a new request id each, passing the property name and listener
 * to a DownloadAdapter.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * A page of a binder (a picture, a page of a document, a web page, a whiteboard ...), its file,
 * its layers and its counts.
 */
public class BinderPage extends EntityBase {

    public int getType() {
        return super.getPropertyIntValue("page_type");
    }

    public String getBinderId() {
        return mObjectId;
    }

    /**
     * "sequence", "vector_sequence" and "background_sequence" are separate properties, each read
     * as given.
     */
    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public long getVectorSequence() {
        return super.getPropertyLongValue("vector_sequence");
    }

    public long getBackgroundSequence() {
        return super.getPropertyLongValue("background_sequence");
    }

    public int getWidth() {
        // Width, height and rotation are stored as longs and narrowed to int by the casts.
        return (int) super.getPropertyLongValue("width");
    }

    public int getHeight() {
        return (int) super.getPropertyLongValue("height");
    }

    public int getRotation() {
        return (int) super.getPropertyLongValue("rotate");
    }

    public boolean isPlayable() {
        return super.getPropertyBoolValue("is_playable");
    }

    public boolean isGif() {
        return super.getPropertyBoolValue("is_gif");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isScreenShare() {
        return super.getPropertyBoolValue("is_desktop_share");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getOriginalDocumentName() {
        return super.getProperty("original_document_name");
    }

    public int getElementCount() {
        return (int) super.getPropertyLongValue("total_elements");
    }

    public int getCommentCount() {
        return (int) super.getPropertyLongValue("total_comments");
    }

    /**
     * The page's tags (such as a location page's "geo_location"), kept by the core as a JSON
     * object; null when the page has none.
     */
    public Map<String, String> getPageTags() {
        // Returns null both when "tags" is absent and when it is not valid JSON (the catch below).
        // An empty object gives an empty map.
        String json = super.getProperty("tags");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Map<String, String> tags = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns values that are not strings into text. For example,
                // {"a":"x","n":5} gives {a=x, n=5}, with "5" as a string.
                tags.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return tags;
    }

    public String getBackgroundPath() {
        return super.getProperty("background_path");
    }

    public String getVectorPath() {
        return super.getProperty("vector_path");
    }

    public String getVectorUrl() {
        return super.getProperty("vector_url");
    }

    public String getVectorName() {
        return super.getProperty("vector_name");
    }

    public long getVectorSize() {
        return super.getPropertyLongValue("vector_size");
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public boolean existOriginalImage() {
        // Only checks that "original_path" is non-empty. hasOriginalImage checks
        // "original_resource" instead, a separate property.
        return StringUtils.isNotEmpty(super.getProperty("original_path"));
    }

    public void downloadOriginalImage(OnDownloadListener listener) {
        // A fresh random request id for each download. The adapter is given the property name
        // along with the listener.
        super.getPropertyValueAsync("original_path", UUID.randomUUID().toString(),
                new DownloadAdapter("original_path", listener));
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        super.getPropertyValueAsync("thumbnail_path", UUID.randomUUID().toString(),
                new DownloadAdapter("thumbnail_path", listener));
    }

    public BinderFile getFile() {
        // A null or empty "page_file" gives null, and otherwise a new file handle in this binder.
        String fileId = super.getProperty("page_file");
        if (StringUtils.isEmpty(fileId)) {
            return null;
        }
        BinderFile file = new BinderFile();
        file.setObjectId(mObjectId);
        file.setId(fileId);
        return file;
    }

    public BinderResource getOriginalResource() {
        String resId = super.getProperty("original_resource");
        if (StringUtils.isEmpty(resId)) {
            return null;
        }
        BinderResource res = new BinderResource();
        res.setObjectId(mObjectId);
        res.setId(resId);
        return res;
    }

    public boolean isServerPage() {
        return super.getPropertyBoolValue("is_server_page");
    }

    /** The page's file as a signature file (a page of a document to sign); null without a file. */
    public SignatureFile getSignatureFile() {
        BinderFile file = getFile();
        // Returns null when the page has no file, and otherwise the file's id and binder as a
        // signature file.
        return file == null ? null : file.toSignatureFile();
    }

    /** True when elements are drawn on the page. */
    public boolean hasAnnotation() {
        return getElementCount() > 0;
    }

    /** True when the page keeps the original picture it was made from. */
    public boolean hasOriginalImage() {
        // Builds a resource handle only to test it for null.
        return getOriginalResource() != null;
    }

    public boolean hasThumbnail() {
        // True when "thumbnail_path" is non-empty. downloadThumbnailPath can be called either way.
        return StringUtils.isNotEmpty(getThumbnailPath());
    }

    public void downloadBackgroundPath(OnDownloadListener listener) {
        // Same async pattern as the other downloads, keyed by "background_path".
        super.getPropertyValueAsync("background_path", UUID.randomUUID().toString(),
                new DownloadAdapter("background_path", listener));
    }

    public void downloadVectorPath(OnDownloadListener listener) {
        super.getPropertyValueAsync("vector_path", UUID.randomUUID().toString(),
                new DownloadAdapter("vector_path", listener));
    }
}
