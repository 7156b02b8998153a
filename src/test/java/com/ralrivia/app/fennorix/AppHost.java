package com.ralrivia.app.fennorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralrivia.app.fennorix.networking.ApolloService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import fennorix.server.FennorixServer;

/**
 * Plays Android's part for the app under Robolectric: starts the backend replacement
 * (stubs/server) once and points the "fennorix.server" setting at it, runs every service the app
 * starts (ApolloService handles the intents on its worker thread in turn, as on a device), opens the
 * activities the app starts, and lets the main looper run.
 */
public final class AppHost {

    private static int startId = 0;

    private AppHost() {
    }

    public static void useServer() {
        if (System.getProperty("fennorix.server") != null) return;
        try {
            FennorixServer server = FennorixServer.start(0);
            System.setProperty("fennorix.server", "http://127.0.0.1:" + server.getPort() + "/");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates and runs every service started since the last call, each once the one before has handled its intent. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ApolloService service = Robolectric.buildService(ApolloService.class, intent).create().startCommand(0, ++startId).get();
            long deadline = System.currentTimeMillis() + 5_000;
            while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) LockSupport.parkNanos(100_000);
        }
    }

    /** Runs services and the main looper until the condition holds; false after 20 s. */
    public static boolean await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs services and the main looper for the given time, for replies nobody waits on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Counts the results ApolloService has broadcast so far that carry the given tag. */
    public static int replies(String tag) {
        int count = 0;
        // a copy: the app adds results from its worker threads meanwhile
        for (Intent intent : new ArrayList<>(shadowOf(app()).getBroadcastIntents())) {
            if (ApolloService.SEND_RESULT_ACTION.equals(intent.getAction())
                    && intent.getExtras() != null && intent.getExtras().containsKey(tag)) count++;
        }
        return count;
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the next activity the app started, as Android would, or returns null. */
    public static Activity openNext() {
        Intent intent = nextStarted();
        // a permission request is answered by the system's dialog, not by an app screen
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = nextStarted();
        }
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's start: the manifest's launcher (SplashActivity) collects its six replies, then opens
     * Main (through the walkthrough on the first run).
     */
    public static MainActivity start() {
        useServer();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(launch);
        await(() -> replies("shop_key") + replies("get services") + replies("get brands")
                + replies("get countries") + replies("get years") + replies("get_all_cities") >= 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity next = openNext();
        if (next instanceof WalkthroughActivity) {
            next.findViewById(R.id.startButton).performClick();
            next = openNext();
        }
        return (MainActivity) next;
    }

    /**
     * Signs in the way a person does: the drawer's sign-in button, the form, then the Main screen
     * that SignInActivity opens on success (null when the server refuses).
     */
    public static MainActivity signIn(MainActivity main, String email, String password) {
        click(main.findViewById(R.id.signButton));
        Activity signIn = openNext();
        ((TextView) signIn.findViewById(R.id.emailView)).setText(email);
        ((TextView) signIn.findViewById(R.id.passwordView)).setText(password);
        int before = replies(ApolloService.LOGIN_TASK);
        click(signIn.findViewById(R.id.signInButton));
        // a reply is recorded before its receiver runs: wait for the form's answer itself
        String refused = signIn.getString(R.string.unsuc);
        await(() -> replies(ApolloService.LOGIN_TASK) > before
                && (signIn.isFinishing() || refused.equals(ShadowToast.getTextOfLatestToast())));
        return signIn.isFinishing() ? (MainActivity) openNext() : null;
    }

    /** The home tab's map, as the map stand-in hands it to the app. */
    public static GoogleMap map(MainActivity main) {
        SupportMapFragment fragment = (SupportMapFragment) main.getSupportFragmentManager().getFragments()
                .get(0).getChildFragmentManager().findFragmentById(R.id.mapFragment);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The shown view with this id in the activity's window (a snackbar's too), or null. */
    public static View shown(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    public static String shownText(Activity activity, int id) {
        View view = shown(activity, id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a view and lets the app react. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
