/*
 * Runs every 20 seconds under Spring scheduling. It probes the host and port of each socket-type
 * interface registration and writes the result back as flag "1" (reachable) or "0" (unreachable).
 * Before probing, it loads caches and configuration through initConfig, which is tried again on
 * the next run if it throws. Only the first run sleeps two minutes after that setup. Static
 * boolean marks stop a new run from starting while one is in progress and keep a successful setup
 * from being repeated.
 */
package com.norvevo.rpc.service;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.exception.DaoAccessException;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.entity.RpcDatasource;
import com.norvevo.rpc.entity.SystemConfig;
import com.norvevo.rpc.manager.DynamicDatabaseManager;
import com.norvevo.rpc.manager.InterfaceRegisterManager;
import com.norvevo.rpc.manager.RpcDatasourceManager;
import com.norvevo.rpc.manager.SystemConfigManager;
import com.norvevo.rpc.service.impl.helper.CacheTactics;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class RpcScheduledPool {
	protected Logger log = Logger.getLogger(getClass());
	@Autowired
	private InterfaceRegisterManager interfaceRegisterManager;
	@Autowired
	private RpcDatasourceManager rpcDatasourceManager;
	@Autowired
	private SystemConfigManager systemConfigManager;
	@Autowired
	private DynamicDatabaseManager taskTimerManager;

	/**
	 * Busy mark: it is cleared while a run is in progress and restored in the finally block, so a
	 * run that finds it false does nothing.
	 */
	private static transient boolean RpcScheduledPoolMark = true;
	/**
	 * Cleared as soon as initConfig starts its work; it is set back only when that setup throws,
	 * which allows a retry on the next run.
	 */
	private static transient boolean RpcInitConfigMark = true;
	/**
	 * Lets only the first run pay the two-minute wait that follows setup.
	 */
	private static transient boolean INIT_MARK = true;

	@Scheduled(fixedRate = 20 * 1000)
	public void checkSocketRegisters() {
		if (RpcScheduledPoolMark) {
			RpcScheduledPoolMark = false;
			try {
				initConfig();
				if (INIT_MARK) {
					INIT_MARK = false;
					try {
						Thread.sleep(120000);
					} catch (InterruptedException e) {
					}
				}
				// 判断是否开启任务
				if (!CacheTactics.isIsOpenTask()) {
					RpcScheduledPoolMark = true;
					return;
				}
				// Maps "address:port" to its probe result so each distinct endpoint is probed once
				// per run, and later rows that share it copy the result. Example: two rows at
				// host:8080 cause one probe, and if it fails the second row also gets flag "0".
				Map<String, String> portStatus = new HashMap<String, String>();
				ParamsVo<InterfaceRegister> vo = new ParamsVo<InterfaceRegister>();
				InterfaceRegister register = new InterfaceRegister();
				register.setCallType("socket");
				vo.setObj(register);
				// Loads only registrations whose callType is "socket"; the same vo is reused later
				// as the carrier for each editInfo call.
				List<InterfaceRegister> list = interfaceRegisterManager.getList(vo);
				if (Validator.isEmpty(list)) {
					return;
				}
				InterfaceRegister ir;
				boolean socketConnect;
				for (int i = 0; i < list.size(); i++) {
					ir = list.get(i);
					if (StrUtil.isNotNull(portStatus.get(ir.getAddress() + ":" + ir.getPort()))) {
						// The shared result is written onto this row when either side is "0". A
						// failed probe marks the row down, and a good probe brings a down row back
						// to "1"; a row already at "1" after a good probe is left alone.
						if ("0".equals(portStatus.get(ir.getAddress() + ":" + ir.getPort())) || "0".equals(ir.getFlag())) {
							// 修改数据库数据，与同一地址端口的检测结果一致
							ir.setFlag(portStatus.get(ir.getAddress() + ":" + ir.getPort()));
							vo.setObj(ir);
							interfaceRegisterManager.editInfo(vo);
						}
						continue;
					}
					// The endpoint is recorded as "1" before the probe and overwritten with "0"
					// below if the probe fails.
					portStatus.put(ir.getAddress() + ":" + ir.getPort(), "1");
					socketConnect = RpcUtil.getInstance().isHostConnectable(ir.getAddress(), ir.getPort());
					if (!socketConnect) {
						log.debug("RPC Socket 通讯检测 [" + ir.getBeanId() + "]-[" + ir.getAddress() + "]-[" + ir.getPort()
								+ "]-[" + socketConnect + "]");
						// 修改数据库数据
						ir.setFlag("0");
						vo.setObj(ir);
						interfaceRegisterManager.editInfo(vo);
						portStatus.put(ir.getAddress() + ":" + ir.getPort(), "0");
					} else if ("0".equals(ir.getFlag())) {
						// 修改数据库数据
						ir.setFlag("1");
						vo.setObj(ir);
						interfaceRegisterManager.editInfo(vo);
					}
				}
			} finally {
				// Reopens the busy mark on every exit, including the empty-list return and
				// exceptions, so later runs are not blocked.
				RpcScheduledPoolMark = true;
			}
		}
	}

	// 初始化缓存配置，失败时下次重试
	private void initConfig() {
		// Runs the body only while the mark is set; the mark is cleared before any work so that an
		// exception can restore it.
		if (!RpcInitConfigMark) {
			return;
		}
		try {
			RpcInitConfigMark = false;
			// Reads "is.open.cache" from the default cache manager through StrUtil.doNull with
			// default "F"; system configuration is initialised only when the value is "F".
			String isOpenCache = StrUtil
					.doNull(String.valueOf(
							LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("is.open.cache")),
							"F");
			// One vo with method key "initCache" is reused for the system config, data source and
			// dynamic database managers; only its obj changes.
			ParamsVo vo = new ParamsVo();
			vo.setMethodKey("initCache");
			if ("F".equals(isOpenCache)) {
				SystemConfig config = new SystemConfig();
				vo.setObj(config);
				systemConfigManager.execute(vo);
			}
			RpcDatasource config = new RpcDatasource();
			vo.setObj(config);
			rpcDatasourceManager.execute(vo);
			try {
				vo.setKey("initCache");
				// Reads "read.file.database" with default "file" and passes it to the scheduled
				// executor as its start way. The dynamic database manager runs only when the value
				// is not "file", ignoring case.
				String isFile = StrUtil.doNull(RpcUtil.getInstance().getValueByKey("read.file.database"), "file");
				ScheduledExecutor.newInstance().setStartWay(isFile);
				if(!"file".equalsIgnoreCase(isFile))
					taskTimerManager.execute(vo);
			} catch (DaoAccessException e) {
			}
		} catch (Exception e) {
			// Any other exception restores the mark so the next scheduled run repeats the whole
			// setup.
			RpcInitConfigMark = true;
		}
	}
}
