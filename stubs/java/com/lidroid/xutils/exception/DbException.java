package com.lidroid.xutils.exception;

/**
 * Small stand-in replacement for the xUtils ORM (doing the real work over android.database.sqlite):
 * the checked error of every DbUtils call, wrapping the SQLite or reflection failure.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
