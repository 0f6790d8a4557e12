/*
 * Handles both directions of a file upload. handleInput reads the server reply as UTF-8 text,
 * parses it as JSON into a DataBean and wraps that in an NSMeapHttpResponse. handleOutput streams
 * the local file into the request body in 4 KB chunks, starting at breakPoint, and reports
 * progress against the whole file length through a RequestCallBackHandler.
 */
package com.alritro.meap.core.net.http.bigio.callback;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.net.http.bigio.util.IOUtils;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 
 * 处理上传文件的DateBean
 * 
 * @module 网络请求模块 (network)
 */
public class FileUploadHandler {
    private static final int BUFFER_LENGTH = 1024 * 4;// 4kb
    
    public NSMeapHttpResponse handleInput(InputStream in) throws IOException {
        JacksonDataBeanParser mJsonDataBeanPaser;
        StringBuffer buffer = new StringBuffer();
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in, "utf-8"));
        String line = null;
        // readLine drops line breaks, so a multi-line reply is joined into one string before
        // parsing.
        while ((line = bufferReader.readLine()) != null) {
            buffer.append(line);
        }
        NSMeapLogger.i("服务器返回的响应信息：" + buffer.toString());
        mJsonDataBeanPaser = new JacksonDataBeanParser();
        DataBean rootBean = mJsonDataBeanPaser.parse(buffer.toString());
        NSMeapHttpResponse response = NSMeapHttpResponse.build(rootBean);
        return response;
    }
    
    public void handleOutput(OutputStream out, RequestCallBackHandler callBackHandler, String target, int breakPoint)
            throws IOException {
        File uploadFile = null;
        uploadFile = new File(target);
        // The file length is cast to int to serve as the progress total.
        int total = (int) uploadFile.length();
        // Progress counts bytes already sent, so a resume at 1000 of 5000 first reports 1000/5000.
        int progress = breakPoint;
        // 更新进度
        if (null == callBackHandler || callBackHandler.updateProgress(total, progress, true)) {
            RandomAccessFile raf = null;
            try {
                // Mode "r" opens the file read-only and throws if it is missing.
                raf = new RandomAccessFile(uploadFile, "r");
                // Seeking only for a positive offset means a zero breakPoint reads from the start.
                if (breakPoint > 0) {
                    raf.seek(breakPoint);
                }
                byte[] buffer = new byte[BUFFER_LENGTH]; // 一次写入数据流的字节
                int i = -1; // 结束标识
                while ((i = raf.read(buffer)) != -1) {
                    // 向buffer数据写入了i个字节的数据，将流从buffer中一次性写出
                    out.write(buffer, 0, i);
                    progress += i;
                    // Each chunk is flushed at once so progress follows bytes handed to the
                    // stream.
                    out.flush();
                    // 回调更新当前的进度，返回false时中止上传
                    if (null != callBackHandler && !callBackHandler.updateProgress(total, progress, false)) {
                        // Stops without the final fresh report; raf is still closed in finally,
                        // while out is left for the caller to close.
                        return;
                    }
                }
                out.flush();
                // 回调更新当前的进度
                if (null != callBackHandler) {
                    callBackHandler.updateProgress(total, progress, true);
                }
            } finally {
                IOUtils.closeQuietly(raf);
            }
        }
    }
}
