package www.yiba.com.wifimap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;

/**
 * The start command (README). It starts the local server, gives the device the WiFi, location and
 * permissions of a host file (stubs/host/host.json), starts the manifest's launcher activity as
 * Android would, and prints what the screen shows: the visible texts and controls, with their ids.
 * Then it does the steps given in -Dtaps, in order, printing the screen after each:
 * <ul>
 * <li>an id: the control with that id is tapped;</li>
 * <li>text:WORDS: the control showing those words is tapped (e.g. a network of the list);</li>
 * <li>allow, deny: the answer to the system's permission question;</li>
 * <li>location-on, location-off: the location switch (e.g. in the settings the app opened);</li>
 * <li>permission-on: the app's location permission switched on in the app's system page;</li>
 * <li>back: the back key.</li>
 * </ul>
 * Activities the app starts are started in turn (the app's own, or noted as outside the app),
 * finished ones are closed and hand their result back, and started services run.
 * <p>
 * Other settings: -Dhost (the host file), -Dserver.data (the local server's data file), -Dsettle.ms
 * (how long the app works after each step, 2000), -Dlog (where the app's console output goes,
 * target/start-app.log).
 * <p>
 * Not a test: its name matches none of surefire's test patterns, so the test suite leaves it out;
 * it runs with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    private static LocalServer server;

    private final PrintStream out = System.out;
    private Application app;
    /** The screens, the top one first; a screen without controller is outside the app. */
    private final LinkedList<Screen> stack = new LinkedList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> answeredPrompts = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private int startId;
    private int toastsSeen;
    /** What the last step could not do, printed under its header. */
    private String note;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = new LocalServer(0, new File(System.getProperty("server.data", LocalServer.DEFAULT_DATA_FILE))).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServerBase.PROPERTY);
    }

    @Test
    public void start() throws Exception {
        // What the app and the host write to the console goes to a log file, so that the screens
        // stand alone on the console.
        File log = new File(System.getProperty("log", "target/start-app.log"));
        PrintStream appOut = new PrintStream(new FileOutputStream(log), true, "UTF-8");
        PrintStream console = System.out;
        PrintStream consoleErr = System.err;
        System.setOut(appOut);
        System.setErr(appOut);
        try {
            run(log);
        } finally {
            System.setOut(console);
            System.setErr(consoleErr);
            appOut.close();
        }
    }

    private void run(File log) throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostDevice.apply(app, HostDevice.read(System.getProperty("host", HostDevice.DEFAULT_FILE)));
        out.println("local server: " + server.getBase() + "   app log: " + log);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, -1, null);
        settle();
        print("start");
        for (String step : System.getProperty("taps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (stack.isEmpty()) {
                out.println("(the app is closed: " + step + " and the rest are not done)");
                break;
            }
            doStep(step);
            settle();
            print(step);
        }
    }

    // ---- the device: time, services and activities -------------------------------------------

    /** Lets the app work for a while: the main thread's tasks, started services and activities. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("settle.ms", 2000L);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            openStartedActivities();
            closeFinishedActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Class<?> cls = component == null ? null : appClass(component.getClassName());
            if (cls == null) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(cls.getName());
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
                services.put(cls.getName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void openStartedActivities() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
                continue; // the system's permission question: see openPrompt
            }
            Screen top = stack.peek();
            open(started.intent, started.requestCode, top == null || top.controller == null ? null : top.controller.get());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode, Activity caller) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<?> cls = component == null ? null : appClass(component.getClassName());
        Screen top = stack.peek();
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        Screen screen;
        if (cls == null) {
            screen = new Screen(null, intent, requestCode, caller);
        } else {
            screen = new Screen(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup(), intent,
                    requestCode, caller);
            screen.resumed = true;
        }
        stack.push(screen);
        if (top != null && top.controller != null && !top.stopped && !top.controller.get().isFinishing()) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    private Class<?> appClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void closeFinishedActivities() {
        for (Screen screen : new ArrayList<>(stack)) {
            if (screen.controller != null && screen.controller.get().isFinishing()) {
                close(screen, shadowOf(screen.controller.get()).getResultCode(),
                        shadowOf(screen.controller.get()).getResultIntent());
            }
        }
    }

    /** Takes the screen away; when it was on top, its result goes back and the one below resumes. */
    private void close(Screen screen, int resultCode, Intent data) {
        boolean wasTop = stack.peek() == screen;
        stack.remove(screen);
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        Screen below = stack.peek();
        if (wasTop && below != null && below.controller != null) {
            if (screen.requestCode >= 0 && screen.caller == below.controller.get()) {
                shadowOf(below.controller.get()).callOnActivityResult(screen.requestCode, resultCode, data);
            }
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            below.controller.resume();
            below.resumed = true;
        }
        if (screen.controller != null) {
            if (!screen.stopped) {
                screen.controller.stop();
            }
            screen.controller.destroy();
        }
    }

    // ---- the person: steps ---------------------------------------------------------------------

    private void doStep(String step) {
        Screen top = stack.peek();
        Activity activity = top.controller == null ? null : top.controller.get();
        ShadowActivity.PermissionsRequest prompt = activity == null ? null : openPrompt(activity);
        if (step.equals("allow") || step.equals("deny")) {
            if (prompt == null) {
                note = "(nothing asks for a permission)";
            } else {
                answer(activity, prompt, step.equals("allow"));
            }
        } else if (step.equals("location-on") || step.equals("location-off")) {
            HostDevice.setLocation(app, step.equals("location-on"), null);
        } else if (step.equals("permission-on")) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (step.equals("back")) {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            Dialog dialog = topDialog();
            if (activity == null) {
                close(top, Activity.RESULT_CANCELED, null);
            } else if (prompt != null) {
                answer(activity, prompt, false);
            } else if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else if (dialog != null) {
                if (shadowOf(dialog).isCancelable()) {
                    dialog.cancel();
                }
            } else {
                activity.onBackPressed();
            }
        } else if (prompt != null) {
            note = "(the system's permission question is open: answer allow or deny)";
        } else {
            View target = find(step, activity);
            if (target == null) {
                note = "(nothing " + step + " on this screen)";
            } else {
                while (!target.hasOnClickListeners() && !(target instanceof CompoundButton)
                        && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
            }
        }
    }

    private ShadowActivity.PermissionsRequest openPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null || answeredPrompts.contains(request) ? null : request;
    }

    private void answer(Activity activity, ShadowActivity.PermissionsRequest prompt, boolean allow) {
        answeredPrompts.add(prompt);
        String[] permissions = prompt.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        activity.onRequestPermissionsResult(prompt.requestCode, permissions, results);
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The control with that id, or showing that text, in the front window (a popup, a dialog, the activity). */
    private View find(String step, Activity activity) {
        View root;
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        Dialog dialog = topDialog();
        if (popup != null && popup.isShowing()) {
            root = popup.getContentView();
        } else if (dialog != null) {
            root = dialog.getWindow().getDecorView();
        } else {
            root = activity.getWindow().getDecorView();
        }
        return step.startsWith("text:") ? findText(root, step.substring(5)) : findId(root, step);
    }

    private View findId(View view, String id) {
        if (!visible(view)) {
            return null;
        }
        if (id.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findId(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findText(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the screen ----------------------------------------------------------------------------

    private void print(String step) {
        out.println();
        out.println("=== " + ("start".equals(step) ? "start" : "after " + step) + " ===");
        if (note != null) {
            out.println(note);
            note = null;
        }
        Screen top = stack.peek();
        if (top == null) {
            out.println("(the app is closed)");
        } else if (top.controller == null) {
            out.println("outside the app: " + top.intent);
        } else {
            Activity activity = top.controller.get();
            out.println("screen " + activity.getClass().getName());
            printView(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = topDialog();
            if (dialog != null) {
                out.println("dialog in front:");
                printView(dialog.getWindow().getDecorView(), "  ");
            }
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                out.println("popup in front:");
                printView(popup.getContentView(), "  ");
            }
            ShadowActivity.PermissionsRequest prompt = openPrompt(activity);
            if (prompt != null) {
                out.println("the system asks: allow " + String.join(", ", prompt.requestedPermissions)
                        + "?  (steps: allow, deny)");
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void printView(View view, String indent) {
        if (!visible(view)) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            out.println(indent + line);
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent);
            }
        }
    }

    /** Shown and, once laid out, on the screen (the pages of a pager beside the current one are not). */
    private boolean visible(View view) {
        if (view == null || !view.isShown() || view.getAlpha() == 0f) {
            return false;
        }
        return view.getRootView().getWidth() == 0 || view.getGlobalVisibleRect(new Rect());
    }

    private String describe(View view) {
        String id = idName(view);
        boolean tap = view.isEnabled() && (view.hasOnClickListeners() || view instanceof CompoundButton);
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim().replace("\n", " | ") : "";
        String kind;
        if (view instanceof EditText) {
            kind = "input";
            CharSequence hint = ((EditText) view).getHint();
            if (text.isEmpty() && hint != null) {
                text = "(" + hint + ")";
            }
        } else if (view instanceof CompoundButton) {
            kind = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + "check";
        } else if (view instanceof Button) {
            kind = "button";
        } else if (view instanceof TextView) {
            if (text.isEmpty() && !tap) {
                return null;
            }
            kind = "text";
        } else if (view instanceof ImageView) {
            if (id == null && !tap) {
                return null;
            }
            kind = "image";
            // What it shows, by the drawable resource's name (e.g. a ticked or unticked box).
            android.graphics.drawable.Drawable drawable = ((ImageView) view).getDrawable();
            int resId = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            if (resId != 0 && resId != -1) {
                text = "(" + view.getResources().getResourceEntryName(resId) + ")";
            }
        } else if (tap) {
            kind = "area";
        } else {
            return null;
        }
        StringBuilder line = new StringBuilder(kind);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (text.startsWith("(") && view instanceof ImageView) {
            line.append(' ').append(text);
        } else if (!text.isEmpty()) {
            line.append(" \"").append(text).append('"');
        }
        if (tap) {
            line.append("  [tap]");
        } else if (!view.isEnabled()) {
            line.append("  [off]");
        }
        if (view.getAlpha() < 0.5f) {
            line.append("  (dimmed)");
        }
        return line.toString();
    }

    private String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
