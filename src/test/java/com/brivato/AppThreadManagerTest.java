package com.brivato;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppThreadManagerTest {

    @Test
    public void workRunsOnAnotherThread() throws InterruptedException {
        final Thread[] ranOn = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        AppThreadManager.getInstance().start(new Runnable() {
            public void run() {
                ranOn[0] = Thread.currentThread();
                done.countDown();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ranOn[0]);
    }
}
