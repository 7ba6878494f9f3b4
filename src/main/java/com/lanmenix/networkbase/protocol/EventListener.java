package com.lanmenix.networkbase.protocol;

import com.lanmenix.networkbase.protocol.impl.StateHandler;

/**
 * Hears every change of the connection state, with the reason for an exception state.
 */
public interface EventListener {
	void onEvent(StateHandler.PROTOCOL_STATE state, StateHandler.EXCEPTION_REASON reason);
}
