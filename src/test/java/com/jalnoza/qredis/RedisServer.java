/*
 * JUnit resource used either as a ClassRule or by calling before and after directly; before blocks
 * until the new server accepts TCP connections, and after waits for the process to exit before
 * removing its files.
 */
package com.jalnoza.qredis;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Starts a private redis-server on a free port, in a temporary directory with a config file of its
 * own (so CONFIG REWRITE has a file to write), and stops it afterwards. Never port 6379.
 */
class RedisServer extends ExternalResource {
    static final String HOST = "127.0.0.1";

    /**
     * When null, no requirepass line is written, so clients connect without authenticating.
     */
    final String password;
    int port;
    private File dir;
    private Process process;

    RedisServer(String password) {
        this.password = password;
    }

    @Override
    protected void before() throws Exception {
        dir = Files.createTempDirectory("qredis").toFile();
        // A port is taken by binding to port 0 and released at once, just before redis-server
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // save "" turns off automatic snapshots, and enable-debug-command allows DEBUG commands
        // such as the crash test.
        String config = String.format("port %d\nbind %s\ndir %s\nsave \"\"\nenable-debug-command yes\n%s",
                port, HOST, dir, password == null ? "" : "requirepass " + password + "\n");
        File file = new File(dir, "redis.conf");
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        // The server's output and errors go to redis.log in the same directory.
        process = new ProcessBuilder("redis-server", file.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "redis.log")).start();
        // Polls every 50 ms and gives up after 101 failed connects, about 5 seconds, by rethrowing
        // the last IOException.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(HOST, port)) {
                return;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        // Waiting for exit lets the files be deleted afterwards; an interrupt is recorded again
        // rather than lost.
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Only top-level files are removed, and dir.delete succeeds only if that left the
        // directory empty.
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
    }

    QRedisImpl client(int db) throws Exception {
        return new QRedisImpl(HOST, port, db, password);
    }
}
