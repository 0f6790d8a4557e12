/*
 * Forwards each download state callback unchanged to the wrapped listener. The listener field must
 * be set before the transfer reports any state, or each callback throws a NullPointerException.
 */
package com.alritro.nest.market;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;

public class DownStateChangeListener implements DataTransferThread.NSMeapOnStateChangeListener {

	/** 下载监听类型：列表项 */
	public static final int TYPE_ITEM = 1;

	/** 下载监听类型：详情 */
	public static final int TYPE_DETAIL = 2;

	public DataTransferThread.NSMeapOnStateChangeListener listener;

	/**
	 * Holds TYPE_ITEM or TYPE_DETAIL; no method here reads it.
	 */
	public int type;

	@Override
	public void onFailure(String url, String desc) {
		listener.onFailure(url, desc);

	}

	@Override
	public void onLoading(String url, int speed, int process, int max) {
		listener.onLoading(url, speed, process, max);

	}

	@Override
	public void onStart(String url, String name) {
		listener.onStart(url, name);

	}

	@Override
	public void onStop(String url) {
		listener.onStop(url);

	}

	@Override
	public void onSuccess(String url, String name, String path) {
		listener.onSuccess(url, name, path);

	}

	@Override
	public void onWaiting(String url) {
		listener.onWaiting(url);

	}

}
