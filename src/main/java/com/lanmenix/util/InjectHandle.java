package com.lanmenix.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method as the handler of the responses with the given command id. BaseService
 * finds the marked methods by reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectHandle {
    /**
     * 命令字
     */
    int cid();
}
