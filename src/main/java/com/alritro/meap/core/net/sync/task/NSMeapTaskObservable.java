/*
 * Lets running tasks be told to stop: each observer registered on this object is notified once per
 * cancel call.
 */
package com.alritro.meap.core.net.sync.task;

import java.util.Observable;

/**
 * 任务的取消通知：观察它的任务在 cancel 时停止
 */
public class NSMeapTaskObservable extends Observable {

	public void cancel() {
		// Observable notifies only after setChanged, so without this line notifyObservers would do
		// nothing.
		setChanged();
		notifyObservers();
	}
}
