/*
 * Manages one socket connection to a Redis-style server and moves protocol frames over it. connect
 * opens the socket, stores its streams and then calls the subclass hook onConnected; disconnect
 * calls onDisconnect before closing the streams and the socket. sendRedisProtocol serializes an
 * object and writes it. recvRedisProtocol reads exactly one reply by following its type prefixes
 * and lengths, collects the raw bytes and hands them to the deserializer; it returns the value
 * together with whether an error frame appeared. The streams are null until connect succeeds, so
 * reading and writing need a prior connect.
 */
package com.jalnoza.qredis;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

abstract class QRedisNative {
    /**
     * The charset constructor gives both the same charset; the other constructor leaves each with
     * its own default.
     */
    protected QRedisSerialization redisSerialization;
    protected QRedisDeserialization redisDeserialization;

    protected Socket socket;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * Only connect reads these, so changing host or port affects the next connection, not one
     * already open.
     */
    private String host;
    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * A null host or charset is rejected before anything is built.
     */
    public QRedisNative(String host, int port, Charset charset) throws QRedisException {
        if (host == null) throw new QRedisException("host not null");
        if (charset == null) throw new QRedisException("charset not null");

        this.redisSerialization = new QRedisSerialization(charset);
        this.redisDeserialization = new QRedisDeserialization(charset);
        this.host = host;
        this.port = port;
    }

    public QRedisNative(String host, int port) throws QRedisException {
        if (host == null) throw new QRedisException("host not null");
        this.redisSerialization = new QRedisSerialization();
        this.redisDeserialization = new QRedisDeserialization();

        this.host = host;
        this.port = port;
    }

    /**
     * Uses the constructor without a charset, so the serializers keep their own defaults.
     */
    public QRedisNative() throws QRedisException {
        this("localhost", 6379);
    }

    /**
     * Each call opens a new socket and overwrites the stored socket and streams.
     */
    public void connect() throws QRedisException, IOException {
        this.socket = new Socket(this.host, this.port);
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
        // Runs after the streams are assigned so the subclass can talk to the server here. If it
        // fails, the socket is closed before the exception propagates.
        try {
            this.onConnected();
        } catch (Exception e) {
            this.socket.close();
            throw e;
        }
    }

    protected abstract void onConnected() throws QRedisException, IOException;

    /**
     * Needs a prior successful connect, because the finally block dereferences the streams and the
     * socket.
     */
    public void disconnect() throws QRedisException, IOException {
        // Runs before the streams close so the subclass can still send. They close even if it fails.
        try {
            this.onDisconnect();
        } finally {
            this.outputStream.close();
            this.inputStream.close();
            this.socket.close();
        }
    }

    protected abstract void onDisconnect() throws QRedisException, IOException;

    protected void writeDate(byte[] data, int off, int length) throws IOException {
        this.outputStream.write(data, off, length);
    }

    /**
     * Returns the stream's count, which may be less than length, or -1 at end of stream; callers
     * loop or check for this.
     */
    protected int readData(byte[] data, int off, int length) throws IOException {
        return this.inputStream.read(data, off, length);
    }

    /**
     * Returns off zero bytes followed by everything read through the first complete occurrence of
     * until, with the terminator included, or null if the stream ends first. Bytes are read one at
     * a time; when a byte matches until[0], the following bytes are read and compared in step, and
     * a byte that ends a partial match is kept but is not retested as the start of a new match.
     */
    protected byte[] readDataUntil(int off, byte[] until) throws QRedisException, IOException {
        if (off < 0) throw new QRedisException("off<0");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte []offData = new byte[off];
        byteArrayOutputStream.write(offData);
        if (until == null || until.length == 0) {
            throw new QRedisException("until not null and length>0");
        }
        for (int c = this.inputStream.read(); c != -1; c = this.inputStream.read()) {
            byteArrayOutputStream.write(c);
            for (int i = 0; i < until.length; i++) {
                if (c != until[i]) break;
                if ((i + 1) == until.length) return byteArrayOutputStream.toByteArray();
                c = this.inputStream.read();
                if (c == -1) return null;
                byteArrayOutputStream.write(c);
            }
        }
        return null;
    }

    /**
     * Serializes the whole object into one byte array before writing, so a serialization failure
     * sends nothing.
     */
    public void sendRedisProtocol(Object object) throws QRedisException, IOException {
        if (this.redisSerialization == null) throw new QRedisException("redisSerialization not null");
        byte []data = this.redisSerialization.serialize(object);
        this.writeDate(data, 0, data.length);
    }

    /**
     * Reads exactly one reply, with nested elements for arrays, and returns its raw bytes. The
     * result can be passed to deserialize as a single frame. A snapshot (the reply to SYNC) may
     * follow bare "\n" bytes, and its body has no terminator after it: one is added to the frame.
     */
    protected RecvResult _recvRedisProtocol(boolean isSnapshot) throws QRedisException, IOException {
        boolean isError = false;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte []buf = new byte[QRedisConst.FLAG_LENGTH];
        // Reads the one-byte type prefix. The stream ended when the server closed the connection.
        int len;
        do {
            len = this.readData(buf, 0, buf.length);
        } while (isSnapshot && len == buf.length && buf[0] == '\n');
        if (len == -1) throw new EOFException("recvRedisProtocol end of stream");
        if (len != buf.length) throw new QRedisException("recvRedisProtocol data invalid");
        byteArrayOutputStream.write(buf);

        // Integer and simple-string replies are single lines, so reading through the terminator
        // completes them.
        if (
                MatchUtils.isEquals(
                        ConvertUtils.ConvertArray(buf, Object.class),
                        ConvertUtils.ConvertArray(QRedisConst.INTERNAL_PREFIX_BYTES, Object.class)
                        )
                        ||
                        MatchUtils.isEquals(
                                ConvertUtils.ConvertArray(buf, Object.class),
                                ConvertUtils.ConvertArray(QRedisConst.SIMPLE_STRING_PREFIX_BYTES, Object.class)
                        )
        ) {
            byte []data = this.readDataUntil(0, QRedisConst.LINE_FLAG_BYTES);
            if (data == null) throw new QRedisException("recvRedisProtocol data invalid");
            byteArrayOutputStream.write(data);
        } else if (MatchUtils.isEquals(
                ConvertUtils.ConvertArray(buf, Object.class),
                ConvertUtils.ConvertArray(QRedisConst.ERROR_STRING_PREFIX_BYTES, Object.class))) {
            byte []data = this.readDataUntil(0, QRedisConst.LINE_FLAG_BYTES);
            if (data == null) throw new QRedisException("recvRedisProtocol data invalid");
            byteArrayOutputStream.write(data);
            // The error line stays in the frame so it deserializes as a string, and the flag tells
            // the caller it was an error.
            isError = true;
        } else if (MatchUtils.isEquals(ConvertUtils.ConvertArray(buf, Object.class), ConvertUtils.ConvertArray(QRedisConst.BULK_STRING_PREFIX_BYTES, Object.class))) {
            byte []data = this.readDataUntil(0, QRedisConst.LINE_FLAG_BYTES);
            if (data == null) throw new QRedisException("recvRedisProtocol data invalid");
            byteArrayOutputStream.write(data);

            // The header line is parsed without its terminator; a negative length, such as a null
            // reply, means no body follows.
            int length = Integer.parseInt(new String(data, 0, data.length - QRedisConst.LINE_FLAG_BYTES.length));
            if (length >= 0) {
                // Covers the body plus its trailing terminator, which a snapshot lacks. Using long
                // keeps length + terminator from overflowing int.
                long remaining = (long) length + (isSnapshot ? 0 : QRedisConst.LINE_FLAG_BYTES.length);
                // At most 8192 bytes are buffered per read, so a large body is copied in chunks:
                // with 20000 remaining, reads of 8192, 8192 and then 3616 bytes.
                data = new byte[(int) Math.min(remaining, 8192)];
                // a single read may return fewer bytes than requested
                while (remaining > 0) {
                    int n = this.readData(data, 0, (int) Math.min(remaining, data.length));
                    if (n == -1) break;
                    byteArrayOutputStream.write(data, 0, n);
                    remaining -= n;
                }
                // An end of stream before the body is complete is treated as invalid data.
                if (remaining != 0) throw new QRedisException("recvRedisProtocol data invalid");
                // Supplies the terminator the snapshot body lacks, so the deserializer's
                // closing-terminator check passes.
                if (isSnapshot) byteArrayOutputStream.write(QRedisConst.LINE_FLAG_BYTES);
            }
        } else if (MatchUtils.isEquals(ConvertUtils.ConvertArray(buf, Object.class), ConvertUtils.ConvertArray(QRedisConst.ARRAY_PREFIX_BYTES, Object.class))) {
            byte []data = this.readDataUntil(0, QRedisConst.LINE_FLAG_BYTES);
            if (data == null) throw new QRedisException("recvRedisProtocol data invalid");
            byteArrayOutputStream.write(data);

            // A count of -1 or 0 reads no elements.
            int count = Integer.parseInt(new String(data, 0, data.length - QRedisConst.LINE_FLAG_BYTES.length));
            for (int i = 0; i < count; i++) {
                // Nested elements are never snapshots, so newline skipping and terminator padding
                // happen only at the top level.
                RecvResult recvResult = this._recvRedisProtocol(false);
                data = recvResult.getData();
                byteArrayOutputStream.write(data);
                // One error element anywhere marks the whole reply as an error.
                isError = isError || recvResult.isError();
            }
        } else {
            throw new QRedisException("recvRedisProtocol data flag unknown");
        }
        return new RecvResult(byteArrayOutputStream.toByteArray(), isError);
    }

    public Object []recvRedisProtocol() throws QRedisException, IOException {
        return this.recvRedisProtocol(false);
    }

    /**
     * Returns a two-element array: the deserialized value (null for a null bulk string or array)
     * and a Boolean error flag.
     */
    public Object []recvRedisProtocol(boolean isSnapshot) throws QRedisException, IOException {
        if (this.redisDeserialization == null) throw new QRedisException("redisDeserialization not null");
        RecvResult recvResult = this._recvRedisProtocol(isSnapshot);
        return new Object[]{this.redisDeserialization.deserialize(recvResult.getData()), recvResult.isError()};
    }

    /**
     * Holds the raw bytes of one complete reply frame and whether it or any nested element was an
     * error; an array's frame is its header followed by its elements' bytes.
     */
    static protected class RecvResult {
        private byte []data;
        private boolean isError;

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }

        public RecvResult(byte[] data, boolean isError) {
            this.data = data;
            this.isError = isError;
        }
    }
}
