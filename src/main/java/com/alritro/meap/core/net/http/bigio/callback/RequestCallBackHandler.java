/*
 * Progress callback for transfers; returning false skips or stops copying.
 */
package com.alritro.meap.core.net.http.bigio.callback;

/**
 * 
 * 传输进度回调
 *
 * @module 网络请求模块(network) 
 */
public interface RequestCallBackHandler {
	boolean updateProgress(int total, int progress, boolean fresh);
}
