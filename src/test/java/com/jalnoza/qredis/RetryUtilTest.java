/*
 * Tests RetryUtil.execute, which calls the given function with the input value until it returns or
 * the try count runs out; a delay of 0 keeps the tests fast.
 */
package com.jalnoza.qredis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetryUtilTest {
    @Test
    public void retriesUntilTheCallSucceeds() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        String result = RetryUtil.execute(t -> {
            // The first two calls throw, so the third returns the input "ok" plus the call count
            // 3.
            if (calls.incrementAndGet() < 3) throw new IllegalStateException("fail " + calls);
            return t + calls;
        }, "ok", String.class, 3, 0);
        assertEquals("ok3", result);
    }

    @Test
    public void rethrowsTheLastExceptionAfterTryCountAttempts() {
        AtomicInteger calls = new AtomicInteger();
        // This overload has no result type; every call throws, and the exception from the third
        // and last attempt is the one that reaches the caller.
        Exception e = assertThrows(IllegalStateException.class, () -> RetryUtil.execute(t -> {
            throw new IllegalStateException("fail " + calls.incrementAndGet());
        }, null, 3, 0));
        assertEquals("fail 3", e.getMessage());
        assertEquals(3, calls.get());
    }
}
