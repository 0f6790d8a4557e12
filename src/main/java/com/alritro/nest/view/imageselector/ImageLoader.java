/*
 * Contract for drawing the image found at a path into a given ImageView; it extends Serializable.
 */
package com.alritro.nest.view.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}
