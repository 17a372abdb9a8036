/*
 * Checked exception the connection code throws for invalid arguments and for replies that are cut
 * short or carry an unknown type prefix.
 */
package com.jalnoza.qredis;

public class QRedisException extends Exception {
    public QRedisException(String message) {
        super(message);
    }

    public QRedisException(String message, Throwable cause) {
        super(message, cause);
    }

    public QRedisException(Throwable cause) {
        super(cause);
    }

    protected QRedisException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
