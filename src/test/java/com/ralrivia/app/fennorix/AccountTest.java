/*
 * Drives sign-in, account creation and sign-out through the app's own activities under
 * Robolectric, with AppHost running each started ApolloService job against a local test server and
 * idling the main looper. Helpers fill the forms, open the next started activity and wait for
 * toasts or replies. newUser creates a unique account directly through ApolloService, and fresh
 * gives the digit suffix that keeps emails and phones distinct between tests in one process.
 * Checks on a blocked form count the service intents still queued, so they must run before
 * anything drains that queue.
 */
package com.ralrivia.app.fennorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrivia.app.fennorix.account.AccountActivity;
import com.ralrivia.app.fennorix.details.shops.MessageListActivity;
import com.ralrivia.app.fennorix.models.User;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

/** Sign in, create account, the signed-in state and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Used by newUser, fillAccount and the sign-in checks; the refused-login case sends a
     * different password on purpose.
     */
    private static final String PASSWORD = "secret123";
    /**
     * Bumped by each fresh call, so two calls in the same microsecond still give different
     * suffixes.
     */
    private static int counter = 0;

    @Test
    public void signInStoresTheProfileAndOpensMain() {
        MainActivity main = AppHost.start();
        String[] user = newUser();
        // signIn returns null when the server refuses, so a non-null result means the form
        // finished and Main opened.
        assertNotNull(AppHost.signIn(main, user[0], PASSWORD));
        assertEquals(main.getString(R.string.logged_success), ShadowToast.getTextOfLatestToast());
        assertEquals(user[0], UserPreferences.getEmailKey(main));
        assertEquals(user[1], UserPreferences.getPhoneKey(main));
        // Sign-in sends only email and password, so these profile values, which match what newUser
        // sent, must have been stored from the server's reply.
        assertEquals("Test", UserPreferences.getFirstNameKey(main));
        assertEquals("1 Tahrir, Cairo", UserPreferences.getAddressKey(main));
        assertEquals("Test user.", UserPreferences.getAboutKey(main));
        // Only non-emptiness is checked; the token's value comes from the server.
        assertFalse(UserPreferences.getTokenKey(main).isEmpty());
    }

    @Test
    public void signInChecksFieldsAndReportsARefusedLogin() {
        Activity signIn = openSignIn(AppHost.start());
        // Each row holds an email, a password and the name of the string resource expected in the
        // snackbar; the second row pairs a valid email with a five-character password.
        String[][] bad = {{"not-an-email", PASSWORD, "invalid_email"}, {"mona@fennorix.test", "12345", "pass_invalid"}};
        for (String[] form : bad) {
            submitSignIn(signIn, form[0], form[1]);
            idle();
            // The expected text is looked up by resource name, so the table can hold plain names
            // instead of R ids.
            assertEquals(signIn.getString(signIn.getResources().getIdentifier(form[2], "string", signIn.getPackageName())),
                    AppHost.shownText(signIn, R.id.snackbar_text));
            // Zero queued login jobs shows the check was made in the form, before any
            // ApolloService request was started.
            assertEquals(0, pending(ApolloService.LOGIN_TASK));
        }

        submitSignIn(signIn, "mona@fennorix.test", "wrong-password");
        // Still queued: submitSignIn only clicks and idles the main looper, so nothing has run the
        // service yet.
        assertEquals(1, pending(ApolloService.LOGIN_TASK));
        // nextToast runs the queued login through AppHost.await, and that is when the server's
        // refusal arrives.
        assertEquals(signIn.getString(R.string.unsuc), nextToast());
        assertFalse(signIn.isFinishing());
        // Drains every activity started so far; none may be Main after a refused login. An intent
        // with no component counts as not Main.
        for (Intent started; (started = AppHost.nextStarted()) != null; )
            assertFalse(MainActivity.class.getName().equals(started.getComponent() == null ? null
                    : started.getComponent().getClassName()));
        assertEquals("", UserPreferences.getTokenKey(signIn));

        // the server out of reach: a right login fails on its way, and the form says so
        ProxySelector system = ProxySelector.getDefault();
        // Every connection now goes through an HTTP proxy on a port with no listener, so even a
        // correct login cannot reach the server; the form must show the same unsuc toast as for a
        // refusal.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // closedPort is called on each lookup, giving a port that was free a moment
                // before.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            submitSignIn(signIn, "mona@fennorix.test", PASSWORD);
            assertEquals(signIn.getString(R.string.unsuc), nextToast());
        } finally {
            ProxySelector.setDefault(system);
        }
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void createAccountFillsCitiesCreatesTheUserAndCloses() {
        Activity signIn = openSignIn(AppHost.start());
        Activity account = openAccount(signIn);
        Spinner cities = account.findViewById(R.id.citySpinner);
        // The city spinner gets an adapter only once the cities reply has been run and handled, so
        // the wait comes before reading it.
        assertTrue(AppHost.await(() -> cities.getAdapter() != null));
        // Four cities are expected from the test server, with Cairo first.
        assertEquals(4, cities.getAdapter().getCount());
        assertEquals("Cairo", cities.getAdapter().getItem(0));

        // One suffix serves both the email and the phone, so the created user can be signed in by
        // that email afterward.
        String n = fresh();
        fillAccount(account, "new" + n + "@fennorix.test", "015" + n);
        AppHost.click(account.findViewById(R.id.femaleRadio));
        AppHost.click(account.findViewById(R.id.userTypeButton));
        // Chooses the second city; the idle lets the selection be handled before the submit.
        cities.setSelection(1);
        idle();
        AppHost.click(account.findViewById(R.id.signInButton));
        // The account form closes after the create job has run.
        assertTrue(AppHost.await(account::isFinishing));

        // Signing in with the new account shows the server stored it, and the stored phone is the
        // one typed into the form.
        submitSignIn(signIn, "new" + n + "@fennorix.test", PASSWORD);
        assertTrue(AppHost.await(signIn::isFinishing));
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("015" + n, UserPreferences.getPhoneKey(signIn));
    }

    @Test
    public void signUpFieldChecksBlockABadForm() {
        Activity signIn = openSignIn(AppHost.start());
        Activity account = openAccount(signIn);
        String n = fresh();
        String email = "new" + n + "@fennorix.test";
        fillAccount(account, email, "015" + n);
        AppHost.click(account.findViewById(R.id.userTypeButton));
        // The first check has the form filled and a user type chosen but no city, since the cities
        // request has not been run yet.
        assertBlocked(account); // no city chosen yet: the cities have not come
        Spinner cities = account.findViewById(R.id.citySpinner);
        assertTrue(AppHost.await(() -> cities.getAdapter() != null));
        idle();

        // Row i lists the fields that get values[i]; every field is refilled with valid data
        // first, so only that row's fault is present.
        int[][] fields = {{R.id.firstNameEdit}, {R.id.surnameEdit}, {R.id.EmailEdit}, {R.id.phoneEdit},
                {R.id.phAddressEdit}, {R.id.aboutEdit}, {R.id.passwordEdit, R.id.confirmPasswordEdit},
                {R.id.confirmPasswordEdit}};
        // In turn: empty first name, empty surname, an email with no at sign, a non-digit phone,
        // empty address, empty about, a five-character password in both fields, and a confirmation
        // that differs by one character.
        String[] values = {"", "", "no-at-sign", "phone", "", "", "12345", "secret124"};
        for (int i = 0; i < fields.length; i++) {
            fillAccount(account, email, "015" + n);
            for (int field : fields[i]) ((TextView) account.findViewById(field)).setText(values[i]);
            assertBlocked(account);
        }

        // A second account form opened from the same sign-in screen; userTypeButton is never
        // clicked here, so the missing user type is the only fault.
        Activity noType = openAccount(signIn); // no user type chosen
        fillAccount(noType, email, "015" + n);
        assertTrue(AppHost.await(() -> ((Spinner) noType.findViewById(R.id.citySpinner)).getAdapter() != null));
        idle();
        assertBlocked(noType);
    }

    @Test
    public void takenEmailAndTakenPhoneEachShowTheirToast() {
        // Created first, so the server already holds this email and phone when the form is tried.
        String[] taken = newUser();
        Activity account = openAccount(openSignIn(AppHost.start()));
        AppHost.click(account.findViewById(R.id.userTypeButton));
        assertTrue(AppHost.await(() -> ((Spinner) account.findViewById(R.id.citySpinner)).getAdapter() != null));
        idle();
        String n = fresh();
        String[][] forms = {{taken[0], "015" + n, "this_email_is_already_taken"},
                {"new" + n + "@fennorix.test", taken[1], "this_phone_is_already_taken"},
                {taken[0], taken[1], "this_email_is_already_taken"}};
        for (String[] form : forms) {
            fillAccount(account, form[0], form[1]);
            AppHost.click(account.findViewById(R.id.signInButton));
            assertEquals(account.getString(account.getResources().getIdentifier(form[2], "string",
                    account.getPackageName())), nextToast());
            // The form stays open after each refusal, so the loop reuses it for the next row.
            assertFalse(account.isFinishing());
        }
    }

    @Test
    public void signedInStateShowsInDrawerAndMenuAndSignOutClearsTheUser() {
        MainActivity main = AppHost.start();
        TextView sign = main.findViewById(R.id.signButton);
        assertEquals(main.getString(R.string.sign_in_button), sign.getText().toString());
        // While signed out, the toolbar menu has no messages item.
        assertNull(menu(main).findItem(R.id.action_messages));

        String[] user = newUser();
        MainActivity signedIn = AppHost.signIn(main, user[0], PASSWORD);
        // The drawer belongs to the first Main screen; its sign button must also show sign out
        // after the sign-in.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertEquals(main.getString(R.string.sign_out_button), sign.getText().toString());

        TextView signOut = signedIn.findViewById(R.id.signButton);
        assertEquals(main.getString(R.string.sign_out_button), signOut.getText().toString());
        // Once signed in the messages item exists, and selecting it starts MessageListActivity.
        assertTrue(signedIn.onOptionsItemSelected(menu(signedIn).findItem(R.id.action_messages)));
        assertEquals(MessageListActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // Signing out clears token, email and id, which then read as empty strings, and removes
        // the messages item.
        AppHost.click(signOut);
        assertEquals(main.getString(R.string.sign_in_button), signOut.getText().toString());
        assertEquals("", UserPreferences.getTokenKey(main));
        assertEquals("", UserPreferences.getEmailKey(main));
        assertEquals("", UserPreferences.getId(main));
        assertNull(menu(signedIn).findItem(R.id.action_messages));
    }

    /** Waits for the next toast the app shows and returns its text. */
    private static String nextToast() {
        // The count is taken before waiting, so an earlier toast with the same text is not taken
        // for the new one.
        int shown = ShadowToast.shownToastCount();
        assertTrue(AppHost.await(() -> ShadowToast.shownToastCount() > shown));
        return ShadowToast.getTextOfLatestToast();
    }

    private static android.view.Menu menu(Activity activity) {
        // Idling first lets a pending menu update be applied before the toolbar menu is read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static Activity openSignIn(MainActivity main) {
        AppHost.click(main.findViewById(R.id.signButton));
        Activity signIn = AppHost.openNext();
        assertTrue(signIn instanceof SignInActivity);
        // Runs the services queued up to this point, so pending counts taken later see only the
        // jobs a test triggers.
        AppHost.runServices();
        return signIn;
    }

    private static Activity openAccount(Activity signIn) {
        AppHost.click(signIn.findViewById(R.id.createNewAccountButton));
        Activity account = AppHost.openNext();
        assertTrue(account instanceof AccountActivity);
        return account;
    }

    private static void submitSignIn(Activity signIn, String email, String password) {
        ((TextView) signIn.findViewById(R.id.emailView)).setText(email);
        ((TextView) signIn.findViewById(R.id.passwordView)).setText(password);
        AppHost.click(signIn.findViewById(R.id.signInButton));
    }

    private static void fillAccount(Activity account, String email, String phone) {
        int[] fields = {R.id.firstNameEdit, R.id.surnameEdit, R.id.EmailEdit, R.id.phoneEdit, R.id.phAddressEdit,
                R.id.aboutEdit, R.id.passwordEdit, R.id.confirmPasswordEdit};
        String[] values = {"Nour", "Tester", email, phone, "3 Corniche, Alexandria", "Buys parts.", PASSWORD, PASSWORD};
        for (int i = 0; i < fields.length; i++) ((TextView) account.findViewById(fields[i])).setText(values[i]);
    }

    /** A press on create account gives the error snackbar and starts no "create new user". */
    private static void assertBlocked(Activity account) {
        // pending is read straight after the click, before anything runs services, so a started
        // create job would still be counted.
        AppHost.click(account.findViewById(R.id.signInButton));
        assertEquals(0, pending(ApolloService.CREATE_NEW_USER));
        idle();
        // The snackbar is found anywhere in the window once the idle has let it show.
        assertEquals(account.getString(R.string.error_sign_up), AppHost.shownText(account, R.id.snackbar_text));
        assertFalse(account.isFinishing());
    }

    /** A fresh plain user made through the app's service; returns its email and phone. */
    private static String[] newUser() {
        // Called here because a test may call newUser before AppHost.start.
        AppHost.useServer();
        String n = fresh();
        User user = new User();
        user.setFirstName("Test");
        user.setLastName("User");
        user.setEmail("user" + n + "@fennorix.test");
        user.setPhone("016" + n);
        user.setCity(1L);
        user.setPhysicalAddress("1 Tahrir, Cairo");
        user.setAbout("Test user.");
        user.setPassword(PASSWORD);
        user.setGender("Male");
        // Counting replies before the start lets the wait end on this request's reply, not an
        // earlier one.
        int before = AppHost.replies(ApolloService.CREATE_NEW_USER);
        // Started on the application; the await below runs it through runServices like any service
        // the app starts.
        AppHost.app().startService(new Intent(AppHost.app(), ApolloService.class)
                .putExtra(ApolloService.JOB_TYPE_KEY, ApolloService.CREATE_NEW_USER).putExtra(ApolloService.USER_ID, user));
        assertTrue(AppHost.await(() -> AppHost.replies(ApolloService.CREATE_NEW_USER) > before));
        // Only the sent email and phone are returned; the reply's content is not checked.
        return new String[]{user.getEmail(), user.getPhone()};
    }

    private static int closedPort() {
        // Port 0 makes the system pick a free port; closing the socket at the end of the block
        // leaves that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fresh() {
        // Microseconds plus the counter, kept to the last eight digits and zero-padded; for
        // example 123456789012345 µs with counter 1 gives 123456789012346, and modulo 100000000
        // that is "89012346".
        return String.format("%08d", (System.nanoTime() / 1000 + ++counter) % 100_000_000L);
    }

    /** How many started, not yet run, services carry this job type. */
    private static int pending(String job) {
        int count = 0;
        // runServices removes intents from this list as it takes them, so only jobs not yet run
        // are counted.
        for (Intent intent : shadowOf(AppHost.app()).getAllStartedServices())
            if (job.equals(intent.getStringExtra(ApolloService.JOB_TYPE_KEY))) count++;
        return count;
    }

    private static void idle() {
        // Moves the main looper's clock forward one second, so delayed posts such as a snackbar's
        // show run; services are not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
