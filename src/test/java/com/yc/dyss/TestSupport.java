/*
 * Polling helper that lets the Robolectric tests wait for asynchronous callbacks.
 */
package com.yc.dyss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public class TestSupport {
    // idles the main looper until the condition holds; fails after 15 s
    public static void await(BooleanSupplier condition) {
        // The condition is checked after each idle pass, so one that already holds returns at
        // once. Otherwise the loop sleeps 10 ms between passes until 15 s have gone by.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 15 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
    }
}
