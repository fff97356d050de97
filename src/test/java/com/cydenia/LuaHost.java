package com.cydenia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the game under Robolectric: the app from the manifest and a CoronaActivity around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHost {
    protected ActivityController<CoronaActivity> controller;
    protected CoronaActivity activity;

    @Before
    public void startGame() {
        // A new activity for each test, taken down again in stopGame.
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGame() {
        // setup() left the activity resumed, so pause comes first. A test that destroys the
        // activity itself must put a new controller here for this to work on.
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a task on the runtime, then lets the main looper run. */
    protected void onRuntime(CoronaRuntimeTask task) {
        // The caller reads the task's results right after this returns, so the main looper is run
        // here.
        activity.getRuntimeTaskDispatcher().send(task);
        idle();
    }

    /** Records the Runtime events named name as "type:status(info)"; the last one stays in the global last. */
    protected void listen(String name) {
        // name goes into a Lua string literal as it stands, so it must not hold a quote. An entry
        // reads like "interstitial:loaded(already_loaded)".
        lua("events = {}; Runtime:addEventListener('" + name + "', function(e)"
                + " events[#events + 1] = tostring(e.type) .. ':' .. tostring(e.status) .. (e.info and '(' .. e.info .. ')' or '');"
                + " last = e end)");
    }

    /** The events recorded since the last call, joined by commas. */
    protected String events() {
        idle();
        // Empties the list, so each call sees only newer events; with none recorded it returns "".
        return lua("local s = table.concat(events, ','); events = {}; return s");
    }

    /** What the code run prints to standard output, the main looper run too. */
    protected String output(Runnable code) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer when it is read.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            code.run();
            idle();
        } finally {
            // Restored even when the code throws, so later output is not swallowed.
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Runs a Lua chunk on the runtime, lets the main looper run, and returns tostring of its first result (null for nil). */
    protected String lua(final String code) {
        final String[] result = new String[1];
        onRuntime(runtime -> {
            LuaState L = runtime.getLuaState();
            L.load(code, "=test");
            L.call(0, 1);
            if (L.type(-1) != LuaType.NIL) {
                // tostring is pushed, then moved below the value, so call(1, 1) leaves
                // tostring(value) on top.
                L.getGlobal("tostring");
                L.insert(-2);
                L.call(1, 1);
                result[0] = L.toString(-1);
            }
        });
        return result[0];
    }
}
