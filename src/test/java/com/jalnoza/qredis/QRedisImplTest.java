/*
 * Integration tests that drive QRedisImpl against a real redis-server, which the RedisServer rule
 * starts once for the whole class with the password "secret". Each test opens its clients with
 * server.client(db), which authenticates and then selects the database, and try-with-resources
 * closes them. Because every test shares that one server, keys carry a per-test prefix, and tests
 * that flush or depend on a count use a database number of their own. Tests that change the
 * server's role, shut it down or crash it start a separate RedisServer and call before and after
 * by hand in a finally block.
 */
package com.jalnoza.qredis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

public class QRedisImplTest {
    /**
     * Started before the first test and stopped after the last, so data written by one test is
     * still there for the next.
     */
    @ClassRule
    public static RedisServer server = new RedisServer("secret");

    @Test
    public void connectAuthenticatesThenSelectsTheDb() throws Exception {
        // The two clients are in databases 2 and 0, so the key written in 2 is invisible in 0,
        // which shows the select ran on the authenticated connection.
        try (QRedis inDb2 = server.client(2); QRedis inDb0 = server.client(0)) {
            inDb2.set("connect:key", "2");
            assertEquals("2", inDb2.get("connect:key"));
            assertNull(inDb0.get("connect:key"));
        }
        // A wrong password fails in the constructor itself, as a QRedisException, before any
        // command is sent.
        assertThrows(QRedisException.class, () -> new QRedisImpl(RedisServer.HOST, server.port, 0, "wrong"));
    }

    @Test
    public void connectionCommands() throws Exception {
        try (QRedis redis = server.client(0)) {
            // Non-ASCII text has to survive encoding with the connection's default charset and
            // decoding of the reply.
            assertEquals("héllo 你好", redis.echo("héllo 你好"));
            assertTrue(redis.ping());
            redis.set("select:key", "0");
            // select changes the database of the open connection, so the key written in database 0
            // is not found in database 3.
            redis.select(3);
            assertNull(redis.get("select:key"));
        }
    }

    @Test
    public void serverCommands() throws Exception {
        // Database 4 is used because flushDb below empties the selected database, and dbSize must
        // count only this test's key.
        try (QRedis redis = server.client(4)) {
            redis.setConfig("maxmemory-policy", "allkeys-lru");
            assertEquals("allkeys-lru", redis.getConfig("maxmemory-policy").get("maxmemory-policy"));
            // The server rejects an unknown policy value, and the client surfaces that error as a
            // QRedisException.
            assertThrows(QRedisException.class, () -> redis.setConfig("maxmemory-policy", "bogus"));
            // CONFIG REWRITE needs the config file that RedisServer writes for each server.
            redis.rewriteConfig();
            assertTrue(redis.info("server").contains("redis_version:"));

            redis.set("server:a", "1");
            assertEquals(1, redis.dbSize());
            redis.flushDb();
            assertEquals(0, redis.dbSize());

            // Before any name is set, the reply is null, not an empty string.
            assertNull(redis.getClientName());
            redis.setClientName("tester");
            assertEquals("tester", redis.getClientName());
            assertTrue(redis.listClient().contains("name=tester"));

            // The reply is two strings, Unix seconds and microseconds; only the seconds are
            // compared with the local clock, within a 60-second margin.
            String[] time = redis.time();
            assertEquals(2, time.length);
            assertTrue(Math.abs(Long.parseLong(time[0]) - System.currentTimeMillis() / 1000) < 60);

            // After a forced save, the last-save timestamp is a positive Unix time.
            redis.save();
            assertTrue(redis.lastSave() > 0);
        }
    }

    @Test
    public void slaveOfFollowsAnotherServerThenStops() throws Exception {
        // A second server without a password becomes the replica, so the shared server keeps its
        // master role; masterauth lets the replica log in to the shared one.
        RedisServer replica = new RedisServer(null);
        // The resource is not a rule here, so before must be called directly and after runs in the
        // finally block.
        replica.before();
        try (QRedis redis = replica.client(0)) {
            redis.setConfig("masterauth", server.password);
            redis.slaveOf(RedisServer.HOST, server.port);
            assertTrue(redis.info("replication").contains("role:slave"));
            // With no arguments, slaveOf returns the server to the master role, as the following
            // info check confirms.
            redis.slaveOf();
            assertTrue(redis.info("replication").contains("role:master"));
        } finally {
            replica.after();
        }
    }

    @Test
    public void scripts() throws Exception {
        try (QRedis redis = server.client(0)) {
            // Keys and arguments go in as separate arrays, and a Lua table comes back as an
            // Object[].
            assertArrayEquals(new Object[]{"k1", "a1"},
                    (Object[]) redis.evalScript("return {KEYS[1], ARGV[1]}", new Object[]{"k1"}, new Object[]{"a1"}));
            // A null key array is accepted, and the Lua integer count of 2 comes back as a Long.
            assertEquals(2L, redis.evalScript("return #ARGV", null, new Object[]{"x", "y"}));

            // loadScript returns the SHA-1 digest that evalScriptSha later takes in place of the
            // script body.
            String sha1 = redis.loadScript("return ARGV[1]");
            assertEquals("v", redis.evalScriptSha(sha1, null, new Object[]{"v"}));
            // With no script running, the server refuses the kill and the client throws.
            assertThrows(QRedisException.class, redis::killScript);
        }
    }

    @Test
    public void isExistsScriptReadsTheFirstElement() throws Exception {
        try (QRedis redis = server.client(0)) {
            String sha1 = redis.loadScript("return 1");
            assertTrue(redis.isExistsScript(sha1));
            assertFalse(redis.isExistsScript("0000000000000000000000000000000000000000"));
            // Flushing the script cache forgets the digest loaded above, so the same check now
            // returns false.
            redis.flushScript();
            assertFalse(redis.isExistsScript(sha1));
        }
    }

    @Test
    public void keys() throws Exception {
        // Flushing database 5 first means the keys pattern can only match keys made in this test.
        try (QRedis redis = server.client(5)) {
            redis.flushDb();
            redis.set("keys:a", "1");
            redis.set("keys:b", "2");
            // The glob matches keys:a but not keys:b.
            assertArrayEquals(new String[]{"keys:a"}, redis.keys("keys:a*"));
            assertTrue(redis.exists("keys:a"));
            assertEquals("string", redis.type("keys:a"));

            // A 100-second expiry is checked against more than 90, leaving slack for a slow run.
            assertTrue(redis.expire("keys:a", 100));
            assertTrue(redis.ttl("keys:a") > 90);
            assertTrue(redis.persist("keys:a"));
            // A TTL of -1 means the key exists but has no expiry.
            assertEquals(-1, redis.ttl("keys:a"));

            // Only the two keys that exist are counted, so three names give 2.
            assertEquals(2, redis.delete("keys:a", "keys:b", "keys:missing"));
            assertFalse(redis.exists("keys:a"));
            // Renaming a missing key is a server error, raised as a QRedisException.
            assertThrows(QRedisException.class, () -> redis.rename("keys:missing", "keys:other"));

            redis.rightPush("keys:list", "3", "1", "2");
            // The list holds 3, 1, 2 in push order; sort returns the values ordered numerically as
            // an Object[].
            assertArrayEquals(new Object[]{"1", "2", "3"}, redis.sort("keys:list"));
        }
    }

    @Test
    public void dumpRestoreRoundTripsOnAnIso88591Connection() throws Exception {
        // ISO-8859-1 maps each byte 0–255 to exactly one char and back, so the binary DUMP payload
        // passes through a Java String unchanged and RESTORE accepts it.
        try (QRedis redis = new QRedisImpl(RedisServer.HOST, server.port, 0, server.password, StandardCharsets.ISO_8859_1)) {
            redis.rightPush("dump:list", "a", "b");
            String dump = redis.dump("dump:list");
            // A TTL of 0 restores the copy with no expiry.
            redis.restore("dump:copy", 0, dump);
            assertArrayEquals(new String[]{"a", "b"}, redis.listRange("dump:copy", 0, -1));
        }
    }

    @Test
    public void strings() throws Exception {
        try (QRedis redis = server.client(0)) {
            redis.set("str:a", "你好");
            assertEquals("你好", redis.get("str:a"));

            // incr on a missing key starts from 0, so the chain gives 1, then 11, 10, 7, and
            // adding 0.5 returns the string "7.5".
            assertEquals(1, redis.incr("str:n"));
            assertEquals(11, redis.incrBy("str:n", 10));
            assertEquals(10, redis.decr("str:n"));
            assertEquals(7, redis.decrBy("str:n", 3));
            assertEquals("7.5", redis.incrByFloat("str:n", 0.5));

            // setBit returns the bit's previous value, 0 for a new key; a value of 2 is not a bit
            // and the server rejects it.
            assertEquals(0, redis.setBit("str:bits", 3, 1));
            assertEquals(1, redis.getBit("str:bits", 3));
            assertThrows(QRedisException.class, () -> redis.setBit("str:bits", 3, 2));

            Map<String, String> map = new LinkedHashMap<>();
            map.put("str:m1", "v1");
            map.put("str:m2", "v2");
            redis.manySet(map);
            // manyGet keeps argument order and puts null where a key is missing.
            assertArrayEquals(new String[]{"v1", null, "v2"}, redis.manyGet("str:m1", "str:missing", "str:m2"));
        }
    }

    @Test
    public void hashes() throws Exception {
        try (QRedis redis = server.client(0)) {
            // hashSet returns true because f1 is a new field.
            assertTrue(redis.hashSet("hash:h", "f1", "v1"));
            // The same map later serves as the expected contents once f1 and n are added to it.
            Map<String, String> map = new HashMap<>();
            map.put("f2", "v2");
            redis.hashManySet("hash:h", map);
            assertEquals("v1", redis.hashGet("hash:h", "f1"));
            // Incrementing a missing field starts from 0, so the result is 5, and hashGetAll later
            // returns it as the string "5".
            assertEquals(5, redis.hashIncrBy("hash:h", "n", 5));
            map.put("f1", "v1");
            map.put("n", "5");
            assertEquals(map, redis.hashGetAll("hash:h"));
            assertEquals(1, redis.hashDelete("hash:h", "n"));
            assertFalse(redis.hashExists("hash:h", "n"));

            // The reply is the cursor and a flat field/value array; cursor "0" means one call
            // covered the whole hash, and two fields give four elements.
            Object[] scan = redis.hashScan("hash:h");
            assertEquals("0", scan[0]);
            assertEquals(4, ((Object[]) scan[1]).length);
        }
    }

    @Test
    public void lists() throws Exception {
        // A second client is needed because a blocking pop holds the first connection until it
        // returns.
        try (QRedis redis = server.client(0); QRedis other = server.client(0)) {
            // Pushing b and c gives length 2, and pushing a on the left gives 3.
            assertEquals(2, redis.rightPush("list:l", "b", "c"));
            assertEquals(3, redis.leftPush("list:l", "a"));
            assertArrayEquals(new String[]{"a", "b", "c"}, redis.listRange("list:l", 0, -1));
            assertEquals("b", redis.listIndex("list:l", 1));
            assertEquals("a", redis.leftPop("list:l"));
            assertEquals("c", redis.rightPop("list:l"));

            // On an empty list, the pop waits out its 1-second timeout and returns null.
            assertNull(redis.blockingLeftPop(new String[]{"list:empty"}, 1));
            // The other connection pushes after 300 ms, while the main client is blocked for up to
            // 5 seconds waiting for it.
            Thread pusher = new Thread(() -> {
                try {
                    Thread.sleep(300);
                    other.rightPush("list:later", "x");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            pusher.start();
            // The blocking pop returns the key and the value as a two-element array.
            assertArrayEquals(new String[]{"list:later", "x"}, redis.blockingLeftPop(new String[]{"list:later"}, 5));
            // Joining makes sure the push finished before both clients are closed.
            pusher.join();

            // After the two pops only b is left, and it moves to list:dest and comes back as a
            // one-element array.
            assertArrayEquals(new String[]{"b"}, redis.blockingRightPopLeftPush("list:l", "list:dest", 1));
            assertArrayEquals(new String[]{"b"}, redis.listRange("list:dest", 0, -1));
            // list:l is now empty, so the move times out after 1 second and returns null.
            assertNull(redis.blockingRightPopLeftPush("list:l", "list:dest", 1));
        }
    }

    @Test
    public void sets() throws Exception {
        try (QRedis redis = server.client(0)) {
            assertEquals(3, redis.setAdd("set:a", "1", "2", "3"));
            redis.setAdd("set:b", "2", "3", "4");
            assertTrue(redis.isSetMember("set:a", "1"));
            // set:a is {1,2,3} and set:b is {2,3,4}, so the difference is {1}, the stored
            // intersection has 2 members and the union has 4.
            assertArrayEquals(new String[]{"1"}, redis.setDiff("set:a", "set:b"));
            assertEquals(2, redis.setInterStore("set:i", "set:a", "set:b"));
            assertEquals(4, redis.setUnion("set:a", "set:b").length);
            // Removing 1 leaves set:a as {2,3}, a cardinality of 2.
            assertEquals(1, redis.setRemove("set:a", "1"));
            assertEquals(2, redis.setCard("set:a"));

            Object[] scan = redis.setScan("set:a");
            assertEquals("0", scan[0]);
            assertEquals(2, ((Object[]) scan[1]).length);
        }
    }

    @Test
    public void sortedSets() throws Exception {
        try (QRedis redis = server.client(0)) {
            Map<String, Number> members = new LinkedHashMap<>();
            members.put("a", 1);
            members.put("b", 2);
            assertEquals(2, redis.sortedSetAdd("zset:a", members));
            // Scores come back as Double; a missing member gives a null score and rank -1.
            assertEquals(2.0, redis.sortedSetScore("zset:a", "b"));
            assertNull(redis.sortedSetScore("zset:a", "missing"));
            assertEquals(-1, redis.sortedSetRank("zset:a", "missing"));
            // Member a goes from 1 to 3.5, which puts it after b (score 2) in the ascending range.
            assertEquals(3.5, redis.sortedSetIncrBy("zset:a", "a", 2.5));
            assertArrayEquals(new String[]{"b", "a"}, redis.sortedSetRange("zset:a", 0, -1));
            // Between the maximum 10 and the minimum 3, only a (3.5) qualifies.
            assertArrayEquals(new String[]{"a"}, redis.sortedSetRevRangeByScore("zset:a", 10, 3));
            // zset:b gets a=1, b=2 and c=4, because the map still holds the first two entries.
            members.put("c", 4);
            redis.sortedSetAdd("zset:b", members);

            // c exists only in zset:b, so with weight 10 and SUM its score is 4 × 10 = 40; a, b
            // and c make 3 members.
            assertEquals(3, redis.sortedSetUnionStore("zset:u", new String[]{"zset:a", "zset:b"}, new Number[]{1, 10}, "SUM"));
            assertEquals(40.0, redis.sortedSetScore("zset:u", "c"));
            // With weights 2 and 1 and MAX, a scores max(3.5 × 2, 1 × 1) = 7; only a and b are in
            // both sets.
            assertEquals(2, redis.sortedSetInterStore("zset:i", new String[]{"zset:a", "zset:b"}, new Number[]{2, 1}, "MAX"));
            assertEquals(7.0, redis.sortedSetScore("zset:i", "a"));
            // One weight for two keys is a syntax error on the server, raised as a
            // QRedisException.
            assertThrows(QRedisException.class,
                    () -> redis.sortedSetUnionStore("zset:u", new String[]{"zset:a", "zset:b"}, new Number[]{1}, "SUM"));
        }
    }

    @Test
    public void transactions() throws Exception {
        try (QRedis redis = server.client(0); QRedis other = server.client(0)) {
            // Between multi and exec, commands are only queued, so incr returns -1 instead of a
            // count.
            redis.multi();
            redis.set("tx:a", "1");
            assertEquals(-1, redis.incr("tx:a"));
            // exec returns each queued reply in order: OK for the set, then 2L for incrementing 1.
            assertArrayEquals(new Object[]{"OK", 2L}, redis.exec());

            // The other client changes the watched key, so exec returns null and the queued set is
            // never applied.
            redis.watch("tx:a");
            other.set("tx:a", "changed");
            redis.multi();
            redis.set("tx:a", "mine");
            assertNull(redis.exec());
            assertEquals("changed", redis.get("tx:a"));
        }
    }

    @Test
    public void executeCommandSendsAnyCommand() throws Exception {
        try (QRedisImpl redis = server.client(0)) {
            // With no subscribers, PUBLISH reports 0 receivers as a Long.
            assertEquals(0L, redis.executeCommand(QRedisCommand.PUBLISH, "channel", "message"));
            // CONFIG GET comes back as a flat name/value array.
            assertArrayEquals(new Object[]{"maxmemory", "0"}, redis.executeCommandReturnArray(QRedisCommand.CONFIG_GET, "maxmemory"));
        }
    }

    @Test
    public void reconnectsAfterTheServerClosesTheConnection() throws Exception {
        // The key lives only in database 6, so reading it after the kill shows the new connection
        // authenticated again and selected 6.
        try (QRedisImpl redis = server.client(6); QRedis killer = server.client(0)) {
            redis.set("reconnect:key", "6");
            // The target connection is named by host and its local port, which is read from the
            // client's socket field.
            killer.killClient(RedisServer.HOST, redis.socket.getLocalPort());
            assertEquals("6", redis.get("reconnect:key"));

            // MULTI died with the old connection, so the command is not run outside it.
            redis.multi();
            killer.killClient(RedisServer.HOST, redis.socket.getLocalPort());
            assertThrows(EOFException.class, () -> redis.set("reconnect:queued", "1"));
            assertNull(killer.get("reconnect:queued"));
        }
        // A port that accepts and closes every connection: one reconnect, then the failure.
        try (ServerSocket closing = new ServerSocket(0)) {
            // The thread accepts and closes connections until the ServerSocket is closed, when
            // accept throws and the loop ends.
            new Thread(() -> {
                while (true) {
                    try {
                        closing.accept().close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            assertThrows(EOFException.class, () -> new QRedisImpl(RedisServer.HOST, closing.getLocalPort()));
        }
    }

    @Test
    public void syncReturnsTheSnapshotAfterTheBareNewlines() throws Exception {
        // A private server keeps the save delay and the replication handshake away from the shared
        // server.
        RedisServer master = new RedisServer(null);
        master.before();
        try (QRedis redis = master.client(0)) {
            redis.set("sync:key", "v");
            // Saving the one key takes 1.5 s, and the server sends a bare "\n" every second meanwhile.
            redis.setConfig("rdb-key-save-delay", "1500000");
            // The reply is the raw snapshot, and RDB snapshots start with the bytes "REDIS".
            assertTrue(((String) redis.sync()).startsWith("REDIS"));
        } finally {
            master.after();
        }
    }

    @Test
    public void shutdownAndDebugSegfaultEndTheConnection() throws Exception {
        // A throwaway server is used because both shutdown and the crash stop it.
        RedisServer disposable = new RedisServer(null);
        disposable.before();
        try (QRedis redis = disposable.client(0)) {
            redis.multi();
            // Inside MULTI, shutdown is refused with a QRedisException; after discard ends the
            // transaction, the same call succeeds.
            assertThrows(QRedisException.class, redis::shutdown);
            redis.discard();
            redis.shutdown();
        } finally {
            disposable.after();
        }
        // Calling before again starts a fresh server on a new port, in a new directory.
        disposable.before();
        try (QRedis redis = disposable.client(0)) {
            // The crash ends the connection, and the call returns null instead of throwing.
            assertNull(redis.debugSegfualt());
        } finally {
            disposable.after();
        }
    }
}
