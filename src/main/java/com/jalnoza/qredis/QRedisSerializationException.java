/*
 * Unchecked exception raised by the Redis serializer when a value can't be encoded, such as null
 * text or text containing the line terminator; callers need not declare it.
 */
package com.jalnoza.qredis;

public class QRedisSerializationException extends RuntimeException {
    public QRedisSerializationException(String message) {
        super(message);
    }

    public QRedisSerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public QRedisSerializationException(Throwable cause) {
        super(cause);
    }

    protected QRedisSerializationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
