/*
 * Base thread for file uploads and downloads that holds the shared transfer state and turns
 * numeric update codes into State changes and listener callbacks. Subclasses advance progress and
 * total and call onStateUpdate with an UPDATE_ code. The rate calculator reads progress through
 * getCurrentLength and writes the measured rate into rate, which onStateUpdate passes to
 * onLoading. Downloads report url as the target, uploads report targetFilePath.
 */
package com.alritro.meap.core.net.http.bigio;

import android.content.Context;

import com.alritro.meap.core.net.http.bigio.util.RateCalculator;
import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 
 * 上传，下载线程抽象父类
 * 
 * @module 网络请求模块 (network)
 */
public abstract class DataTransferThread extends Thread {
    protected String url;
    protected String targetFilePath;
    protected boolean isDownload;
    protected int progress = 0;
    protected int total = 0;
    protected int breakPoint = 0;
    protected int spitPoint = 0;
    protected String fileName = "";
    protected String error = "";
    protected NSMeapOnStateChangeListener callback;
    protected boolean isResume = false;
    protected State mState = State.WAITING;
    protected Context mContext;
    protected int rate;
    /**
     * Polls progress and stores each computed rate; its slow-rate hook is empty, so a slow rate
     * changes no state unless onRateSlowCallback is called separately.
     */
    protected RateCalculator rateCalculator = new RateCalculator(new RateCalculator.CallBack() {
        
        @Override
        public void rateSlowCallback() {
        }
        
        @Override
        public Integer getCurrentLength() {
            return progress;
        }
        
        @Override
        public void doneRateCalculate(int rate) {
            DataTransferThread.this.rate = rate;
        }
    });
    
    /** 等待 */
    public static final int UPDATE_WAITING = 0;
    /** 准备开始 */
    public static final int UPDATE_START = 1;
    /** 加载中 */
    public static final int UPDATE_LOADING = 2;
    /** 加载失败 */
    public static final int UPDATE_FAILURE = 3;
    /** 加载成功 */
    public static final int UPDATE_SUCCESS = 4;
    /** 停止(暂停) */
    public static final int UPDATE_STOP = 5;
    
    protected double mUpdateSize = 0;
    protected int mUpdateTime = 0;
    
    /**
     * Each constant carries an int from value(); onStateUpdate chooses the constant by case, not
     * by matching this number.
     */
    public enum State {
        WAITING(UPDATE_WAITING),
        STARTED(UPDATE_START),
        LOADING(UPDATE_LOADING),
        FAILURE(UPDATE_FAILURE),
        STOPPED(4),
        SUCCESS(5);
        
        private int value = 0;
        
        private State(int value) {
            this.value = value;
        }
        
        public int value() {
            return this.value;
        }
    }
    
    /**
     * Rate检测到太慢的时候
     */
    public final void onRateSlowCallback() {
        // error is set first because the FAILURE branch passes it to onFailure.
        error = "网速太慢了";
        NSMeapLogger.w("FAILURE === " + url + ", error = " + error);
        // No file token exists on failure, so null is passed.
        onStateUpdate(DataTransferThread.UPDATE_FAILURE, null);
    }
    
    /**
     * 
     * 文件上传、下载状态回调
     * 
     * @module 网络请求模块 (network)
     */
    public static interface NSMeapOnStateChangeListener {
        public void onStart(String targetPath, String fileToken);
        
        public void onWaiting(String targetPath);
        
        public void onStop(String targetPath);
        
        public void onSuccess(String targetPath, String localUri, String fileToken);
        
        public void onFailure(String targetPath, String error);
        
        public void onLoading(String target, int totalSize, int progress, int rate);
    }
    
    public final void onStateUpdate(int state, String fileToken) {
        NSMeapLogger.d("type :: " + state + "--fileToken :: " + fileToken);
        // Example: a download of url U reports U, while an upload of file F reports F.
        String target = url;
        if (!isDownload) {
            target = targetFilePath;
        } else {
            target = url;
        }
        // Codes outside the six UPDATE_ constants fall through without changing mState or calling
        // the listener.
        switch (state) {
        case UPDATE_WAITING:
            mState = State.WAITING;
            if (null != callback) {
                callback.onWaiting(target);// 等待
            }
            if (null != rateCalculator) {
                // Waiting, success and stop cancel the rate calculator; failure and loading leave
                // it running.
                rateCalculator.cancel();
            }
            break;
        case UPDATE_START:
            mState = State.STARTED;
            if (null != callback) {
                callback.onStart(target, fileToken); // 准备开始
            }
            break;
        // Loading only reports progress and keeps mState as it was.
        case UPDATE_LOADING:
            if (null != callback) {
                callback.onLoading(target, total, progress, rate);// 加载中
            }
            break;
        case UPDATE_FAILURE:
            mState = State.FAILURE;
            if (null != callback) {
                callback.onFailure(target, error);// 加载失败
            }
            break;
        case UPDATE_SUCCESS:
            mState = State.SUCCESS;
            if (null != callback) {
                callback.onSuccess(target, targetFilePath, fileToken);// 加载成功
            }
            if (null != rateCalculator) {
                rateCalculator.cancel();
            }
            break;
        case UPDATE_STOP:
            mState = State.STOPPED;
            if (null != rateCalculator) {
                rateCalculator.cancel();
            }
            if (null != callback)
                callback.onStop(target);// 停止，暂停
            break;
        }
    }
    
}
