/*
 * Downloads a URL through HttpURLConnection into a file at the given path and returns that File,
 * closing the stream and disconnecting even when saving fails.
 */
package com.alritro.plugin.download;

import com.alritro.meap.core.common.NSMeapFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileUtils {


    public static File dowloadFile(String urls, String path) throws IOException {

        URL url = new URL(urls);
        HttpURLConnection httpConn = (HttpURLConnection) url
                .openConnection();

        try {
            // getInputStream throws an IOException for error statuses such as 404, so then nothing
            // is saved and no File is returned.
            InputStream inputStream = httpConn.getInputStream();
            try {
                File file = new File(path);
                NSMeapFileUtil.saveInputStream(inputStream, file);

                return file;
            } finally {
                inputStream.close();
            }
        } finally {
            httpConn.disconnect();
        }
    }
}
