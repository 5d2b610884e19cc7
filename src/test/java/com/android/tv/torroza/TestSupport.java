package com.android.tv.torroza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** What the tests share: the operator-server stand-in, the shown texts, keys and waiting for the app. */
public final class TestSupport {
    public static final String STATE = "target/stub-server-test";

    private TestSupport() {
    }

    /** Starts stubs/server (state in STATE, with the given options) once it serves; the ports may still be held by another run. */
    public static Process serve(String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of("python3", "-u", "stubs/server/server.py", "--state", STATE));
        command.addAll(List.of(options));
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("serving https")) {
                    new Thread(() -> {
                        try {
                            while (out.readLine() != null) { }
                        } catch (Exception ignored) { }
                    }).start();
                    return p;
                }
            }
            p.destroy();
            assertTrue("the stand-in server did not start", System.currentTimeMillis() < end);
            Thread.sleep(1000);
        }
    }

    /** A copy of the stand-in's data (stubs/server/data) to change for one test and serve with --data. */
    public static Path serverDataCopy() throws Exception {
        Path data = Files.createTempDirectory("stand-in-data");
        try (Stream<Path> files = Files.walk(Path.of("stubs/server/data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, data.resolve(Path.of("stubs/server/data").relativize(from).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return data;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that the text views below the view show, trimmed. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first text view below the view that shows the text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A remote-control key pressed and released; an arrow that no view takes moves the focus, as the window does. */
    public static void key(Activity activity, int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        int arrow = code - KeyEvent.KEYCODE_DPAD_UP;
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!activity.dispatchKeyEvent(down) && arrow >= 0 && arrow < 4 && focused != null) {
            View next = focused.focusSearch(new int[]{View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT}[arrow]);
            if (next != null) {
                next.requestFocus();
            }
        }
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    /** Runs the main looper (50 ms at a time) and lets the app's threads work, for at most 30 s. */
    public static void waitUntil(String what, BooleanSupplier done) {
        waitUntil(what, done, () -> { });
    }

    /** As above, with what the system does for the app (e.g. starting its services) after each step of the looper. */
    public static void waitUntil(String what, BooleanSupplier done, Runnable system) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            system.run();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
