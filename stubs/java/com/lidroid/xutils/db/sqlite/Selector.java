package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in replacement for the xUtils ORM (doing the real work over android.database.sqlite):
 * a select over one entity class, with conditions joined by "and", each value bound as a parameter.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Adds "columnName op ?"; op is a comparison such as "=", "<>", "<", ">" or "like".
     */
    public Selector where(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" and ");
        }
        where.append(columnName).append(' ').append(op).append(" ?");
        args.add(value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The select on the given table, limited to limit rows when limit is positive.
     */
    public SqlInfo toSqlInfo(String tableName, int limit) {
        StringBuilder sql = new StringBuilder("select * from ").append(tableName);
        if (where.length() > 0) {
            sql.append(" where ").append(where);
        }
        if (limit > 0) {
            sql.append(" limit ").append(limit);
        }
        return new SqlInfo(sql.toString(), args.toArray());
    }
}
