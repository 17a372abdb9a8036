/*
 * Checks the serializer and deserializer of the wire format on their own, without a server: a
 * nested value survives encoding and decoding, and bad input raises each class's own exception.
 */
package com.jalnoza.qredis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WireFormatTest {
    private final QRedisSerialization serialization = new QRedisSerialization();
    private final QRedisDeserialization deserialization = new QRedisDeserialization();

    @Test
    public void nestedArraySurvivesARoundTrip() {
        // An int comes back as a Long, and the CRLF inside a string survives because strings are
        // length-prefixed rather than line-terminated.
        Object[] value = {null, 42, new Object[]{"你好", "a\r\nb"}};
        assertArrayEquals(new Object[]{null, 42L, new Object[]{"你好", "a\r\nb"}},
                (Object[]) deserialization.deserialize(serialization.serialize(value)));
    }

    @Test
    public void malformedInputIsRefused() {
        // A simple string ends at CRLF, so one that contains CRLF cannot be encoded.
        assertThrows(QRedisSerializationException.class, () -> serialization.serializeSimpleString("a\r\nb"));
        // The bulk header promises 5 bytes, but only 2 follow.
        assertThrows(QRedisDeserialzationException.class,
                () -> deserialization.deserialize("$5\r\nab".getBytes(StandardCharsets.UTF_8)));
        // "?" is not a known type prefix.
        assertThrows(QRedisDeserialzationException.class,
                () -> deserialization.deserialize("?x\r\n".getBytes(StandardCharsets.UTF_8)));
    }
}
