// Stands in for the native libjpeg compressor: re-encodes the image as JPEG with Bitmap.compress instead.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class NativeUtil {

    private NativeUtil() {
    }

    /**
     * Writes srcPath as a JPEG of the given quality (0-100) to targetDir/fileName and returns that
     * path, or null when the image cannot be read or written.
     */
    public static String autoCompressBitmap(String srcPath, String fileName, File targetDir, int quality) {
        Bitmap bitmap = srcPath != null && new File(srcPath).isFile() ? BitmapFactory.decodeFile(srcPath) : null;
        if (bitmap == null) {
            return null;
        }
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File target = new File(targetDir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            bitmap.recycle();
        }
    }
}
