/*
 * Lists supported database kinds; getByCode resolves a constant by name via EnumUtil.
 */
package com.d2.db.core;

import com.d2.util.EnumUtil;

public enum DbType {
    ORACLE,
    MYSQL,
    SQLSERVER;

    private DbType() {
    }

    public DbType getByCode(final String name) {
        return EnumUtil.getEnum(DbType.class, name);
    }

}
