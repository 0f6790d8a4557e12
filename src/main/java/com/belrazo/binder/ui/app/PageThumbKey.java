package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * The cache signature of a page's thumbnail: the page and the versions of its drawing and
 * background, so that an edited page gets a new thumbnail.
 */
public class PageThumbKey implements Key {

    private final String key;

    private PageThumbKey(String key) {
        this.key = key;
    }

    public static PageThumbKey obtain(BinderPage page) {
        return new PageThumbKey(page.getObjectId() + "/" + page.getId() + "@" + page.getVectorSequence() + "." + page.getBackgroundSequence());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageThumbKey && key.equals(((PageThumbKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
