package com.alritro.nest.go;

/**
 * 任务队列的工作策略
 */
public enum SchedulePolicy {
    /** 后来者先执行 */
    LastInFirstRun,
    /** 先来者先执行 */
    FirstInFistRun
}
