/*
 * Choices for handling a new task once a task queue holds more than its limit.
 */
package com.alritro.nest.go;

public enum OverloadPolicy {
    /** 任务数量超过限制时，放弃新的任务 */
    DiscardNewTaskInQueue,
    /** 任务数量超过限制时，废弃队列中最老的任务 */
    DiscardOldTaskInQueue,
    /** 任务数量超过限制时，废弃当前任务 */
    DiscardCurrentTask,
    /** 任务数量超过限制时，由调用者所在线程运行 */
    CallerRuns,
    /** 任务数量超过限制时，抛出异常 */
    ThrowExecption
}
