package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an avatar picture at the three sizes the chat server keeps (64, 128 and 256 pixels), as
 * PNG files in the temp folder; null when it can't be written.
 */
public class BitmapHelper {

    public static String create1xAvatar(Bitmap avatar) {
        return write(avatar, 64, "avatar_1x.png");
    }

    public static String create2xAvatar(Bitmap avatar) {
        return write(avatar, 128, "avatar_2x.png");
    }

    public static String create4xAvatar(Bitmap avatar) {
        return write(avatar, 256, "avatar_4x.png");
    }

    private static String write(Bitmap avatar, int size, String name) {
        File file = new File(ApplicationDelegate.getTempFolder(), name);
        Bitmap scaled = Bitmap.createScaledBitmap(avatar, size, size, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
