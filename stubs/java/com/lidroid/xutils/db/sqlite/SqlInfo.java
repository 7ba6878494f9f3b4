package com.lidroid.xutils.db.sqlite;

/**
 * Small stand-in replacement for the xUtils ORM (doing the real work over android.database.sqlite):
 * an SQL text with the values bound to its '?' marks.
 */
public class SqlInfo {

    final String sql;
    final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public String[] getBindArgsAsStrings() {
        String[] args = new String[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
        }
        return args;
    }
}
