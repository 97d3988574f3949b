/*
 * Base for the tests below. Before each test it tees System.out and System.err into one shared
 * buffer, still writing to the console, then builds and starts an ArcadeJewels activity through
 * Robolectric. After each test it puts the console streams back. Subclasses read the buffer
 * through printed and count, and run queued main-thread work with idle.
 */
package com.dravetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravetia.arcadejewels.ArcadeJewels;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

/**
 * Launches ArcadeJewels as Android does and keeps what the game and the native stand-in print,
 * still passing it on to the console.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedActivityTest {
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    /**
     * Both tee streams write here, so output and error text appear in the order they were written.
     * JUnit makes a new instance for each test, so the buffer starts empty each time.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected ActivityController<ArcadeJewels> controller;
    protected ArcadeJewels activity;

    @Before
    public void launch() {
        // Redirected before the activity is built, so whatever the launch itself prints is
        // captured too.
        System.setOut(keeping(out));
        System.setErr(keeping(err));
        controller = Robolectric.buildActivity(ArcadeJewels.class).setup();
        activity = controller.get();
    }

    @After
    public void restore() {
        System.setOut(out);
        System.setErr(err);
    }

    private PrintStream keeping(PrintStream console) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true);
    }

    protected String printed() {
        return printed.toString();
    }

    protected int count(String text) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
        // "xAxA" split on "A" gives "x", "x" and "", which is three pieces and a count of 2.
        return printed().split(Pattern.quote(text), -1).length - 1;
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
