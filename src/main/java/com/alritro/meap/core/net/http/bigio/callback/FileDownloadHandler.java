/*
 * Copies an HTTP response stream into a local file in 64 KB chunks, reporting progress to a
 * RequestCallBackHandler. It creates missing parent folders and the file itself. When resuming it
 * appends and starts progress at the existing file length. Copying ends at end of stream, when the
 * download thread reports stop, or when the callback returns false. A null stream or empty target
 * yields null and writes nothing.
 */
package com.alritro.meap.core.net.http.bigio.callback;

import android.text.TextUtils;

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 
 * 读下载文件流对象
 * 
 * @module 网络请求模块 (network)
 */
public class FileDownloadHandler {
    private static final int BUFFER_LENGTH = 1024 * 64;// 64kb
    
    /**
     * 处理下载的文件
     * 
     * @param in
     *            响应输入流
     * @param callBackHandler
     *            回调函数
     * @param downLoadThread
     *            下载线程
     * @param target
     *            目的文件的URI
     * @param isResume
     *            是否断点续传
     * @return File
     * @throws Exception
     */
    public File handleInput(InputStream in, RequestCallBackHandler callBackHandler, NSMeapDownLoadThread downLoadThread,
            String target, boolean isResume) throws Exception {
        NSMeapLogger.i("target---" + target);
        File targetFile = null;
        if (in != null && !TextUtils.isEmpty(target)) {
            targetFile = new File(target);
            if (!targetFile.exists()) {
                File tmpFile = targetFile.getParentFile();
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
                NSMeapLogger.i("targetFile--:" + targetFile);
                targetFile.createNewFile();
            }
            // Total length is never learned here, so every progress call passes -1.
            int length = -1;// 总长度，-1未知
            int progress = 0;// 当前已经读取的长度
            FileOutputStream fo = null;
            NSMeapLogger.i("isResume---" + isResume);
            try {
                if (isResume) {// 断点续传，需要将文件输出流的指针移到文件的末尾，避免追加的时候将整个文件覆盖
                    // Example: a 300000-byte partial file makes progress start at 300000, and
                    // appended bytes add to it.
                    progress = (int) targetFile.length();
                    fo = new FileOutputStream(target, true);
                } else {
                    fo = new FileOutputStream(target);
                }
                // The output stream is already open here, so without resume the file is emptied
                // even if the callback refuses and nothing is copied.
                if (null == callBackHandler || callBackHandler.updateProgress(length, progress, true)) {
                    BufferedInputStream bis = new BufferedInputStream(in);
                    byte[] tmp = new byte[BUFFER_LENGTH];
                    int i = 0;
                    // The stop flag is checked before each read, so a stop takes effect after at
                    // most one more chunk.
                    while (downLoadThread.isStop() != true && (i = bis.read(tmp)) != -1) {
                        fo.write(tmp, 0, i);
                        progress += i;
                        // 回调更新当前进度
                        if (null != callBackHandler) {
                            if (!callBackHandler.updateProgress(length, progress, false)) {
                                fo.close();
                                // Returns the partly written file; the finally block still runs on
                                // this return.
                                return targetFile;
                            }
                        }
                    }
                    fo.flush();
                    // 回调更新当前进度
                    if (null != callBackHandler) {
                        // A closing call with fresh true reports the final byte count.
                        callBackHandler.updateProgress(length, progress, true);
                    }
                }
            } catch (Exception e) {
                // Rethrown unchanged after the finally block closes the stream.
                throw e;
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            
        }
        return targetFile;
    }
    
}
