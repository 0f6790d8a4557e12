package com.alritro.rmad.chat;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test support (ChatSettingsTest, the cover picture; in legacy graphics only): Robolectric's image decoder answers the SDK 35 form of the file decoder's native
 * call (with the file's length), which its own shadow lacks, so that an ImageView shows a picture
 * file (setImageURI with a file: URI) as on the phone instead of failing; it decodes the file as
 * the stream form does.
 */
@Implements(value = ImageDecoder.class, shadowPicker = ShadowFileImageDecoder.Picker.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    /** In the legacy graphics mode this shadow, in the native mode Robolectric's own. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowFileImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
