/*
 * Saves RPC monitoring records off the caller's thread. The lazily created singleton queues each
 * record on a three-thread pool, and the runnable saves it through the rpcMonitoringManager bean.
 */
package com.norvevo.rpc.service.monitoring;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.method.SystemRunnable;
import com.norvevo.method.ThreadPool;
import com.norvevo.rpc.entity.RpcMonitoring;
import com.norvevo.rpc.manager.RpcMonitoringManager;

import org.apache.log4j.Logger;

/**
 * rpc系统监控保存数据对象
 * 
 */
public class MonitoringDataBaseHelper {

	private Logger log = Logger.getLogger(getClass());
	private ThreadPool taskPool = new ThreadPool(3, "监控线程");
	private static MonitoringDataBaseHelper instance;

	private MonitoringDataBaseHelper() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public synchronized static MonitoringDataBaseHelper getInstance() {
		if (null == instance) {
			instance = new MonitoringDataBaseHelper();
		}
		return instance;
	}

	public void exeMonitoring(RpcMonitoring monitoring) {
		taskPool.execute(new MonitoringDataBaseRunnable(monitoring));
	}

	class MonitoringDataBaseRunnable extends SystemRunnable {

		private RpcMonitoring monitoring;

		public MonitoringDataBaseRunnable(RpcMonitoring monitoring) {
			this.monitoring = monitoring;
		}

		@Override
		public void run() {
			try {
				ParamsVo vo = new ParamsVo();
				// The manager is looked up from the Spring context at run time, once per record.
				RpcMonitoringManager manager = (RpcMonitoringManager) SpringContextLoader.getBean("rpcMonitoringManager");
				vo.setObj(monitoring);
				manager.saveInfo(vo);
			} catch (Exception e) {
				// Failures are only logged; the caller has already returned and never sees them.
				log.error("保存监控信息失败", e);
			}
		}
	}
}
