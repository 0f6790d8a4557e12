/*
 * Base class for queued work that runs as a Runnable. Execute calls the start listeners, sets
 * status to TREATEDING, asks cacheData for a result, calls obtainData when that is null, and then
 * notifies the user finish listener, the system finish listener and the status-change listener.
 * run wraps Execute; on an exception it sets taskID to -1 and passes the exception to the same
 * listeners as the result. Cancellation arrives through Observer.update from the task's
 * NSMeapTaskObservable. A static map keyed by singleton name is shared by all tasks.
 */
package com.alritro.meap.core.net.sync.task;

import android.content.Context;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 抽象任务，开发者需要实现cacheData、obtainData与shutDownExecute函数
 * 
 * 
 */
public abstract class AbstractNSMeapTask implements Runnable, Observer,
		Serializable {
	private static final long serialVersionUID = 1L;
	protected String singletonName;
	protected NSMeapTaskObservable taskObservable;
	protected Context context;
	protected NSMeapHttpRequest request;
	protected int weight;
	/**
	 * Status values: UNTREATED before running, TREATEDING while running, FINSH when done, WITHOUT
	 * when cancelled, ERROR for failure.
	 */
	static final int UNTREATED = 0;
	static final int FINSH = 1;
	static final int ERROR = -1;
	static final int TREATEDING = 2;
	static final int WITHOUT = 3;
	/**
	 * 单例任务缓存，用于在任务执行时就进行判断
	 */
	private static HashMap<String, AbstractNSMeapTask> nameTasks = new HashMap<String, AbstractNSMeapTask>();
	String debug = getClass().getSimpleName();

	protected AbstractNSMeapTask() {
	}

	/**
	 * The request must not be null, because its JSON is logged here; the task also registers as an
	 * observer, so a later notification from taskObservalble cancels it.
	 */
	protected AbstractNSMeapTask(Context context,
			NSMeapTaskObservable taskObservalble, NSMeapHttpRequest httpRequest) {
		this.context = context;
		taskObservable = taskObservalble;
		this.request = httpRequest;
		NSMeapLogger.d("request:json:"+this.request.getDataBean().toJson());
		taskObservable.addObserver(this);
	}

	/**
	 * Returns the shared static map itself, without synchronization; the queue removes entries
	 * from it when a task finishes or is skipped after cancellation.
	 */
	public static HashMap<String, AbstractNSMeapTask> getNameTask() {
		return nameTasks;
	}

	/**
	 * SingletonName 单例名称。两个任务SingletonName相同时,任务强制单例。如果不需要单例需要置空
	 * 
	 * @param singletonName
	 */
	public void setSingletonName(String singletonName) {
		this.singletonName = singletonName;
	}

	/**
	 * SingletonName 单例名称
	 * 
	 * @return
	 */
	public String getSingletonName() {
		return singletonName;
	}

	/**
	 * 任务重要度 例如 1~10 数越大越重要
	 * 
	 * @return
	 */
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public void run() {
		NSMeapLogger.d("线程执行：" + taskID);
		try {
			Execute();
		} catch (Exception e) {
			NSMeapLogger.e(e.toString());
			// The -1 replaces the task's id for good, so listeners and any later getTaskID see -1,
			// not the original id.
			taskID = -1; // 抛出异常时 ID归-1
			// A cancelled task skips only the user finish listener; the system listeners still
			// run, so the queue frees the task's running slot.
			if (status != WITHOUT) { // 任务未被取消时通知完成
				if (onFinishListen != null)
					onFinishListen.OnFinish(taskID, e);
			}
			if (onSystemFinishListen != null)
				onSystemFinishListen.OnSystemFinish(taskID, e, this);
			if (onTaskStatusChangerListen != null)
				onTaskStatusChangerListen.OnTaskStatusChange(taskID, e, this,
						status);
		}
		NSMeapLogger.d("线程执行完毕" + taskID);
	}

	/**
	 * thread is set only here, so update can interrupt only a task started this way, not one run
	 * by a pool.
	 */
	public void threadRun() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs the start listeners first and then cacheData. obtainData is called only when cacheData
	 * returns null. onFinishListen runs, with status FINSH, only for a task not cancelled.
	 */
	public final Object Execute() throws Exception {
		if (onStartListen != null)
			onStartListen.onStart(taskID);
		if (onSystemStartListen != null)
			onSystemStartListen.onSystemStart(taskID);
		// Status becomes TREATEDING before any work, so a cancellation during cacheData or
		// obtainData leaves WITHOUT, which the check below reads.
		status = TREATEDING;
		result = cacheData(request);
		if (result == null) {
			result = obtainData(result,request);
			NSMeapLogger.d("线程执行结束");
		}
		// When update has set WITHOUT during the work, the user finish listener is not called.
		if (status == WITHOUT) {
			
		} else {
			status = FINSH;
			if (onFinishListen != null)
				onFinishListen.OnFinish(taskID, result);
		}
		status = FINSH;
		// The queue's OnSystemFinish, set as this listener, frees the running slot, starts the
		// next waiting tasks and clears this task.
		if (onSystemFinishListen != null)
			onSystemFinishListen.OnSystemFinish(taskID, result, this);
		if (onTaskStatusChangerListen != null)
			onTaskStatusChangerListen.OnTaskStatusChange(taskID, result, this,
					status);
		NSMeapLogger.d("线程执行结束后返回");

		return result;

	}

	/**
	 * 缓存数据函数<br/>
	 * 可以返回缓存结果或者返回null
	 * 
	 * @param work
	 * @return
	 */
	public abstract Object cacheData(Object work);

	public int getTryAgainCount() {
		return tryAgainCount;
	}

	public void setTryAgainCount(int tryAgainCount) {
		this.tryAgainCount = tryAgainCount;
	}

	public int getTryAgainTime() {
		return tryAgainTime;
	}

	public void setTryAgainTime(int tryAgainTime) {
		this.tryAgainTime = tryAgainTime;
	}

	/**
	 * 执行获取数据函数<br/>
	 * 
	 * 此函数用于执行任务。获取数据 返回最终结果
	 * 
	 * @param cacheData
	 * @param request
	 * @return
	 */
	public abstract Object obtainData(Object cacheData, NSMeapHttpRequest request)throws Exception;

	/**
	 * Detaches first so the observable never calls this task again; then it stops the work, marks
	 * the task cancelled, interrupts a thread started by threadRun, and sets the retry count to
	 * zero.
	 */
	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		shutDownExecute();
		setWithout();
		if (thread != null)
			thread.interrupt();
		tryAgainCount = 0;

	}

	/**
	 * 任务执行结束函数<br/>
	 * 此函数中需要执行线程中断操作
	 */
	public abstract void shutDownExecute();

	public void setWithout() {
		this.status = WITHOUT;
	}

	/**
	 * Tag 用于任务区分
	 * 
	 * @return
	 */
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * 获取执行此任务的线程 任务开始后是线程的引用。 有时需要getThread().run();或者getThread().stop()
	 * 
	 * @return
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * 任务状态
	 * 
	 * @return
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * 任务状态修改函数
	 * 
	 * @return
	 */
	public OnTaskStatusChangeListen getOnTaskStatusChangerListen() {
		return onTaskStatusChangerListen;
	}

	public void setOnTaskStatusChangerListen(
			OnTaskStatusChangeListen onTaskStatusChangerListen) {
		this.onTaskStatusChangerListen = onTaskStatusChangerListen;
	}

	/**
	 * 设置任务状态<br/>
	 * 当任务执行完成 需要设置一次任务状态最终确认 或者当任务抛出异常时需要
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获取OnStartListen事件<br/>
	 * 当任务准备执行时 <br/>
	 * <font color="red">注意：该事件与System事件不同 因为此事件可由开发者进行修改 </font>
	 * <b>设置该事件时 需要根据情况考虑是否通知全部组件。</b>
	 * 
	 * @return
	 */
	public OnStartListen getOnStartListen() {
		return onStartListen;
	}

	/**
	 * 参考getOnStartListen事件
	 * 
	 * @param onStartListen
	 */
	public void setOnStartListen(OnStartListen onStartListen) {
		this.onStartListen = onStartListen;
	}

	/**
	 * 获取OnProgressListen事件<br/>
	 * 用于任务执行一部分后返回结果 如下载几k啊之类的<br/>
	 * <font color="red">注意：该事件与System事件不同 因为此事件可由开发者进行修改 </font>
	 * <b>设置该事件时 需要根据情况考虑是否通知全部组件。</b>
	 * 
	 * @return
	 */
	public OnProgressListen getOnProgressListen() {
		return onProgressListen;
	}

	/**
	 * 参考getOnStartListen事件
	 * 
	 * @param onProgressListen
	 */
	public void setOnProgressListen(OnProgressListen onProgressListen) {
		this.onProgressListen = onProgressListen;
	}

	/**
	 * 获取OnFinishListen事件<br/>
	 * 当任务执行完毕 <br/>
	 * <font color="red">注意：该事件与System事件不同 因为此事件可由开发者进行修改 </font>
	 * <b>设置该事件时 需要根据情况考虑是否通知全部组件。</b>
	 * 
	 * @return
	 */
	public OnFinishListen getOnFinishListen() {
		return onFinishListen;
	}

	/**
	 * 参考getOnStartListen事件
	 * 
	 * @param onFinishListen
	 */
	public void setOnFinishListen(OnFinishListen onFinishListen) {
		this.onFinishListen = onFinishListen;
	}

	/**
	 * 获取OnSystemStartListen事件<br/>
	 * 当任务准备执行 系统内部任务管理器时 <br/>
	 * 该事件主要用于系统内部管理
	 * 
	 * @return
	 */
	public OnSystemStartListen getOnSystemStartListen() {
		return onSystemStartListen;
	}

	/**
	 * 获取OnSystemFinishListen事件<br/>
	 * 当任务执行完毕 系统内部任务管理器时 <br/>
	 * 该事件主要用于系统内部管理
	 * 
	 * @return
	 */
	public OnSystemFinishListen getOnSystemFinishListen() {
		return onSystemFinishListen;
	}

	/**
	 * 参考 getOnSystemFinishListen
	 * <font color="red">除系统内部组件使用以外，您不应该使用该函数</font>
	 * 
	 * @param onSystemFinishListen
	 */
	public void setOnSystemFinishListen(
			OnSystemFinishListen onSystemFinishListen) {
		this.onSystemFinishListen = onSystemFinishListen;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 清空缓存
	 */
	public void cacheClear() {
		if (request != null)
			request = null;
		if (onStartListen != null)
			onStartListen = null;
		if (onProgressListen != null)
			onProgressListen = null;
		if (onFinishListen != null)
			onFinishListen = null;
		if (onSystemStartListen != null)
			onSystemStartListen = null;
		if (onSystemFinishListen != null)
			onSystemFinishListen = null;
		if (result != null)
			result = null;
		if (singletonName != null)
			singletonName = null;
		if (tag != null)
			tag = null;
		if (thread != null)
			thread = null;
		if (taskObservable != null)
			taskObservable = null;
		if (context != null)
			context = null;
		if (onTaskStatusChangerListen != null)
			onTaskStatusChangerListen = null;

	}

	public interface OnTaskStatusChangeListen {
		void OnTaskStatusChange(int taskID, Object result, AbstractNSMeapTask t,
				int status);
	}

	public interface OnStartListen extends Serializable {
		void onStart(int taskID);
	}

	public interface OnProgressListen extends Serializable {
		void onProgress(int taskID, int percent);
	}

	/**
	 * Execute and run ignore the returned Boolean.
	 */
	public interface OnFinishListen extends Serializable {
		Boolean OnFinish(int taskID, Object result);
	}

	public interface OnSystemStartListen extends Serializable {
		void onSystemStart(int taskID);
	}

	/**
	 * Not Serializable, unlike the user listeners; the queue itself implements it.
	 */
	public interface OnSystemFinishListen {
		Boolean OnSystemFinish(int taskID, Object result, AbstractNSMeapTask t);
	}

	/**
	 * 重试次数
	 */
	protected int tryAgainCount = 6;
	/**
	 * 重试时间
	 */
	protected int tryAgainTime = 1000;
	/**
	 * 任务状态
	 */
	int status = UNTREATED;
	/**
	 * Defaults to 0 unless set, and becomes -1 when run catches an exception.
	 */
	protected int taskID;
	protected Object result;
	protected Object tag;
	protected Thread thread;
	protected OnStartListen onStartListen;
	protected OnProgressListen onProgressListen;
	protected OnFinishListen onFinishListen;
	protected OnSystemStartListen onSystemStartListen;
	protected OnSystemFinishListen onSystemFinishListen;
	protected OnTaskStatusChangeListen onTaskStatusChangerListen;
}
