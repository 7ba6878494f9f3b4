package com.rm.sdk;

/**
 * Push information definitions (service id 100 and mid -2, handled by PushInfoService).
 * Sdk_define extends it; no code reads a constant of it.
 */
public interface Sdk_define_push {
}
