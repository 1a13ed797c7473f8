/*
 * Runs scheduled jobs by reflection on a four-thread daemon pool. Jobs come either from the task
 * file, read once and kept in tasks, or from the task_timer_map cache, looked up by key. schedule
 * resolves the class and a no-argument method, creates an instance when the method is not static,
 * and records the future and the task under the task key. stopTaskByKey cancels and removes both
 * and clears openStart. The futures map is what keeps one key from running twice.
 */
package com.norvevo.task.api;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.task.util.XmlReader;
import com.norvevo.tools.StrUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 定时任务执行器：文件任务来自 XmlReader，数据库任务来自缓存 task_timer_map。
 * 启动的任务立即执行一次 className 的 methodName（为空时为 run），之后每隔 hour 时 minute 分 second 秒执行。
 */
public class ScheduledExecutor {

	private static final ScheduledExecutor instance = new ScheduledExecutor();
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Daemon threads mean pending jobs do not keep the JVM alive at shutdown. With only four
	 * threads, more than four long runs at once delay the rest.
	 */
	private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
		Thread thread = new Thread(r, "定时任务");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Live futures keyed by task key. A key's presence here is what makes schedule refuse a second
	 * start.
	 */
	private final Map<String, ScheduledFuture<?>> futures = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	/**
	 * Tasks started by key, kept so that a stop can reset openStart on the same object.
	 */
	private final Map<String, TaskEntity> started = new ConcurrentHashMap<String, TaskEntity>();
	private List<TaskEntity> tasks;
	private String startWay = "file";

	public static ScheduledExecutor newInstance() {
		return instance;
	}

	/** 文件中的任务，修改后由调用方写回文件 */
	public synchronized List<TaskEntity> getTasks() {
		// Lazy and cached. The file is read on the first call only, and every later call returns
		// that same live list.
		if (null == tasks) {
			tasks = XmlReader.newInstance().readXml();
		}
		return tasks;
	}

	public CacheManager getCache() {
		return LoadCacheFactory.getInstance().getCacheManager("task_timer_map");
	}

	/** 任务来源：file 或 database */
	public void setStartWay(String startWay) {
		this.startWay = startWay;
	}

	public void start() {
		// Iterates over a copy, so a caller editing the shared list meanwhile does not disturb
		// this loop.
		for (TaskEntity task : new ArrayList<TaskEntity>(getTasks())) {
			schedule(task);
		}
	}

	public void start(String key) {
		for (TaskEntity task : new ArrayList<TaskEntity>(getTasks())) {
			// Every file task with this key is passed on, but schedule skips keys that are already
			// live, so a key repeated in the file starts once.
			if (task.getTaskKey().equals(key)) {
				schedule(task);
			}
		}
	}

	public void start(String sysName, String key, String ip) {
		// Cache-sourced start. sysName and ip are not consulted, and an absent key does nothing.
		Object obj = getCache().getCacheObjectByKey(key);
		if (null != obj) {
			schedule((TaskEntity) obj);
		}
	}

	public void stopTaskByKey(String sysName, String key, String ip) {
		ScheduledFuture<?> future = futures.remove(key);
		if (null != future) {
			// cancel(false) lets a run already in progress finish and drops only the future runs.
			future.cancel(false);
		}
		TaskEntity task = started.remove(key);
		if (null != task) {
			task.setOpenStart(false);
		}
	}

	public void stopTasks() {
		// Loops over a copy of the keys because stopTaskByKey removes entries from futures during
		// the loop.
		for (String key : new ArrayList<String>(futures.keySet())) {
			stopTaskByKey(null, key, null);
		}
	}

	/**
	 * Synchronized together with the containsKey check, so two concurrent starts of one key cannot
	 * both schedule it.
	 */
	private synchronized void schedule(TaskEntity task) {
		if (futures.containsKey(task.getTaskKey())) {
			return;
		}
		try {
			Class<?> cls = Class.forName(task.getClassName(), true, Thread.currentThread().getContextClassLoader());
			// The method must be public and take no arguments. When StrUtil.doNull treats
			// methodName as empty, run is used instead.
			Method method = cls.getMethod(StrUtil.doNull(task.getMethodName(), "run"));
			// A static method needs no target. Otherwise a no-argument constructor must exist and
			// be accessible, and one instance serves every run.
			Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
			Runnable runnable = () -> {
				try {
					method.invoke(target);
				} catch (Exception e) {
					// Logged and swallowed per run, because an exception escaping a fixed-rate
					// task would stop all of its later runs.
					log.error("定时任务[" + task.getTaskKey() + "]执行出错", e);
				}
			};
			// Period in seconds. For example, hour 1, minute 30 and second 15 give 3600 + 1800 +
			// 15 = 5415. A value of 0 or less means a single immediate run.
			long period = task.getHour() * 3600L + task.getMinute() * 60L + task.getSecond();
			// Both branches start at once with delay 0. At a fixed rate, a run that outlasts the
			// period delays the next run rather than overlapping it.
			futures.put(task.getTaskKey(), period > 0 ? pool.scheduleAtFixedRate(runnable, 0, period, TimeUnit.SECONDS)
					: pool.schedule(runnable, 0, TimeUnit.SECONDS));
			started.put(task.getTaskKey(), task);
			task.setOpenStart(true);
		} catch (Exception e) {
			// A failed lookup or construction registers nothing, so the same key can be started
			// again later.
			log.error("定时任务[" + task.getTaskKey() + "]启动失败：" + task.getClassName(), e);
		}
	}
}
