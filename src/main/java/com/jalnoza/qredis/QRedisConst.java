/*
 * Protocol markers for the Redis serialization protocol: the line terminator, the one-byte reply
 * type prefixes, and the fixed QUEUED and PONG reply texts. Each marker is kept as a String and as
 * its bytes. A static check stops the class from loading if any prefix does not encode to exactly
 * one byte.
 */
package com.jalnoza.qredis;

class QRedisConst {
    /*行结束标志*/
    public static final String LINE_FLAG = "\r\n";
    /**
     * String.getBytes() uses the platform default charset, and the same call is used for every
     * byte form below.
     */
    public static final byte[] LINE_FLAG_BYTES = LINE_FLAG.getBytes();

    /*行头开始标志,长度为1*/
    public static final String SIMPLE_STRING_PREFIX = "+";
    public static final byte[] SIMPLE_STRING_PREFIX_BYTES = SIMPLE_STRING_PREFIX.getBytes();

    public static final String ERROR_STRING_PREFIX = "-";
    public static final byte[] ERROR_STRING_PREFIX_BYTES = ERROR_STRING_PREFIX.getBytes();

    public static final String INTERNAL_PREFIX = ":";
    public static final byte[] INTERNAL_PREFIX_BYTES = INTERNAL_PREFIX.getBytes();

    public static final String BULK_STRING_PREFIX = "$";
    public static final byte[] BULK_STRING_PREFIX_BYTES = BULK_STRING_PREFIX.getBytes();

    public static final String ARRAY_PREFIX = "*";
    public static final byte[] ARRAY_PREFIX_BYTES = ARRAY_PREFIX.getBytes();

    /**
     * The length of every reply prefix, which the static check below relies on.
     */
    public static final int FLAG_LENGTH = 1;

    /**
     * QUEUED is the reply to a command issued inside MULTI, and PONG is the reply to PING.
     */
    public static final String QUEUED_FLAG = "QUEUED";
    public static final String PONG_FLAG = "PONG";

    static {
        // If any prefix encodes to more than one byte, the RuntimeException here surfaces as
        // ExceptionInInitializerError on first use of the class.
        if (SIMPLE_STRING_PREFIX_BYTES.length != FLAG_LENGTH || ERROR_STRING_PREFIX_BYTES.length != FLAG_LENGTH
                || INTERNAL_PREFIX_BYTES.length != FLAG_LENGTH || BULK_STRING_PREFIX_BYTES.length != FLAG_LENGTH
                || ARRAY_PREFIX_BYTES.length != FLAG_LENGTH) {
            throw new RuntimeException("Redis const error");
        }
    }
}
