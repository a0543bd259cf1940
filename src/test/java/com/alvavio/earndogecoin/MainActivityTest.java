/*
 * Drives the app under Robolectric against a local Backend HTTP server. Each test starts a fresh
 * Backend, routes HTTP through it and clears Keystore. It then launches activities, clicks views
 * and menu items, and checks the screen shown, toasts, the stored token, database rows and started
 * intents. The helpers store a token before MainActivity starts and idle the main looper, so
 * fragment transactions and posted work finish before the assertions run.
 */
package com.alvavio.earndogecoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new Backend per test binds a free local port and rereads its seed data, so edits made
        // in one test do not reach another.
        backend = new Backend();
        // The app's HTTP client follows the JVM's default proxy settings, so its plain-HTTP
        // requests reach the local Backend whatever host the base URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // Keystore is a process-wide singleton, so a token left by an earlier test would otherwise
        // skip the login redirect.
        Keystore.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startsAtLoginAndLogsIn() {
        // With no token, onCreate only starts LoginActivity and finishes, so the next started
        // intent must be the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The redirect intent is reused, and setup() drives LoginActivity through to resumed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // The click runs login(), whose request blocks until the reply, so the toast and Keystore
        // can be checked right away without idling.
        login.findViewById(R.id.login).performClick();
        // A wrong password toasts the server's error message and stores no token.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(Keystore.getInstance(login).get("api_token"));

        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // With the right password the server's token is saved, MainActivity is started and the
        // login screen finishes.
        assertEquals("token-ana", Keystore.getInstance(login).get("api_token"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void appsScreenListsAppsAndRecordsTheTappedOne() {
        MainActivity main = start("token-ana");
        assertTrue(screen(main) instanceof DownloadActivity);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerViewDownload);
        // Titles must appear in the backend's order. texts() reads only rows the RecyclerView has
        // laid out.
        assertEquals(Arrays.asList("Word Puzzle", "Run Tracker"), texts(list, R.id.textViewTitle));

        // apps() sorts by id, so get(0) is the earliest row; the test expects it to be the one
        // this tap wrote for the second app.
        list.getChildAt(1).performClick();
        assertEquals("2", new DatabaseHelper(main).apps().get(0).get("app_id"));
        assertEquals("com.example.tracker", new DatabaseHelper(main).apps().get(0).get("package_name"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data must be the tapped app's link.
        assertEquals("market://details?id=com.example.tracker", view.getDataString());
    }

    @Test
    public void appsScreenToastsWhenTheBackendIsDown() {
        // Stopping first makes the apps request fail to connect, and the screen is expected to
        // toast the exception's message.
        backend.stop();
        start("token-ana");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
    }

    @Test
    public void notificationsScreenListsNotificationsAndHandsOnInstalledApps() {
        // Two picks are stored, and only the second package is made to look installed through
        // Robolectric's PackageManager shadow.
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        databaseHelper.insertApp("1", "com.example.puzzle");
        databaseHelper.insertApp("2", "com.example.tracker");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tracker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        MainActivity main = start("token-ana");
        assertTrue(select(main, R.id.nav_notifications) instanceof Notification);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Welcome", "Payouts"), texts(list, R.id.textViewTitle));
        assertEquals(Arrays.asList("Install an app to earn coins", "Coins go to your wallet every Friday"), texts(list, R.id.textViewTopic));
        // Opening notifications must drop the installed app's row and keep the row for the package
        // still missing.
        assertEquals(1, databaseHelper.getRowCount());
        assertEquals("com.example.puzzle", databaseHelper.apps().get(0).get("package_name"));
    }

    @Test
    public void profileShowsAndUpdatesTheUser() {
        MainActivity main = start("token-ana");
        select(main, R.id.nav_profile);
        // The profile fields are expected to come from the getuserinfo reply for this token.
        assertEquals("ana", text(main, R.id.profileUsername));
        assertEquals("ana@example.com", text(main, R.id.profileMail));
        assertEquals("120", text(main, R.id.profileBalance));

        ((EditText) main.findViewById(R.id.dogeWallet)).setText("DNewWallet");
        main.findViewById(R.id.updateWalletBtn).performClick();
        // The server answers updates with only a status, so the confirmation text checked here
        // comes from the app.
        assertEquals("wallet is created", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.googlePlayName)).setText("Ana Player");
        main.findViewById(R.id.updateGnameBtn).performClick();
        assertEquals("Google name is added", ShadowToast.getTextOfLatestToast());

        // Reopening the profile fetches again, and the Backend kept the edits in memory, so the
        // new values must show.
        select(main, R.id.nav_profile);
        assertEquals("DNewWallet", text(main, R.id.dogeWallet));
        assertEquals("Ana Player", text(main, R.id.googlePlayName));
    }

    @Test
    public void bannedUserIsLoggedOut() {
        select(start("token-bob"), R.id.nav_profile);
        // For this token the profile screen is expected to toast the ban notice and clear the
        // stored token.
        assertEquals("You Have Been Banned!", ShadowToast.getTextOfLatestToast());
        assertNull(Keystore.getInstance(RuntimeEnvironment.getApplication()).get("api_token"));
    }

    @Test
    public void unknownTokenToastsOnEveryScreen() {
        MainActivity main = start("nobody");
        // The apps request fails for an unknown token. The test expects a coming-soon toast and a
        // switch to notifications, whose own request then toasts the server's error.
        assertTrue(ShadowToast.showedToast("App Coming Soon..."));
        assertTrue(screen(main) instanceof Notification);
        assertEquals("Unknown api_token", ShadowToast.getTextOfLatestToast());

        // reset() clears the recorded toasts, so the next check sees only the profile screen's.
        ShadowToast.reset();
        select(main, R.id.nav_profile);
        assertEquals("Unknown api_token", ShadowToast.getTextOfLatestToast());
    }

    private MainActivity start(String apiToken) {
        // The token goes in before the activity is built, so onCreate skips the login redirect.
        Keystore.getInstance(RuntimeEnvironment.getApplication()).put("api_token", apiToken);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Idling runs the pending fragment commit and anything the screen posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Fragment select(MainActivity main, int itemId) {
        // clickMenuItem goes through onOptionsItemSelected, whose replace() commit runs only when
        // the looper idles.
        shadowOf(main).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return screen(main);
    }

    private Fragment screen(MainActivity main) {
        // The screen shown is whichever fragment currently fills content_main.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private String text(MainActivity main, int id) {
        // Works for EditText fields too, since EditText is a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
