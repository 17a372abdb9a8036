package com.jalnoza.qredis;

import java.io.IOException;
import java.util.Map;

/**
 * Client for one Redis connection. It extends AutoCloseable, so it can be used in
 * try-with-resources, and close() may throw any Exception. Every command method declares both
 * QRedisException and IOException, so callers must handle both. Methods are grouped by command
 * family: connection, server, script, key, string, hash, list, set, sorted set and transaction.
 * Names describe the action rather than the command word. Where the doc names the command, it
 * shows the match: for example, leftPushExists returns the length after LPUSHX, and setDiffStore
 * behaves like SDIFF but stores the result. Counts, lengths and ranks are typed int, and
 * millisecond expiries are typed long. The blocking pops take a timeout that blockingLeftPop's doc
 * gives in seconds. Keep each method's parameter order as declared, e.g. setExpire takes key,
 * value, then seconds, and sortedSetRevRangeByScore takes max before min.
 */
public interface QRedis extends AutoCloseable {

    /*--------------------------------------connection start--------------------------------------*/
    /**
     * 请求验证
     * 
     * @param passwd
     *            密码
     * @throws QRedisException
     * @throws IOException
     */
    void auth(String passwd) throws QRedisException, IOException;

    /**
     * 打印给定的字符串
     * 
     * @param message
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String echo(String message) throws QRedisException, IOException;

    /**
     * 用户检测服务是否可用
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean ping() throws QRedisException, IOException;

    /**
     * 关闭连接
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void quit() throws QRedisException, IOException;

    /**
     * 切换数据库
     * 
     * @param index
     *            下标
     * @throws QRedisException
     * @throws IOException
     */
    void select(int index) throws QRedisException, IOException;

    /*--------------------------------------connection end--------------------------------------*/

    /*--------------------------------------serve start--------------------------------------*/
    /**
     * 异步执行AOF文件重写操作
     * 
     * @throws QRedisException
     * @throws IOException
     */
    String beginRewriteAOF() throws QRedisException, IOException;

    /**
     * 在后台异步保存当前数据库的数据到磁盘
     * 
     * @throws QRedisException
     * @throws IOException
     */
    String beginSave() throws QRedisException, IOException;

    /**
     * 执行 SAVE 命令将数据同步保存到磁盘
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void save() throws QRedisException, IOException;

    /**
     * 返回最近一次 Redis 成功将数据保存到磁盘上的时间，以 UNIX时间戳格式表示
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int lastSave() throws QRedisException, IOException;

    /**
     * 客户端连接名,如果没有返回""
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String getClientName() throws QRedisException, IOException;

    /**
     * 设置当前连接名
     * 
     * @param name
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String setClientName(String name) throws QRedisException, IOException;

    /**
     * 关闭address(ip:port)发指定的客户端
     * 
     * @param ip
     * @param port
     * @throws QRedisException
     * @throws IOException
     */
    void killClient(String ip, int port) throws QRedisException, IOException;

    /**
     * 以人类可读的格式，返回所有连接到服务器的客户端信息和统计数据
     * 
     * @throws QRedisException
     * @throws IOException
     */
    String listClient() throws QRedisException, IOException;

    /**
     * 返回一个配置参数(可以用等*号号代替参数)
     * 
     * @param parameter
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Map<Object, Object> getConfig(String parameter) throws QRedisException, IOException;

    /**
     * 设置一个配置参数
     * 
     * @param parameter
     * @param value
     * @throws QRedisException
     * @throws IOException
     */
    void setConfig(String parameter, Object value) throws QRedisException, IOException;

    /**
     * 对启动时加载的redis.conf配置文件中的配置参数进行重写
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void rewriteConfig() throws QRedisException, IOException;

    /**
     * 重置 INFO命令中的某些统计数据
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void resetConfigState() throws QRedisException, IOException;

    /**
     * 返回当前数据的key的数目
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int dbSize() throws QRedisException, IOException;

    /**
     * 获取对象信息
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String debugObject(String key) throws QRedisException, IOException;

    /**
     * 模拟一次服务器崩溃
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String debugSegfualt() throws QRedisException, IOException;

    /**
     * 删除所有数据
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void flushAll() throws QRedisException, IOException;

    /**
     * 删除当前所有数据
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void flushDb() throws QRedisException, IOException;

    /**
     * 获取服务器详细信息
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String info(String section) throws QRedisException, IOException;

    /**
     * 用户服务器同步
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object psync(String masterId, int offset) throws QRedisException, IOException;

    /**
     * 内部命令
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object sync() throws QRedisException, IOException;

    /**
     * 同步保存数据到硬盘，并关闭服务
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void shutdown() throws QRedisException, IOException;

    /**
     * 设置当前服务器为slave服务器
     * 
     * @param ip
     * @param port
     * @throws QRedisException
     * @throws IOException
     */
    void slaveOf(String ip, int port) throws QRedisException, IOException;

    /**
     * 设置当前服务器为master服务器
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void slaveOf() throws QRedisException, IOException;

    /**
     * 日志
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object slowLog(String subCommand) throws QRedisException, IOException;

    /**
     * 时间
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] time() throws QRedisException, IOException;

    /*--------------------------------------serve end--------------------------------------*/

    /*--------------------------------------script start--------------------------------------*/
    /**
     * 执行脚本
     * 
     * @param script
     * @param keys
     * @param args
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object evalScript(String script, Object[] keys, Object[] args) throws QRedisException, IOException;

    /**
     * 使用 EVAL 命令的缓存脚本性能更好，因为它避免了传输脚本的开销
     * 
     * @param sha1
     * @param keys
     * @param args
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object evalScriptSha(String sha1, Object[] keys, Object[] args) throws QRedisException, IOException;

    /**
     * 判断 sha1是否有对应的脚本
     * 
     * @param sha1
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean isExistsScript(String sha1) throws QRedisException, IOException;

    /**
     * 清楚所有脚本缓存
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void flushScript() throws QRedisException, IOException;

    /**
     * 杀死当前正在运行的 Lua 脚本
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void killScript() throws QRedisException, IOException;

    /**
     * 缓存脚本
     * 
     * @param script
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String loadScript(String script) throws QRedisException, IOException;

    /*--------------------------------------script end--------------------------------------*/

    /*--------------------------------------key start--------------------------------------*/

    /**
     * 删除给定的一个或多个 key
     * 
     * @param keys
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int delete(String... keys) throws QRedisException, IOException;

    /**
     * 序列化给定 key ，并返回被序列化的值
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String dump(String key) throws QRedisException, IOException;

    /**
     * 反序列化给定的序列化值，并将它和给定的 key 关联
     * 
     * @param key
     * @param ttl
     * @param serializedValue
     * @throws QRedisException
     * @throws IOException
     */
    void restore(String key, int ttl, String serializedValue) throws QRedisException, IOException;

    /**
     * 检查给定 key 是否存在
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean exists(String key) throws QRedisException, IOException;

    /**
     * 为给定 key 设置生存时间
     * 
     * @param key
     * @param seconds
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean expire(String key, int seconds) throws QRedisException, IOException;

    /**
     * 为给定 key 设置生存时间
     * 
     * @param key
     * @param timestamp
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean expireAt(String key, int timestamp) throws QRedisException, IOException;

    /**
     * 获取key的有效时间 seconds秒
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int ttl(String key) throws QRedisException, IOException;

    /**
     * 查找所有符合给定模式 pattern的 key
     * 
     * @param pattern
     *            匹配字符
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] keys(String pattern) throws QRedisException, IOException;

    /**
     * 将当前数据库的 key移动到给定的数据库 db当中
     * 
     * @param key
     * @param db
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean move(String key, int db) throws QRedisException, IOException;

    /**
     * 对象子命令
     * 
     * @param subCommand
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object object(String subCommand, String key) throws QRedisException, IOException;

    /**
     * 移除 key 的过期时间，key 将持久保持
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean persist(String key) throws QRedisException, IOException;

    /**
     * 设置 key 的过期时间以毫秒计
     * 
     * @param key
     * @param milliseconds
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean pexpire(String key, long milliseconds) throws QRedisException, IOException;

    /**
     * do the same thing like EXPIREAT, but the time is in milliseconds instead of seconds.
     * 
     * @param key
     * @param milliseconds
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean pexpireAt(String key, long milliseconds) throws QRedisException, IOException;

    /**
     * 这个命令类似于 TTL命令，但它以毫秒为单位返回 key 的剩余生存时间，而不是像 TTL 命令那样，以秒为单位
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    long pttl(String key) throws QRedisException, IOException;

    /**
     * 从当前数据库中随机返回(不删除)一个 key
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String randomKey() throws QRedisException, IOException;

    /**
     * 将 key 重命名为 newkey
     * 
     * @param key
     * @param newKey
     * @throws QRedisException
     * @throws IOException
     */
    void rename(String key, String newKey) throws QRedisException, IOException;

    /**
     * 当且仅当 newkey 不存在时，将 key 改名为 newkey
     * 
     * @param key
     * @param newKey
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean renameNotExists(String key, String newKey) throws QRedisException, IOException;

    /**
     * 对key进行排序
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object[] sort(String key) throws QRedisException, IOException;

    /**
     * 返回数据的类型
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String type(String key) throws QRedisException, IOException;

    /**
     * 遍历数据库中的key， 返回的结果[下次遍历需要使用的游标,[...key名字]]
     * 
     * @param cursor
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object[] scan(int cursor) throws QRedisException, IOException;

    /*--------------------------------------key end--------------------------------------*/

    /*--------------------------------------string start--------------------------------------*/
    /**
     * 如果 key 已经存在并且是一个字符串， APPEND命令将 value追加到 key原来的值的末尾
     * 
     * @param key
     * @param value
     * @return 追加 value之后， key中字符串的长度
     * @throws QRedisException
     * @throws IOException
     */
    int append(String key, String value) throws QRedisException, IOException;

    /**
     * 计算给定字符串中，被设置为 1 的比特位的数量
     * 
     * @param key
     * @param start
     *            开始， 小于0表示从后开始(-1 最后一个字节)
     * @param end
     *            结束， 小于0表示从后开始(-1 最后一个字节)
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int countBit(String key, int start, int end) throws QRedisException, IOException;

    /**
     * 对一个或多个保存二进制位的字符串 key进行位元操作，并将结果保存到 destkey 上
     * 
     * @param operation
     *            AND OR XOR NOT
     * @param destKey
     * @param keys
     * @return
     */
    int opBit(String operation, String destKey, String... keys) throws QRedisException, IOException;

    /**
     * 对 key 所储存的字符串值，设置或清除指定偏移量上的位(bit)
     * 
     * @param key
     * @param offset
     *            长度是2 ^ 32(偏移量应该在[0,2^32)范围内)
     * @param value
     *            0 或 1
     * @return 返回 key在 offset上原有的值
     * @throws QRedisException
     * @throws IOException
     */
    int setBit(String key, int offset, int value) throws QRedisException, IOException;

    /**
     * 对 key 所储存的字符串值，获取指定偏移量上的位(bit)
     * 
     * @param key
     * @param offset
     *            长度是2 ^ 32
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int getBit(String key, int offset) throws QRedisException, IOException;

    /**
     * 将 key 中储存的数字值减一(如果字符串无法转换，则返回错误)
     * 
     * @param key
     * @return 减一之后 key 的值
     * @throws QRedisException
     * @throws IOException
     */
    long decr(String key) throws QRedisException, IOException;

    /**
     * 将 key 中储存的数字值减 decrement
     * 
     * @param key
     * @param decrement
     * @return 减去 decrement 之后 key 的值
     * @throws QRedisException
     * @throws IOException
     */
    long decrBy(String key, long decrement) throws QRedisException, IOException;

    /**
     * 将 key 中储存的数字值增一(如果字符串无法转换，则返回错误)
     * 
     * @param key
     * @return 增一之后 key的值
     * @throws QRedisException
     * @throws IOException
     */
    long incr(String key) throws QRedisException, IOException;

    /**
     * 将 key 中储存的数字加上增量 increment
     * 
     * @param key
     * @param increment
     * @return 加上 increment 之后， key 的值
     * @throws QRedisException
     * @throws IOException
     */
    long incrBy(String key, long increment) throws QRedisException, IOException;

    /**
     * 将 key 中储存的数字值, 加上浮点数增量 increment
     * 
     * @param key
     * @param increment
     * @return 执行命令之后key的值
     * @throws QRedisException
     * @throws IOException
     */
    String incrByFloat(String key, double increment) throws QRedisException, IOException;

    /**
     * 
     * 设置key为value
     * 
     * @param key
     * @param value
     * @throws QRedisException
     * @throws IOException
     */
    void set(String key, String value) throws QRedisException, IOException;

    /**
     * 将值 value 关联到 key ，并将 key 的生存时间设为 seconds(以秒为单位)
     * 
     * @param key
     * @param seconds
     * @param value
     * @throws QRedisException
     * @throws IOException
     */
    void setExpire(String key, String value, int seconds) throws QRedisException, IOException;

    /**
     * 这个命令和 SETEX命令相似， 但它以毫秒为单位设置 key的生存时间，而不是像 SETEX 命令那样，以秒为单位
     * 
     * @param key
     * @param milliseconds
     * @param value
     * @throws QRedisException
     * @throws IOException
     */
    void setPExpire(String key, String value, long milliseconds) throws QRedisException, IOException;

    /**
     * 将 key 的值设为 value ，当且仅当 key不存在
     * 
     * @param key
     * @param value
     * @return 设置成功,返回 true； 设置失败, 返回 false
     * @throws QRedisException
     * @throws IOException
     */
    boolean setNotExists(String key, String value) throws QRedisException, IOException;

    /**
     * 同时设置一个或多个 key-value 对
     * 
     * @param keyValues
     * @throws QRedisException
     * @throws IOException
     */
    void manySet(Map<String, String> keyValues) throws QRedisException, IOException;

    /**
     * 同时设置一个或多个 key-value 对。当且仅当所有给定 key 都不存在
     * 
     * @param keyValues
     * @return 设置成功返回true; 失败,则有至少一个 key被覆盖，将false
     * @throws QRedisException
     * @throws IOException
     */
    boolean manySetNotExists(Map<String, String> keyValues) throws QRedisException, IOException;

    /**
     * 
     * 用 value 参数覆写给定 key 所储存的字符串值，从偏移量 offset 开始
     * 
     * @param key
     * @param offset
     * @param value
     * @return 被修改后的字符串的长度
     * @throws QRedisException
     * @throws IOException
     */
    int setRange(String key, int offset, String value) throws QRedisException, IOException;

    /**
     * 获取key值
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String get(String key) throws QRedisException, IOException;

    /**
     * 
     * 返回 key 中字符串值的子字符串，字符串的截取范围由 start 和 end 两个偏移量决定。负数偏移量表示从字符串的末尾开始计数
     * 
     * @param key
     * @param start
     * @param end
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String getRange(String key, int start, int end) throws QRedisException, IOException;

    /**
     * 返回所有(一个或多个)给定 key 的值
     * 
     * @param keys
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] manyGet(String... keys) throws QRedisException, IOException;

    /**
     * 将给定 key 的值设为 value ，并返回 key 的旧值
     * 
     * @param key
     * @param value
     * @return 返回给定 key 的旧值
     * @throws QRedisException
     * @throws IOException
     */
    String getSet(String key, String value) throws QRedisException, IOException;

    /**
     * 返回 key 所储存的字符串值的长度
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int strLen(String key) throws QRedisException, IOException;

    /*--------------------------------------string end--------------------------------------*/

    /*--------------------------------------hash start--------------------------------------*/
    /**
     * 删除一个或多个哈希表字段
     * 
     * @param key
     * @param flieds
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int hashDelete(String key, String... flieds) throws QRedisException, IOException;

    /**
     * 查看哈希表 key 中，给定域 field 是否存在
     * 
     * @param key
     * @param fileld
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean hashExists(String key, String fileld) throws QRedisException, IOException;

    /**
     * 为哈希表 key 中的域 field 的值加上增量 increment
     * 
     * @param key
     * @param fileld
     * @param increment
     * @return 执行命令之后
     * @throws QRedisException
     * @throws IOException
     */
    long hashIncrBy(String key, String fileld, long increment) throws QRedisException, IOException;

    /**
     * 为哈希表 key 中的域 field 的值加上浮点数增量 increment
     * 
     * @param key
     * @param field
     * @param increment
     * @return 执行命令之后 field的值
     * @throws QRedisException
     * @throws IOException
     */
    String hashIncrByFloat(String key, String field, double increment) throws QRedisException, IOException;

    /**
     * 返回哈希表 key 中域的数量
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int hashLen(String key) throws QRedisException, IOException;

    /**
     * 返回哈希表 key 中的所有域
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] hashKeys(String key) throws QRedisException, IOException;

    /**
     * 返回哈希表 key 中所有域的值
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] hashValues(String key) throws QRedisException, IOException;

    /**
     * 将哈希表 key 中的域 field 的值设为 value
     * 
     * @param key
     * @param fileld
     * @param value
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean hashSet(String key, String fileld, String value) throws QRedisException, IOException;

    /**
     * 同时将多个 field-value (域-值)对设置到哈希表 key 中
     * 
     * @param key
     * @param fileldValues
     * @throws QRedisException
     * @throws IOException
     */
    void hashManySet(String key, Map<String, String> fileldValues) throws QRedisException, IOException;

    /**
     * 将哈希表 key 中的域 field 的值设为 value，当且仅当域 field 不存在
     * 
     * @param key
     * @param fileld
     * @param value
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    boolean hashSetNotExists(String key, String fileld, String value) throws QRedisException, IOException;

    /**
     * 返回哈希表 key 中给定域 field 的值
     * 
     * @param key
     * @param fileld
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String hashGet(String key, String fileld) throws QRedisException, IOException;

    /**
     * 返回哈希表 key 中，一个或多个给定域的值
     * 
     * @param key
     * @param fileld
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] hashManyGet(String key, String... fileld) throws QRedisException, IOException;

    /**
     * 返回哈希表 key 中，所有的域和值
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Map<String, String> hashGetAll(String key) throws QRedisException, IOException;

    /**
     * 遍历哈希表key，并返回匹配的字段条目
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object[] hashScan(String key) throws QRedisException, IOException;

    /*--------------------------------------hash end--------------------------------------*/

    /*--------------------------------------list start--------------------------------------*/
    /**
     * 移出并获取列表的第一个元素，如果列表没有元素会阻塞列表直到等待超时或发现可弹出元素为止
     * 
     * @param keys
     * @param timeout
     *            seconds
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] blockingLeftPop(String[] keys, int timeout) throws QRedisException, IOException;

    /**
     * 移出并获取列表的最后一个元素，如果列表没有元素会阻塞列表直到等待超时或发现可弹出元素为止
     * 
     * @param keys
     * @param timeout
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] blockingRightPop(String[] keys, int timeout) throws QRedisException, IOException;

    /**
     * 从列表中弹出一个值，将弹出的元素插入到另外一个列表中并返回它
     * 
     * @param srcKey
     * @param destKey
     * @param timeout
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] blockingRightPopLeftPush(String srcKey, String destKey, int timeout) throws QRedisException, IOException;

    /**
     * 获取列表长度
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int listLen(String key) throws QRedisException, IOException;

    /**
     * 根据参数 count 的值，移除列表中所有与参数 value 相等的元素
     * 
     * @param key
     * @param count
     *            count>0:从头部到尾部count个;count<0:从尾部向头部进行count个
     * @param value
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int listRemove(String key, int count, String value) throws QRedisException, IOException;

    /**
     * 对一个列表进行修剪(trim)，就是说，让列表只保留指定区间内的元素，不在指定区间之内的元素都将被删除
     * 
     * @param key
     * @param start
     * @param stop
     * @throws QRedisException
     * @throws IOException
     */
    void listTrim(String key, int start, int stop) throws QRedisException, IOException;

    /**
     * 将列表 key 下标为 index 的元素的值设置为 value
     * 
     * @param key
     * @param index
     * @param value
     * @throws QRedisException
     * @throws IOException
     */
    void listSet(String key, int index, String value) throws QRedisException, IOException;

    /**
     * 将值 value 插入到列表 key 当中，位于值 pivot 之前或之后
     * 
     * @param key
     * @param isFront
     *            true-之前; false-之后
     * @param pivot
     * @param value
     * @return 如果命令执行成功，返回插入操作完成之后，列表的长度。 如果没有找到 pivot ，返回 -1。 如果 key 不存在或为空列表，返回 0。
     * @throws QRedisException
     * @throws IOException
     */
    int listInsert(String key, boolean isFront, String pivot, String value) throws QRedisException, IOException;

    /**
     * 返回列表 key 中，下标为 index 的元素
     * 
     * @param key
     * @param index
     * @return 如果 index 参数的值不在列表的区间范围内(out of range)，返回 nil
     * @throws QRedisException
     * @throws IOException
     */
    String listIndex(String key, int index) throws QRedisException, IOException;

    /**
     * 返回列表 key 中指定区间内的元素，区间以偏移量 start 和 stop 指定
     * 
     * @param key
     * @param start
     * @param stop
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] listRange(String key, int start, int stop) throws QRedisException, IOException;

    /**
     * 移除并返回列表 key 的头元素
     * 
     * @param key
     * @return 列表的头元素。当 key 不存在时，返回 nil
     * @throws QRedisException
     * @throws IOException
     */
    String leftPop(String key) throws QRedisException, IOException;

    /**
     * 移除并返回列表 key 的尾元素
     * 
     * @param key
     * @return 列表的尾元素。当 key 不存在时，返回 nil
     * @throws QRedisException
     * @throws IOException
     */
    String rightPop(String key) throws QRedisException, IOException;

    /**
     * 将一个或多个值 value 插入到列表key的表头
     * 
     * @param key
     * @param valus
     * @return 执行 LPUSH 命令后， 列表的长度
     * @throws QRedisException
     * @throws IOException
     */
    int leftPush(String key, String... valus) throws QRedisException, IOException;

    /**
     * 将一个或多个值 value 插入到列表key的表尾
     * 
     * @param key
     * @param valus
     * @return 执行 RPUSH 命令后， 列表的长度
     * @throws QRedisException
     * @throws IOException
     */
    int rightPush(String key, String... valus) throws QRedisException, IOException;

    /**
     * 将值 value 插入到列表 key 的表头,当且仅当 key 存在并且是一个列表
     * 
     * @param key
     * @param values
     * @return 执行 LPUSHX 命令后， 列表的长度
     * @throws QRedisException
     * @throws IOException
     */
    int leftPushExists(String key, String values) throws QRedisException, IOException;

    /**
     * 将值 value 插入到列表 key 的表尾 用尾部插入值
     * 
     * @param key
     * @param values
     * @return 执行 RPUSHX 命令后， 列表的长度
     * @throws QRedisException
     * @throws IOException
     */
    int rightPushExists(String key, String values) throws QRedisException, IOException;

    /*--------------------------------------list end--------------------------------------*/

    /*--------------------------------------set start--------------------------------------*/

    /**
     * 返回集合 key 的基数(集合中元素的数量)
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int setCard(String key) throws QRedisException, IOException;

    /**
     * 将一个或多个 member 元素加入到集合 key 当中，已经存在于集合的 member 元素将被忽略
     * 
     * @param key
     * @param members
     *            一个或多个
     * @return 被添加到集合中的新元素的数量，不包括被忽略的元素
     * @throws QRedisException
     * @throws IOException
     */
    int setAdd(String key, String... members) throws QRedisException, IOException;

    /**
     * 将 member 元素从sourceKey集合移动到 destinationKey 集合
     * 
     * @param sourceKey
     * @param destinationKey
     * @param member
     * @return 如果成功移除，返回 true 。 如果 member 不是 source 集合的成员，并且没有任何操作对 destination 集合执行，那么返回 false。
     * @throws QRedisException
     * @throws IOException
     */
    boolean setMove(String sourceKey, String destinationKey, String member) throws QRedisException, IOException;

    /**
     * 移除并返回集合中的一个随机元素
     * 
     * @param key
     * @return 被移除的随机元素。 当 key 不存在或 key 是空集时，返回 nil
     * @throws QRedisException
     * @throws IOException
     */
    String setPop(String key) throws QRedisException, IOException;

    /**
     * 移除集合 key 中的一个或多个 member 元素，不存在的 member 元素会被忽略
     * 
     * @param key
     * @param members
     * @return 被成功移除的元素的数量，不包括被忽略的元素
     * @throws QRedisException
     * @throws IOException
     */
    int setRemove(String key, String... members) throws QRedisException, IOException;

    /**
     * 返回集合 key 中的所有成员
     * 
     * @param key
     * @return 集合中的所有成员
     * @throws QRedisException
     * @throws IOException
     */
    String[] setMembers(String key) throws QRedisException, IOException;

    /**
     * 判断 member 元素是否集合 key 的成员
     * 
     * @param key
     * @param member
     * @return 如果 member元素是集合的成员，返回 true 。 如果 member 元素不是集合的成员，或 key 不存在，返回 false
     * @throws QRedisException
     * @throws IOException
     */
    boolean isSetMember(String key, String member) throws QRedisException, IOException;

    /**
     * 返回集合 key 中的一个随机元素
     * 
     * @param key
     * @param count
     *            如果count为正数，返回一个包含count个元素的数组。 如果count为负数，则返回一个包含count的绝对值个元素的数组。 如果count大于key中的元素个数,那么返回整个key中元素。
     * @return 只提供key参数时，返回一个元素；如果集合为空，返回nil如果提供了count参数，那么返回一个数组；如果集合为空，返回空数组。
     * @throws QRedisException
     * @throws IOException
     */
    String[] setRandMember(String key, int count) throws QRedisException, IOException;

    /**
     * 返回一个集合的全部成员，该集合是所有给定集合之间的差集
     * 
     * @param keys
     * @return 返回一个集合的全部成员，该集合是所有给定集合之间的差集
     * @throws QRedisException
     * @throws IOException
     */
    String[] setDiff(String... keys) throws QRedisException, IOException;

    /**
     * 该命令类似于 SDIFF ,不同之处在于该命令不返回差集，而是将结果存储在destination集合中。 如果destination已经存在，则将其覆盖
     * 
     * @param destKey
     * @param members
     * @return 结果集中的元素数量
     * @throws QRedisException
     * @throws IOException
     */
    int setDiffStore(String destKey, String... members) throws QRedisException, IOException;

    /**
     * 返回所有给定集合的并集
     * 
     * @param members
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] setUnion(String... members) throws QRedisException, IOException;

    /**
     * 命令类似于 SUNION ,不同之处在于它不是返回结果集，而是将结果存储在destination集合中。 如果destination已经存在，则将其覆盖
     * 
     * @param destKey
     * @param members
     * @return 结果集中的元素数量
     * @throws QRedisException
     * @throws IOException
     */
    int setUnionStore(String destKey, String... members) throws QRedisException, IOException;

    /**
     * 返回一个集合的全部成员，该集合是所有给定集合的交集
     * 
     * @param members
     * @return 交集成员的列表
     * @throws QRedisException
     * @throws IOException
     */
    String[] setInter(String... members) throws QRedisException, IOException;

    /**
     * 该命令与 SINTER 命令类似，但它将结果保存到destination集合。 如果destination已经存在，则将其覆盖
     * 
     * @param destKey
     * @param members
     * @return 结果集中的元素数量
     * @throws QRedisException
     * @throws IOException
     */
    int setInterStore(String destKey, String... members) throws QRedisException, IOException;

    /**
     * 增量地迭代一次集合元素
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object[] setScan(String key) throws QRedisException, IOException;

    /*--------------------------------------set end--------------------------------------*/

    /*--------------------------------------sortedSet start--------------------------------------*/
    /**
     * 返回有序集 key 的长度
     * 
     * @param key
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetCard(String key) throws QRedisException, IOException;

    /**
     * 将一个或多个 member 元素及其 score 值加入到有序集 key 当中
     * 
     * @param key
     * @param scoreMembers
     * @return 被成功添加的新成员的数量，不包括那些被更新的、已经存在的成员
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetAdd(String key, Map<String, Number> scoreMembers) throws QRedisException, IOException;

    /**
     * 有序集 key 中，member 的 score 有 increment 给予增加
     * 
     * @param key
     * @param member
     * @param value
     * @throws QRedisException
     * @throws IOException
     */
    Number sortedSetIncrBy(String key, String member, Number value) throws QRedisException, IOException;

    /**
     * 获取member key的分数
     * 
     * @param key
     * @param member
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Number sortedSetScore(String key, String member) throws QRedisException, IOException;

    /**
     * 获取排名
     * 
     * @param key
     * @param member
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetRank(String key, String member) throws QRedisException, IOException;

    /**
     * 翻转排名
     * 
     * @param key
     * @param member
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetRevRank(String key, String member) throws QRedisException, IOException;

    /**
     * 返回有序集 key 在指定范围 内的元素个数
     * 
     * @param key
     * @param min
     * @param max
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetCount(String key, Number min, Number max) throws QRedisException, IOException;

    /**
     * 返回有序集 key 中，指定区间内的成员。区间以偏移量 start和 stop指定(index)
     * 
     * @param key
     * @param start
     * @param stop
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] sortedSetRange(String key, int start, int stop) throws QRedisException, IOException;

    /**
     * 返回有序集 key 中，指定分数范围内的成员
     * 
     * @param key
     * @param min
     * @param max
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] sortedSetRangeByScore(String key, Number min, Number max) throws QRedisException, IOException;

    /**
     * 返回有序集 key 中，指定区间内的成员。区间以偏移量 start和 stop指定(index),按照score从大往小
     * 
     * @param key
     * @param start
     * @param stop
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] sortedSetRevRange(String key, int start, int stop) throws QRedisException, IOException;

    /**
     * 返回有序集 key 中，指定分数范围内的成员,按照score从大往小
     * 
     * @param key
     * @param max
     * @param min
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    String[] sortedSetRevRangeByScore(String key, Number max, Number min) throws QRedisException, IOException;

    /**
     * 移除有序集 key 中的一个或多个成员，不存在的成员将被忽略
     * 
     * @param key
     * @param members
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetRemove(String key, String... members) throws QRedisException, IOException;

    /**
     * 移除有序集 key 中，指定排名(index)区间内的所有成员
     * 
     * @param key
     * @param start
     * @param stop
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetRemoveByRank(String key, int start, int stop) throws QRedisException, IOException;

    /**
     * 移除有序集 key 中，所有 score 值介于 min 和 max 之间(包括等于 min 或 max)的成员
     * 
     * @param key
     * @param min
     * @param max
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetRemoveByScore(String key, Number min, Number max) throws QRedisException, IOException;

    /**
     * 计算给定的numkeys个有序集合的并集，并且把结果放到destination集合中
     * 
     * @param destKey
     * @param keys
     * @param weights
     * @param aggregate
     *            成员的最高分数(MAX);成员的最低分数(MIN);成员的分数之和(SUM)
     * @return 保存到destination的结果集的成员个数
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetUnionStore(String destKey, String[] keys, Number[] weights, String aggregate)
            throws QRedisException, IOException;

    /**
     * 计算给定的一个或多个有序集的交集，并将结果集存储在新的有序集合destination中
     * 
     * @param destKey
     * @param keys
     * @param weights
     * @param aggregate
     *            成员的最高分数(MAX);成员的最低分数(MIN);成员的分数之和(SUM)
     * @return 保存到destination的结果集的成员个数
     * @throws QRedisException
     * @throws IOException
     */
    int sortedSetInterStore(String destKey, String[] keys, Number[] weights, String aggregate)
            throws QRedisException, IOException;

    /*--------------------------------------sortedSet end--------------------------------------*/

    /*--------------------------------------transaction--------------------------------------*/
    /**
     * 标记一个事务块的开始
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void multi() throws QRedisException, IOException;

    /**
     * 执行所有事务块内的命令
     * 
     * @return
     * @throws QRedisException
     * @throws IOException
     */
    Object[] exec() throws QRedisException, IOException;

    /**
     * 取消事务，放弃执行事务块内的所有命令
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void discard() throws QRedisException, IOException;

    /**
     * 监视一个(或多个) key ，如果在事务执行之前这个(或这些) key 被其他命令所改动，那么事务将被打断
     * 
     * @param keys
     * @throws QRedisException
     * @throws IOException
     */
    void watch(String... keys) throws QRedisException, IOException;

    /**
     * 取消 WATCH 命令对所有 key 的监视
     * 
     * @throws QRedisException
     * @throws IOException
     */
    void unwatch() throws QRedisException, IOException;

    /*--------------------------------------transaction end--------------------------------------*/
}
