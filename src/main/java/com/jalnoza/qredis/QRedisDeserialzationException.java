/*
 * Unchecked exception thrown by QRedisDeserialization for a null or out-of-range input, an unknown
 * or mismatched prefix, a bad length or count, or a missing terminator.
 */
package com.jalnoza.qredis;

public class QRedisDeserialzationException extends RuntimeException {
    public QRedisDeserialzationException(String message) {
        super(message);
    }

    public QRedisDeserialzationException(String message, Throwable cause) {
        super(message, cause);
    }

    public QRedisDeserialzationException(Throwable cause) {
        super(cause);
    }

    protected QRedisDeserialzationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
