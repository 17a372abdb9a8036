/*
 * Names the Redis commands this client can send, grouped by area: connection, server, scripting,
 * keys, strings, hashes, lists, sets, sorted sets, pub/sub and transactions. Each constant stores
 * the text used for the command. Constants declared without an argument go through the no-argument
 * constructor, which copies the Java constant name, so SET yields "SET". Constants for two-word
 * commands such as CLIENT GETNAME pass the spaced text explicitly, because a Java identifier
 * cannot hold a space. getCommandName is the single accessor for that text; the field is set once
 * in a constructor, and nothing here changes it later.
 */
package com.jalnoza.qredis;

/**
 * Redis命令集合
 */
public enum QRedisCommand {

    /*--------------------------------------connection start--------------------------------------*/
    AUTH,
    /**
     * Like AUTH before it, these bare constants produce a command name equal to the constant name.
     */
    ECHO,
    PING,
    QUIT,
    SELECT,
    /*--------------------------------------connection end--------------------------------------*/

    /*--------------------------------------serve start--------------------------------------*/
    BGREWRITEAOF,
    BGSAVE,
    /**
     * A subcommand pair joined by an underscore in Java is sent as the two words separated by a
     * space. getCommandName returns "CLIENT GETNAME", while name() still returns "CLIENT_GETNAME".
     */
    CLIENT_GETNAME("CLIENT GETNAME"),
    CLIENT_KILL("CLIENT KILL"),
    CLIENT_LIST("CLIENT LIST"),
    CLIENT_SETNAME("CLIENT SETNAME"),
    /**
     * The four CONFIG constants follow the same pattern, and their spaced names differ from
     * name(). Code that needs the command text must use getCommandName, not name() or toString().
     */
    CONFIG_GET("CONFIG GET"),
    CONFIG_RESETSTAT("CONFIG RESETSTAT"),
    CONFIG_REWRITE("CONFIG REWRITE"),
    CONFIG_SET("CONFIG SET"),
    DBSIZE,
    /**
     * The DEBUG subcommands also carry their spaced names. An explicit text is passed so that the
     * result does not depend on the constant's spelling.
     */
    DEBUG_OBJECT("DEBUG OBJECT"),
    DEBUG_SEGFAULT("DEBUG SEGFAULT"),
    FLUSHALL,
    FLUSHDB,
    INFO,
    LASTSAVE,
    MONITOR,
    PSYNC,
    SAVE,
    SHUTDOWN,
    SLAVEOF,
    SLOWLOG,
    SYNC,
    TIME,
    /*--------------------------------------serve end--------------------------------------*/

    /*--------------------------------------script start--------------------------------------*/
    EVAL,
    EVALSHA,
    /**
     * The SCRIPT subcommands are the last constants with explicit names; every later constant
     * relies on the no-argument constructor.
     */
    SCRIPT_EXISTS("SCRIPT EXISTS"),
    SCRIPT_FLUSH("SCRIPT FLUSH"),
    SCRIPT_KILL("SCRIPT KILL"),
    SCRIPT_LOAD("SCRIPT LOAD"),
    /*--------------------------------------script end--------------------------------------*/

    /*--------------------------------------key start--------------------------------------*/
    DEL,
    DUMP,
    EXISTS,
    EXPIRE,
    EXPIREAT,
    KEYS,
    MIGRATE,
    MOVE,
    OBJECT,
    PERSIST,
    PEXPIRE,
    PEXPIREAT,
    PTTL,
    RANDOMKEY,
    RENAME,
    RENAMENX,
    RESTORE,
    SORT,
    TTL,
    TYPE,
    SCAN,
    /*--------------------------------------key end--------------------------------------*/

    /*--------------------------------------string start--------------------------------------*/
    APPEND,
    BITCOUNT,
    BITOP,
    SETBIT,
    GETBIT,
    DECR,
    DECRBY,
    INCR,
    INCRBY,
    INCRBYFLOAT,
    SET,
    SETEX,
    PSETEX,
    SETNX,
    MSET,
    MSETNX,
    SETRANGE,
    GET,
    GETRANGE,
    MGET,
    GETSET,
    STRLEN,
    /*--------------------------------------string end--------------------------------------*/

    /*--------------------------------------hash start--------------------------------------*/
    HDEL,
    HEXISTS,
    HINCRBY,
    HINCRBYFLOAT,
    HLEN,
    HKEYS,
    HVALS,
    HSET,
    HMSET,
    HSETNX,
    HGET,
    HMGET,
    HGETALL,
    HSCAN,
    /*--------------------------------------hash end--------------------------------------*/

    /*--------------------------------------list start--------------------------------------*/
    BLPOP,
    BRPOP,
    BRPOPLPUSH,
    LINDEX,
    LINSERT,
    LLEN,
    LPOP,
    LPUSH,
    LPUSHX,
    LREM,
    LSET,
    LTRIM,
    LRANGE,
    RPOP,
    RPOPLPUSH,
    RPUSH,
    RPUSHX,
    /*--------------------------------------list end--------------------------------------*/

    /*--------------------------------------set start--------------------------------------*/
    SCARD,
    SADD,
    SMOVE,
    SPOP,
    SREM,
    SMEMBERS,
    SISMEMBER,
    SRANDMEMBER,
    SDIFF,
    SDIFFSTORE,
    SINTER,
    SINTERSTORE,
    SUNION,
    SUNIONSTORE,

    /**
     * SSCAN is a bare constant and uses its own name like the rest of the set group.
     */
    SSCAN,
    /*--------------------------------------set end--------------------------------------*/

    /*--------------------------------------sortedSet start--------------------------------------*/
    ZCARD,
    ZADD,
    ZINCRBY,
    ZSCORE,
    ZCOUNT,
    ZRANGE,
    ZRANGEBYSCORE,
    ZREVRANGE,
    ZREVRANGEBYSCORE,
    ZRANK,
    ZREVRANK,
    ZREM,
    ZREMRANGEBYRANK,
    ZREMRANGEBYSCORE,
    ZUNIONSTORE,
    ZINTERSTORE,
    ZSCAN,
    /*--------------------------------------sortedSet end--------------------------------------*/

    /*--------------------------------------subscribe start--------------------------------------*/
    PSUBSCRIBE,
    PUBLISH,
    PUBSUB,
    PUNSUBSCRIBE,
    SUBSCRIBE,
    UNSUBSCRIBE,
    /*--------------------------------------subscribe end--------------------------------------*/

    /*--------------------------------------transaction start--------------------------------------*/
    DISCARD,
    EXEC,
    MULTI,
    UNWATCH,
    /**
     * The semicolon ends the constant list, and the members below are shared by every constant.
     */
    WATCH;
    /*--------------------------------------transaction end--------------------------------------*/

    /**
     * 命令名
     */
    private String commandName;

    /**
     * Used by constants whose command text contains a space; the given string is stored unchanged.
     */
    private QRedisCommand(String commandName) {
        this.commandName = commandName;
    }

    /**
     * name() is already available in the constructor, so the stored text is exactly the declared
     * constant name.
     */
    private QRedisCommand() {
        this.commandName = name();
    }

    /**
     * For bare constants this returns the same string as name(), and for the spaced ones the
     * explicit text.
     */
    public String getCommandName() {
        return this.commandName;
    }
}
