/*
 * Lists three network states: connected, disconnected and not reachable.
 */
package com.ixvero.service;

public enum NetworkState {
	
	CONNECTED,
	DISCONNECTED,
	NOT_REACHABLE;
}
