package com.rm.sdk;

/**
 * Third-party access definitions (mid 112, ThPartService). Sdk_define extends it; no code reads a
 * constant of it.
 */
public interface Sdk_define_thpart {
}
