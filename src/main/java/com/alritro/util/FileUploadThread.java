/*
 * Runs one file upload on its own thread by passing the path and listener to
 * HttpPostUtil.uploadFile.
 */
package com.alritro.util;

public class FileUploadThread extends Thread{
    private String filepath;
    private HttpPostUtil.FileStatusListener listener;
    public FileUploadThread(String filepath,HttpPostUtil.FileStatusListener listener){
        this.filepath = filepath;
        this.listener = listener;
    }
    @Override
    public void run() {
        super.run();
        HttpPostUtil.uploadFile(filepath, listener);
    }
    public void stopUpload(){
        // Sets the static upload flag that every FileUploadThread shares, then reports the stop
        // keyed by file path.
        HttpPostUtil.upLoadCancelled = true;
        if(listener!=null){
            listener.onStop(filepath);
        }
        LogUtils.d("upLoadCancelled:"+HttpPostUtil.upLoadCancelled);
    }
}
