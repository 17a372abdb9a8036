/*
 * Tests QRedisPoolImp, which is configured by a string of "&"-separated key=value settings; each
 * host is "host:port:password", and several hosts are joined with ";". The pool hands out master
 * and slave clients up to maxPoolSize, takes a client back when that client is closed, reports
 * each host's state in getPoolStatus, and drops every connection when it is closed itself.
 */
package com.jalnoza.qredis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.ClassRule;
import org.junit.Test;

public class QRedisPoolImpTest {
    @ClassRule
    public static RedisServer server = new RedisServer("secret");

    private String master() {
        // Builds the host entry for the shared server as host, port and password joined by colons.
        return String.format("%s:%d:%s", RedisServer.HOST, server.port, server.password);
    }

    @Test
    public void badConfigIsRefused() {
        // Each config is refused at construction: no masters, minPoolSize above maxPoolSize, and a
        // db setting with no value.
        assertThrows(QRedisException.class, () -> new QRedisPoolImp("slaves=" + master()));
        assertThrows(QRedisException.class, () -> new QRedisPoolImp("masters=" + master() + "&minPoolSize=3&maxPoolSize=2"));
        assertThrows(QRedisException.class, () -> new QRedisPoolImp("masters=" + master() + "&db"));
    }

    @Test
    public void handsOutClientsAndTakesThemBack() throws Exception {
        try (QRedisPool pool = new QRedisPoolImp("masters=" + master() + "&db=1&minPoolSize=1&maxPoolSize=2")) {
            QRedis master = pool.getMasterRedis();
            master.set("pool:key", "1");
            // No slaves are configured, so the slave client is one more connection to the master.
            assertEquals("1", pool.getSlaveRedis().get("pool:key"));

            // With the first and second master clients both out and maxPoolSize 2, a third request
            // throws.
            QRedis second = pool.getMasterRedis();
            assertNotSame(master, second);
            assertThrows(QRedisException.class, pool::getMasterRedis);
            // Closing a pooled client returns it, so the next request gets the very same object.
            second.close();
            assertSame(second, pool.getMasterRedis());
        }
    }

    @Test
    public void deadMasterIsSkippedAndReported() throws Exception {
        int deadPort;
        // The port is bound and released at once, so nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Twenty connections chosen at random between the two masters: the dead one is all but
        // certainly tried.
        String config = String.format("masters=%s;%s:%d&retryCont=1&minPoolSize=10&maxPoolSize=10",
                master(), RedisServer.HOST, deadPort);
        try (QRedisPool pool = new QRedisPoolImp(config)) {
            assertTrue(pool.getMasterRedis().ping());
            String status = pool.getPoolStatus();
            // The dead host is reported as ERROR, while a working client is still handed out and
            // the password never appears in the status text.
            assertTrue(status.contains(RedisServer.HOST + ":" + deadPort + " ERROR"));
            assertFalse(status.contains(server.password));
        }
    }

    @Test
    public void closeDisconnectsEveryPooledConnection() throws Exception {
        try (QRedis observer = server.client(0)) {
            // The baseline is the number of lines in CLIENT LIST, one per connection.
            int before = observer.listClient().split("\n").length;
            QRedisPool pool = new QRedisPoolImp("masters=" + master() + "&minPoolSize=2&maxPoolSize=3");
            pool.getMasterRedis();
            // With minPoolSize 2, building the pool and taking one client leaves four more
            // connections on the server than before.
            assertEquals(before + 4, observer.listClient().split("\n").length);
            pool.close();
            // Closing the pool brings the server back to exactly the baseline.
            assertEquals(before, observer.listClient().split("\n").length);
        }
    }
}
