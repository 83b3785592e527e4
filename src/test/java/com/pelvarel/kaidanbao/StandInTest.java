package com.pelvarel.kaidanbao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvarel.kaidanbao.base.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Runs each test against a fresh stand-in server, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StandIn server;

    @Before
    public void startStandIn() throws Exception {
        // Retrofit delivers its callbacks on the main thread only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        server = new StandIn().start().useAsProxy();
        // AsyncTasks run at once on the main thread: a screen may fill its
        // adapter's list in doInBackground, which a layout falling in between would break.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopStandIn() {
        // runs what the test left posted, e.g. ButterKnife's re-enabling of clicks after a tap
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private final Queue<Runnable> held = new ArrayDeque<>();

    /** Holds the AsyncTasks started from now on, as a device does while their requests run. */
    protected void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held tasks' background work in order; their results wait on the main looper. */
    protected void runHeld() {
        while (!held.isEmpty()) {
            held.poll().run();
        }
    }

    /** Sets what a login of the seeded administrator of account 1001 leaves in Constants. */
    protected void signIn() {
        Constants.accid = "1001";
        Constants.accname = "华衣服饰";
        Constants.epid = "11";
        Constants.epname = "王经理";
        Constants.epno = "ADMIN";
        Constants.accesskey = "";
        Constants.qxpublic = "00020000";
        Constants.decimal_digits = 2;
        Constants.balcurr = "0";
    }

    /** Lets background work and the main looper run until the condition holds. */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
