package com.jalnoza.qredis;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Redis 序列化封装类
 */
public class QRedisSerialization {

    private Charset charset;

    public QRedisSerialization(Charset charset){
        this.charset = charset;
    }

    public QRedisSerialization(){
        this.charset = StandardCharsets.UTF_8;
    }

    /**
     * Redis Integer 类型序列化结果
     */
    public byte[] serializeInternal(Number number){
        // Produces ":<n>\r\n", so 42 becomes ":42\r\n". %d accepts only integral Number types such
        // as Integer, Long or BigInteger; a Double makes String.format throw.
        return String.format("%s%d%s", QRedisConst.INTERNAL_PREFIX, number, QRedisConst.LINE_FLAG).getBytes(charset);
    }

    /**
     * Redis SimpleString 类型序列化
     * <p> 1：如果字符串 string 为 null 将抛出异常 {@link QRedisSerializationException}
     * <p> 2：如果字符串 string 包含 行标志 \r\n ，将抛出异常 {@link QRedisSerializationException}
     * @param string 表示一个 SimpleString 字符串
     * @return 返回序列化的 SimpleString 结果
     */
    public byte[] serializeSimpleString(String string){
        if(string == null) throw new QRedisSerializationException("string not null");
        // A simple string ends at the first CRLF, so one inside the text would cut the frame
        // short.
        if(string.contains(QRedisConst.LINE_FLAG)) throw new QRedisSerializationException("string not container line flag");

        return String.format("%s%s%s", QRedisConst.SIMPLE_STRING_PREFIX, string, QRedisConst.LINE_FLAG).getBytes(charset);
    }

    /**
     * Redis ErrorString 类型序列化
     * <p> 1：如果字符串 error 为 null 将抛出异常 {@link QRedisSerializationException}
     * <p> 2：如果字符串 error 包含 行标志 \r\n ，将抛出异常 {@link QRedisSerializationException}
     * @param error 表示一个 ErrorString 字符串
     * @return 返回序列化的 ErrorString 结果
     */
    public byte[] serializeErrorString(String error){
        if(error == null) throw new QRedisSerializationException("error not null");
        if(error.contains(QRedisConst.LINE_FLAG)) throw new QRedisSerializationException("error not container line flag");

        return String.format("%s%s%s", QRedisConst.ERROR_STRING_PREFIX, error, QRedisConst.LINE_FLAG).getBytes(charset);
    }

    /**
     * Redis BulkString 类型序列化
     * <p> 1:由于可序列化二进制安全字符串，所有可限制字符串的长度而不需使用分隔符，所由于 string 可能为二进制编码字符，
     *      所有不再需要判定是否存在 \r\n 等特殊字符串
     * <p> 2:string 为 null 时序列化为长度 -1 的 BulkString
     * @param string 表示一个 BulkString 字符串
     * @return 返回序列化的 BulkString 结果
     */
    public byte[] serializeBulkString(String string){
        if(string != null) {
            // The length prefix counts encoded bytes, not chars: "你好" in UTF-8 is 6 bytes, giving
            // "$6\r\n你好\r\n".
            int length = string.getBytes(charset).length;
            return String.format("%s%d%s%s%s", QRedisConst.BULK_STRING_PREFIX, length, QRedisConst.LINE_FLAG, string, QRedisConst.LINE_FLAG).getBytes(charset);
        }
        return String.format("%s%d%s", QRedisConst.BULK_STRING_PREFIX, -1, QRedisConst.LINE_FLAG).getBytes(charset);
    }

    /**
     * Redis Array 类型序列化
     * <p> 1:data 中的 null 元素会序列化为 null BulkString
     * <p>     当前函数生成二进制数据，按照 data 的实际类型调用相应的序列化函数，出错时返回空数组
     * @param data 表示一个数组
     * @return 返回序列化的 Array 结果
     */
    public byte[] serializeArray(Object[] data){
        try {
            // Example: {null, null} becomes "*2\r\n$-1\r\n$-1\r\n". Nested arrays recurse through
            // serialize. Any exception yields an empty array rather than a partial frame.
            if(data != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream
                            .write(
                                    String.format("%s%d%s", QRedisConst.ARRAY_PREFIX, data.length, QRedisConst.LINE_FLAG)
                                    .getBytes(charset));
                for (Object item : data) {
                    byteArrayOutputStream.write(serialize(item));
                }
                return byteArrayOutputStream.toByteArray();
            }
            return String.format("%s%d%s", QRedisConst.ARRAY_PREFIX, -1, QRedisConst.LINE_FLAG).getBytes(charset);
        }
        catch (Exception e){
            return new byte[0];
        }
    }

    /**
     * 通用 Redis 序列化函数
     * @param data 待序列化的数据
     * @return 返回序列化的数据结果
     */
    public byte[] serialize(Object data){
        // null is checked first and sent as a null bulk string. Arrays are tested before the
        // numeric check; anything matching neither goes out as its String.valueOf text.
        if(data == null) return serializeBulkString(null);
        Class<?> clazz = data.getClass();
        // 如果为数组
        if(ClassUtils.isArray(clazz)){
            Object[] array = ConvertUtils.ConvertArray(data, Object.class);
            return serializeArray(array);
        }

        // 内置类型
        if(ClassUtils.isInternal(clazz)){
            return serializeInternal((Number)data);
        }

        // 字符串
        return serializeBulkString(String.valueOf(data));
    }
}
