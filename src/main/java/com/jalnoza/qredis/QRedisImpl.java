/*
 * Redis client that turns each command method's arguments into a list of words and values, runs it
 * through executeCommand and converts the reply into a Java type. executeCommand puts the command
 * name first and hands the array to the synchronized execute, which does one send and one receive.
 * afterExecuteCommand then raises QRedisException when the reply's error flag is set, and the
 * typed helpers map the QUEUED reply seen inside MULTI to null or -1. db and password are kept so
 * that onConnected can send AUTH and SELECT on a connection, while isReconnecting and
 * isTransaction decide whether execute reconnects and resends after an IOException. SYNC, SHUTDOWN
 * and DEBUG SEGFAULT use executeCommandWithoutReconnect instead, which treats the connection
 * closing as a normal end.
 */
package com.jalnoza.qredis;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * QRedis实现类
 */
public class QRedisImpl extends QRedisNative implements QRedis {

	/**
	 * Database index that onConnected selects; the two-argument and no-argument constructors leave
	 * it at Java's default of 0.
	 */
	protected int db;
	/**
	 * Sent with AUTH by onConnected unless null or empty; toString shows it only as a mask.
	 */
	protected String password;
	// True while execute reconnects, so neither the new connection's AUTH and SELECT nor the
	// command sent again reconnects once more.
	protected boolean isReconnecting;
	// True from MULTI or WATCH until EXEC, DISCARD or UNWATCH: that state dies with the connection.
	protected boolean isTransaction;

	/**
	 * db and password are assigned before connect() because onConnected reads both; the charset is
	 * handed to QRedisNative, and the other constructors leave it to QRedisNative's own
	 * constructors.
	 */
	public QRedisImpl(String host, int port, int db, String password, Charset charset) throws QRedisException, IOException {
		super(host, port, charset);

		this.db = db;
		this.password = password;

		connect();
	}

	/**
	 * Same as the charset constructor, but uses QRedisNative's two-argument constructor.
	 */
	public QRedisImpl(String host, int port, int db, String password) throws QRedisException, IOException {
		super(host, port);

		this.db = db;
		this.password = password;

		connect();
	}

	/**
	 * With no password, onConnected skips AUTH, and db keeps its default of 0, so SELECT 0 is what
	 * gets sent.
	 */
	public QRedisImpl(String host, int port) throws QRedisException, IOException {
		super(host, port);

		connect();
	}

	/**
	 * QRedisNative's no-argument constructor runs implicitly; db is 0 and password null, as with
	 * the two-argument constructor.
	 */
	public QRedisImpl() throws QRedisException, IOException {
		connect();// default config
	}

	/**
	 * Restores the per-connection session state: AUTH first, because a server that requires a
	 * password rejects SELECT until it is given, then SELECT db. Both go through execute, where
	 * the isReconnecting flag stops a failure here from starting another reconnect.
	 */
	@Override
	protected void onConnected() throws QRedisException, IOException {
		if (password != null && !password.isEmpty()) {
			auth(password);//如果驗證失敗也會丟異常
		}
		select(db);
	}

	/**
	 * Sends QUIT through the ordinary command path, so an error reply surfaces as QRedisException.
	 */
	@Override
	protected void onDisconnect() throws QRedisException, IOException {
		quit();
	}

	/**
	 * 執行redis命令
	 * 
	 * @param param
	 * @return
	 * @throws QRedisException
	 * @throws IOException
	 */
	protected synchronized Object execute(Object param) throws QRedisException, IOException {
		// synchronized plus one send followed by one receive keeps each request paired with its
		// own reply when threads share the connection. On an IOException the connection is opened
		// again and the same param is sent again by a recursive call, once: a second IOException
		// propagates. Inside MULTI or after WATCH the IOException propagates after the reconnect,
		// since the new connection has no transaction to run the command in. Any other exception
		// propagates unchanged.
		try {
			sendRedisProtocol(param);
			return recvRedisProtocol();
		} catch (IOException e) {
			if (isReconnecting) throw e;
			isReconnecting = true;
			try {
				//网络问题   采用断线重连
				connect();
				if (isTransaction) throw e;
				// Trace: a GET whose socket has died is resent once on the new connection; if that
				// resend also fails with IOException, the inner call sees isReconnecting and
				// rethrows, and this frame's finally clears the flag.
				return execute(param);
			} finally {
				// Cleared in finally so the flag does not stay set when connect() or the resend
				// throws; if it stayed set, every later IOException would skip the reconnect.
				isReconnecting = false;
			}
		}
	}

	/**
	 * 執行回覆特殊的命令, without reconnecting: SYNC answers with a snapshot, SHUTDOWN and DEBUG
	 * SEGFAULT with the end of the stream, which is their success and gives null. An error reply
	 * still throws.
	 * 
	 * @param command
	 * @param isSnapshot
	 * @return
	 * @throws QRedisException
	 * @throws IOException
	 */
	protected synchronized Object executeCommandWithoutReconnect(QRedisCommand command, boolean isSnapshot) throws QRedisException, IOException {
		// The command name's words are sent with no params. Unlike execute, nothing catches an
		// IOException from this send, so it propagates.
		sendRedisProtocol(command.getCommandName().split(" "));
		try {
			// isSnapshot is passed to recvRedisProtocol, and sync passes true. The result has the
			// same [value, error flag] layout that afterExecuteCommand checks.
			Object[] result = recvRedisProtocol(isSnapshot);
			afterExecuteCommand(result);
			return result[0];
		} catch (EOFException e) {
			return null;
		}
	}

	/**
	 * before execute
	 * 
	 * @param command
	 * @param params
	 * @throws QRedisException
	 */
	protected void beforeExecuteCommand(QRedisCommand command, Object... params) throws QRedisException {
		// Checked here because executeCommand calls command.getCommandName() right after this
		// hook, which would otherwise fail with a NullPointerException. Being protected and not
		// final, the hook can be overridden by subclasses to add checks.
		if (command == null) {
			throw new QRedisException("command not null");
		}
	}

	/**
	 * after execute
	 * 
	 * @param result
	 * @throws QRedisException
	 */
	protected void afterExecuteCommand(Object[] result) throws QRedisException {
		// result[0] holds the reply value or the server's error text, and result[1] holds the
		// Boolean error flag. A true flag turns the error text into a QRedisException, so the
		// typed wrappers built on executeCommand only see successful replies.
		if ((Boolean) result[1]) {
			throw new QRedisException(String.format("redis command execute error: %s", result[0]));
		}
	}

	/**
	 * 執行命令
	 * 
	 * @param command
	 * @param params
	 * @throws QRedisException
	 * @throws IOException
	 */
	public Object executeCommand(QRedisCommand command, Object... params) throws QRedisException, IOException {
		beforeExecuteCommand(command, params);

		List<Object> data = new ArrayList<Object>();
		// Splitting on spaces sends a multi-word name as separate arguments: a name "CONFIG GET"
		// with the param "maxmemory" would go out as "CONFIG", "GET", "maxmemory".
		Collections.addAll(data, command.getCommandName().split(" "));
		Collections.addAll(data, params);

		// The cast relies on recvRedisProtocol handing back the two-element [value, error flag]
		// array that execute returns.
		Object[] result = (Object[]) execute(data.toArray());

		afterExecuteCommand(result);

		return result[0];
	}

	/**
	 * 執行命令 返回string
	 * 
	 * @param command
	 * @param params
	 * @return
	 * @throws QRedisException
	 * @throws IOException
	 */
	public String executeCommandReturnString(QRedisCommand command, Object... params) throws QRedisException, IOException {
		Object result = executeCommand(command, params);
		// Inside MULTI the server answers QUEUED, which is mapped to null so String callers get
		// null instead of the flag. Any reply that is neither a String nor null fails the cast
		// with ClassCastException.
		if (QRedisConst.QUEUED_FLAG.equals(result)) {
			return null;
		}
		return (String) result;
	}

	/**
	 * 執行命令 返回int
	 * 
	 * @param command
	 * @param params
	 * @return
	 * @throws QRedisException
	 * @throws IOException
	 */
	public int executeCommandReturnInteger(QRedisCommand command, Object... params) throws QRedisException, IOException {
		Object result = executeCommand(command, params);
		if (QRedisConst.QUEUED_FLAG.equals(result) || result == null) {
			// A queued command, or a nil reply such as ZRANK's for a missing member, yields -1,
			// which callers cannot tell apart from a genuine -1 reply such as TTL's. Wrappers that
			// compare with 1 therefore return false for queued commands.
			return -1;
		}
		// intValue keeps only the low 32 bits, so a reply of 3000000000 comes back as -1294967296.
		return ((Number) result).intValue();
	}

	/**
	 * 執行命令 返回long
	 * 
	 * @param command
	 * @param params
	 * @return
	 * @throws QRedisException
	 * @throws IOException
	 */
	public long executeCommandReturnLongInteger(QRedisCommand command, Object... params) throws QRedisException, IOException {
		Object result = executeCommand(command, params);
		// A queued command gives -1L, the same value PTTL returns for a key with no expiry, so the
		// two cannot be told apart.
		if (QRedisConst.QUEUED_FLAG.equals(result)) {
			return -1L;
		}
		return ((Number) result).longValue();
	}

	/**
	 * 執行命令 返回數組
	 * 
	 * @param command
	 * @param params
	 * @return
	 * @throws QRedisException
	 * @throws IOException
	 */
	public Object[] executeCommandReturnArray(QRedisCommand command, Object... params) throws QRedisException, IOException {
		Object result = executeCommand(command, params);
		// A queued command and a nil array reply, such as EXEC aborted by WATCH, both come back as
		// null.
		if (QRedisConst.QUEUED_FLAG.equals(result)) {
			return null;
		}
		return (Object[]) result;
	}

	@Override
	public String toString() {
		// The password is masked: host h, port 6379, no password and db 0 format as h:6379:null:0,
		// while with a password the third field is ******.
		return String.format("%s:%d:%s:%d", getHost(), getPort(), password == null ? null : "******", db);
	}

	//////////////////////////// -> Server
	@Override
	public void close() {
		// Any Exception from disconnect is swallowed, so close declares no checked exception and
		// cannot fail a cleanup block with one.
		try {
			disconnect();
		} catch (Exception e) {
		}
	}

	@Override
	public void auth(String password) throws QRedisException, IOException {
		// The OK reply is discarded; a wrong password comes back as an error reply and throws
		// QRedisException from afterExecuteCommand.
		executeCommandReturnString(QRedisCommand.AUTH, password);
	}

	@Override
	public String echo(String message) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.ECHO, message);
	}

	@Override
	public boolean ping() throws QRedisException, IOException {
		// Only a reply equal to PONG_FLAG counts; inside MULTI the QUEUED reply maps to null and
		// ping returns false.
		return QRedisConst.PONG_FLAG.equals(executeCommandReturnString(QRedisCommand.PING));
	}

	@Override
	public void quit() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.QUIT);
	}

	@Override
	public void select(int db) throws QRedisException, IOException {
		// The index is sent as text, so 3 becomes "3"; an index the server does not have comes
		// back as an error reply and throws.
		executeCommandReturnString(QRedisCommand.SELECT, String.valueOf(db));
	}

	@Override
	public String beginRewriteAOF() throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.BGREWRITEAOF);
	}

	@Override
	public String beginSave() throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.BGSAVE);
	}

	@Override
	public void save() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.SAVE);
	}

	@Override
	public int lastSave() throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.LASTSAVE);
	}

	@Override
	public String getClientName() throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.CLIENT_GETNAME);
	}

	@Override
	public String setClientName(String name) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.CLIENT_SETNAME, name);
	}

	@Override
	public void killClient(String ip, int port) throws QRedisException, IOException {
		// The address is joined as ip:port, so ("h", 6379) sends "h:6379" as one argument.
		executeCommandReturnString(QRedisCommand.CLIENT_KILL, String.format("%s:%d", ip, port));
	}

	@Override
	public String listClient() throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.CLIENT_LIST);
	}

	@Override
	public Map<Object, Object> getConfig(String parameter) throws QRedisException, IOException {
		// CONFIG GET replies with a flat array that alternates parameter name and value;
		// ConvertUtils.ConvertMap receives it as is, and inside MULTI it receives null.
		return ConvertUtils.ConvertMap(executeCommandReturnArray(QRedisCommand.CONFIG_GET, parameter));
	}

	@Override
	public void setConfig(String parameter, Object value) throws QRedisException, IOException {
		// value is passed on as an Object without conversion, unlike the numeric wrappers, which
		// call String.valueOf themselves.
		executeCommandReturnString(QRedisCommand.CONFIG_SET, parameter, value);
	}

	@Override
	public void rewriteConfig() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.CONFIG_REWRITE);
	}

	@Override
	public void resetConfigState() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.CONFIG_RESETSTAT);
	}

	@Override
	public int dbSize() throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.DBSIZE);
	}

	@Override
	public String debugObject(String key) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.DEBUG_OBJECT, key);
	}

	@Override
	public String debugSegfualt() throws QRedisException, IOException {
		// No reconnection is attempted: the server drops the connection instead of replying, and
		// executeCommandWithoutReconnect reports that as null.
		return (String) executeCommandWithoutReconnect(QRedisCommand.DEBUG_SEGFAULT, false);
	}

	@Override
	public void flushAll() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.FLUSHALL);
	}

	@Override
	public void flushDb() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.FLUSHDB);
	}

	@Override
	public String info(String section) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.INFO, section);
	}

	@Override
	public Object psync(String master_run_id, int offset) throws QRedisException, IOException {
		// The offset is sent as text and the raw reply is returned without any typed conversion.
		return executeCommand(QRedisCommand.PSYNC, master_run_id, String.valueOf(offset));
	}

	@Override
	public Object sync() throws QRedisException, IOException {
		// Sent without reconnection and read in snapshot mode, and the raw snapshot value is
		// returned.
		return executeCommandWithoutReconnect(QRedisCommand.SYNC, true);
	}

	@Override
	public void shutdown() throws QRedisException, IOException {
		// The null that marks the closed connection is discarded here.
		executeCommandWithoutReconnect(QRedisCommand.SHUTDOWN, false);
	}

	@Override
	public void slaveOf(String host, int port) throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.SLAVEOF, host, String.valueOf(port));
	}

	@Override
	public void slaveOf() throws QRedisException, IOException {
		// The NO ONE form stops replication and turns the server into a master.
		executeCommandReturnString(QRedisCommand.SLAVEOF, "NO", "ONE");
	}

	@Override
	public Object slowLog(String action) throws QRedisException, IOException {
		return executeCommand(QRedisCommand.SLOWLOG, action);
	}

	@Override
	public String[] time() throws QRedisException, IOException {
		// TIME replies with two strings, Unix seconds and microseconds, which are converted to
		// String[].
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.TIME), String.class);
	}

	//////////////////////////-> Script
	@Override
	public Object evalScript(String script, Object[] keys, Object[] values) throws QRedisException, IOException {
		List<Object> params = new ArrayList<Object>();
		params.add(script);

		if (keys != null) {//keys
			// numkeys tells the server how many of the following arguments are keys, so keys must
			// come before values: keys {"a","b"} with values {"x"} send script, "2", "a", "b",
			// "x".
			params.add(String.valueOf(keys.length));// numkeys
			Collections.addAll(params, keys);
		} else {
			// With null keys, numkeys is "0" and every value reaches the script as an argument.
			params.add(String.valueOf(0));
		}

		// Null values add nothing, so a call with both arrays null sends just the script and "0".
		if (values != null) {
			Collections.addAll(params, values);
		}

		return executeCommand(QRedisCommand.EVAL, params.toArray());
	}

	@Override
	public Object evalScriptSha(String sha1, Object[] keys, Object[] values) throws QRedisException, IOException {
		// Same argument layout as evalScript, with the SHA1 digest returned by loadScript in place
		// of the script body; a digest the server does not know is an error reply and throws.
		List<Object> params = new ArrayList<Object>();
		params.add(sha1);

		if (keys != null) {//keys
			params.add(String.valueOf(keys.length));// numkeys
			Collections.addAll(params, keys);
		} else {
			params.add(String.valueOf(0));
		}

		if (values != null) {
			Collections.addAll(params, values);
		}

		return executeCommand(QRedisCommand.EVALSHA, params.toArray());
	}

	@Override
	public boolean isExistsScript(String sha1) throws QRedisException, IOException {
		// The reply holds one 0 or 1 per sha; the script counts as existing only when it is 1.
		Object[] result = executeCommandReturnArray(QRedisCommand.SCRIPT_EXISTS, sha1);
		return result != null && MatchUtils.isEquals(result[0], 1L);
	}

	@Override
	public void flushScript() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.SCRIPT_FLUSH);
	}

	@Override
	public void killScript() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.SCRIPT_KILL);
	}

	@Override
	public String loadScript(String script) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.SCRIPT_LOAD, script);
	}

	//////////////-> Key
	@Override
	public int delete(String... keys) throws QRedisException, IOException {
		// The reply counts keys actually removed, so deleting "a" and "b" when only "a" exists
		// returns 1.
		return executeCommandReturnInteger(QRedisCommand.DEL, ConvertUtils.ConvertArray(keys, Object.class));
	}

	@Override
	public String dump(String key) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.DUMP, key);
	}

	@Override
	public void restore(String key, int ttl, String value) throws QRedisException, IOException {
		// RESTORE takes ttl in milliseconds, with 0 meaning no expiry, and value is expected to be
		// a DUMP payload.
		executeCommandReturnString(QRedisCommand.RESTORE, key, String.valueOf(ttl), value);
	}

	@Override
	public boolean exists(String key) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.EXISTS, key) == 1;
	}

	@Override
	public boolean expire(String key, int seconds) throws QRedisException, IOException {
		// The server replies 1 when the timeout was set and 0 when the key does not exist.
		return executeCommandReturnInteger(QRedisCommand.EXPIRE, key, String.valueOf(seconds)) == 1;
	}

	@Override
	public boolean expireAt(String key, int timestamp) throws QRedisException, IOException {
		// timestamp is in Unix seconds, held in an int.
		return executeCommandReturnInteger(QRedisCommand.EXPIREAT, key, String.valueOf(timestamp)) == 1;
	}

	@Override
	public int ttl(String key) throws QRedisException, IOException {
		// The server replies -2 for a missing key and -1 for a key without expiry.
		return executeCommandReturnInteger(QRedisCommand.TTL, key);
	}

	@Override
	public String[] keys(String pattern) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.KEYS, pattern), String.class);
	}

	@Override
	public boolean move(String key, int toDb) throws QRedisException, IOException {
		// The reply is 0 when the key is absent here or the target database already holds it.
		return executeCommandReturnInteger(QRedisCommand.MOVE, key, String.valueOf(toDb)) == 1;
	}

	@Override
	public Object object(String action, String key) throws QRedisException, IOException {
		// action is a subcommand such as ENCODING or REFCOUNT; the reply type depends on it, so it
		// is returned untyped.
		return executeCommand(QRedisCommand.OBJECT, action, key);
	}

	@Override
	public boolean persist(String key) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.PERSIST, key) == 1;
	}

	@Override
	public boolean pexpire(String key, long milliseconds) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.PEXPIRE, key, String.valueOf(milliseconds)) == 1;
	}

	@Override
	public boolean pexpireAt(String key, long millisecondsTimestamp) throws QRedisException, IOException {
		// The timestamp is in milliseconds since the Unix epoch and is carried as a long.
		return executeCommandReturnInteger(QRedisCommand.PEXPIREAT, key, String.valueOf(millisecondsTimestamp)) == 1;
	}

	@Override
	public long pttl(String key) throws QRedisException, IOException {
		// The long helper matters here: an int tops out at 2147483647 ms, about 24.8 days.
		return executeCommandReturnLongInteger(QRedisCommand.PTTL, key);
	}

	@Override
	public String randomKey() throws QRedisException, IOException {
		// Null when the database is empty.
		return executeCommandReturnString(QRedisCommand.RANDOMKEY);
	}

	@Override
	public void rename(String oldName, String newName) throws QRedisException, IOException {
		// RENAME overwrites newName if it exists; a missing oldName is an error reply and throws.
		executeCommandReturnString(QRedisCommand.RENAME, oldName, newName);
	}

	@Override
	public boolean renameNotExists(String oldName, String newName) throws QRedisException, IOException {
		// RENAMENX replies 0, read as false, when newName already exists.
		return executeCommandReturnInteger(QRedisCommand.RENAMENX, oldName, newName) == 1;
	}

	@Override
	public Object[] sort(String key) throws QRedisException, IOException {
		return executeCommandReturnArray(QRedisCommand.SORT, key);
	}

	@Override
	public String type(String key) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.TYPE, key);
	}

	@Override
	public Object[] scan(int index) throws QRedisException, IOException {
		// index is the cursor; the reply is a two-element array of the next cursor and a batch of
		// keys, and a next cursor of "0" ends the iteration.
		return executeCommandReturnArray(QRedisCommand.SCAN, String.valueOf(index));
	}

	//////////////////////////-> String
	@Override
	public int append(String key, String value) throws QRedisException, IOException {
		// The reply is the string's length after appending.
		return executeCommandReturnInteger(QRedisCommand.APPEND, key, value);
	}

	@Override
	public int countBit(String key, int start, int end) throws QRedisException, IOException {
		// start and end are byte offsets, and negative values count from the end.
		return executeCommandReturnInteger(QRedisCommand.BITCOUNT, key, String.valueOf(start), String.valueOf(end));
	}

	@Override
	public int opBit(String operation, String destKey, String... keys) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(operation);
		data.add(destKey);
		Collections.addAll(data, keys);

		// Arguments go out as operation, destKey, then the sources, so ("AND", "d", "a", "b")
		// sends BITOP AND d a b; the reply is the length of the stored string.
		return executeCommandReturnInteger(QRedisCommand.BITOP, data.toArray());
	}

	@Override
	public int setBit(String key, int offset, int value) throws QRedisException, IOException {
		// Rejected locally before any network round trip.
		if (value != 1 && value != 0) {
			throw new QRedisException("value !=1 or !=0");
		}

		// The reply is the bit's previous value.
		return executeCommandReturnInteger(QRedisCommand.SETBIT, key, String.valueOf(offset), String.valueOf(value));
	}

	@Override
	public int getBit(String key, int offset) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.GETBIT, key, String.valueOf(offset));
	}

	@Override
	public long decr(String key) throws QRedisException, IOException {
		return executeCommandReturnLongInteger(QRedisCommand.DECR, key);
	}

	@Override
	public long decrBy(String key, long decrement) throws QRedisException, IOException {
		return executeCommandReturnLongInteger(QRedisCommand.DECRBY, key, String.valueOf(decrement));
	}

	@Override
	public long incr(String key) throws QRedisException, IOException {
		return executeCommandReturnLongInteger(QRedisCommand.INCR, key);
	}

	@Override
	public long incrBy(String key, long increment) throws QRedisException, IOException {
		// Sent as text, so -5 becomes "-5"; a stored value that is not an integer comes back as an
		// error reply.
		return executeCommandReturnLongInteger(QRedisCommand.INCRBY, key, String.valueOf(increment));
	}

	@Override
	public String incrByFloat(String key, double increment) throws QRedisException, IOException {
		// String.valueOf(double) gives text such as "0.5"; the reply is the new value as a string.
		return executeCommandReturnString(QRedisCommand.INCRBYFLOAT, key, String.valueOf(increment));
	}

	@Override
	public void set(String key, String value) throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.SET, key, value);
	}

	@Override
	public void setExpire(String key, String value, int seconds) throws QRedisException, IOException {
		// SETEX takes the seconds before the value, so the arguments are reordered from the
		// method's (key, value, seconds).
		executeCommandReturnString(QRedisCommand.SETEX, key, String.valueOf(seconds), value);
	}

	@Override
	public void setPExpire(String key, String value, long milliseconds) throws QRedisException, IOException {
		// Same reordering as setExpire, with milliseconds.
		executeCommandReturnString(QRedisCommand.PSETEX, key, String.valueOf(milliseconds), value);
	}

	@Override
	public boolean setNotExists(String key, String value) throws QRedisException, IOException {
		// Reply 1 when the key was set, 0 when it already existed.
		return executeCommandReturnInteger(QRedisCommand.SETNX, key, value) == 1;
	}

	@Override
	public void manySet(Map<String, String> map) throws QRedisException, IOException {
		// ConvertUtils.ConvertArray flattens the map into the arguments that follow MSET.
		executeCommandReturnString(QRedisCommand.MSET, ConvertUtils.ConvertArray(map));
	}

	@Override
	public boolean manySetNotExists(Map<String, String> map) throws QRedisException, IOException {
		// The method is true only when the server replies 1.
		return executeCommandReturnInteger(QRedisCommand.MSETNX, ConvertUtils.ConvertArray(map)) == 1;
	}

	@Override
	public int setRange(String key, int offset, String value) throws QRedisException, IOException {
		// The reply is the string length after the write; offsets past the end are padded with
		// zero bytes.
		return executeCommandReturnInteger(QRedisCommand.SETRANGE, key, String.valueOf(offset), value);
	}

	@Override
	public String get(String key) throws QRedisException, IOException {
		// Null for a missing key, and also inside MULTI.
		return executeCommandReturnString(QRedisCommand.GET, key);
	}

	@Override
	public String getRange(String key, int start, int end) throws QRedisException, IOException {
		// start and end are inclusive byte offsets.
		return executeCommandReturnString(QRedisCommand.GETRANGE, key, String.valueOf(start), String.valueOf(end));
	}

	@Override
	public String[] manyGet(String... key) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.MGET, ConvertUtils.ConvertArray(key, Object.class)), String.class);
	}

	@Override
	public String getSet(String key, String value) throws QRedisException, IOException {
		// Returns the previous value, or null when the key did not exist.
		return executeCommandReturnString(QRedisCommand.GETSET, key, value);
	}

	@Override
	public int strLen(String key) throws QRedisException, IOException {
		// 0 for a missing key.
		return executeCommandReturnInteger(QRedisCommand.STRLEN, key);
	}

	////////////////////////////-> Hash
	@Override
	public int hashDelete(String key, String... fields) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(key);
		Collections.addAll(data, fields);

		// The key comes first, then the fields; the reply counts only fields that were present and
		// removed.
		return executeCommandReturnInteger(QRedisCommand.HDEL, data.toArray());
	}

	@Override
	public boolean hashExists(String key, String field) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.HEXISTS, key, field) == 1;
	}

	@Override
	public long hashIncrBy(String key, String field, long increment) throws QRedisException, IOException {
		// The increment is sent as text, and the reply is the field's new value.
		return executeCommandReturnLongInteger(QRedisCommand.HINCRBY, key, field, String.valueOf(increment));
	}

	@Override
	public String hashIncrByFloat(String key, String field, double increment) throws QRedisException, IOException {
		// The reply is the new value as a string.
		return executeCommandReturnString(QRedisCommand.HINCRBYFLOAT, key, field, String.valueOf(increment));
	}

	@Override
	public int hashLen(String key) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.HLEN, key);
	}

	@Override
	public String[] hashKeys(String key) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.HKEYS, key), String.class);
	}

	@Override
	public String[] hashValues(String key) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.HVALS, key), String.class);
	}

	@Override
	public boolean hashSet(String key, String field, String value) throws QRedisException, IOException {
		// HSET replies 1 for a new field and 0 for an overwrite, so false does not mean the write
		// failed.
		return executeCommandReturnInteger(QRedisCommand.HSET, key, field, value) == 1;
	}

	@Override
	public void hashManySet(String key, Map<String, String> map) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(key);
		// The flattened map is converted to String[] so that Collections.addAll can add it to the
		// List<String>.
		Collections.addAll(data, ConvertUtils.ConvertArray(ConvertUtils.ConvertArray(map), String.class));//map->Array

		executeCommandReturnString(QRedisCommand.HMSET, data.toArray());
	}

	@Override
	public boolean hashSetNotExists(String key, String field, String value) throws QRedisException, IOException {
		// False when the field already exists, in which case its value is left unchanged.
		return executeCommandReturnInteger(QRedisCommand.HSETNX, key, field, value) == 1;
	}

	@Override
	public String hashGet(String key, String field) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.HGET, key, field);
	}

	@Override
	public String[] hashManyGet(String key, String... fields) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(key);
		Collections.addAll(data, fields);

		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.HMGET, data.toArray()), String.class);
	}

	@Override
	public Map<String, String> hashGetAll(String key) throws QRedisException, IOException {
		return ConvertUtils.ConvertMap(ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.HGETALL, key), String.class));
	}

	@Override
	public Object[] hashScan(String key) throws QRedisException, IOException {
		// The cursor is fixed at 0, so one call returns only the first batch, with the next cursor
		// as the reply's first element.
		return executeCommandReturnArray(QRedisCommand.HSCAN, key, String.valueOf(0));
	}

	///////////////////////////-> List
	@Override
	public String[] blockingLeftPop(String[] key, int secondsTimeout) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		Collections.addAll(data, key);
		// The timeout follows all keys, as BLPOP expects, and 0 waits without limit.
		data.add(String.valueOf(secondsTimeout));

		// On success the reply is the name of the key popped from, followed by the element.
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.BLPOP, data.toArray()), String.class);
	}

	@Override
	public String[] blockingRightPop(String[] key, int secondsTimeout) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		Collections.addAll(data, key);
		data.add(String.valueOf(secondsTimeout));

		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.BRPOP, data.toArray()), String.class);
	}

	@Override
	public String[] blockingRightPopLeftPush(String source, String destination, int secondsTimeout) throws QRedisException, IOException {
		// The reply is the moved element, or null on timeout.
		String element = executeCommandReturnString(QRedisCommand.BRPOPLPUSH, source, destination, String.valueOf(secondsTimeout));
		// Wrapped in a one-element array to fit the String[] return type.
		return element == null ? null : new String[]{element};
	}

	@Override
	public int listLen(String key) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.LLEN, key);
	}

	@Override
	public int listRemove(String key, int count, String value) throws QRedisException, IOException {
		// A count above 0 removes from the head, below 0 from the tail, and 0 removes every match;
		// the reply is the number removed.
		return executeCommandReturnInteger(QRedisCommand.LREM, key, String.valueOf(count), value);
	}

	@Override
	public void listTrim(String key, int start, int stop) throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.LTRIM, key, String.valueOf(start), String.valueOf(stop));
	}

	@Override
	public void listSet(String key, int index, String value) throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.LSET, key, String.valueOf(index), value);
	}

	@Override
	public int listInsert(String key, boolean isBefore, String pivot, String value) throws QRedisException, IOException {//return elements count
		// The server replies -1 when pivot is not found, and a queued call also yields -1.
		return executeCommandReturnInteger(QRedisCommand.LINSERT, key, (isBefore ? "BEFORE" : "AFTER"), pivot, value);
	}

	@Override
	public String listIndex(String key, int index) throws QRedisException, IOException {
		// A negative index counts from the tail; null when the index is out of range.
		return executeCommandReturnString(QRedisCommand.LINDEX, key, String.valueOf(index));
	}

	@Override
	public String[] listRange(String key, int start, int stop) throws QRedisException, IOException {
		// stop is inclusive, so 0 and -1 return the whole list.
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.LRANGE, key, String.valueOf(start), String.valueOf(stop)), String.class);
	}

	@Override
	public String leftPop(String key) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.LPOP, key);
	}

	@Override
	public String rightPop(String key) throws QRedisException, IOException {
		return executeCommandReturnString(QRedisCommand.RPOP, key);
	}

	@Override
	public int leftPush(String key, String... values) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		// String.valueOf returns a String key unchanged, while a null key becomes the text "null".
		data.add(String.valueOf(key));
		Collections.addAll(data, values);

		// Values are pushed one after another, so LPUSH k a b leaves b at the head; the reply is
		// the list length after the push.
		return executeCommandReturnInteger(QRedisCommand.LPUSH, data.toArray());
	}

	@Override
	public int rightPush(String key, String... values) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(String.valueOf(key));
		Collections.addAll(data, values);

		return executeCommandReturnInteger(QRedisCommand.RPUSH, data.toArray());
	}

	@Override
	public int leftPushExists(String key, String value) throws QRedisException, IOException {
		// 0 when the list does not exist, because LPUSHX pushes only onto an existing list.
		return executeCommandReturnInteger(QRedisCommand.LPUSHX, key, value);
	}

	@Override
	public int rightPushExists(String key, String value) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.RPUSHX, key, value);
	}

	//////////////////////////-> Set
	@Override
	public int setCard(String key) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.SCARD, key);
	}

	@Override
	public int setAdd(String key, String... members) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(String.valueOf(key));
		Collections.addAll(data, members);

		// The reply counts only members that were not already present.
		return executeCommandReturnInteger(QRedisCommand.SADD, data.toArray());
	}

	@Override
	public boolean setMove(String source, String destination, String member) throws QRedisException, IOException {
		// False when the member was not in source.
		return executeCommandReturnInteger(QRedisCommand.SMOVE, source, destination, member) == 1;
	}

	@Override
	public String setPop(String key) throws QRedisException, IOException {
		// Null when the set is empty or missing.
		return executeCommandReturnString(QRedisCommand.SPOP, key);
	}

	@Override
	public int setRemove(String key, String... members) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(String.valueOf(key));
		Collections.addAll(data, members);

		return executeCommandReturnInteger(QRedisCommand.SREM, data.toArray());
	}

	@Override
	public String[] setMembers(String key) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.SMEMBERS, key), String.class);
	}

	@Override
	public boolean isSetMember(String key, String member) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.SISMEMBER, key, member) == 1;
	}

	@Override
	public String[] setRandMember(String key, int count) throws QRedisException, IOException {
		// A positive count gives distinct members, while a negative count may repeat members and
		// returns as many as its absolute value.
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.SRANDMEMBER, key, String.valueOf(count)), String.class);
	}

	@Override
	public String[] setDiff(String... keys) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.SDIFF, ConvertUtils.ConvertArray(keys, Object.class)), String.class);
	}

	@Override
	public int setDiffStore(String destination, String... keys) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(destination);
		Collections.addAll(data, keys);

		// destination comes before the source keys; the reply is the size of the stored set.
		return executeCommandReturnInteger(QRedisCommand.SDIFFSTORE, data.toArray());
	}

	@Override
	public String[] setUnion(String... keys) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.SUNION, ConvertUtils.ConvertArray(keys, Object.class)), String.class);
	}

	@Override
	public int setUnionStore(String destination, String... keys) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(destination);
		Collections.addAll(data, keys);

		return executeCommandReturnInteger(QRedisCommand.SUNIONSTORE, data.toArray());
	}

	@Override
	public String[] setInter(String... keys) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.SINTER, ConvertUtils.ConvertArray(keys, Object.class)), String.class);
	}

	@Override
	public int setInterStore(String destination, String... keys) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(destination);
		Collections.addAll(data, keys);

		return executeCommandReturnInteger(QRedisCommand.SINTERSTORE, data.toArray());
	}

	@Override
	public Object[] setScan(String key) throws QRedisException, IOException {
		// The cursor is fixed at 0, so only the first batch and the next cursor come back.
		return executeCommandReturnArray(QRedisCommand.SSCAN, key, String.valueOf(0));
	}

	////////////////////////////-> Sorted set
	@Override
	public int sortedSetCard(String key) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.ZCARD, key);
	}

	/**
	 * members
	 * {
	 * ["member1 1","member2 5"]
	 * }
	 */
	@Override
	public int sortedSetAdd(String key, Map<String, Number> members) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(key);

		// Each member adds its score and then its name, the order ZADD needs: {"a"=1, "b"=2.5}
		// sends key, "1", "a", "2.5", "b", in the map's iteration order.
		for (String member : members.keySet()) {
			Number score = members.get(member);
			data.add(String.valueOf(score));
			data.add(member);
		}

		// The reply counts newly added members, not members whose score changed.
		return executeCommandReturnInteger(QRedisCommand.ZADD, data.toArray());
	}

	@Override
	public Number sortedSetIncrBy(String key, String member, Number increment) throws QRedisException, IOException {
		// The score comes back as text and is parsed to Double, so increment 2 on a score of 1.5
		// returns 3.5.
		return Double.parseDouble(executeCommandReturnString(QRedisCommand.ZINCRBY, key, String.valueOf(increment), member));
	}

	@Override
	public Number sortedSetScore(String key, String member) throws QRedisException, IOException {
		// Same parsing as sortedSetIncrBy, but a null reply, for a missing member or inside MULTI,
		// gives null.
		String score = executeCommandReturnString(QRedisCommand.ZSCORE, key, member);
		return score == null ? null : Double.parseDouble(score);
	}

	@Override
	public int sortedSetRank(String key, String member) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.ZRANK, key, member);
	}

	@Override
	public int sortedSetRevRank(String key, String member) throws QRedisException, IOException {
		// Rank counts from the highest score and is 0-based.
		return executeCommandReturnInteger(QRedisCommand.ZREVRANK, key, member);
	}

	@Override
	public int sortedSetCount(String key, Number min, Number max) throws QRedisException, IOException {
		// Bounds are inclusive and sent through String.valueOf, so an Integer 5 becomes "5" and a
		// Double 5 becomes "5.0".
		return executeCommandReturnInteger(QRedisCommand.ZCOUNT, key, String.valueOf(min), String.valueOf(max));
	}

	@Override
	public String[] sortedSetRange(String key, int start, int stop) throws QRedisException, IOException {
		// Members only, without scores, since WITHSCORES is never sent.
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.ZRANGE, key, String.valueOf(start), String.valueOf(stop)), String.class);
	}

	@Override
	public String[] sortedSetRangeByScore(String key, Number min, Number max) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.ZRANGEBYSCORE, key, String.valueOf(min), String.valueOf(max)), String.class);
	}

	@Override
	public String[] sortedSetRevRange(String key, int start, int stop) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.ZREVRANGE, key, String.valueOf(start), String.valueOf(stop)), String.class);
	}

	@Override
	public String[] sortedSetRevRangeByScore(String key, Number min, Number max) throws QRedisException, IOException {
		return ConvertUtils.ConvertArray(executeCommandReturnArray(QRedisCommand.ZREVRANGEBYSCORE, key, String.valueOf(min), String.valueOf(max)), String.class);
	}

	@Override
	public int sortedSetRemove(String key, String... members) throws QRedisException, IOException {
		List<String> data = new ArrayList<String>();
		data.add(key);
		Collections.addAll(data, members);

		return executeCommandReturnInteger(QRedisCommand.ZREM, data.toArray());
	}

	@Override
	public int sortedSetRemoveByRank(String key, int start, int stop) throws QRedisException, IOException {
		// start and stop are 0-based inclusive ranks; the reply is the number removed.
		return executeCommandReturnInteger(QRedisCommand.ZREMRANGEBYRANK, key, String.valueOf(start), String.valueOf(stop));
	}

	@Override
	public int sortedSetRemoveByScore(String key, Number min, Number max) throws QRedisException, IOException {
		return executeCommandReturnInteger(QRedisCommand.ZREMRANGEBYSCORE, key, String.valueOf(min), String.valueOf(max));
	}

	@Override
	public int sortedSetUnionStore(String destination, String[] keys, Number[] weights, String aggregate) throws QRedisException, IOException {
		// Checked locally because WEIGHTS must supply one weight per key.
		if (!MatchUtils.isEquals(keys.length, weights.length)) {
			throw new QRedisException("keys.length!=weight.length");
		}

		List<String> data = new ArrayList<String>();
		data.add(destination);
		// numkeys precedes the keys: keys {"a","b"}, weights {1, 2} and aggregate "SUM" send
		// destination, "2", "a", "b", "WEIGHTS", "1", "2", "AGGREGATE", "SUM".
		data.add(String.valueOf(keys.length));
		Collections.addAll(data, keys);

		data.add("WEIGHTS");
		for (Number item : weights) {
			data.add(String.valueOf(item));
		}

		data.add("AGGREGATE");
		// aggregate is sent as given; the server accepts SUM, MIN or MAX.
		data.add(aggregate);

		// The reply is the number of members in the stored set.
		return executeCommandReturnInteger(QRedisCommand.ZUNIONSTORE, data.toArray());
	}

	@Override
	public int sortedSetInterStore(String destination, String[] keys, Number[] weights, String aggregate) throws QRedisException, IOException {
		// Same argument layout and length check as sortedSetUnionStore, with intersection in place
		// of union.
		if (!MatchUtils.isEquals(keys.length, weights.length)) {
			throw new QRedisException("keys.length!=weight.length");
		}

		List<String> data = new ArrayList<String>();
		data.add(destination);
		data.add(String.valueOf(keys.length));
		Collections.addAll(data, keys);

		data.add("WEIGHTS");
		for (Number item : weights) {
			data.add(String.valueOf(item));
		}

		data.add("AGGREGATE");
		data.add(aggregate);

		return executeCommandReturnInteger(QRedisCommand.ZINTERSTORE, data.toArray());
	}

	////////////////////////////-> Transaction
	@Override
	public void multi() throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.MULTI);
		// Set only after MULTI succeeds, so a failed MULTI leaves execute free to reconnect and
		// resend later commands.
		isTransaction = true;
	}

	@Override
	public Object[] exec() throws QRedisException, IOException {
		// Cleared before sending, so the flag is off even if the call throws.
		isTransaction = false;
		// The reply holds one result per queued command, or null when a watched key changed.
		return executeCommandReturnArray(QRedisCommand.EXEC);
	}

	@Override
	public void discard() throws QRedisException, IOException {
		isTransaction = false;
		executeCommandReturnString(QRedisCommand.DISCARD);
	}

	@Override
	public void watch(String... keys) throws QRedisException, IOException {
		executeCommandReturnString(QRedisCommand.WATCH, ConvertUtils.ConvertArray(keys, Object.class));
		// WATCH sets the flag too: a new connection would not carry the watch, so execute rethrows
		// instead of resending.
		isTransaction = true;
	}

	@Override
	public void unwatch() throws QRedisException, IOException {
		isTransaction = false;
		// As in exec and discard, the flag is off before the command is sent.
		executeCommandReturnString(QRedisCommand.UNWATCH);
	}
}
