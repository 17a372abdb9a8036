/*
 * Parses a connection string into master and slave server entries plus pool settings, then fills
 * two lists of pooled clients, one for masters and one for slaves, each with minPoolSize clients.
 * getMasterRedis and getSlaveRedis hand out a random idle client after a ping check, and create a
 * new one while the list is below maxPoolSize. A server whose connection fails is flagged with the
 * failure time and skipped when choosing a server until errorTimeout milliseconds have passed. A
 * handed-out client's close() only clears its in-use flag so it can be handed out again, while the
 * pool's close() disconnects and drops every client.
 */
package com.jalnoza.qredis;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Redis 连接池实现类
 */
public class QRedisPoolImp implements QRedisPool {

    /**
     * Redis 连接池配置实例
     */
    protected PoolConfig poolConfig;

    /**
     * 已初始化的 Master 子连接池
     */
    protected volatile List<PoolItem> masterPool;

    /**
     * 已初始化的 slave 子连接池
     */
    protected volatile List<PoolItem> slavePool;

    /**
     * Redis 连接池构造函数
     * @param config Redis 连接配置
     * @throws QRedisException
     */
    public QRedisPoolImp(String config) throws QRedisException {
        // Parsing must come first because initPool reads the pool sizes, server lists and retry
        // settings from poolConfig.
        this.poolConfig = PoolConfig.parse(config);
        this.initPool();
    }

    /**
     * 初始化 Redis 连接池，根据 {@link #poolConfig} 中的最小连接池大小
     * 初始化各个子连接池，并创建相应数量的连接
     * @throws QRedisException
     */
    protected void initPool() throws QRedisException {
        this.masterPool = new ArrayList<>();
        this.slavePool = new ArrayList<>();

        // Each pass adds one master and one slave client, so the default minPoolSize of 5 gives 5
        // of each; a QRedisException here, when no server can be reached, makes the constructor
        // fail.
        for (int i = 0; i < this.poolConfig.getMinPoolSize(); i++) {
            this.masterPool.add(this.createMasterPoolItem());
            this.slavePool.add(this.createSlavePoolItem());
        }
    }

    /**
     * 从给定的 PoolConfigItem 中随机获取一个有效项，如果给定参数中的所有 PoolConfigItem 为
     * 无效项或 List 为空，则返回 null
     * @param configs 给定的配置项列表
     * @return 返回给定配置项中随机的一个有效配置项
     */
    protected PoolConfigItem getValidPoolConfigItem(List<PoolConfigItem> configs){
        if(configs == null) return null;
        // A server passes if it is not flagged, or if its failure time plus errorTimeout is
        // already past; for example, with errorTimeout 100000 and a failure at time T, it becomes
        // eligible again once now exceeds T + 100000.
        configs = configs.stream()
               .filter(e -> !e.isError() || e.lastExceptionDate.getTime() + poolConfig.getErrorTimeout() < new Date().getTime())
               .collect(Collectors.toList());
        if(configs.size() == 0)
            return null;

        // Picking at random among the eligible servers spreads new connections across them instead
        // of always using the first one.
        int index = new Random().nextInt(configs.size());
        return configs.get(index);
    }


    /**
     * 根据给定配置项创建连接池项，创建失败时将配置项标记为错误并返回 null
     * @param config 配置项
     * @return 创建的连接池项，失败时为 null
     */
    protected PoolItem createPoolItem(PoolConfigItem config){
        if(config == null) return null;
        try {
            // The item is created before the client so that the anonymous subclass below can
            // capture it in its close() override.
            PoolItem poolItem = new PoolItem();

            // RetryUtil makes at least one attempt and up to retryCont attempts, sleeping 500 ms
            // after each failure but the last; with retryCont 3 a dead server costs three attempts
            // and about one second before the exception reaches the catch below.
            QRedis redis = RetryUtil.execute(
                    t -> new QRedisImpl(
                            config.getHost(),
                            config.getPort(),
                            poolConfig.getDb(),
                            config.getPassword(),
                            poolConfig.getCharset()) {

                        // Overriding close() means a caller that closes the client it borrowed
                        // only marks the item idle again; the socket stays open for the next
                        // borrower.
                        @Override
                        public void close() {
                            poolItem.setUsed(false);
                        }
                    }, null, QRedis.class, poolConfig.getRetryCont(), 500);

            poolItem.setRedis(redis);
            poolItem.setUsed(false);
            // A successful connection clears any earlier failure state, so the server is once
            // again eligible and its status line reads OK.
            config.setError(false);
            config.setLastException(null);
            config.setLastExceptionDate(null);
            return poolItem;
        }
        catch (Exception e){
            // Recording the failure time starts the errorTimeout window during which
            // getValidPoolConfigItem skips this server.
            config.setError(true);
            config.setLastException(e);
            config.setLastExceptionDate(new Date());

            return null;
        }
    }


    /**
     * Keeps choosing master servers until one connects; it throws as soon as every master is
     * inside its error window, so the loop ends once all masters have failed.
     */
    protected PoolItem createMasterPoolItem() throws QRedisException {
        PoolItem item;
        do{
            PoolConfigItem configItem = null;
            if((configItem = getValidPoolConfigItem(this.poolConfig.getMasters())) == null)
                throw new QRedisException("can't get valid pool config item to create master redis connection");
            item = this.createPoolItem(configItem);
        }
        while (item == null); // 创建失败时继续重试，失败的配置项已被标记为错误，不会再被选中
        return item;
    }

    protected PoolItem createSlavePoolItem() throws QRedisException {
        PoolItem item;
        do{
            PoolConfigItem configItem = null;
            // Slave servers are preferred; when none is eligible, including when no slaves were
            // configured, a master server is used for the slave pool instead.
            if((configItem = getValidPoolConfigItem(this.poolConfig.getSlaves())) == null &&
               (configItem = getValidPoolConfigItem(this.poolConfig.getMasters())) == null)
                throw new QRedisException("can't get valid pool config item to create slave redis connection");
            item = this.createPoolItem(configItem);
        }
        while (item == null);

        return item;
    }

    /**
     * 从给定的连接池中获取一个未使用的连接，如果不存则返回 null
     * @param pool 指定的连接池
     */
    protected PoolItem getPoolItem(List<PoolItem> pool){
        if(pool == null) return null;
        while (true){
            // The idle list is rebuilt on every pass because a client that fails the ping is
            // removed from the pool below; once no idle client is left, null tells the caller to
            // create a new one.
            List<PoolItem> items = pool.stream().filter(e -> !e.isUsed()).collect(Collectors.toList());
            if(items.size() == 0)
                return null;

            PoolItem item = items.get(new Random().nextInt(items.size()));
            try{
                // A false ping is turned into an exception so that both a false reply and a thrown
                // error are retried the same way, up to retryCont times with 500 ms pauses.
                RetryUtil.execute(t -> {if (!item.getRedis().ping()) throw new QRedisException("redis ping error");},
                        null, poolConfig.getRetryCont(), 500);

                return item;
            }
            catch (Exception e){
                // An item that stays unresponsive is dropped from the pool and disconnected, which
                // also frees room under maxPoolSize, and another idle item is tried.
                pool.remove(item);
                try {
                    ((QRedisNative) item.getRedis()).disconnect();
                }
                catch (Exception ignored){
                }
            }
        }

    }

    /**
     * 获取一个可用的 Redis 主节点连接
     * @return 返回可用的 QRedis 实例
     */
    @Override
    public synchronized QRedis getMasterRedis() throws QRedisException {

        // The method is synchronized so that finding an idle item and marking it used happen as
        // one step between callers of this pool.
        PoolItem item = this.getPoolItem(masterPool);
        if(item != null){
            item.setUsed(true);
            return item.getRedis();
        }

        // With the default maxPoolSize of 10, a caller gets this exception when ten master clients
        // exist and all are in use; clients dropped after a failed ping lower the count and make
        // room again.
        if(masterPool.size() >= poolConfig.maxPoolSize)
            throw new QRedisException("can't create master redis connection, because of pool size overflow");
        item = this.createMasterPoolItem();
        masterPool.add(item);
        item.setUsed(true);
        return item.getRedis();
    }

    /**
     * 获取一个可用的 Redis 从节点连接
     * @return 返回可用的 QRedis 实例
     */
    @Override
    public synchronized QRedis getSlaveRedis() throws QRedisException {
        // Same flow as getMasterRedis, applied to the slave list, with new clients coming from
        // createSlavePoolItem.
        PoolItem item = this.getPoolItem(slavePool);
        if(item != null){
            item.setUsed(true);
            return item.getRedis();
        }

        if(slavePool.size() >= poolConfig.maxPoolSize)
            throw new QRedisException("can't create slave redis connection, because of pool size overflow");
        item = this.createSlavePoolItem();
        slavePool.add(item);
        item.setUsed(true);
        return item.getRedis();
    }

    @Override
    public synchronized String getPoolStatus() {
        // Lists every configured server, with its OK or ERROR state and last failure message, then
        // every pooled client with its used flag, each numbered from 1.
        StringBuilder sb = new StringBuilder();
        sb.append("\n#配置状态\n");
        sb.append("\n##主配置\n");
        for (int i = 1; i <= this.poolConfig.getMasters().size(); i++) {
            sb.append(String.format("%s. %s\n", i + "", this.poolConfig.getMasters().get(i-1)));
        }

        sb.append("\n##从配置\n");
        for (int i = 1; i <= this.poolConfig.getSlaves().size(); i++) {
            sb.append(String.format("%s. %s\n", i + "", this.poolConfig.getSlaves().get(i-1)));
        }

        sb.append("\n#PoolItem实例状态\n");
        sb.append("\n##主PoolItem实例\n");
        for (int i = 1; i <= this.masterPool.size(); i++) {
            sb.append(String.format("%s. %s\n", i + "", this.masterPool.get(i-1)));
        }

        sb.append("\n##从PoolItem实例\n");
        for (int i = 1; i <= this.slavePool.size(); i++) {
            sb.append(String.format("%s. %s\n", i + "", this.slavePool.get(i-1)));
        }

        return sb.toString();
    }

    @Override
    public synchronized void close() throws Exception {
        // Disconnects every connection, handed out or idle; a handed-out client's own close() only
        // hands it back to the pool.
        for (List<PoolItem> pool : Arrays.asList(this.masterPool, this.slavePool)) {
            for (PoolItem item : pool) {
                ((QRedisNative) item.getRedis()).disconnect();
            }
            // Clearing the list after disconnecting keeps later getters from handing out
            // disconnected clients; a later getter then finds the list empty and creates a new
            // client.
            pool.clear();
        }
    }

    /**
     * Redis 链接池项 Java BEAN， 包括一个 QRedis 对象和一个表示是否使用的 bool 类型
     */
    static class PoolItem{
        /**
         * Redis 链接项对象，用于执行 Redis 命令
         */
        private QRedis redis;

        /**
         * 表示当前链接项是否已被使用
         */
        private boolean isUsed;

        public QRedis getRedis() {
            return redis;
        }

        public void setRedis(QRedis redis) {
            this.redis = redis;
        }

        public boolean isUsed() {
            return isUsed;
        }

        public void setUsed(boolean used) {
            isUsed = used;
        }

        @Override
        public String toString() {
            // The client's own text is printed next to the USED or NOT USED marker.
            if(isUsed)
                return String.format("%s USED", this.getRedis());
            return String.format("%s NOT USED", this.getRedis());
        }
    }

    /**
     * Redis 链接池配置
     */
    static class PoolConfig{
        /**
         * Redis 主服状态列表
         */
        private List<PoolConfigItem> masters;

        /**
         * Redis 从服状态列表
         */
        private List<PoolConfigItem> slaves;

        /**
         * 索引数据库
         */

        private int db;

        /**
         * 编码格式
         */
        private Charset charset;

        /**
         * 连接池最小大小
         */
        private int  minPoolSize;

        /**
         * 连接池最大大小
         */
        private int  maxPoolSize;

        /**
         * 链接重试次数，用于创建 QRedis 对象时的重试，超过重试次数会抛出异常。
         * 同时也用于 getPoolItem 函数中通过 ping() 方法判定 PoolItem 对象是否可用时的重试。
         */
        private  int retryCont;

        /**
         * 主从 lastException 调用失败日期至下一次激活时间差，单位毫秒
         */
        private int errorTimeout;

        /**
         * These defaults hold for any key missing from the connection string: db 0, UTF-8, pool
         * sizes 5 to 10, 3 retries and an error window of 1000 * 60 * 60 = 3,600,000 ms, one hour.
         */
        public PoolConfig(){
            this.masters = new ArrayList<>();
            this.slaves = new ArrayList<>();
            this.db = 0;
            this.charset = StandardCharsets.UTF_8;
            this.minPoolSize = 5;
            this.maxPoolSize = 10;
            this.retryCont = 3;
            this.errorTimeout = 1000 * 60 * 60;
        }

        public List<PoolConfigItem> getMasters() {
            return masters;
        }

        public void setMasters(List<PoolConfigItem> masters) {
            this.masters = masters;
        }

        public List<PoolConfigItem> getSlaves() {
            return slaves;
        }

        public void setSlaves(List<PoolConfigItem> slaves) {
            this.slaves = slaves;
        }

        public int getDb() {
            return db;
        }

        public void setDb(int db) {
            this.db = db;
        }

        public Charset getCharset() {
            return charset;
        }

        public void setCharset(Charset charset) {
            this.charset = charset;
        }

        public int getMinPoolSize() {
            return minPoolSize;
        }

        public void setMinPoolSize(int minPoolSize) {
            this.minPoolSize = minPoolSize;
        }

        public int getMaxPoolSize() {
            return maxPoolSize;
        }

        public void setMaxPoolSize(int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
        }

        public int getRetryCont() {
            return retryCont;
        }

        public void setRetryCont(int retryCont) {
            this.retryCont = retryCont;
        }

        public int getErrorTimeout() {
            return errorTimeout;
        }

        public void setErrorTimeout(int errorTimeout) {
            this.errorTimeout = errorTimeout;
        }

        /**
         * 解析给定的字符串并生成 PoolConfig 实例。
         * <p>
         *     解析出错时，会抛出异常。
         * <p>
         * <p>
         *     1:格式: masters=127.0.0.1:6379:password;127.0.0.2:6380:passowd;127.0.0.1;127.0.0.1:1234&
         *     slaves=127.0.0.1:6379:password;127.0.0.2:6380:passowd&db=1&charset=UTF-8&minPoolSize=1&maxPoolSize=3&retryCont=3&errorTimeout=100000
         * <p>
         *     2:从 ip:port:password 如果给未给、port 或 password 会使用默认配置
         * <p>
         * @param config Redis 连接池配置。
         * @return Redis 连接池配置实例
         */
        public static PoolConfig parse(String config) throws QRedisException {

            // Apart from masters, every key is optional and overrides a constructor default; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException rather than
            // QRedisException.
            if(config == null || config.isEmpty() ) throw new IllegalArgumentException("config");
            Map<String, String> map = toMap(config);
            PoolConfig poolConfig = new PoolConfig();
            if(!map.containsKey("masters")) throw new QRedisException("pool config master not found");
            // String.split drops trailing empty parts, so "a;b;" yields two entries, but an empty
            // part in the middle, as in "a;;b", reaches PoolConfigItem.parse and throws
            // IllegalArgumentException.
            for (String item: map.get("masters").split(";")) {
                poolConfig.getMasters().add(PoolConfigItem.parse(item));
            }
            // Without a slaves key the slave list stays empty, and slave clients are then created
            // from master servers.
            if(map.containsKey("slaves")) {
                for (String item : map.get("slaves").split(";")) {
                    poolConfig.slaves.add(PoolConfigItem.parse(item));
                }
            }

            if(map.containsKey("db")){
                poolConfig.setDb(Integer.parseInt(map.get("db")));
                if(poolConfig.getDb() < 0) throw new QRedisException("db<0");
            }

            if(map.containsKey("charset")){
                poolConfig.setCharset( Charset.forName(map.get("charset")));
            }

            if(map.containsKey("minPoolSize")){
                poolConfig.setMinPoolSize(Integer.parseInt(map.get("minPoolSize")));
                if(poolConfig.getMinPoolSize() < 0) throw new QRedisException("minPoolSize<0");
            }

            // The comparison with minPoolSize runs only when maxPoolSize is given; since both come
            // from the map, the parsed minimum is already set whatever their order in the string.
            if(map.containsKey("maxPoolSize")){
                poolConfig.setMaxPoolSize(Integer.parseInt(map.get("maxPoolSize")));
                if(poolConfig.getMaxPoolSize() < 0) throw new QRedisException("maxPoolSize<0");
                if(poolConfig.getMaxPoolSize() < poolConfig.getMinPoolSize()) throw new QRedisException("maxPoolSize<minPoolSize");
            }

            if(map.containsKey("retryCont")){
                poolConfig.setRetryCont(Integer.parseInt(map.get("retryCont")));
                if(poolConfig.getRetryCont() < 0) throw new QRedisException("retryCont<0");
            }

            if(map.containsKey("errorTimeout")){
                poolConfig.setErrorTimeout(Integer.parseInt(map.get("errorTimeout")));
                if(poolConfig.getErrorTimeout() < 0) throw new QRedisException("retryCont<0");
            }

            return poolConfig;
        }

        /**
         * 将一个字符串解析位 map 形式
         * <p>
         *     1：如果 config 格式不正确，会抛出异常 QRedisException
         *     2: 字符串格式 : a=b&c=d......
         * @param config  字符串
         * @return 字符串对应的 map
         */
        protected static Map<String, String> toMap(String config) throws QRedisException {
            // Each part must split into exactly two pieces on '=': "db=" gives one piece and a
            // value containing '=' gives three, and both throw. A repeated key keeps its last
            // value, because put overwrites the earlier one.
            Map<String, String> map = new HashMap<>();
            for (String item:config.split("&")) {
                String[] values = item.split("=");
                if(values.length != 2) throw new QRedisException("pool config key values format error");
                map.put(values[0], values[1]);
            }
            return map;
        }
    }

    /**
     * One server entry from the connection string, holding its address and password together with
     * the failure state that createPoolItem writes and getValidPoolConfigItem reads to decide
     * whether the server may be chosen.
     */
    static class PoolConfigItem{
        /**
         * host 地址
         */
        private String host;

        /**
         * 服务端口
         */
        private int port = 6379;

        /**
         * 客户端密码
         */
        private String password;

        /**
         * 当前主从是否存在连接错误，在检测到报错之后一定时期内不会激活该主从，如果发生异常，
         * 也不会抛出。该属性主要作用在构建子连接池的时候，需判断当前配置是否可用。
         */
        private boolean isError;

        /**
         * 最后一次更新配置出错日期，
         */
        private Date lastExceptionDate;

        /**
         * 最后一次调用配置 {@link #host} 出错的异常 {@link Exception} , 主要用于异常诊断
         */
        private Exception lastException;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }

        public Date getLastExceptionDate() {
            return lastExceptionDate;
        }

        public void setLastExceptionDate(Date lastErrorDate) {
            this.lastExceptionDate = lastErrorDate;
        }

        public Exception getLastException() {
            return lastException;
        }

        public void setLastException(Exception lastException) {
            this.lastException = lastException;
        }

        /**
         * 解析客户端配置项
         * <p>
         *     格式 127.0.0.1:6379:password
         * <p>
         * <p>
         *     config 为 null 或空会抛出 {@link IllegalArgumentException} 异常，
         *     格式不正确会抛出 {@link QRedisException} 异常
         * <p>
         *
         * @param config 配置字符串
         * @return 生成的 {@link PoolConfigItem} 实例
         */
        public static PoolConfigItem parse(String config) throws QRedisException {
            if(config == null || config.isEmpty()) throw new IllegalArgumentException("config");

            String[] values = config.split(":");
            PoolConfigItem poolConfigItem = new PoolConfigItem();
            if(values.length == 1) {
                poolConfigItem.setHost(values[0]);
            }
            else if(values.length == 2) {
                poolConfigItem.setHost(values[0]);
                poolConfigItem.setPort(Integer.parseInt(values[1]));
            }
            else if(values.length == 3){
                poolConfigItem.setHost(values[0]);
                poolConfigItem.setPort(Integer.parseInt(values[1]));
                poolConfigItem.setPassword(values[2]);
            }
            else{
                throw new QRedisException("pool config item parse error");
            }

            return poolConfigItem;
        }

        @Override
        public String toString() {
            // The error flag is set together with lastException in createPoolItem, so the message
            // is available whenever the flag is set.
            if(this.isError())
                return String.format("%s:%d ERROR:%s", this.getHost(), this.getPort(), this.getLastException().getMessage());
            return String.format("%s:%d OK", this.getHost(), this.getPort());
        }
    }
}
