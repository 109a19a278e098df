/*
 * Robolectric tests that start MainActivity against a local cube service, which is started once
 * per class with the single cube Salon and one reading. Before each test the settings are reloaded
 * and pointed at that service. They also get a two-cube list whose second id ends in an asterisk,
 * and the CubeManager singleton is cleared so the next activity builds it from that list. start
 * builds and sets up the activity, then runs the main looper so that posted work is done before
 * anything is asserted. startedActions consumes the started intents, so a second call sees only
 * the intents started after the first call.
 */
package com.cyroza.cubemeteo;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, shared link, notification, help tab and back (jobs 1, 2, 3, 6, 21). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static CubeServiceProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each reading line gives a cube id, an age in seconds, a temperature and a pressure, so
        // Salon has one reading 600 seconds old.
        server = CubeServiceProcess.start("cube|AAAA00000001|Salon||||||\nreading|AAAA00000001|600|21.5|1013.2\n");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void reset() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        server.pointSettingsHere();
        // The asterisk after the second id marks a cube that is kept but hidden, as the first test
        // checks with isVisible on BBBB00000002.
        AppSettings.getInstance().setString("DEVICE_ID_LIST", "AAAA00000001;BBBB00000002*");
        // Clearing the field makes the next getInstance start from the saved list, so cubes added
        // by one test do not leak into the exact id strings another test expects.
        CubeManager.instance = null;
    }

    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric runs posted main-thread tasks only when told to, and idling here lets the
        // work posted during setup finish.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startReopensTheSavedTabWithTheSavedCubesAndRecordsTheNextTab() {
        // 300 is the value that reopens the help tab, because the help text and navigation_help
        // are expected below, while selecting home records 200.
        AppSettings.getInstance().setInt("LAST_TAB", 300);
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        TextView help = activity.findViewById(R.id.textViewHtml);
        assertTrue(help.getText().toString().contains("Le cube mesure la température"));
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_help, navigation.getSelectedItemId());
        assertEquals("AAAA00000001;BBBB00000002*", CubeManager.getInstance().getCubeIdsString());
        assertFalse(CubeManager.getInstance().findCube("BBBB00000002").isVisible());

        navigation.setSelectedItemId(R.id.navigation_home);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(200, AppSettings.getInstance().getInt("LAST_TAB"));
    }

    @Test
    public void aSharedLinkAddsItsCubeHiddenAndUndefinedAddsNothing() {
        // The device id is appended to this link, and the cube it names is added hidden, so the
        // saved list gains it with the asterisk suffix.
        String link = "https://weather-cube.example/lecube/lecube_open.html?device_id=";
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "CCCC00000003")));
        assertFalse(CubeManager.getInstance().findCube("CCCC00000003").isVisible());
        assertEquals("AAAA00000001;BBBB00000002*;CCCC00000003*", AppSettings.getInstance().getString("DEVICE_ID_LIST"));

        // The manager is not cleared between the two starts, so a count of four shows that the id
        // undefined added no cube.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "undefined")));
        assertEquals(4, CubeManager.getInstance().getCubes().size());   // three cubes and "+"
    }

    @Test
    public void theAlertNotificationOpensThePlotAndIsCancelled() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting notification 7 first lets the test check that the id passed in
        // EXTRA_OPEN_UNIQUE_NOTIFICATION_ID is the one cancelled, which leaves the manager empty.
        manager.notify(7, new Notification());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("EXTRA_OPEN_DEVICE_ID", "AAAA00000001")
                .putExtra("EXTRA_MESSAGE_DELAY", "Alerte dans 2h")
                .putExtra("EXTRA_OPEN_UNIQUE_NOTIFICATION_ID", 7);
        MainActivity activity = start(intent);

        // startedForResult skips the permission requests launched before it, and 800 is the same
        // request code that a tap on a home row uses for the plot.
        ShadowActivity.IntentForResult plot = TabsTest.startedForResult(activity, PlotCubeActivity.class);
        assertEquals("AAAA00000001", plot.intent.getStringExtra("DEVICE_ID"));
        assertEquals(800, plot.requestCode);
        assertEquals("Alerte dans 2h", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.double_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The actions of the activities started since the last call, oldest first. */
    static List<String> startedActions(MainActivity activity) {
        List<String> actions = new ArrayList<>();
        // getNextStartedActivity removes and returns the most recent start, so inserting each
        // intent at index 0 turns the newest-first drain into oldest-first order, and null ends
        // the loop.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(0, next.getAction());
        }
        return actions;
    }

    @Test
    public void permissionSetsAreAskedOneAtATimeAndBatteryExemptionOnlyWhileMissing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, MainActivity.class);
        MainActivity activity = start(launch);
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        // The storage set is asked first under code 200, and the network set under code 100 is
        // asked only after that result arrives.
        assertEquals(200, storage.requestCode);
        assertEquals(List.of(PackageManager.ACTION_REQUEST_PERMISSIONS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS),
                startedActions(activity));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow first keeps the package state in line with the result array,
        // after which the activity moves on to the next set.
        activity.onRequestPermissionsResult(200, storage.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        startedActions(activity);   // drops the network request just made
        // Once the package is exempt, a fresh start must skip the battery request, leaving only
        // the permission request.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        MainActivity again = start(launch);
        assertEquals(List.of(PackageManager.ACTION_REQUEST_PERMISSIONS), startedActions(again));
    }
}
