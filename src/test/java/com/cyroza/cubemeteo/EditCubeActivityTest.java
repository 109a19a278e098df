/*
 * Exercises EditCubeActivity against one CubeService process shared by the whole class and seeded
 * with known cubes and a reading. Each test reloads settings, points them at that process and
 * refills CubeManager's list; open builds the screen for one id and waits for the service's
 * answer, send presses send and returns the snackbar text, and fetchCore reads a cube back from
 * the service to check what a send stored. Because the service keeps its state for the whole
 * class, writes go only to cubes that no other test reads.
 */
package com.cyroza.cubemeteo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeInfoFetcher;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditCubeActivityTest {
    static CubeServiceProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The LOCK01 row supplies the values formFillsFromCoreAnswer expects; OPEN02's row leaves
        // those fields empty.
        server = CubeServiceProcess.start("cube|LOCK01|Salon|pw|bob|152|-1.5|4|28\n"
                + "reading|LOCK01|60|20.5|1013.2\n"
                + "cube|OPEN02|Jardin||||0||\n"
                + "cube|EDIT04|Salon|pw|bob|152|-1.5|4|28\n"
                + "cube|EDIT05|Salon|pw|bob|152|-1.5|4|28\n");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        server.pointSettingsHere();
        // Cleared in place, since the manager instance itself is kept across tests.
        CubeManager.getInstance().getCubes().clear();
        // OPEN02 came from a shared link (hidden, not owned); GHOST3 is unknown to the service; the sends change EDIT04, EDIT05
        CubeManager.getInstance().loadCubes("LOCK01;OPEN02*;GHOST3;EDIT04;EDIT05");
    }

    // As PlotCubeActivity opens it, then waits for the core answer
    static EditCubeActivity open(final String id) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditCubeActivity.class);
        i.putExtra("DEVICE_ID", id);
        EditCubeActivity a = Robolectric.buildActivity(EditCubeActivity.class, i).setup().get();
        // open returns once the cube is synced, or after idleUntil's limit.
        CubeServiceProcess.idleUntil(() -> CubeManager.getInstance().findCube(id).isSynced());
        return a;
    }

    static String send(EditCubeActivity a) throws Exception {
        // Reset first, so the wait ends only on the snackbar this click shows.
        a.snackbar = null;
        a.sendButton.performClick();
        CubeServiceProcess.idleUntil(() -> a.snackbar != null);
        return snackText(a);
    }

    static String snackText(EditCubeActivity a) {
        return ((TextView) a.snackbar.getView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    static Cube fetchCore(String id) throws Exception {
        final Cube[] got = new Cube[1];
        // The one-element array lets the lambda hand back the cube.
        CubeInfoFetcher f = new CubeInfoFetcher(c -> got[0] = c);
        f.buildRequest(id, true, true);
        f.execute("");
        CubeServiceProcess.idleUntil(() -> got[0] != null);
        return got[0];
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void formFillsFromCoreAnswer() throws Exception {
        EditCubeActivity a = open("LOCK01");
        assertEquals("Salon", text(a.editDeviceName));
        // The form shows units, metres for altitude and °C for temperatures, with thresholds at
        // one decimal, so 4 shows as 4.0 °C.
        assertEquals("152 m", text(a.editAltitude));
        assertEquals("-1.5 °C", text(a.editOffsetTemp));
        assertEquals("4.0 °C", text(a.editMinTemp));
        assertEquals("28.0 °C", text(a.editMaxTemp));
        assertEquals("pw", text(a.editPassword));
        assertEquals(View.VISIBLE, a.editPassword.getVisibility());
    }

    @Test
    public void sendPostsNewValuesAndShowsThresholds() throws Exception {
        EditCubeActivity a = open("EDIT04");
        a.editDeviceName.setText("Cuisine");
        a.editAltitude.setText("200 m");
        // Commas are read as decimal points and the space before °C is optional, as the stored
        // -2.5 and 30.5 show.
        a.editOffsetTemp.setText("-2,5 °C");
        a.editMinTemp.setText("5 °C");
        a.editMaxTemp.setText("30,5°C");
        // The saved message adds the thresholds, again at one decimal and with no space before °C.
        assertEquals(str(R.string.data_saved) + " " + str(R.string.alert_health) + " Seuil mini 5.0°C & maxi 30.5°C.", send(a));

        Cube c = fetchCore("EDIT04");
        assertEquals("Cuisine", c.getName());
        // formatElevation(true) gives the bare number; false adds the unit, as the next test
        // shows.
        assertEquals("200", c.formatElevation(true));
        assertEquals(-2.5, c.getOffsetTemperature(), 1e-9);
        assertEquals(5, c.getMinTemperature(), 1e-9);
        assertEquals(30.5, c.getMaxTemperature(), 1e-9);
        // The password field was not changed, so the stored one stays as before.
        assertEquals("pw", c.getPassword());
    }

    @Test
    public void unparsableAltitudeEmptyThresholdsAndRefusedUpload() throws Exception {
        EditCubeActivity a = open("EDIT05");
        // An altitude that does not parse as metres is sent as 0, and the field is rewritten to 0
        // m.
        a.editAltitude.setText("1,2 km");
        a.editMinTemp.setText("");
        a.editMaxTemp.setText("");
        // With no thresholds the sentence about them is left out and the message ends with a full
        // stop.
        assertEquals(str(R.string.data_saved) + " " + str(R.string.alert_health) + ".", send(a));
        assertEquals("0 m", text(a.editAltitude));
        Cube c = fetchCore("EDIT05");
        assertEquals("0 m", c.formatElevation(false));
        // Empty thresholds are stored as -999.
        assertEquals(-999, c.getMinTemperature(), 0);
        assertEquals(-999, c.getMaxTemperature(), 0);

        // the service refuses a cube it does not know
        EditCubeActivity ghost = open("GHOST3");
        // A cube the service does not know gets the cube_inconnu text as its name.
        assertEquals(str(R.string.cube_inconnu), text(ghost.editDeviceName));
        assertEquals(str(R.string.data_save_error), send(ghost));
    }

    @Test
    public void lockUnlockAndReadOnlyForACubeNotOwned() throws Exception {
        EditCubeActivity a = open("LOCK01");
        // Locking an owned cube hides and clears its password and shows the link help; a second
        // press undoes this.
        a.lockButton.performClick();
        assertEquals(str(R.string.acces_cube_public), snackText(a));
        assertEquals(View.INVISIBLE, a.editPassword.getVisibility());
        assertEquals("", text(a.editPassword));
        assertEquals(View.VISIBLE, a.linkHelpView.getVisibility());
        a.lockButton.performClick();
        assertEquals(View.VISIBLE, a.editPassword.getVisibility());
        assertEquals(View.GONE, a.linkHelpView.getVisibility());

        EditCubeActivity other = open("OPEN02");
        // OPEN02 was loaded with a star, so its form opens read-only and lock only warns.
        assertFalse(other.editDeviceName.isEnabled());
        assertFalse(other.editMaxTemp.isEnabled());
        assertEquals(View.INVISIBLE, other.sendButton.getVisibility());
        assertEquals(View.INVISIBLE, other.associateAssistantButton.getVisibility());
        other.lockButton.performClick();
        assertEquals(str(R.string.not_owner_warning), snackText(other));
    }

    @Test
    public void favoriteShareAndDelete() throws Exception {
        EditCubeActivity a = open("LOCK01");
        a.favoriteButton.performClick();
        // The favourite id is saved in settings at once.
        assertEquals("LOCK01", AppSettings.getInstance().getString("FAVORITE_CUBE_ID"));
        assertEquals(str(R.string.cube_as_favorite), snackText(a));

        a.shareButton.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the cube's public link and names the cube between stars.
        assertTrue(shared, shared.endsWith("lecube_open.html?device_id=LOCK01"));
        assertTrue(shared, shared.contains("*Salon*"));
        assertTrue(shared, shared.startsWith("Suivez mon cube https://"));
        assertTrue(shared, shared.contains("lien du cube *Salon* : https://"));

        a.deleteButton.performClick();
        // Deleting asks for confirmation first; only its positive button followed by an idle main
        // looper removes the cube and closes the screen with result code 900.
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(CubeManager.getInstance().findCube("LOCK01"));
        assertEquals(900, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cropResultSavesThePhotoAndFailedSignInShowsError() throws Exception {
        EditCubeActivity a = open("LOCK01");
        a.photoButton.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The photo button starts a crop for a result, with request code 203.
        assertEquals(203, crop.requestCode);
        File picture = new File(a.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 × 8 PNG written to the cache directory is returned as the crop's result.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The activity stores the photo under the cube's id in the files directory, the same name
        // HomeFragment writes.
        assertTrue(new File(a.getFilesDir(), "LOCK01.png").length() > 0);

        // no account yet: the button starts the sign-in only, and no sign-out resets the view meanwhile
        a.associateAssistantButton.performClick();
        // The wait is capped at 1 s, since the name view is expected to stay empty and idleUntil
        // would otherwise run its full 15 s.
        long waitEnd = System.currentTimeMillis() + 1000;
        CubeServiceProcess.idleUntil(() -> a.userNameView.getText().length() > 0 || System.currentTimeMillis() > waitEnd);
        assertEquals("", text(a.userNameView));
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        // Request code 100 is the sign-in; cancelling it shows the association error in the name
        // view.
        assertEquals(100, signIn.requestCode);
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(str(R.string.association_error), text(a.userNameView));
    }
}
