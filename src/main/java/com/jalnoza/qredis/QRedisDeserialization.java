/*
 * Parses byte frames of a Redis-style reply protocol into Java values: integers become Long,
 * simple, error and bulk strings become String (null for a bulk length of -1), and arrays become
 * Object[] of nested values (null for a count of -1). Each protected parser takes a start offset
 * and returns a ResultItem holding the value and the number of bytes it consumed. _deserialize
 * dispatches on the type prefix, and _deserializeArray steps through elements by adding up those
 * lengths. The public wrappers parse from offset 0 and drop the length, so any bytes after the
 * first value are ignored. Text is decoded with the instance's charset.
 */
package com.jalnoza.qredis;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class QRedisDeserialization {

    /**
     * Decodes string bodies and the digits of numeric headers; it is set once, at construction.
     */
    private Charset charset;

    public QRedisDeserialization(Charset charset) {
        this.charset = charset;
    }

    public QRedisDeserialization() {
        this.charset = StandardCharsets.UTF_8;
    }


    /**
     * Returns the Long parsed from an integer frame at the start of data, and throws if data
     * starts with any other prefix.
     */
    public Number deserializeInternal(byte[] data) {
        return (Number) _deserializeInternal(data, 0).getData();
    }

    /**
     * Reads from begin up to the first terminator found at or after it; the text between the
     * prefix and that terminator must be a decimal long, and a non-numeric header surfaces as
     * NumberFormatException from parseLong rather than QRedisDeserialzationException.
     */
    protected ResultItem _deserializeInternal(byte[] data, int begin) {
        if (data == null) {
            throw new QRedisDeserialzationException("deserializeInternal data not null");
        }
        // begin must point inside data, so an empty array always fails here.
        if (data.length <= begin) {
            throw new QRedisDeserialzationException("deserializeInternal begin>=data.length");
        }
        int index = MatchUtils.indexOf(ConvertUtils.ConvertArray(data, Object.class), begin, ConvertUtils.ConvertArray(QRedisConst.LINE_FLAG_BYTES, Object.class), 0);
        if (index == -1) {
            throw new QRedisDeserialzationException("deserializeInternal data invalid");
        }

        // The prefix is compared at begin itself, so a frame of another type is rejected even when
        // a terminator exists.
        if (
                !MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.INTERNAL_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.INTERNAL_PREFIX_BYTES, Object.class))) {
            throw new QRedisDeserialzationException("deserializeInternal data invalid");
        }

        long number = Long.parseLong(new String(Arrays.copyOfRange(data, begin+QRedisConst.INTERNAL_PREFIX_BYTES.length, index), this.charset));
        // The consumed length counts from begin through the end of the terminator: with begin 10
        // and the terminator found at 14, it is 4 plus the terminator length.
        return new ResultItem(number, index + QRedisConst.LINE_FLAG_BYTES.length-begin);
    }

    public String deserializeSimpleString(byte[] data) {
        return (String) _deserializeSimpleString(data, 0).getData();
    }

    /**
     * Uses the same scan as _deserializeInternal; the text after the prefix is returned as it is,
     * and an empty line yields an empty string.
     */
    protected ResultItem _deserializeSimpleString(byte[] data, int begin) {
        if (data == null) {
            throw new QRedisDeserialzationException("deserializeSimpleString data not null");
        }
        if (data.length <= begin) {
            throw new QRedisDeserialzationException("deserializeSimpleString begin>=data.length");
        }
        int index = MatchUtils.indexOf(ConvertUtils.ConvertArray(data, Object.class), begin, ConvertUtils.ConvertArray(QRedisConst.LINE_FLAG_BYTES, Object.class), 0);
        if (index == -1) {
            throw new QRedisDeserialzationException("deserializeSimpleString data invalid");
        }

        if (
                !MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.SIMPLE_STRING_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.SIMPLE_STRING_PREFIX_BYTES, Object.class))) {
            throw new QRedisDeserialzationException("deserializeSimpleString data invalid");
        }

        String string = new String(Arrays.copyOfRange(data, begin+QRedisConst.SIMPLE_STRING_PREFIX_BYTES.length, index), this.charset);
        return new ResultItem(string, index + QRedisConst.LINE_FLAG_BYTES.length-begin);
    }

    public String deserializeErrorString(byte[] data) {
        return (String) _deserializeErrorString(data, 0).getData();
    }

    /**
     * Has the same layout as a simple string with a different prefix; the message is returned as a
     * String, not thrown.
     */
    protected ResultItem _deserializeErrorString(byte[] data, int begin) {
        if (data == null) {
            throw new QRedisDeserialzationException("deserializeErrorString data not null");
        }
        if (data.length <= begin) {
            throw new QRedisDeserialzationException("deserializeErrorString begin>=data.length");
        }
        int index = MatchUtils.indexOf(ConvertUtils.ConvertArray(data, Object.class), begin, ConvertUtils.ConvertArray(QRedisConst.LINE_FLAG_BYTES, Object.class), 0);
        if (index == -1) {
            throw new QRedisDeserialzationException("deserializeErrorString data invalid");
        }
        if (
                !MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.ERROR_STRING_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.ERROR_STRING_PREFIX_BYTES, Object.class))) {
            throw new QRedisDeserialzationException("deserializeErrorString data invalid");
        }

        String error = new String(Arrays.copyOfRange(data, begin+QRedisConst.ERROR_STRING_PREFIX_BYTES.length, index), this.charset);
        return new ResultItem(error, index + QRedisConst.LINE_FLAG_BYTES.length-begin);
    }

    public String deserializeBulkString(byte[] data) {
        return (String) _deserializeBulkString(data, 0).getData();
    }

    /**
     * The header holds the body length, and the body follows the header's terminator and must
     * itself end with a terminator. Because the body is located by length rather than by scanning,
     * it may contain terminator bytes.
     */
    protected ResultItem _deserializeBulkString(byte[] data, int begin) {
        if (data == null) {
            throw new QRedisDeserialzationException("deserializeBulkString data not null");
        }
        if (data.length <= begin) {
            throw new QRedisDeserialzationException("deserializeBulkString begin>=data.length");
        }
        int index = MatchUtils.indexOf(ConvertUtils.ConvertArray(data, Object.class), begin, ConvertUtils.ConvertArray(QRedisConst.LINE_FLAG_BYTES, Object.class), 0);
        if (index == -1) {
            throw new QRedisDeserialzationException("deserializeBulkString data invalid");
        }
        if (
                !MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.BULK_STRING_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.BULK_STRING_PREFIX_BYTES, Object.class))) {
            throw new QRedisDeserialzationException("deserializeBulkString data invalid");
        }

        int length = Integer.parseInt(new String(Arrays.copyOfRange(data, begin+QRedisConst.BULK_STRING_PREFIX_BYTES.length, index), this.charset));

        // -1 is the only negative length accepted, and it stands for a null string.
        if (length < -1) {
            throw new QRedisDeserialzationException("deserializeBulkString data invalid");
        }

        String string = null;
        if (length != -1) {
            // The body and its closing terminator must fit: with index 5, data length 20 and
            // terminator length T, length may be at most 20 - 5 - 2T.
            if (length > data.length - index - QRedisConst.LINE_FLAG_BYTES.length - QRedisConst.LINE_FLAG_BYTES.length) {
                throw new QRedisDeserialzationException("deserializeBulkString data invalid");
            }
            // This is checked before decoding, so a body with a wrong declared length fails here
            // instead of returning bytes from the next frame.
            if (
                    !MatchUtils.isEquals(
                            ConvertUtils.ConvertArray(Arrays.copyOfRange(data, index+QRedisConst.LINE_FLAG_BYTES.length + length, index+QRedisConst.LINE_FLAG_BYTES.length + length+QRedisConst.LINE_FLAG_BYTES.length), Object.class),
                            ConvertUtils.ConvertArray(QRedisConst.LINE_FLAG_BYTES, Object.class))) {
                throw new QRedisDeserialzationException("deserializeBulkString data invalid");
            }
            string = new String(Arrays.copyOfRange(data, index+QRedisConst.LINE_FLAG_BYTES.length, index+QRedisConst.LINE_FLAG_BYTES.length + length), this.charset);
        }
        // A null string consumes only its header; otherwise the header, body and closing
        // terminator are all counted.
        return new ResultItem(string, length != -1 ? (index+QRedisConst.LINE_FLAG_BYTES.length + length + QRedisConst.LINE_FLAG_BYTES.length-begin) : index + QRedisConst.LINE_FLAG_BYTES.length-begin);
    }

    public Object[] deserializeArray(byte[] data) {
        return (Object[]) _deserializeArray(data, 0).getData();
    }

    /**
     * Parses the count header, then that many nested frames in order, each through _deserialize,
     * so arrays may nest and mix types.
     */
    protected ResultItem _deserializeArray(byte[] data, int begin) {
        if (data == null) {
            throw new QRedisDeserialzationException("deserializeArray data not null");
        }
        if (data.length <= begin) {
            throw new QRedisDeserialzationException("deserializeArray begin>=data.length");
        }
        int index = MatchUtils.indexOf(ConvertUtils.ConvertArray(data, Object.class), begin, ConvertUtils.ConvertArray(QRedisConst.LINE_FLAG_BYTES, Object.class), 0);
        if (index == -1) {
            throw new QRedisDeserialzationException("deserializeArray data invalid");
        }
        if (
                !MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.ARRAY_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.ARRAY_PREFIX_BYTES, Object.class))) {
            throw new QRedisDeserialzationException("deserializeArray data invalid");
        }

        int count = Integer.parseInt(new String(Arrays.copyOfRange(data, begin+QRedisConst.ARRAY_PREFIX_BYTES.length, index), this.charset));
        // -1 yields a null array; 0 yields an empty array that consumes just the header.
        if (count < -1) {
            throw new QRedisDeserialzationException("deserializeArray data invalid");
        }

        Object[] obj = null;
        // dataIndex stays relative to begin throughout, which is why element offsets are begin +
        // dataIndex and why the final dataIndex is the array's consumed length.
        int dataIndex = index + QRedisConst.LINE_FLAG_BYTES.length-begin;
        if (count != -1) {
            // Each element takes at least one byte, so a count larger than the bytes left after
            // the header is rejected before the array is allocated.
            if (count > data.length - begin - dataIndex) {
                throw new QRedisDeserialzationException("deserializeArray data invalid");
            }
            obj = new Object[count];
            for (int i = 0; i < count; i++) {
                // An element that is malformed or runs past the end throws, which aborts the whole
                // array.
                ResultItem item = _deserialize(data, begin+dataIndex);
                obj[i] = item.getData();
                dataIndex += item.getLength();
            }
        }
        return new ResultItem(obj, dataIndex);
    }

    public Object deserialize(byte[] data) {
        return _deserialize(data, 0).getData();
    }

    /**
     * Compares the bytes at begin with each type prefix in turn, and the first match picks the
     * parser; that parser then checks the prefix again itself.
     */
    protected ResultItem _deserialize(byte[] data, int begin) {
        if (data == null) {
            throw new QRedisDeserialzationException("deserialize data not null");
        }
        if (data.length <= begin) {
            throw new QRedisDeserialzationException("deserialize begin>=data.length");
        }

        if (
                MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.INTERNAL_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.INTERNAL_PREFIX_BYTES, Object.class))) {
            return _deserializeInternal(data, begin);
        }
        if (
                MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.SIMPLE_STRING_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.SIMPLE_STRING_PREFIX_BYTES, Object.class))) {
            return _deserializeSimpleString(data, begin);
        }
        if (
                MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.ERROR_STRING_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.ERROR_STRING_PREFIX_BYTES, Object.class))) {
            return _deserializeErrorString(data, begin);
        }
        if (
                MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.BULK_STRING_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.BULK_STRING_PREFIX_BYTES, Object.class))) {
            return _deserializeBulkString(data, begin);
        }
        if (
                MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(Arrays.copyOfRange(data, begin, begin + QRedisConst.ARRAY_PREFIX_BYTES.length), Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.ARRAY_PREFIX_BYTES, Object.class))) {
            return _deserializeArray(data, begin);
        }
        // Reached when no known prefix is found at begin.
        throw new QRedisDeserialzationException("deserialize data invalid");
    }

    /**
     * Pairs a parsed value with the number of bytes it used from its begin offset; arrays rely on
     * this length to find the next element.
     */
    static class ResultItem{
        private Object data;
        private int length;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public ResultItem(Object data, int length) {
            this.data = data;
            this.length = length;
        }
    }
}
