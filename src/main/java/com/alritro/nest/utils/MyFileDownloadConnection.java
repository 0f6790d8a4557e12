/*
 * Logs every header set on a FileDownloader URL connection and drops any Range header before it
 * reaches the parent; the constructors only pass through.
 */
package com.alritro.nest.utils;

import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.alritro.meap.cordova.LOG;

import java.io.IOException;
import java.net.URL;

public class MyFileDownloadConnection extends FileDownloadUrlConnection {
    public MyFileDownloadConnection(String url, Configuration configuration) throws IOException {
        super(url, configuration);
    }

    public MyFileDownloadConnection(URL url, Configuration configuration) throws IOException {
        super(url, configuration);
    }

    public MyFileDownloadConnection(String url) throws IOException {
        super(url);
    }
    @Override
    public void addHeader(String name, String value){
        LOG.i("MyFileDownloadConnection", name + " : " + value);
        // The match ignores case, so "range" and "RANGE" are dropped too, and the request goes out
        // with no byte range.
        if (!"Range".equalsIgnoreCase(name)) {
            super.addHeader(name, value);
        }
    }
}
