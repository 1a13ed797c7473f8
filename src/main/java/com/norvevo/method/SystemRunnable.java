package com.norvevo.method;

/**
 * 交给 ThreadPool 执行的任务
 */
public abstract class SystemRunnable implements Runnable {
}
