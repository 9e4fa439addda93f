package www.yiba.com.wifimap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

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
import org.robolectric.util.ReflectionHelpers;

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
import www.yiba.com.wifimap.map.interactors.model.Wifi;

/**
 * The start command (README). It starts the local server, gives the device the clock, WiFi,
 * location, permissions and Play services of a host file (stubs/host/host.json), starts the
 * manifest's launcher activity as Android would, and prints what the screen shows: the visible
 * texts and controls, with their ids (what a scrolling view holds counts as shown: a person scrolls
 * to it), the notifications in the status bar, and on a map what the map holds. Then it does the
 * steps given in -Dtaps, in order, printing the screen after each:
 * <ul>
 * <li>an id: the control with that id is tapped (one that is off takes no tap, and a note says so);</li>
 * <li>text:WORDS: the control showing those words is tapped (e.g. a network of the list);</li>
 * <li>type:ID=WORDS: the words are typed into that input;</li>
 * <li>allow, deny: the answer to the system's permission question;</li>
 * <li>location-on, location-off: the location switch (e.g. in the settings the app opened);</li>
 * <li>permission-on: the app's location permission switched on in the app's system page;</li>
 * <li>notify:ID: that control of a notification in the status bar is tapped;</li>
 * <li>marker:TITLE: the map's marker of that title is tapped;</li>
 * <li>back: the back key;</li>
 * <li>launch: the app's icon, also once back closed the app (same process and storage).</li>
 * </ul>
 * Activities the app starts are started in turn (the app's own, or noted as outside the app),
 * finished ones are closed and hand their result back, started services run, the front screen is
 * drawn as each frame on a device, and the device joins the WiFi network the app enables shortly
 * after when the saved password is the one the host file gives (HostDevice.join), and leaves the
 * network it is on once the app removes it (HostDevice.leave).
 * <p>
 * Other settings: -Dhost (the host file), -Dserver.data (the local server's data file), -Dsettle.ms
 * (how long the app works after each step, 2000), -Dlog (where the app's console output goes,
 * target/start-app.log).
 * <p>
 * Not a test: its name matches none of surefire's test patterns, so the test suite leaves it out;
 * it runs with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = HostDevice.PlayServices.class)
public class StartApp {

    private static LocalServer server;
    /** How long the device takes to join a network the app enabled. */
    private static final long JOIN_MS = 1000;
    /** How long the app works after each step (-Dsettle.ms). */
    private static final long SETTLE_MS = Long.getLong("settle.ms", 2000L);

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
    private JsonObject host;
    /** The last enable of a network the device has seen, when it saw it, and the last it tried. */
    private Pair<Integer, Boolean> enabledSeen;
    private long enabledSeenAt;
    private Pair<Integer, Boolean> enabledTried;
    private boolean wifiOn;
    private Bitmap frame;
    /** When the current settle ends. */
    private long settleEnd;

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
        // The device's clock is today's, as a phone's (Robolectric's starts in 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        host = HostDevice.read(System.getProperty("host", HostDevice.DEFAULT_FILE));
        HostDevice.apply(app, host);
        wifiOn = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        out.println("local server: " + server.getBase() + "   app log: " + log);
        launch();
        settle();
        print("start");
        for (String step : System.getProperty("taps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (stack.isEmpty() && !step.equals("launch")) {
                out.println("(the app is closed: " + step + " and the rest are not done; launch opens it again)");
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
        settleEnd = System.currentTimeMillis() + SETTLE_MS;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
            openStartedActivities();
            closeFinishedActivities();
            followWifiSwitch();
            joinEnabledNetwork();
            leaveRemovedNetwork();
            drawFrame();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < settleEnd);
    }

    /** The device follows the WiFi switch when the app turns it (HostDevice.switchWifi). */
    private void followWifiSwitch() {
        boolean on = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        if (on != wifiOn) {
            wifiOn = on;
            HostDevice.switchWifi(app, host, on);
        }
    }

    /**
     * The device tries the network the app enabled last, JOIN_MS after it saw the enable; the app
     * then works a whole settle time more, so that the step shows how the connection ended.
     */
    private void joinEnabledNetwork() {
        Pair<Integer, Boolean> enabled = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getLastEnabledNetwork();
        if (enabled == null || enabled == enabledTried) {
            return;
        }
        if (enabled != enabledSeen) {
            enabledSeen = enabled;
            enabledSeenAt = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - enabledSeenAt >= JOIN_MS) {
            enabledTried = enabled;
            HostDevice.join(app, host, enabled.first);
            settleEnd = System.currentTimeMillis() + SETTLE_MS;
            return;
        }
        settleEnd = Math.max(settleEnd, enabledSeenAt + JOIN_MS + 100);
    }

    /** The device leaves the network it is on once the app removed it from the saved networks (HostDevice.leave). */
    private void leaveRemovedNetwork() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        if (networkId != -1 && shadowOf(wifiManager).getWifiConfiguration(networkId) == null) {
            HostDevice.leave(app);
        }
    }

    /** Draws the front screen as a device draws each frame: scrolls and animations that move on drawing go on. */
    private void drawFrame() {
        Screen top = stack.peek();
        View decor = top == null || top.controller == null ? null : top.controller.get().getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    /** The app's icon: the launcher activity starts, or the app's screens come back to the front. */
    private void launch() {
        Screen top = stack.peek();
        if (top == null) {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
        } else if (top.controller != null) {
            if (top.resumed) {
                top.controller.pause();
            }
            if (!top.stopped) {
                top.controller.stop();
            }
            top.controller.restart().resume();
            top.resumed = true;
            top.stopped = false;
        }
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
        if (step.equals("launch")) {
            launch();
            return;
        }
        Screen top = stack.peek();
        Activity activity = top.controller == null ? null : top.controller.get();
        ShadowActivity.PermissionsRequest prompt = activity == null ? null : openPrompt(activity);
        if (step.startsWith("notify:")) {
            View control = null;
            for (View notification : notificationViews()) {
                control = control != null ? control : findId(notification, step.substring(7));
            }
            if (control == null) {
                note = "(no " + step.substring(7) + " in the status bar)";
            } else if (!tap(control)) {
                note = "(" + step.substring(7) + " is off)";
            }
        } else if (step.equals("allow") || step.equals("deny")) {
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
            if (activity == null) {
                close(top, Activity.RESULT_CANCELED, null);
            } else if (prompt != null) {
                answer(activity, prompt, false);
            } else if (frontPopup(activity) != null) {
                frontPopup(activity).dismiss();
            } else if (topDialog(activity) != null) {
                // As the system does: the key goes to the window in front.
                topDialog(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                topDialog(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                activity.onBackPressed();
            }
        } else if (prompt != null) {
            note = "(the system's permission question is open: answer allow or deny)";
        } else if (activity == null) {
            note = "(outside the app: back returns to it)";
        } else if (step.startsWith("marker:")) {
            GoogleMap map = map(activity);
            Marker marker = null;
            for (Marker each : map == null ? new ArrayList<Marker>() : map.getMarkers()) {
                marker = marker == null && title(map, each).equals(step.substring(7)) ? each : marker;
            }
            if (marker == null) {
                note = "(no marker " + step.substring(7) + " on this screen)";
            } else {
                map.clickMarker(marker);
            }
        } else if (step.startsWith("type:") && step.contains("=")) {
            View input = find(step.substring(5, step.indexOf('=')), activity);
            if (!(input instanceof EditText)) {
                note = "(no input " + step.substring(5, step.indexOf('=')) + " on this screen)";
            } else {
                input.requestRectangleOnScreen(new Rect(0, 0, input.getWidth(), input.getHeight()), true);
                input.requestFocus();
                ((EditText) input).setText(step.substring(step.indexOf('=') + 1));
            }
        } else {
            View target = find(step, activity);
            if (target == null) {
                note = "(nothing " + step + " on this screen)";
            } else {
                target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
                if (!tap(target)) {
                    note = "(" + step + " is off)";
                }
            }
        }
    }

    /** A tap: on the control itself, or on the tappable view around it; one that is off does nothing (false). */
    private static boolean tap(View target) {
        while (!target.hasOnClickListeners() && !(target instanceof CompoundButton)
                && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        boolean on = target.isEnabled();
        if (on) {
            target.performClick();
        }
        return on;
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

    /** The dialog in front of the screen: the last shown of its dialogs that is showing. */
    private static Dialog topDialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == activity) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * The popup shown over that window (a popup stays over the window it was shown from: one of
     * the screen is behind the screen's dialog), or null.
     */
    private PopupWindow popupOver(Window window) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && window != null
                && popup.getContentView().getApplicationWindowToken() == window.getDecorView().getWindowToken() ? popup : null;
    }

    /** The popup in front: over the screen's dialog, or over the screen when it has none. */
    private PopupWindow frontPopup(Activity activity) {
        Dialog dialog = topDialog(activity);
        return popupOver(dialog != null ? dialog.getWindow() : activity.getWindow());
    }

    /** The control with that id, or showing that text, in the front window (a popup, a dialog, the activity). */
    private View find(String step, Activity activity) {
        View root;
        PopupWindow popup = frontPopup(activity);
        Dialog dialog = topDialog(activity);
        if (popup != null) {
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
            Dialog dialog = topDialog(activity);
            if (dialog != null && popupOver(activity.getWindow()) != null) {
                out.println("popup behind the dialog:");
                printView(popupOver(activity.getWindow()).getContentView(), "  ");
            }
            if (dialog != null) {
                out.println("dialog in front:");
                printView(dialog.getWindow().getDecorView(), "  ");
            }
            if (frontPopup(activity) != null) {
                out.println("popup in front:");
                printView(frontPopup(activity).getContentView(), "  ");
            }
            printMap(activity);
            ShadowActivity.PermissionsRequest prompt = openPrompt(activity);
            if (prompt != null) {
                out.println("the system asks: allow " + String.join(", ", prompt.requestedPermissions)
                        + "?  (steps: allow, deny)");
            }
        }
        List<View> notifications = notificationViews();
        if (!notifications.isEmpty()) {
            out.println("status bar (steps: notify:ID):");
            for (View notification : notifications) {
                printView(notification, "  ");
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

    /**
     * Shown and, once laid out, on the screen (the pages of a pager beside the current one are
     * not), or in a scrolling view that is. A view that no window holds (a notification, a map's
     * info window) goes by its own visibility: its parents were checked on the way down.
     */
    private boolean visible(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return false;
        }
        if (!view.isAttachedToWindow()) {
            return true;
        }
        if (!view.isShown()) {
            return false;
        }
        if (view.getRootView().getWidth() == 0 || view.getGlobalVisibleRect(new Rect())) {
            return true;
        }
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView) {
                return ((View) parent).getGlobalVisibleRect(new Rect());
            }
        }
        return false;
    }

    /** The notifications in the status bar, each as its view (or its title and text). */
    private List<View> notificationViews() {
        List<View> views = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            RemoteViews content = notification.contentView;
            if (content != null) {
                views.add(content.apply(app, new FrameLayout(app)));
            } else {
                TextView text = new TextView(app);
                text.setText(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                views.add(text);
            }
        }
        return views;
    }

    /** The map of the screen, if it has one. */
    private GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof SupportMapFragment && fragments.get(i).getView() != null) {
                    ((SupportMapFragment) fragments.get(i)).getMapAsync(ready -> map[0] = ready);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                if (fragments.get(i).isAdded()) {
                    fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
                }
            }
        }
        return map[0];
    }

    /** What a marker stands for: the WiFi's name, a cluster's count, or the user's own place. */
    @SuppressWarnings("unchecked")
    private static String title(GoogleMap map, Marker marker) {
        Object listener = ReflectionHelpers.getField(map, "onMarkerClickListener");
        DefaultClusterRenderer<Wifi.ListBean> renderer = listener == null ? null
                : (DefaultClusterRenderer<Wifi.ListBean>) ReflectionHelpers.getField(listener, "renderer");
        Cluster<Wifi.ListBean> cluster = renderer == null ? null : renderer.getCluster(marker);
        Wifi.ListBean wifi = renderer == null ? null : renderer.getClusterItem(marker);
        return wifi != null ? wifi.getSsid() : cluster != null ? cluster.getSize() + " WiFi" : "my location";
    }

    private void printMap(Activity activity) {
        GoogleMap map = map(activity);
        if (map == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        out.println("map (steps: marker:TITLE): camera at " + latLng(camera.target) + ", zoom " + camera.zoom);
        for (Marker marker : map.getMarkers()) {
            out.println("  marker \"" + title(map, marker) + "\" at " + latLng(marker.getPosition()));
        }
        if (map.getInfoWindowView() != null) {
            out.println("  info window:");
            printView(map.getInfoWindowView(), "    ");
        }
    }

    private static String latLng(LatLng position) {
        return String.format(java.util.Locale.ROOT, "%.5f,%.5f", position.latitude, position.longitude);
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
