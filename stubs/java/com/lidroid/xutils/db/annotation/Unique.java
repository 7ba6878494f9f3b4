package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Small stand-in replacement for the xUtils ORM (doing the real work over android.database.sqlite):
 * makes a column UNIQUE, so that DbUtils.saveOrUpdate replaces the row holding the same value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unique {
}
