// Stand-in for xUtils' database exception (see DbUtils).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
