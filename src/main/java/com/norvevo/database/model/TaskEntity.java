/*
 * Task record built either through setters or from one DataMap row whose keys are lower-case
 * snake_case column names, the form DaoImpl produces for raw SQL. Being Serializable lets
 * CacheManagerImpl.getCacheCloneByKey hand out deep copies of cached tasks.
 */
package com.norvevo.database.model;

import com.norvevo.tools.DataMap;

import java.io.Serializable;

/**
 * 定时任务：到时执行 className 的 methodName，间隔为 hour 时 minute 分 second 秒；
 * openStart 表示任务正在运行
 */
public class TaskEntity implements Serializable {

	/**
	 * Fixed so that serialized copies made by the cache stay compatible across recompiles of this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String taskKey;
	private String className;
	private String methodName;
	private String taskType;
	private int intervalType;
	private int hour;
	private int minute;
	private int second;
	private String description;
	private int startTime;
	private int endTime;
	private int taskStatus;
	private String sysName;
	private String serverIp;
	/**
	 * Not read from the row; stays false until its setter is called.
	 */
	private boolean openStart;

	/**
	 * Leaves strings null, numbers 0 and openStart false until setters fill them.
	 */
	public TaskEntity() {
	}

	/** 由 t_task_timer 的一行构造 */
	public TaskEntity(DataMap map) {
		// String columns are cast directly, so a non-String value throws ClassCastException, and a
		// missing key leaves the field null.
		this.taskKey = (String) map.get("task_key");
		this.className = (String) map.get("class_name");
		this.methodName = (String) map.get("method_name");
		this.taskType = (String) map.get("task_type");
		// Numeric columns go through toInt, so values arriving as Integer, Long or String all
		// work.
		this.intervalType = toInt(map.get("interval_type"));
		this.hour = toInt(map.get("hour"));
		this.minute = toInt(map.get("minute"));
		this.second = toInt(map.get("second"));
		this.description = (String) map.get("description");
		this.startTime = toInt(map.get("start_time"));
		this.endTime = toInt(map.get("end_time"));
		this.taskStatus = toInt(map.get("task_status"));
		this.sysName = (String) map.get("sys_name");
		this.serverIp = (String) map.get("server_ip");
	}

	private static int toInt(Object value) {
		// Converts through text. A missing value gives 0, and Integer 5 or "5" gives 5, while
		// "5.0" or a value beyond the int range throws NumberFormatException.
		return null == value ? 0 : Integer.parseInt(String.valueOf(value));
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public int getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(int intervalType) {
		this.intervalType = intervalType;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public boolean isOpenStart() {
		return openStart;
	}

	public void setOpenStart(boolean openStart) {
		this.openStart = openStart;
	}
}
