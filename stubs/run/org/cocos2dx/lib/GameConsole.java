/*
 * Stand-in for the engine's Lua side (there is no Lua VM here). It starts AppActivity under
 * Robolectric and reads one line at a time from stdin:
 *   Class.method arg1 arg2 ...   calls a public static method of org.cocos2dx.lua, converting the
 *                                arguments like the engine's Lua-Java bridge, and prints "return <value>"
 *   back | pause | resume | stop | destroy      act as the device on the activity
 *   grant <permission> | deny <permission>      answer the pending permission request (grant also
 *                                               works with none pending, as the app's settings page)
 *   exit-confirm | exit-cancel                   answer the channel's exit dialog (QuickSDK stand-in)
 *   voice ...                                   another voice room member, see VoicePeer
 * Lua global calls are printed by Cocos2dxLuaJavaBridge as "lua <function> <argument>".
 * The game-SDK server stand-in (SdkServer) is started on loopback first.
 * So is the voice-file HTTP server; recordings hear the PCM file named by SMARTVOICE_CAPTURE_PCM.
 * Lines that arrive during the start wait for it; Lua's output too, so the notch line marks its end.
 * The main looper is kept running between lines; at end of input it waits for quiet, then exits.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norsadex.gamesdk.server.SdkServer;
import com.quicksdk.Sdk;
import com.lanvoro.voice.stub.Microphone;
import com.lanvoro.voice.stub.VoiceFileServer;
import com.lanvoro.voice.stub.VoicePeer;
import com.lanvoro.voice.stub.VoiceRoomServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    private static final String EOF = "\u0000EOF";
    private static final long QUIET_MS = 1500;

    private ActivityController<AppActivity> controller;
    private final Map<String, Integer> answers = new LinkedHashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    private long lastIdle;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameConsole.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "console-stdin");
        reader.setDaemon(true);
        reader.start();

        try {
            SdkServer.start();
        } catch (BindException e) { // a second console (another room member) uses the first one's
            System.out.println("sdk server already running");
        }
        VoiceRoomServer.start();
        VoiceFileServer.start();
        Microphone.install(System.getenv("SMARTVOICE_CAPTURE_PCM"));
        synchronized (System.out) { // Lua's output (the notch line first) waits until the start has ended
            controller = Robolectric.buildActivity(AppActivity.class).setup();
            lastIdle = System.nanoTime();
            waitForQuiet(true); // lets the SDK init (splash, channel, /initReport) finish before the first line
        }
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            idle();
            if (line == null) {
                continue;
            }
            if (line.equals(EOF)) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                execute(line);
            } catch (Throwable t) {
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                System.out.println("error " + cause);
            }
            idle();
        }
        waitForQuiet(false);
    }

    /** Runs the main looper with Robolectric's clock moved on by the real time passed, so delayed work (retries) runs. */
    private void idle() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastIdle));
        lastIdle = now;
    }

    /** moveClock: Robolectric's clock moves on with real time, so delayed work (the splash) runs too. */
    private void waitForQuiet(boolean moveClock) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            if (moveClock) {
                long now = System.nanoTime();
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - lastIdle));
                lastIdle = now;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private void execute(String line) throws Exception {
        List<String> words = split(line);
        String command = words.get(0);
        Activity activity = controller.get();
        switch (command) {
            case "back":
                activity.onBackPressed();
                return;
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            case "stop":
                controller.stop();
                return;
            case "destroy":
                controller.destroy();
                return;
            case "grant":
            case "deny":
                answer(activity, words.get(1), command.equals("grant"));
                return;
            case "exit-confirm":
            case "exit-cancel":
                System.out.flush(); // confirming ends the process, as the game does
                boolean open = command.equals("exit-confirm") ? Sdk.getInstance().confirmExit() : Sdk.getInstance().cancelExit();
                if (!open) {
                    System.out.println("error no exit dialog open");
                }
                return;
            case "voice":
                VoicePeer.command(words.subList(1, words.size()));
                return;
            default:
                callStatic(command, words.subList(1, words.size()));
        }
    }

    private void answer(Activity activity, String permission, boolean granted) {
        if (!permission.contains(".")) {
            permission = "android.permission." + permission;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        if (request == null || request == answered) {
            if (!granted) {
                System.out.println("error no permission request pending");
            } // else granted as from the app's settings page (nothing asks for RECORD_AUDIO)
            return;
        }
        answers.put(permission, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            Integer result = answers.get(request.requestedPermissions[i]);
            if (result == null) {
                return;
            }
            results[i] = result;
        }
        answers.clear();
        answered = request;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void callStatic(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        if (dot < 0) {
            System.out.println("error unknown command " + target);
            return;
        }
        Class<?> cls = Class.forName("org.cocos2dx.lua." + target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("return " + result);
                }
                return;
            }
        }
        System.out.println("error no method " + target + " with " + args.size() + " arguments");
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(value);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(value);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    /** Splits on spaces; a word that starts with " runs to the next " (so "" is the empty string). */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '"') {
                int close = line.indexOf('"', i + 1);
                close = close < 0 ? line.length() : close;
                words.add(line.substring(i + 1, close));
                i = close + 1;
            } else {
                int space = line.indexOf(' ', i);
                space = space < 0 ? line.length() : space;
                words.add(line.substring(i, space));
                i = space;
            }
        }
        return words;
    }
}
