package com.alritro.rmad.chat;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test support (ChatSettingsTest, the cover picture; in legacy graphics only): Robolectric's image decoder answers the SDK 35 form of the file decoder's native
 * call (with the file's length), which its own shadow lacks, so that an ImageView shows a picture
 * file (setImageURI with a file: URI) as on the phone instead of failing; it decodes the file as
 * the stream form does.
 */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
