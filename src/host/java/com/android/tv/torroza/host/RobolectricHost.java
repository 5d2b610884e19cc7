package com.android.tv.torroza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.tv.torroza.host.tv.TvProviderStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: starts the app under Robolectric the way Android does, from its manifest (Application, then the
 * activity of the MAIN/LAUNCHER or, on a TV, LEANBACK_LAUNCHER filter), and drives it with remote-control keys
 * read from standard input, one a line. After each step it prints what is on screen and writes a screenshot.
 * It is not a test: the README's start command runs it (system properties host.device=tv|phone, host.screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobolectricHost {
    private static final String TV = "w960dp-h540dp-land-television-mdpi";
    private static final String PHONE = "w360dp-h640dp-normal-port-mdpi";

    /** Activities on the back stack, top last, with the request code each was started for (-1: none). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Activities stopped because an opaque one covers them (one below a see-through window stays started). */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int step;
    private int toasts;
    private File screens;

    public static void main(String[] args) {
        hostThread = Thread.currentThread();
        String application = manifestApplication();
        boolean built = application == null || inBuild(application);
        if (!built) {
            System.out.println("host: the application " + application + " (the manifest's) is not in the build yet:"
                    + " it does not compile (see README); a plain android.app.Application stands in");
        }
        Result result = new JUnitCore().run(Request.method(RobolectricHost.class, built ? "run" : "runPlain"));
        for (Failure failure : result.getFailures()) {
            System.out.println("host: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static String manifestApplication() {
        Properties config = new Properties();
        try (InputStream in = RobolectricHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
            String manifest = new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<application[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
            return m.find() ? m.group(1) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Test
    @Config(application = Application.class)
    public void runPlain() throws Exception {
        run();
    }

    @Test
    public void run() throws Exception {
        boolean tv = !"phone".equals(System.getProperty("host.device", "tv"));
        RuntimeEnvironment.setQualifiers(tv ? TV : PHONE);
        // driven by keys, as a TV remote does: not in touch mode, so views take focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        screens = new File(System.getProperty("host.screens", "target/screens"));
        screens.mkdirs();
        app = RuntimeEnvironment.getApplication();
        // Retrofit picks its platform once, by java.vm.name: on Android ("Dalvik") it hands Call callbacks to the
        // main thread, as the app's download screens expect. Only Retrofit is told so (OkHttp reads the same name).
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        // an Android TV with Google services, as shipped (the app's store check and AdMob flag look for them)
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        System.out.println("host: " + (tv ? "TV" : "phone") + ", application " + app.getClass().getName());
        String dongleIp = System.getProperty("host.dongleIp");
        if (dongleIp != null) {
            // the app's own setting for the network dongle's address (AppSettings "DefaultNetworkDongleIp")
            app.createDeviceProtectedStorageContext().getSharedPreferences("TV2SmartStorage", Context.MODE_PRIVATE)
                    .edit().putString("DefaultNetworkDongleIp", dongleIp).commit();
        }
        // as a device has apps: plain packages with a launcher activity (the home and app grids list them)
        installApp("com.example.weather", "Weather");
        installApp("com.example.notes", "Notes");
        installApp("com.example.launcher", "Launcher");

        Intent launch = tv ? app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName()) : null;
        if (launch == null) {
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        if (launch == null) {
            System.out.println("host: the manifest names no launcher activity");
            return;
        }
        String name = launch.getComponent().getClassName();
        if (!inBuild(name)) {
            System.out.println("host: the launcher activity " + name + " (the manifest's launcher filter) is not in"
                    + " the build yet: it does not compile (see README). Nothing to show.");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TvProviderStandIn.install();
        guardExit(Thread.currentThread());
        attachProcessLifecycle();
        app.startActivity(launch);
        settle();
        show("start");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (stack.isEmpty()) {
                System.out.println("host: no activity is left; ignoring '" + line + "'");
                continue;
            }
            input(line);
            settle();
            show(line);
        }
        // the end of input closes the app; should a thread of the app hold that up (one that called System.exit
        // stays parked, see guardExit), the host still ends
        hostEnding = new Thread(() -> {
            try {
                Thread.sleep(30_000);
            } catch (InterruptedException e) {
                return;
            }
            System.out.println("host: the app did not close within 30 s of the end of input; the host ends");
            Runtime.getRuntime().halt(0);
        });
        hostEnding.setDaemon(true);
        hostEnding.start();
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    private static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
                || view instanceof EditText && text.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()))
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            return view;   // also a view without text by the name it gives, e.g. a search icon
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Installs a package with one activity in the MAIN/LAUNCHER and LEANBACK_LAUNCHER filters. */
    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".MainActivity";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        activity.exported = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className, false, RobolectricHost.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void input(String line) throws Exception {
        if (system(line)) {
            return;
        }
        Activity top = top();
        Dialog open = ShadowDialog.getLatestDialog();
        View fieldFocus = open != null && open.isShowing() && open.getCurrentFocus() instanceof EditText
                ? open.getCurrentFocus() : top.getWindow().getCurrentFocus();   // the open dialog's field first
        if (line.startsWith("text ")) {
            View focus = fieldFocus;
            if (focus instanceof EditText) {
                ((EditText) focus).setText(line.substring(5));
            } else {
                System.out.println("host: no text field has focus");
            }
            return;
        }
        if (line.equals("ime")) {
            // the on-screen keyboard's action key (Next/Done) in the focused field
            View focus = fieldFocus;
            if (focus instanceof EditText) {
                int action = ((EditText) focus).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
                ((EditText) focus).onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
            } else {
                System.out.println("host: no text field has focus");
            }
            return;
        }
        if (line.startsWith("tap ")) {
            // a touch on the shown view with that text (the open dialog first), as on a phone
            Dialog shown = ShadowDialog.getLatestDialog();
            View hit = shown != null && shown.isShowing()
                    ? viewWithText(shown.getWindow().getDecorView(), line.substring(4).trim()) : null;
            if (hit == null) {
                hit = viewWithText(top.getWindow().getDecorView(), line.substring(4).trim());
            }
            if (hit instanceof EditText && hit.isEnabled()
                    && !line.substring(4).trim().equalsIgnoreCase(((EditText) hit).getText().toString())) {
                hit.requestFocus();   // a touch on a field found by its hint puts the cursor there
                return;
            }
            for (View row = hit; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof android.widget.AdapterView) {   // a row of a list (a dialog's items)
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            while (hit != null && !hit.isClickable() && hit.getParent() instanceof View) {
                hit = (View) hit.getParent();
            }
            if (hit == null || !hit.isEnabled() || !hit.performClick()) {   // a disabled view takes no touch
                System.out.println("host: nothing to tap shows '" + line.substring(4).trim() + "'");
            }
            return;
        }
        if (line.startsWith("swipe ") || line.equals("hold")) {
            gesture(top, line);
            return;
        }
        if (line.startsWith("wait ")) {
            loop(Duration.ofMillis(Long.parseLong(line.substring(5).trim())));
            return;
        }
        boolean longPress = line.startsWith("long ");
        String key = longPress ? line.substring(5).trim() : line;
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("host: unknown key '" + key + "'");
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean toDialog = dialog != null && dialog.isShowing();
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0);
        dispatch(toDialog, dialog, top, down);
        if (longPress) {
            dispatch(toDialog, dialog, top,
                    new KeyEvent(0, 600, KeyEvent.ACTION_DOWN, code, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        dispatch(toDialog, dialog, top, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }

    /**
     * A finger on the middle of the screen, as on a phone: 'swipe left|right|up|down' moves it 200 px in 100 ms,
     * 'hold' keeps it down for 600 ms (a long press).
     */
    private static void gesture(Activity top, String line) {
        View root = top.getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f, dx = 0, dy = 0;
        switch (line.substring(line.indexOf(' ') + 1).trim()) {
            case "left": dx = -200; break;
            case "right": dx = 200; break;
            case "up": dy = -200; break;
            case "down": dy = 200; break;
            default: break;
        }
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (line.equals("hold")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        } else {
            for (int i = 1; i <= 4; i++) {
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 25 * i,
                        android.view.MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
            }
        }
        long end = line.equals("hold") ? android.os.SystemClock.uptimeMillis() : t + 100;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, end, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * To the window's callback (activity or dialog), as a key from the remote goes; a direction key that no view
     * takes moves the focus, as the window's input pipeline does on a device.
     */
    private static void dispatch(boolean toDialog, Dialog dialog, Activity top, KeyEvent event) {
        boolean handled = toDialog ? dialog.dispatchKeyEvent(event) : top.dispatchKeyEvent(event);
        if (handled || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        int direction;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View root = (toDialog ? dialog.getWindow() : top.getWindow()).getDecorView();
        View focused = root.findFocus();
        if (focused == null) {
            root.requestFocus(direction);
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            next.requestFocus(direction);
        }
    }

    /** Runs the main looper until the app is idle, starting the activities and services it asked for. */
    private void settle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
            boolean changed;
            try {
                shadowOf(Looper.getMainLooper()).idle();
                changed = (exitStatus != null && uncaught(new ProcessEnd(exitStatus)))
                        | startRequested() | finishFinished();
            } catch (RuntimeException | Error thrown) {
                changed = uncaught(thrown);
            }
            quietAnrWatchdog();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(30);
            }
        }
    }

    /**
     * The player's ANR watchdog wants the main thread to take a message within 10 s; here the host runs that
     * thread between steps (and draws each screenshot), so on a busy machine it fires without a hang: say so
     * instead of letting the app's crash handler end the run.
     */
    private static void quietAnrWatchdog() {
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        if (crash instanceof AnrQuiet) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler((AnrQuiet) (thread, e) -> {
            if (e.getClass().getName().equals("com.github.anrwatchdog.ANRError")) {
                System.out.println("host: the app's ANR watchdog fired (the host drives the main thread); ignored");
            } else if (crash != null) {
                crash.uncaughtException(thread, e);
            }
        });
    }

    /** The app's crash handler with the ANR watchdog's report left out (quietAnrWatchdog). */
    private interface AnrQuiet extends Thread.UncaughtExceptionHandler { }

    /** What ActivityManager.getRunningServices reports, as on a device: the services the host has started. */
    private void publishRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.started = true;
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    private boolean startRequested() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null && name != null && inBuild(name)) {
                running = Robolectric.buildService(serviceClass(name), intent);
                services.put(name, running);
                publishRunningServices();
                running.create();
            }
            if (running != null) {
                running.withIntent(intent).startCommand(0, 1);
            } else {
                System.out.println("host: service " + name + " is not in the build");
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; changed = true) {
            ServiceController<? extends Service> running = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
                publishRunningServices();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
            int requestCode = -1;
            if (forResult != null && forResult.intent == intent) {
                requestCode = shadowOf(app).getNextStartedActivityForResult().requestCode;
            }
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("host: outside the app: " + intent
                        + (intent.getData() != null ? " " + intent.getDataString() : ""));
                continue;
            }
            if (!inBuild(component.getClassName())) {
                System.out.println("host: activity " + component.getClassName() + " is not in the build");
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                clearTask();
            }
            if (!stack.isEmpty() && !atHome) {
                stack.get(stack.size() - 1).pause();
            }
            System.out.println("host: starting " + component.getClassName());
            ActivityController<? extends Activity> started =
                    Robolectric.buildActivity(activityClass(component.getClassName()), intent).setup();
            stack.add(started);
            requestCodes.put(started.get(), requestCode);
            atHome = false;
            android.content.res.TypedArray window = started.get().getTheme()
                    .obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            boolean seeThrough = window.getBoolean(0, false);
            window.recycle();
            for (int i = stack.size() - 2; i >= 0 && !seeThrough; i--) {
                if (!stack.get(i).get().isFinishing()) {
                    if (stopped.add(stack.get(i).get())) {
                        stack.get(i).stop();
                    }
                    break;
                }
            }
        }
        return changed;
    }

    /** Destroys finished activities, hands their results back and resumes the one below. */
    private boolean finishFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> done = stack.remove(i);
            // the result as it stood at finish(), as Android hands it back (a later setResult in onPause is lost)
            int resultCode = shadowOf(activity).getResultCode();
            Intent resultData = shadowOf(activity).getResultIntent();
            if (wasTop) {
                done.pause();
            }
            done.stop().destroy();
            int requestCode = requestCodes.remove(activity);
            stopped.remove(activity);
            if (wasTop && !stack.isEmpty()) {
                Activity below = top();
                if (requestCode >= 0) {
                    shadowOf(below).receiveResult(activity.getIntent(), resultCode, resultData);
                }
                if (stopped.remove(below)) {
                    stack.get(stack.size() - 1).restart();
                }
                stack.get(stack.size() - 1).resume().visible();
            }
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Prints the visible texts, the focused view, a dialog or toast, and writes a screenshot. */
    private void show(String what) throws Exception {
        step++;
        System.out.println("==== step " + step + ": " + what);
        if (stack.isEmpty()) {
            System.out.println("(no activity: the app has closed)");
            return;
        }
        if (atHome) {
            showHomeScreen();
            return;
        }
        Activity top = top();
        View root = top.getWindow().getDecorView();
        System.out.println("activity: " + top.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("texts: " + texts);
        View focus = top.getWindow().getCurrentFocus();
        System.out.println("focus: " + describe(focus));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = null;
        if (dialog != null && dialog.isShowing()) {
            dialogRoot = dialog.getWindow().getDecorView();
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialogRoot, dialogTexts);
            System.out.println("dialog: " + dialogTexts + ", focus: " + describe(dialog.getCurrentFocus()));
        }
        WebView web = firstWebView(root);
        if (web != null) {
            System.out.println("webview: " + shadowOf(web).getLastLoadedUrl());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialogRoot != null && dialogRoot.getWidth() > 0) {
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f,
                        (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
            }
            File png = new File(screens, String.format("step-%02d.png", step));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static WebView firstWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = firstWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException generated) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    // ---------------------------------------------------------------- the system around the app: crash and process
    // end, real time, the HOME key and the TV home screen, accessibility services

    private static volatile Thread hostThread;
    private static volatile Integer exitStatus;
    /** The host's own end after the input (allowed to end the JVM, as the host's main thread is). */
    private static volatile Thread hostEnding;
    private boolean atHome;
    private ServiceController<? extends Service> accessibility;

    /** A process end (System.exit) on the app's main thread. */
    private static final class ProcessEnd extends Error {
        ProcessEnd(int status) {
            super("exit " + status);
        }
    }

    /**
     * Robolectric does not create the manifest's lifecycle-process provider, which on a device attaches the
     * process lifecycle (foreground/background of the whole app) before the first activity.
     */
    private static void attachProcessLifecycle() throws Exception {
        androidx.lifecycle.Lifecycle process = androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle();
        if (process.getCurrentState() == androidx.lifecycle.Lifecycle.State.INITIALIZED) {
            java.lang.reflect.Method init = androidx.lifecycle.ProcessLifecycleOwner.class
                    .getDeclaredMethod("init", Context.class);
            init.setAccessible(true);
            init.invoke(null, RuntimeEnvironment.getApplication());
        }
    }

    /** Lines for the system and for the user outside the app; false for keys and text. */
    private boolean system(String line) throws Exception {
        if (line.equals("crash") || line.startsWith("crash ")) {
            // a fault in the app's main thread, as an unexpected state in its code would throw
            String text = line.length() > 6 ? line.substring(6).trim() : "a fault on the main thread";
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                throw new IllegalStateException(text);
            });
            return true;
        }
        if (line.startsWith("sleep ")) {
            // real time passes (the app's Timer and executor threads run on it) and the looper's clock follows
            for (long left = Long.parseLong(line.substring(6).trim()); left > 0; left -= 100) {
                Thread.sleep(Math.min(100, left));
                loop(Duration.ofMillis(Math.min(100, left)));
                settle();
            }
            return true;
        }
        if (line.startsWith("link ")) {
            // the home screen opens a channel's or program's app link as the TV launcher does
            app.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(line.substring(5).trim()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        if (line.equals("accessibility on")) {
            enableAccessibility();
            return true;
        }
        if (!line.equals("HOME")) {
            return false;
        }
        // the system first gives the key to an enabled accessibility service that filters keys
        if (accessibility != null && keyToAccessibility(KeyEvent.ACTION_DOWN)) {
            keyToAccessibility(KeyEvent.ACTION_UP);
            System.out.println("host: the accessibility service took HOME");
            return true;
        }
        if (!atHome) {
            System.out.println("host: HOME: the app goes to the background, the home screen shows");
            stack.get(stack.size() - 1).pause().stop();
            atHome = true;
            loop(Duration.ofSeconds(1));   // the process lifecycle reports the background after 700 ms
        }
        return true;
    }

    private void loop(Duration time) throws InterruptedException {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(time);
        } catch (RuntimeException | Error thrown) {
            uncaught(thrown);
        }
    }

    /**
     * As on a device, an exception that escapes the main thread goes to the default uncaught-exception handler
     * (the app's own, when it set one); when the handler ends the process, the activities and services go with it
     * and what the app asked to start before starts afresh (the same JVM: the app's static state stays).
     */
    private boolean uncaught(Throwable thrown) throws InterruptedException {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(thrown instanceof ProcessEnd)) {
            if (handler == null && thrown instanceof Error) {
                throw (Error) thrown;
            } else if (handler == null) {
                throw (RuntimeException) thrown;
            }
            System.out.println("host: uncaught on the app's main thread: " + thrown);
            handler.uncaughtException(Thread.currentThread(), thrown);
            for (long end = System.currentTimeMillis() + 20_000; exitStatus == null
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            if (exitStatus == null) {
                System.out.println("host: the app's process carries on");
                return false;
            }
        }
        System.out.println("host: the app's process ended (exit " + exitStatus + ")");
        exitStatus = null;
        stack.clear();
        requestCodes.clear();
        services.clear();
        publishRunningServices();
        ShadowDialog.reset();
        atHome = false;
        return true;
    }

    /** System.exit from the app (any thread) ends the app, not the host: the calling thread goes no further. */
    private static synchronized void guardExit(Thread mainThread) {
        if (System.getSecurityManager() != null) {
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (Thread.currentThread() == hostThread || Thread.currentThread() == hostEnding) {
                    return;
                }
                exitStatus = status;
                if (Thread.currentThread() == mainThread) {
                    throw new ProcessEnd(status);
                }
                for (;;) {
                    java.util.concurrent.locks.LockSupport.park();
                }
            }
        });
    }

    /** Android destroys the task's activities before it starts an activity with FLAG_ACTIVITY_CLEAR_TASK. */
    private void clearTask() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            requestCodes.remove(gone.get());
            gone.close();
        }
    }

    /** The user turns the app's accessibility service on in the system's settings; the system binds it. */
    private void enableAccessibility() {
        Intent filter = new Intent("android.accessibilityservice.AccessibilityService").setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(filter,
                android.content.pm.PackageManager.GET_META_DATA);
        if (found.isEmpty()) {
            System.out.println("host: the app has no accessibility service");
            return;
        }
        android.content.pm.ServiceInfo info = found.get(0).serviceInfo;
        android.content.ContentResolver settings = app.getContentResolver();
        android.provider.Settings.Secure.putInt(settings, android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        android.provider.Settings.Secure.putString(settings, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(info.packageName, info.name).flattenToString());
        boolean filtersKeys = false;
        try (android.content.res.XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(),
                "android.accessibilityservice")) {
            while (xml != null && xml.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG) {
                    String ns = "http://schemas.android.com/apk/res/android";
                    filtersKeys = xml.getAttributeBooleanValue(ns, "canRequestFilterKeyEvents", false)
                            && (xml.getAttributeIntValue(ns, "accessibilityFlags", 0)
                            & android.accessibilityservice.AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS) != 0;
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("host: the accessibility service's configuration can't be read: " + e);
        }
        accessibility = filtersKeys ? Robolectric.buildService(serviceClass(info.name)).create() : null;
        System.out.println("host: accessibility service " + info.name + " enabled"
                + (filtersKeys ? ", it filters keys" : "; its configuration asks for no key events"));
    }

    private boolean keyToAccessibility(int action) throws Exception {
        java.lang.reflect.Method onKeyEvent = android.accessibilityservice.AccessibilityService.class
                .getDeclaredMethod("onKeyEvent", KeyEvent.class);
        onKeyEvent.setAccessible(true);
        return (Boolean) onKeyEvent.invoke(accessibility.get(), new KeyEvent(action, KeyEvent.KEYCODE_HOME));
    }

    /** The TV launcher's rows: each browsable preview channel of the TV provider and its programs' links. */
    private void showHomeScreen() {
        System.out.println("activity: none (home screen)");
        android.content.ContentResolver provider = app.getContentResolver();
        try (android.database.Cursor rows = provider.query(android.media.tv.TvContract.Channels.CONTENT_URI,
                new String[]{"_id", "display_name", "app_link_intent_uri"}, "browsable = 1", null, null)) {
            while (rows != null && rows.moveToNext()) {
                System.out.println("home row: " + rows.getString(1) + " -> " + rows.getString(2));
                try (android.database.Cursor programs = provider.query(
                        android.media.tv.TvContract.PreviewPrograms.CONTENT_URI, new String[]{"title", "intent_uri"},
                        "channel_id = " + rows.getLong(0), null, null)) {
                    while (programs != null && programs.moveToNext()) {
                        System.out.println("    " + programs.getString(0) + " -> " + programs.getString(1));
                    }
                }
            }
        }
    }
}
