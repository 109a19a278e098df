/*
 * Robolectric tests of MainActivity's home grid, its "+" dialog, the favourite tab and the
 * activity results it handles, run against a scripted service with two cubes. reset saves both ids
 * with Jardin as the favourite and clears the manager singleton. startAndSync waits until a cube
 * is synced and none has a pending request, then advances the looper 300 ms so that the delayed
 * row texts are set. row, text and tap read or click grid cells by adapter position, where the
 * position after the last cube is the "+" cell. startedForResult is also used by MainActivityTest.
 */
package com.cyroza.cubemeteo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.cube.ThresholdManager;
import com.cyroza.cubemeteo.cube.TrendSample;
import com.cyroza.cubemeteo.gui.miniTrendView;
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
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, "+" dialog, favourite tab and MainActivity's results (jobs 4, 5, 7, 20). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    static CubeServiceProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Jardin's newest reading, 3600 seconds old at 12.0, is the one its row shows, and its
        // 90000-second reading falls outside a day.
        server = CubeServiceProcess.start("cube|AAAA00000001|Salon||||||\ncube|BBBB00000002|Jardin||||||\n"
                + "reading|AAAA00000001|600|21.5|1013.2\nreading|BBBB00000002|90000|4.0|1000.0\n"
                + "reading|BBBB00000002|7200|11.0|1007.0\nreading|BBBB00000002|3600|12.0|1008.0\n");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void reset() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        server.pointSettingsHere();
        AppSettings.getInstance().setString("DEVICE_ID_LIST", "AAAA00000001;BBBB00000002");
        AppSettings.getInstance().setString("FAVORITE_CUBE_ID", "BBBB00000002");
        CubeManager.instance = null;
    }

    static MainActivity startAndSync() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for a synced cube and no pending request means that every reply from the service
        // has been applied before the rows are read.
        CubeServiceProcess.idleUntil(() -> CubeManager.getInstance().getCubes().stream().anyMatch(Cube::isSynced)
                && CubeManager.getInstance().getCubes().stream().noneMatch(Cube::isRequestPending));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // texts come 100 ms after a bind
        return activity;
    }

    static View row(MainActivity activity, int position) {
        RecyclerView grid = activity.homeFragment.getView().findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so only
        // positions present in the grid can be read.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The next activity started for result with that class (the permission requests come first). */
    static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> started) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next.intent.getComponent() == null || !next.intent.getComponent().getClassName().equals(started.getName()));
        return next;
    }

    static void tap(MainActivity activity, int position) {
        row(activity, position).findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomeTabShowsEachCubeFromTheServiceTheFavouriteStarAndPlusLast() throws Exception {
        MainActivity activity = startAndSync();
        assertEquals("Salon", text(row(activity, 0), R.id.name));
        assertEquals("21.5 °C", text(row(activity, 0), R.id.temperature));
        assertEquals("1013.2 hPa", text(row(activity, 0), R.id.pression));
        // A non-favourite row hides its star as INVISIBLE rather than GONE, so the star keeps its
        // space.
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.imageViewFav).getVisibility());
        assertEquals("Jardin", text(row(activity, 1), R.id.name));
        assertEquals("12.0 °C", text(row(activity, 1), R.id.temperature));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.imageViewFav).getVisibility());
        android.widget.ImageView plus = row(activity, 2).findViewById(R.id.thumbnail);
        // The "+" cell is recognised by the drawable resource its thumbnail was created from.
        assertEquals(R.drawable.add_cube_plus, shadowOf(plus.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewCube() throws Exception {
        MainActivity activity = startAndSync();
        RecyclerView grid = activity.homeFragment.getView().findViewById(R.id.recyclerView);
        CubeListAdapter adapter = (CubeListAdapter) grid.getAdapter();
        CubeListAdapter.CubeViewHolder jardin = (CubeListAdapter.CubeViewHolder) grid.findViewHolderForAdapterPosition(1);

        // rebound to the "+" cell within 100 ms of its own bind: Jardin's delayed texts must not land there
        adapter.onBindViewHolder(jardin, 1);
        adapter.onBindViewHolder(jardin, 2);
        // Idling past both 100 ms delays lets any text update still pending from the Jardin bind
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", jardin.nameView.getText().toString());
        assertEquals(View.INVISIBLE, jardin.favoriteIcon.getVisibility());

        // a cube not fetched yet gets a blank row, not the last cube's texts and star
        adapter.onBindViewHolder(jardin, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A cube with an empty name stands for one not fetched yet, and binding it with no idle
        // checks that the row is cleared at bind time.
        CubeManager.getInstance().getCubes().add(1, new Cube("CCCC00000003", ""));
        adapter.onBindViewHolder(jardin, 1);
        assertEquals("", jardin.nameView.getText().toString());
        assertEquals(View.INVISIBLE, jardin.favoriteIcon.getVisibility());
    }

    @Test
    public void thePlusDialogStartsTheInstallAndTheAddByIdScreens() throws Exception {
        MainActivity activity = startAndSync();
        // Position 2 follows the two cubes, so it is the "+" cell. Its positive button starts
        // AddCubeActivity for code 900, and its negative button starts AddDeviceIdActivity, found
        // in the application's queue.
        tap(activity, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(900, startedForResult(activity, AddCubeActivity.class).requestCode);

        tap(activity, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddDeviceIdActivity.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void theFavouriteTabShowsTheFavouriteItsDayTrendAndAlertInfo() throws Exception {
        AppSettings.getInstance().setInt("LAST_TAB", 100);
        // Jardin gets a minimum of 2 and a maximum of 25, asleep until two hours ahead, and the
        // few milliseconds spent before alertInfo is built make the remaining time round down to
        // 1h 59min.
        new ThresholdManager().saveThreshold("BBBB00000002", 2, 25, System.currentTimeMillis() + 2 * 3600000L, 0);
        MainActivity activity = startAndSync();
        HomeFragment2 favorite = activity.favoriteFragment;
        CubeServiceProcess.idleUntil(() -> favorite.cubeData != null);

        assertEquals("Jardin", favorite.nameView.getText().toString());
        assertEquals("12.0 °C", favorite.temperatureView.getText().toString());
        // samples is private to miniTrendView, so reflection is used to count the points the trend
        // received.
        Field samples = miniTrendView.class.getDeclaredField("samples");
        samples.setAccessible(true);
        assertEquals(2, ((List<?>) samples.get(favorite.trendView)).size());   // the 25 h old reading is left out
        assertTrue(favorite.alertInfo.contains("Seuil maxi 25.0°C\nSeuil mini 2.0°C\nEn sommeil pendant 1h 59min"));

        favorite.thumbnailView.performClick();   // the photo opens the favourite's plot
        assertEquals("BBBB00000002", startedForResult(activity, PlotCubeActivity.class).intent.getStringExtra("DEVICE_ID"));
    }

    @Test
    public void results400SaveTheCropAsTheClickedCubesPhoto800Rebinds900RefreshesLater() throws Exception {
        MainActivity activity = startAndSync();
        // Tapping Salon's thumbnail opens its plot and also makes Salon the clicked cube whose
        // photo the 400 results save.
        tap(activity, 0);
        ShadowActivity.IntentForResult plot = startedForResult(activity, PlotCubeActivity.class);
        assertEquals("AAAA00000001", plot.intent.getStringExtra("DEVICE_ID"));
        assertEquals(800, plot.requestCode);

        // A 200 result carrying an image uri makes the activity launch a crop for code 400.
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///photo.jpg")));
        assertEquals(400, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(400, Activity.RESULT_OK, new Intent());   // a crop app that returned no bitmap
        // With no data bitmap nothing is written, and with one the file is named after the clicked
        // cube's id plus .png.
        assertFalse(new File(activity.getFilesDir(), "AAAA00000001.png").exists());
        Bitmap crop = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        activity.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("data", crop));
        assertTrue(new File(activity.getFilesDir(), "AAAA00000001.png").exists());

        Cube salon = CubeManager.getInstance().getCube(0);
        // The rename is made only in memory, so the new name on the row after the 800 result and
        // the 100 ms text delay shows that the row was rebound from the manager.
        salon.setName("Cuisine");
        activity.onActivityResult(800, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Cuisine", text(row(activity, 0), R.id.name));

        activity.onActivityResult(900, Activity.RESULT_OK, null);
        // The 900 result schedules a refresh instead of running one: nothing is pending at 4900
        // ms, and only after 5100 ms does the service's reply restore the name Salon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(salon.isRequestPending());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CubeServiceProcess.idleUntil(() -> salon.getName().equals("Salon"));
        assertEquals("Salon", salon.getName());
    }

    @Test
    public void theMiniTrendAveragesEachBucketUpToTheNewest() {
        // eight hourly readings: the first on its own, then four two-hour buckets averaging 11, 21, 31 and 41
        ArrayList<TrendSample> readings = new ArrayList<>();
        float[] temperatures = { 10, 12, 20, 22, 30, 32, 40, 42 };
        for (int hour = 0; hour < temperatures.length; hour++) {
            readings.add(new TrendSample(hour * 3600000L, temperatures[hour], 0));
        }
        miniTrendView trend = new miniTrendView(RuntimeEnvironment.getApplication());
        // layout alone, without a measure, sets the 800x200 bounds the drawing is scaled to.
        trend.layout(0, 0, 800, 200);
        trend.setList(readings);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888));
        trend.draw(canvas);

        // y = 136 - (t - 10) * 124 / 31: each segment, then the two strokes of the arrow to the newest point
        ShadowCanvas drawn = shadowOf(canvas);
        List<Float> ends = new ArrayList<>();
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            ends.add(drawn.getDrawnLine(i).stopY);
        }
        // The bucket means 11, 21, 31 and 41 map to 136 - 1*4 = 132, 136 - 11*4 = 92, then 52 and
        // 12. Both arrow strokes end at the newest point's y of 12.
        assertEquals(List.of(132f, 92f, 52f, 12f, 12f, 12f), ends);
    }
}
