/*
 * Contract for calling a remote interface with a Protocol and getting the raw reply text back.
 */
package com.norvevo.rpc;

import com.norvevo.rpc.entity.Protocol;

/**
 * 远程接口调用
 */
public interface ProtocolService {

	public String doServiceStr(Protocol protocol);
}
