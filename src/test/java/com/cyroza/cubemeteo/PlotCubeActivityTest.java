/*
 * Robolectric tests of PlotCubeActivity, which charts one cube's temperature and pressure, run
 * against a scripted service with five cubes where only A1 has a full day of readings. Each test
 * switches to a French locale so that numbers print with a comma, reloads settings, points them at
 * the service and rebuilds the manager's cube list, and the locale is restored afterwards. open
 * launches the screen for A1 and polls until its data has loaded, so every test starts from filled
 * charts. The helpers then lay out, draw, click or pick through dialogs, and assert on the
 * activity's fields directly.
 */
package com.cyroza.cubemeteo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;
import com.cyroza.cubemeteo.utils.LineChartForCube;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlotCubeActivityTest {
    static CubeServiceProcess server;
    /**
     * Keeps the default locale from before setUp so that restoreLocale can put it back for later
     * test classes.
     */
    Locale locale;

    /**
     * B2 to E5 each get one reading 900 seconds old, so a superposed cube adds one point per
     * chart, such as 18 and 1005 for Bureau.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // A1's day: 95 °C, -60 °C, 2500 hPa and 0 hPa are dropped; the reading of 2 days ago is out of the day
        server = CubeServiceProcess.start("cube|A1|Salon||||||\n"
                + "reading|A1|172800|15|1000\nreading|A1|5400|-60|0\nreading|A1|3600|19|2500\n"
                + "reading|A1|2400|23|1012\nreading|A1|1800|95|1010\nreading|A1|600|21|1013\n"
                + "cube|B2|Bureau||||||\nreading|B2|900|18|1005\n"
                + "cube|C3|Cave||||||\nreading|C3|900|12|1002\n"
                + "cube|D4|Dehors||||||\nreading|D4|900|5|1001\n"
                + "cube|E5|Etage||||||\nreading|E5|900|20|1003\n");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // FRANCE makes decimals print with a comma, which the expected labels such as Moy. 21,0°C
        // rely on.
        Locale.setDefault(Locale.FRANCE);
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        server.pointSettingsHere();
        // The five cubes are added in this order, which fixes the superpose dialog as A1 is open:
        // Bureau, Cave, Dehors and Etage are items 0 to 3.
        CubeManager.getInstance().getCubes().clear();
        for (String[] c : new String[][]{{"A1", "Salon"}, {"B2", "Bureau"}, {"C3", "Cave"}, {"D4", "Dehors"}, {"E5", "Etage"}}) {
            CubeManager.getInstance().addCube(new Cube(c[0], c[1]));
        }
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Opens the plot screen as the home screens do, and waits for the cube's info and first history. */
    static ActivityController<PlotCubeActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlotCubeActivity.class);
        intent.putExtra("DEVICE_ID", "A1");
        ActivityController<PlotCubeActivity> controller = Robolectric.buildActivity(PlotCubeActivity.class, intent).setup();
        PlotCubeActivity a = controller.get();
        // idleUntil keeps running the looper until both hold, and the Options label is what the
        // test takes as the sign that the cube's info has arrived.
        CubeServiceProcess.idleUntil(() -> a.cubeData != null && "Options".contentEquals(a.cubeNameTextView.getText()));
        assertNotNull(a.cubeData);
        return controller;
    }

    static List<Float> ys(LineDataSet set) {
        List<Float> ys = new ArrayList<>();
        // Only the y values are kept, in the set's order, so the assertions ignore x.
        for (Entry e : set.getValues()) {
            ys.add(e.getY());
        }
        return ys;
    }

    @Test
    public void firstHistoryFillsBothSeriesWithTheDaysSamples() throws Exception {
        PlotCubeActivity a = open().get();
        // Each series drops only its own out-of-range values. The 95 °C row still gives 1010 to
        // the pressure series, the 2500 hPa row still gives 19 to the temperature series, and the
        // 172800-second row is outside the day.
        assertEquals(Arrays.asList(19f, 23f, 21f), ys(a.temperatureSeries));
        assertEquals(Arrays.asList(1012f, 1010f, 1013f), ys(a.pressionSeries));
        // assertSame shows that the charts hold the very set objects kept in the fields, not
        // copies.
        assertSame(a.temperatureSeries, a.temperatureChart.getData().getDataSetByIndex(0));
        assertSame(a.pressionSeries, a.pressionChart.getData().getDataSetByIndex(0));
    }

    /** Lays the whole screen out at 600x1000. */
    static void layOut(PlotCubeActivity a) {
        View root = a.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 600x1000, so the heights compared below do not
        // depend on the default display size.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 1000);
    }

    @Test
    public void bothChartsStandOneAboveTheOtherAndAShownOneTakesTheRoomOfAHiddenOne() throws Exception {
        PlotCubeActivity a = open().get();
        layOut(a);
        int[] temperature = new int[2], pression = new int[2];
        a.temperatureChart.getLocationInWindow(temperature);
        a.pressionChart.getLocationInWindow(pression);
        assertTrue(a.temperatureChart.getHeight() > 0);
        // The pressure chart's top must lie at or below the bottom of the temperature chart, which
        // shows that they are stacked and do not overlap.
        assertTrue(pression[1] >= temperature[1] + a.temperatureChart.getHeight());
        int both = a.temperatureChart.getHeight() + a.pressionChart.getHeight();

        // The temperature button hides its chart, so after a new layout the pressure chart alone
        // must take the combined height measured before.
        a.temperatureButton.performClick();
        layOut(a);
        assertEquals(View.GONE, a.temperatureChart.getVisibility());
        assertEquals(both, a.pressionChart.getHeight());
    }

    /** Lays the temperature chart out and draws it, so that LineChartForCube fills its two markers. */
    static List<String> markerTexts(PlotCubeActivity a) {
        LineChartForCube chart = a.temperatureChart;
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        // The markers are read only after a draw, and the measure and layout above give the chart
        // the 600x400 size that the draw needs.
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        List<String> texts = new ArrayList<>();
        // The up marker is read first, so the expected list is the maximum 23,0°C followed by the
        // minimum 19,0°C.
        for (Object marker : new Object[]{chart.getMarkerUp(), chart.getMarkerDown()}) {
            texts.add(((TextView) ((View) marker).findViewById(R.id.tvContent)).getText().toString());
        }
        return texts;
    }

    @Test
    public void statisticsSwitchShowsTheMeanLineAndTheMinMaxMarkers() throws Exception {
        PlotCubeActivity a = open().get();
        List<LimitLine> lines = a.temperatureChart.getAxisLeft().getLimitLines();
        assertEquals(1, lines.size());
        // The mean of 19, 23 and 21 is 21, printed with one decimal and a French comma.
        assertEquals("Moy. 21,0°C", lines.get(0).getLabel());
        assertEquals(21f, lines.get(0).getLimit(), 0.001f);
        assertEquals(Arrays.asList("23,0°C", "19,0°C"), markerTexts(a));

        // Turning statistics off removes the limit line and the highlighted values that carry the
        // markers, and turning it back on must restore both.
        a.statsSwitch.setChecked(false);
        assertTrue(a.temperatureChart.getAxisLeft().getLimitLines().isEmpty());
        assertFalse(a.temperatureChart.valuesToHighlight());

        a.statsSwitch.setChecked(true);
        assertEquals("Moy. 21,0°C", a.temperatureChart.getAxisLeft().getLimitLines().get(0).getLabel());
        assertTrue(a.temperatureChart.valuesToHighlight());
    }

    static long at(LocalDate day) {
        // Gives midnight of the day in the default zone, in epoch milliseconds, for the
        // calendar-aligned bounds of option 1.
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static long ms(ZonedDateTime t) {
        return t.toInstant().toEpochMilli();
    }

    /**
     * A null click checks the current span without acting. slack is the tolerance in milliseconds:
     * 15000 where the bounds follow the clock, and 0 where they fall on calendar days.
     */
    static void assertSpan(PlotCubeActivity a, View click, long start, long end, long slack) {
        if (click != null) {
            click.performClick();
        }
        assertEquals((double) start, (double) a.startMillis, slack);
        assertEquals((double) end, (double) a.endMillis, slack);
    }

    @Test
    public void periodButtonsAndPreviousNextGiveTheirBounds() throws Exception {
        PlotCubeActivity a = open().get();
        // now is read after open, so the activity's own clock reading is a little earlier, and the
        // 15-second slack absorbs the gap.
        ZonedDateTime now = ZonedDateTime.now();
        // option 0: the last day, week, month or year up to now, stepped by whole units
        assertSpan(a, null, ms(now.minusDays(1)), ms(now), 15000);
        assertSpan(a, a.weekButton, ms(now.minusDays(7)), ms(now), 15000);
        assertSpan(a, a.previousButton, ms(now.minusDays(14)), ms(now.minusDays(7)), 15000);
        assertSpan(a, a.nextButton, ms(now.minusDays(7)), ms(now), 15000);
        assertSpan(a, a.monthButton, ms(now.minusMonths(1)), ms(now), 15000);
        // previous moves back a calendar month from the current bounds, so the start is now minus
        // one month, minus another, rather than a fixed count of days.
        assertSpan(a, a.previousButton, ms(now.minusMonths(1).minusMonths(1)), ms(now.minusMonths(1)), 15000);
        assertSpan(a, a.yearButton, ms(now.minusDays(365)), ms(now), 15000);
        // The year button starts 365 days back, but previous subtracts a calendar year from both
        // ends, as the minusYears(1) on each bound shows.
        assertSpan(a, a.previousButton, ms(now.minusDays(365).minusYears(1)), ms(now.minusYears(1)), 15000);

        // option 1: the current period, ending at 23:59:59 for a day and at 00:00 of the last day otherwise
        LocalDate today = LocalDate.now();
        a.dateSwitch.setChecked(true);
        assertEquals(1, a.periodOption);
        // Right after the switch, the year period chosen before still applies, running from 1
        // January to the start of the year's last day.
        assertSpan(a, null, at(today.withDayOfYear(1)), at(today.withDayOfYear(today.lengthOfYear())), 0);
        assertSpan(a, a.dayButton, at(today), at(today.plusDays(1)) - 1000, 0);
        assertSpan(a, a.previousButton, at(today.minusDays(1)), at(today) - 1000, 0);
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        // with(MONDAY) moves to Monday of the same ISO week even on a Sunday, so the week runs
        // from Monday to the start of Sunday.
        assertSpan(a, a.weekButton, at(monday), at(monday.plusDays(6)), 0);
        LocalDate first = today.withDayOfMonth(1);
        assertSpan(a, a.monthButton, at(first), at(first.plusMonths(1).minusDays(1)), 0);
        assertSpan(a, a.previousButton, at(first.minusMonths(1)), at(first.minusDays(1)), 0);
        assertSpan(a, a.nextButton, at(first), at(first.plusMonths(1).minusDays(1)), 0);
        // A second next goes past the current month, which shows that forward steps are not
        // stopped at today.
        assertSpan(a, a.nextButton, at(first.plusMonths(1)), at(first.plusMonths(2).minusDays(1)), 0);
    }

    static void pick(PlotCubeActivity a, int item, String label) {
        // Each pick opens a fresh dialog and checks the label before clicking by position, so the
        // test fails if the list order changes.
        a.superposeButton.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(label, list.getAdapter().getItem(item));
        list.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void superpose(PlotCubeActivity a, int item, String label) throws Exception {
        int size = a.superposedCubes.size();
        pick(a, item, label);
        // The superposed list grows only once the chosen cube's history has come back from the
        // service, so superpose waits for it, while pick alone serves removals and refusals.
        CubeServiceProcess.idleUntil(() -> a.superposedCubes.size() > size);
        assertEquals(size + 1, a.superposedCubes.size());
    }

    static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    @Test
    public void superposedCubesTakeTheNextColoursUpToThree() throws Exception {
        PlotCubeActivity a = open().get();
        superpose(a, 0, "Bureau");
        // Index 0 of the entry lists holds A1's own series, so the first superposed cube is at
        // index 1 and takes app_orange.
        LineDataSet bureau = (LineDataSet) a.temperatureEntries.get(1);
        assertEquals(color(R.color.app_orange), bureau.getColor());
        assertEquals(Arrays.asList(18f), ys(bureau));
        assertEquals(Arrays.asList(1005f), ys((LineDataSet) a.pressionEntries.get(1)));

        // While Bureau is superposed, item 0 becomes its removal entry, and choosing it drops the
        // cube and its series from both charts.
        pick(a, 0, "X Bureau [remove]");
        assertTrue(a.superposedCubes.isEmpty());
        assertEquals(1, a.temperatureEntries.size());
        assertEquals(1, a.pressionEntries.size());

        superpose(a, 1, "Cave");
        superpose(a, 2, "Dehors");
        // Cave and Dehors come first this time, so Bureau lands at index 3 and gets app_black
        // instead of orange, because colours follow the order of adding.
        superpose(a, 0, "Bureau");
        assertEquals(color(R.color.colorAccent), ((LineDataSet) a.temperatureEntries.get(2)).getColor());
        assertEquals(color(R.color.app_black), ((LineDataSet) a.temperatureEntries.get(3)).getColor());
        // A fourth cube is refused with a toast, which leaves three superposed cubes and four
        // series per chart.
        pick(a, 3, "Etage");
        assertEquals("Impossible de superposer plus de cubes", ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.superposedCubes.size());
        assertEquals(4, a.temperatureEntries.size());
    }

    @Test
    public void togglesAreKeptInSettingsAcrossARestart() throws Exception {
        ActivityController<PlotCubeActivity> first = open();
        PlotCubeActivity a = first.get();
        a.temperatureButton.performClick();
        assertEquals(View.GONE, a.temperatureChart.getVisibility());
        a.dateSwitch.setChecked(true);
        a.statsSwitch.setChecked(false);
        // The first screen is destroyed before a second one opens, so the second screen can only
        // learn the toggles through AppSettings.
        first.pause().stop().destroy();

        // Reloading from the application's storage shows that the toggles were written through,
        // not only held in memory.
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        PlotCubeActivity b = open().get();
        assertEquals(View.GONE, b.temperatureChart.getVisibility());
        assertEquals(View.VISIBLE, b.pressionChart.getVisibility());
        assertTrue(b.dateSwitch.isChecked());
        assertFalse(b.statsSwitch.isChecked());
        // No mean line is drawn, which shows that the saved statistics state reaches the chart and
        // not just the switch.
        assertTrue(b.temperatureChart.getAxisLeft().getLimitLines().isEmpty());
    }

    @Test
    public void tutorialShowsOnlyOnce() throws Exception {
        open();
        // idleFor also runs tasks posted with a delay of up to one second, whereas idle alone
        // would not show the first tutorial step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            texts.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
            // Each positive click dismisses a step and shows the next one, so four distinct
            // messages prove that no step repeats.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Propriétés du cube", texts.get(0));
        assertEquals(4, new java.util.HashSet<>(texts).size());

        // An unchanged count of shown dialogs after a second open and a second of idling means the
        // tutorial did not start again.
        int shown = ShadowDialog.getShownDialogs().size();
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionsRowOpensTheEditorAndItsDeleteResultClosesThePlot() throws Exception {
        PlotCubeActivity a = open().get();
        ShadowActivity shadow = shadowOf(a);
        a.optionsLayout.performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(EditCubeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("A1", started.intent.getStringExtra("DEVICE_ID"));
        assertEquals(800, started.requestCode);
        // RESULT_OK from the editor leaves the plot open, while the 900 result sent after the edit
        // button's launch closes it.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(a.isFinishing());

        a.editCubeButton.performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 900, null);
        assertTrue(a.isFinishing());
    }
}
