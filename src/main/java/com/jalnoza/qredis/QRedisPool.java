/*
 * Supplies master or slave QRedis connections and reports pool status; it can be closed.
 */
package com.jalnoza.qredis;

public interface QRedisPool extends AutoCloseable{
    QRedis getMasterRedis() throws QRedisException;
    QRedis getSlaveRedis() throws QRedisException;
    String getPoolStatus();
}
