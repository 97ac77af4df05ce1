/*
 * Replaces System.out with a PrintStream that still prints everything but also keeps every printed
 * line starting with "lua ", minus that prefix. await() then scans the kept lines for the next
 * call of a given function while idling the main looper. A caller must keep the old System.out and
 * restore it after use.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: records the "lua <function> <argument>" lines that Cocos2dxLuaJavaBridge prints. */
public class LuaCalls extends PrintStream {

    private final List<String> lines = new ArrayList<>();
    /**
     * Holds a partial line across writes until its newline arrives.
     */
    private final StringBuilder current = new StringBuilder();

    public static LuaCalls install() {
        LuaCalls calls = new LuaCalls(System.out);
        System.setOut(calls);
        return calls;
    }

    private LuaCalls(PrintStream out) {
        // Autoflush is on, and output still goes to the wrapped stream.
        super(out, true);
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        for (char c : new String(buf, off, len).toCharArray()) {
            if (c == '\n') {
                if (current.toString().startsWith("lua ")) {
                    lines.add(current.substring(4));
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
    }

    /** Waits (running the main looper) for the next call of the function and returns its argument, or null. */
    public String await(String function, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                for (int i = 0; i < lines.size(); i++) {
                    // The trailing space stops a function name from matching a longer name that
                    // starts with it. Removing the line means a call is returned once.
                    if (lines.get(i).startsWith(function + " ")) {
                        return lines.remove(i).substring(function.length() + 1);
                    }
                }
            }
            // The lock is released while idling and sleeping, so other threads can print.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null;
    }
}
