/*
 * Shows one cube's temperature and pressure history as two MPAndroidChart line charts over a day,
 * week, month or year window, with previous/next stepping, per-chart toggles, mean/min/max
 * statistics and up to three superposed cubes. onCreate looks the cube up by the DEVICE_ID extra,
 * starts an info fetch and a history fetch, restores saved options and builds the charts around
 * empty dataset lists. Each fetched history arrives in onHistory, which turns it into series and,
 * on its first plotted call, sets the initial window. showPeriod is the common redraw path: it
 * re-filters every stored history into its series for startMillis..endMillis, refreshes the
 * statistics markers and resets the zoom. The superposed histories and their two series lists are
 * kept parallel by index, and the display options are written back to AppSettings on every pause.
 */
package com.cyroza.cubemeteo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jjoe64.graphview.GraphView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeHistory;
import com.cyroza.cubemeteo.cube.CubeHistoryFetcher;
import com.cyroza.cubemeteo.cube.CubeInfoFetcher;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;
import com.cyroza.cubemeteo.utils.FlaggedEntry;
import com.cyroza.cubemeteo.utils.LimitLineRenderer;
import com.cyroza.cubemeteo.utils.LineChartForCube;
import com.cyroza.cubemeteo.utils.TemperatureMarkerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for view clicks, both switches and both fetchers' callbacks, so
 * user actions and fetch results all land in methods of this class and share its fields.
 */
public class PlotCubeActivity extends AppCompatActivity implements View.OnClickListener, CubeInfoFetcher.CubeInfoListener, CubeHistoryFetcher.HistoryListener, CompoundButton.OnCheckedChangeListener {

    public ImageButton temperatureButton;
    public ImageButton pressionButton;
    public ImageButton editCubeButton;
    public Button previousButton;
    public Button nextButton;
    public TextView temperatureTextView;
    public TextView pressionTextView;
    public TextView dateSpanTextView;
    public Switch dateSwitch;
    public Switch statsSwitch;

    public ConstraintLayout bottomLayout;

    public Button dayButton;
    public Button weekButton;
    public Button monthButton;
    public Button yearButton;
    public Button superposeButton;
    public TextView cubeNameTextView;
    public LinearLayout optionsLayout;

    /**
     * Whether each chart is visible; flipped by the toggle buttons, applied by
     * updateToggleButtons, and read from and saved to settings under CHART_TEMPERATURE and
     * CHART_PRESSION.
     */
    boolean showTemperature = true;
    boolean showPression = true;
    /**
     * Starts as the CubeManager entry for DEVICE_ID and is replaced by the object onCubeInfo
     * receives; its device ID decides whether an incoming history becomes the main series or a
     * superposed one.
     */
    private Cube currentCube = null;
    String deviceId = null;
    /**
     * Only restored from and written back to the CUBE_EDITOR setting in this class; nothing here
     * changes it.
     */
    boolean cubeEditor = true;
    /**
     * Mirrors the statistics switch; when false, updateStatsMarkers clears the mean line and
     * highlights instead of drawing them.
     */
    boolean showStats = true;

    /**
     * Bounds of the displayed window in epoch milliseconds; both are exclusive when filtering, and
     * they are read again by previous/next stepping, the switches, later history arrivals and the
     * pinch-zoom label logic.
     */
    long startMillis = 0;
    long endMillis = 0;

    /**
     * Scratch bounds rewritten by every extract call, so after refreshSeries they hold the range
     * of whichever history was filtered last; when nothing passes the filter they stay at
     * Long.MAX_VALUE and Long.MIN_VALUE.
     */
    long minTimestamp =0;
    long maxTimestamp=0;

    /**
     * Cleared by the first plotted history so the initial day window is set up once; later
     * histories redraw the window already in place.
     */
    boolean firstLoad = true;

    public Snackbar snackbar = null;
    public CoordinatorLayout coordinatorLayout = null;
    /**
     * Chooses between hour-and-minute and date-only labels in DateValueFormatter; showPeriod and
     * the pinch-zoom handler both write it, and the formatter reads it at draw time.
     */
    public boolean shortTimeFormat = true;

    /**
     * Only these four codes are ever assigned; getPeriodCalendar, updatePeriod and the
     * previous/next steps each branch on them.
     */
    int periodType = 400;  //100 = WEEK  200 = MONTH  300 = YEAR, 400 = DAY
    int periodOption = 0; // 0 = LAST PERIOD GIVEN, 1 = CURRENT PERIOD

    /**
     * Holds the first history delivered to onHistory and is not replaced afterwards; refreshSeries
     * re-filters it into the main series each time the window changes.
     */
    CubeHistory cubeData = null;

    /**
     * The cube last picked in the superpose dialog; the dialog's item handler reads it back to
     * decide whether to remove or fetch that cube.
     */
    Cube selectedCube = null;

    public LineChartForCube temperatureChart = null;
    public LineChart pressionChart = null;

    /**
     * Dataset lists that the two LineData objects are built over; series are added to these lists
     * and the chart data is then told to recalculate. Removal in showSuperposeDialog uses index +
     * 1, so it depends on the main series sitting first and the superposed ones following in
     * superposedCubes order.
     */
    List<ILineDataSet> temperatureEntries = null;
    LineData temperatureDataSet = null;
    List<ILineDataSet> pressionEntries = null;
    LineData pressionDataSet = null;

    /**
     * The main cube's series; refreshSeries, updateStatsMarkers and addPressionSeries dereference
     * them, so a main history must have been added before any of those run.
     */
    LineDataSet temperatureSeries = null;
    LineDataSet pressionSeries = null;

    /**
     * Parallel lists: index i in each refers to the same superposed cube, its temperature series
     * and its pressure series. Every add and remove touches all three at the same index to keep
     * them aligned.
     */
    ArrayList<CubeHistory> superposedCubes = new ArrayList<>();
    ArrayList<LineDataSet> superposedTemperatureSeries = new ArrayList<>();
    ArrayList<LineDataSet> superposedPressionSeries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.plot_cube_activity);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        bottomLayout = findViewById(R.id.constraintLayoutBottom);

        dayButton = findViewById(R.id.day_button);
        weekButton = findViewById(R.id.week_button);
        monthButton = findViewById(R.id.month_button);
        yearButton = findViewById(R.id.year_button);
        superposeButton = findViewById(R.id.superpose_cube_button);
        cubeNameTextView = findViewById(R.id.textViewCubeName);
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);
        editCubeButton = findViewById(R.id.imageButtonOpenEditCube);
        optionsLayout = findViewById(R.id.linearLayoutOptions);
        dateSpanTextView = findViewById(R.id.textViewDateSpan);
        GraphView graph = findViewById(R.id.graph);
        dateSwitch = findViewById(R.id.switch1);
        statsSwitch = findViewById(R.id.switchStat);

        temperatureButton = findViewById(R.id.imageButtonTemperature);
        pressionButton = findViewById(R.id.imageButtonPression);
        temperatureTextView = findViewById(R.id.textViewTemperature);
        pressionTextView = findViewById(R.id.textViewPression);

        temperatureTextView.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        pressionTextView.setOnClickListener(this);
        pressionButton.setOnClickListener(this);
        superposeButton.setOnClickListener(this);
        editCubeButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        cubeNameTextView.setOnClickListener(this);
        optionsLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        /* Add back button */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The cube to show is chosen by the DEVICE_ID extra; when no cube matches, everything
        // inside the following if is skipped, so no fetch starts and the charts are never
        // configured.
        deviceId = getIntent().getStringExtra("DEVICE_ID");
        currentCube = CubeManager.getInstance().findCube(deviceId);

        // Storage permission is requested up front, with request code 200, whenever either read or
        // write permission is not yet granted.
        requestStoragePermissions();

        if(currentCube != null) {

            currentCube.hasPassword();
            getSupportActionBar().setTitle(currentCube.getName());
            // Both fetchers report back to this activity: cube details through onCubeInfo and
            // readings through onHistory, in whatever order they finish.
            CubeInfoFetcher info = new CubeInfoFetcher(this);
            info.buildRequest(currentCube.getDeviceId(), currentCube.isVisible(), true);
            info.execute("");

            CubeHistoryFetcher fetcher = new CubeHistoryFetcher(this);
            fetcher.prepareRequest(currentCube.getDeviceId(), currentCube.getName());
            fetcher.execute("");

            // Saved options are restored before the switches get their listeners.
            this.showTemperature = AppSettings.getInstance().getBoolean("CHART_TEMPERATURE");
            this.showPression = AppSettings.getInstance().getBoolean("CHART_PRESSION");
            this.cubeEditor = AppSettings.getInstance().getBoolean("CUBE_EDITOR");
            this.periodOption = AppSettings.getInstance().getInt("START_PERIOD_OPTION");
            this.showStats = AppSettings.getInstance().getBoolean("SHOW_STATS");

            if(periodOption == 0){
                dateSwitch.setChecked(false);
            }
            else{
                dateSwitch.setChecked(true);
            }

            if(!showStats){
                statsSwitch.setChecked(false);
            }
            else{
                statsSwitch.setChecked(true);
            }

            // Listeners are attached only after setChecked above, so restoring the saved state
            // does not fire onCheckedChanged, which would call showPeriod before the charts and
            // series exist.
            dateSwitch.setOnCheckedChangeListener(this);
            statsSwitch.setOnCheckedChangeListener(this);

            // The charts must be found and configured before setupChartData attaches their
            // LineData and before updateToggleButtons changes their visibility.
            setupTemperatureChart();
            setupPressionChart();
            setupChartData();

            updateToggleButtons();

            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.FRANCE);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up button returns RESULT_OK to the caller with a photo_changed flag set to true,
            // then closes the screen.
            case android.R.id.home:
                Intent result = new Intent();
                result.putExtra("photo_changed", true);
                setResult(RESULT_OK, result);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a series from the full history: null bounds mean no date filter, only the value range
     * check. A history whose device ID matches the current cube becomes the main filled series;
     * any other becomes a superposed line, registered once in the parallel lists.
     */
    private void addTemperatureSeries(CubeHistory data){


        ArrayList<Entry> entries = extractTemperatureEntries(data, null, null);
        String devId = data.getDeviceId();

        if(currentCube.getDeviceId().equalsIgnoreCase(devId)){

            // The legend label comes from getPassword(), cut to eight characters plus "..." for
            // the main series; a ten-character value keeps its first eight characters and gains
            // the ellipsis.
            String cubeName = data.getPassword();

            if(cubeName.length() > 8){
                cubeName = cubeName.substring(0, 8) + "..." ;
            }

            temperatureSeries = new LineDataSet(entries,  cubeName);
            temperatureSeries.setAxisDependency(YAxis.AxisDependency.LEFT);
            temperatureSeries.setColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            temperatureSeries.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            temperatureSeries.setLineWidth(1f);
            temperatureSeries.setHighlightEnabled(true);
            temperatureSeries.setDrawCircleHole(false);
            temperatureSeries.setCircleColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            temperatureSeries.setCircleRadius(2f);
            temperatureSeries.setCircleHoleColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));
            temperatureSeries.setCircleHoleRadius(1.5f);
            temperatureSeries.setFillAlpha(90);
            temperatureSeries.setFillColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));
            temperatureSeries.setHighLightColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            temperatureSeries.setDrawCircles(true);
            // The fade drawable fills the area under the main curve; superposed lines are drawn
            // without a fill.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_app_primary);
            temperatureSeries.setDrawFilled(true);
            temperatureSeries.setFillDrawable(drawable);
            temperatureSeries.setDrawValues(false);

            // Adding to temperatureEntries is what puts the series on the chart, because the
            // chart's LineData is built over that list.
            temperatureEntries.add(temperatureSeries);
            temperatureSeries.notifyDataSetChanged();
        }
        else {

            String cubeName = data.getPassword();

            // Superposed labels allow fourteen characters before the cut, so a twenty-character
            // value keeps fourteen and gains "...".
            if(cubeName.length() > 14){
                cubeName = cubeName.substring(0, 14) + "..." ;
            }


            // The pressure series for a superposed cube is created here, beside its temperature
            // series, so both can be stored at the same index; addPressionSeries later finds it by
            // that index and styles it, and refreshSeries gives it filtered pressure values.
            LineDataSet series = new LineDataSet(entries, cubeName);
            LineDataSet pressureSerie = new LineDataSet(entries, data.getPassword());

            // A device already in superposedCubes is not registered again, so the parallel lists
            // never hold duplicates.
            boolean found = false;

            for (CubeHistory d : superposedCubes) {
                if(d.getDeviceId().equalsIgnoreCase(devId)){
                    found = true;
                }
            }

            if(!found){
                superposedCubes.add(data);
                superposedTemperatureSeries.add(series);
                superposedPressionSeries.add(pressureSerie);
                temperatureEntries.add(series);
                pressionEntries.add(pressureSerie);

                // The button takes the colour of the next free slot: after the first superposed
                // cube, size is 1, so the button shows chartColors[1] and the new series uses
                // chartColors[0].
                superposeButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), chartColors[superposedCubes.size()], null));
            }

            series.setAxisDependency(YAxis.AxisDependency.LEFT);
            // The series colour is the slot just filled, size - 1.
            series.setColor(ResourcesCompat.getColor(getResources(), chartColors[superposedCubes.size()-1], null));
            series.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            series.setLineWidth(2f);
            series.setHighlightEnabled(true);
            series.setDrawCircleHole(false);
            series.setCircleColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            series.setCircleRadius(2f);
            series.setCircleHoleColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));
            series.setCircleHoleRadius(1.5f);
            series.setHighLightColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            series.setDrawCircles(true);
            series.setDrawValues(false);
            series.notifyDataSetChanged();
        }

        // Both the LineData and the chart are notified so dataset bounds and axis ranges are
        // recomputed before the next draw; setMaxVisibleValueCount(12) caps how many visible
        // points may have value labels drawn.
        temperatureChart.getData().notifyDataChanged();
        temperatureChart.notifyDataSetChanged();
        temperatureChart.setMaxVisibleValueCount(12);

    }

    /**
     * Mirrors addTemperatureSeries for pressure. For a superposed cube it creates nothing and
     * instead looks up the series addTemperatureSeries stored at the same index, so onHistory must
     * call the temperature method first.
     */
    private void addPressionSeries(CubeHistory data){

        ArrayList<Entry> entries = extractPressionEntries(data, null, null);

        String devId = data.getDeviceId();

        if(currentCube.getDeviceId().equalsIgnoreCase(devId)){

            // Main pressure series, labelled "Pressions" and filled like the main temperature
            // series.
            pressionSeries = new LineDataSet(entries,  "Pressions");
            pressionSeries.setAxisDependency(YAxis.AxisDependency.LEFT);
            pressionSeries.setColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            pressionSeries.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            pressionSeries.setLineWidth(1f);
            pressionSeries.setHighlightEnabled(true);
            pressionSeries.setDrawCircleHole(false);
            pressionSeries.setCircleColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            pressionSeries.setCircleRadius(2f);
            pressionSeries.setCircleHoleColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));
            pressionSeries.setCircleHoleRadius(1.5f);
            pressionSeries.setFillAlpha(90);
            pressionSeries.setFillColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));
            pressionSeries.setHighLightColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            pressionSeries.setDrawCircles(true);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_app_primary);
            pressionSeries.setDrawFilled(true);
            pressionSeries.setFillDrawable(drawable);

            pressionEntries.add(pressionSeries);
        }
        else {

            LineDataSet series = null;

            // Finds the superposed pressure series by the index of its history in superposedCubes;
            // series stays null if the device is not there.
            for (CubeHistory d : superposedCubes) {
                if(d.getDeviceId().equalsIgnoreCase(devId)){

                    int indexSeries = superposedCubes.indexOf(d);
                    series = superposedPressionSeries.get(indexSeries);
                }
            }

            if(series != null){
                series.setAxisDependency(YAxis.AxisDependency.LEFT);
                // The colour comes from the last filled slot, matching the temperature series
                // added in the same onHistory call.
                series.setColor(ResourcesCompat.getColor(getResources(), chartColors[superposedCubes.size()-1], null));
                series.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
                series.setLineWidth(2f);
                series.setHighlightEnabled(true);
                series.setDrawCircleHole(false);
                series.setCircleColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
                series.setCircleRadius(2f);
                series.setCircleHoleColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));
                series.setCircleHoleRadius(1.5f);
                series.setHighLightColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
                series.setDrawCircles(true);
                series.setDrawValues(false);
                series.notifyDataSetChanged();
            }
        }

        // Runs after both branches and dereferences pressionSeries, so the main pressure series
        // must already exist when a superposed history arrives.
        pressionSeries.notifyDataSetChanged();
        pressionChart.getData().notifyDataChanged();
        pressionChart.notifyDataSetChanged();
        pressionChart.setMaxVisibleValueCount(12);
        pressionSeries.setDrawValues(false);

    }

    /**
     * Asks for read and write storage permission together whenever either one is missing; 200 is
     * the request code passed to the system dialog.
     */
    private void requestStoragePermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 200);
        }
    }

    /**
     * Request code 800 is the EditCubeActivity launch from onClick; result code 900 from that
     * screen closes this one as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 800){
            if(resultCode == 900){
                finish();
            }
        }
    }

    /**
     * Formats x-axis values, which are epoch milliseconds stored as floats in each Entry. The
     * pattern is picked from the outer shortTimeFormat at format time, so a change there shows on
     * the next draw; month names follow the French locale.
     */
    public class DateValueFormatter implements IAxisValueFormatter {

        private SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.FRANCE);
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE);

        public DateValueFormatter() {

        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" is a timestamp in milliseconds
            Calendar cal = Calendar.getInstance();
            // Timestamps near the present lie between 2^40 and 2^41 ms, where adjacent float
            // values are 2^17 ms (about 131 s) apart, so the value cast back here resolves to
            // roughly two minutes.
            cal.setTimeInMillis((long)value);
            Date d = cal.getTime();
            String date;
            // Hour-and-minute labels for short spans, day-and-month labels otherwise.
            if(shortTimeFormat) {
                date = timeFormat.format(d);
            }
            else{
                date = dateFormat.format(d);
            }

            return date;
        }
    }

    /**
     * Formats a value with one decimal and a degree sign: 21.37 becomes "21.4 °". The optional
     * integer digits of "###.0" mean 0.5 prints as ".5 °".
     */
    public class TemperatureValueFormatter implements IAxisValueFormatter {

        private DecimalFormat formatter;
        public TemperatureValueFormatter() {
            formatter = new DecimalFormat("###.0");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return formatter.format(value) +" °";
        }
    }

    /**
     * Returns "dd MMM HH:mm " with a trailing space when hours are shown, else "dd MMM yyyy";
     * showPeriod joins two of these with " > " for the span label.
     */
    public String formatDate(Date date, boolean displayHour){
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm ", Locale.FRANCE);
        if(!displayHour){
            formatter = new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE);
        }
        String dateFormatted = formatter.format(date);

        return dateFormatted;
    }

    /**
     * Turns a history into chart entries, keeping readings strictly inside the window and strictly
     * between -50 and 80 degrees. A null start becomes 0 and a null end Long.MAX_VALUE, so the
     * whole history passes; a timestamp of 0 is still excluded because the lower bound is
     * exclusive. timestamps is read at each temperature index, so it must be at least as long as
     * temperatures.
     */
    public ArrayList<Entry> extractTemperatureEntries(CubeHistory data, Date startDate, Date endDate){

        ArrayList<Entry> entries = new ArrayList<>();
        // The shared min/max are reset so they describe only this call's entries.
        minTimestamp = Long.MAX_VALUE;
        maxTimestamp = Long.MIN_VALUE;
        /* 1/2 LOAD THE TEMPERATURE */
        long timestampFrom = startDate != null ? startDate.getTime() : 0L;
        long timestampTo = endDate != null ? endDate.getTime() : Long.MAX_VALUE;

        for (int i = 0; i < data.temperatures.size(); i++) {

            float temperature = data.temperatures.get(i).floatValue();
            // History timestamps are in seconds; multiplying by 1000 gives milliseconds, so 1000 s
            // becomes 1,000,000 ms, matching the window bounds and DateValueFormatter.
            long timestamp = data.timestamps.get(i).longValue() * 1000L;

            // Readings of exactly -50 or 80 are dropped, as are points lying exactly on either
            // window bound.
            if(temperature > -50 && temperature < 80 && timestamp > timestampFrom && timestamp < timestampTo){

                if(timestamp > maxTimestamp){
                    maxTimestamp = timestamp;
                }

                if(timestamp < minTimestamp){
                    minTimestamp = timestamp;
                }

                entries.add(new Entry((long)timestamp, temperature));
            }
        }

        return entries;
    }

    /**
     * Same filtering as extractTemperatureEntries applied to pressures, keeping values strictly
     * between 0 and 2000, so zero or negative readings never reach the chart; pressures and
     * timestamps are likewise paired by index.
     */
    public ArrayList<Entry> extractPressionEntries(CubeHistory data, Date startDate, Date endDate){

        ArrayList<Entry> entries = new ArrayList<>();
        long timestampFrom = startDate != null ? startDate.getTime() : 0L;
        long timestampTo = endDate != null ? endDate.getTime() : Long.MAX_VALUE;

        minTimestamp = Long.MAX_VALUE;
        maxTimestamp = Long.MIN_VALUE;

        for (int i = 0; i < data.pressures.size(); i++) {

            float value = data.pressures.get(i).floatValue();
            long timestamp = data.timestamps.get(i).longValue() * 1000L;

            if(timestamp > timestampFrom && timestamp < timestampTo && (value > 0) && (value < 2000)){

                if(timestamp > maxTimestamp){
                    maxTimestamp = timestamp;
                }

                if(timestamp < minTimestamp){
                    minTimestamp = timestamp;
                }
                entries.add(new Entry((long)timestamp, value));
            }

        }

        return entries;
    }


    /**
     * Computes mean, maximum and minimum over the main temperature series' points strictly inside
     * the window, then draws the mean as a dashed limit line and highlights the x positions of the
     * extremes. Only the main series counts; superposed cubes are ignored.
     */
    public void updateStatsMarkers(long timestampFrom, long timestampTo){

        List<FlaggedEntry> entries = new ArrayList<>();

        // The maximum starts at -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the
        // smallest positive float, so sub-zero temperatures can still become the maximum.
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        int count = 0;
        // When the window holds no point, count stays 0 and maxX and minX stay 0, so the float
        // division below yields NaN as the mean.
        float tempMoy = 0;
        float maxX = 0;
        float minX = 0;

        for (Entry entry : temperatureSeries.getValues()) {

            if(entry.getX() > timestampFrom && entry.getX() < timestampTo) {

                tempMoy += entry.getY();
                count += 1;

                if (entry.getY() > max) {
                    max = entry.getY();
                    maxX = entry.getX();
                }

                if (entry.getY() < min) {
                    min = entry.getY();
                    minX = entry.getX();
                }
            }
        }

        if(showStats) {
            float tempMoyenne = tempMoy / count;

            // Both highlights carry only an x position, with y set to NaN; the boolean is true for
            // the maximum's entry and false for the minimum's.
            entries.add(new FlaggedEntry(maxX, Float.NaN, 0, true));
            entries.add(new FlaggedEntry(minX, Float.NaN, 0, false));

            LimitLine.LimitLabelPosition minLabelPos = LimitLine.LimitLabelPosition.RIGHT_BOTTOM;

            // The mean's label moves to the left when the minimum falls in the right half of the
            // window: with a window of 0..100 and minX 70, 70 > 0 + 50, so LEFT_BOTTOM is used.
            if (minX > timestampFrom + ((timestampTo - timestampFrom) / 2)) {
                minLabelPos = LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            }

            String tempMoyStr = new DecimalFormat("0.0").format(tempMoyenne);
            LimitLine ll = new LimitLine(tempMoyenne, "Moy. " + tempMoyStr + "°C");
            ll.setLineWidth(1f);
            ll.setLineColor(getResources().getColor(R.color.app_primary));
            ll.enableDashedLine(15f, 5f, 0f);
            ll.setLabelPosition(minLabelPos);
            ll.setTextSize(10f);
            ll.setTextColor(getResources().getColor(R.color.app_primary));

            AxisBase leftAxis = this.temperatureChart.getAxisLeft();
            // Old limit lines are removed first so only the current window's mean line is drawn.
            leftAxis.removeAllLimitLines();
            leftAxis.addLimitLine(ll);

            // FlaggedEntry objects are handed to the chart as Highlight values, so the type must
            // be a Highlight subtype for this array copy to succeed.
            Highlight[] array = entries.toArray(new Highlight[0]);
            this.temperatureChart.highlightValues(array);
        }
        else{
            this.temperatureChart.getAxisLeft().removeAllLimitLines();
            this.temperatureChart.highlightValues((Highlight[]) null);
        }
    }

    /**
     * Replaces the cube with the freshly fetched details and stores them in CubeManager; a failure
     * there only shows a toast and the rest of the method still runs.
     */
    @Override
    public void onCubeInfo(Cube infos) {
        currentCube = infos;

        try {
            CubeManager.getInstance().updateFavoriteCube(currentCube);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_retrieve_cube), Toast.LENGTH_LONG).show();
        }

        String cubeName = currentCube.getName();

        if(cubeName.length() == 0) {
            cubeName = getString(R.string.cube_inconnu);
        }
        cubeNameTextView.setText(getString(R.string.options));

        // An offline cube gets a persistent snackbar; onHistory also skips plotting for it.
        if(infos.isOffline()){
            showSnackbar(getResources().getString(R.string.empty_data));
        }
    }

    /**
     * Called for the main cube's fetch started in onCreate and for each fetch started from the
     * superpose dialog.
     */
    @Override
    public void onHistory(CubeHistory data) {

        // Only the first history is kept here; refreshSeries re-filters it as the main data on
        // every window change.
        if(cubeData == null){
            cubeData = data;
        }

        // Nothing is plotted for a cube reported offline; this reads the object onCubeInfo stored
        // if that callback came first.
        if(!currentCube.isOffline()) {

            if (data.hasNoData()) {
                showSnackbar(getResources().getString(R.string.empty_data));
            }

            // Temperature must be added before pressure, because addPressionSeries looks up the
            // superposed pressure series that addTemperatureSeries registers.
            addTemperatureSeries(data);

            addPressionSeries(data);

            // The first plotted history sets a one-day window. With periodOption 1 it runs from
            // today 00:00:00.000 to 23:59:59; otherwise from this moment yesterday to one second
            // before now, so at 10:00:00 the window is yesterday 10:00:00 to today 09:59:59.
            if(firstLoad) {
                Calendar todayCal = new GregorianCalendar();

                if(periodOption == 1){
                    todayCal.set(Calendar.HOUR_OF_DAY, 0);
                    todayCal.set(Calendar.MINUTE, 0);
                    todayCal.set(Calendar.SECOND, 0);
                    todayCal.set(Calendar.MILLISECOND, 0);
                }
                else{
                    todayCal.add(Calendar.DATE, -1);
                }

                startMillis = todayCal.getTimeInMillis();
                todayCal.add(Calendar.DAY_OF_MONTH, 1);
                todayCal.add(Calendar.SECOND, -1);
                endMillis = todayCal.getTimeInMillis();

                showPeriod(new Date(startMillis), new Date(endMillis), true, true);
                dayButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
                firstLoad = false;
            }
            else{
                // Later histories redraw the current window with the current label format and
                // leave the period buttons' colours as they are.
                showPeriod(new Date(startMillis), new Date(endMillis), shortTimeFormat, false);
            }
        }
    }

    /**
     * Re-filters every stored history into its existing series for the window, so the datasets
     * hold only in-window points while the full histories stay untouched. Requires cubeData and
     * both main series to exist.
     */
    public void refreshSeries(Date startDate, Date endDate){

        ArrayList<Entry> newTemperatures = extractTemperatureEntries(cubeData, startDate, endDate);
        ArrayList<Entry> newPressions = extractPressionEntries(cubeData, startDate, endDate);

        temperatureSeries.setValues(newTemperatures);
        temperatureSeries.notifyDataSetChanged();

        pressionSeries.setValues(newPressions);
        pressionSeries.notifyDataSetChanged();

        /** FILL THE SUPERPOSED CURVES **/
        for (CubeHistory deviceStatus : superposedCubes) {

            // indexOf gives the position of this history, which is also the position of its series
            // in the two parallel lists.
            int indexSeries = superposedCubes.indexOf(deviceStatus);
            ArrayList<Entry> superposedTemperatures = extractTemperatureEntries(deviceStatus, startDate, endDate);
            ArrayList<Entry> superposedPressions = extractPressionEntries(deviceStatus, startDate, endDate);
            LineDataSet superpTempSeries = superposedTemperatureSeries.get(indexSeries);
            LineDataSet superpPressSeries = superposedPressionSeries.get(indexSeries);
            superpTempSeries.setValues(superposedTemperatures);
            superpPressSeries.setValues(superposedPressions);
        }

        // Data and charts are notified before invalidate so the recalculated bounds are used in
        // the redraw.
        temperatureChart.getData().notifyDataChanged();
        temperatureChart.notifyDataSetChanged();

        pressionChart.getData().notifyDataChanged();
        pressionChart.notifyDataSetChanged();

        temperatureChart.invalidate();
        pressionChart.invalidate();
    }

    /**
     * Common redraw for a new or changed window: sets the span label, re-filters series, updates
     * statistics, resets zoom and sets label counts. showDates both selects formatDate's style and
     * becomes shortTimeFormat; resetButtons paints all four period buttons back to the primary
     * colour, leaving the caller to highlight the chosen one.
     */
    public void showPeriod(Date start, Date end, boolean showDates, boolean resetButtons){

        dateSpanTextView.setText(formatDate(start, showDates) +" > "+ formatDate(end, showDates));
        this.shortTimeFormat = showDates;

        // Series are re-filtered before updateStatsMarkers, which reads the current values of
        // temperatureSeries.
        refreshSeries(start, end);

        YAxis leftAxis = this.temperatureChart.getAxisLeft();
        // Granularity 1 keeps left-axis labels at least one unit apart on both charts.
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        updateStatsMarkers(start.getTime(), end.getTime());

        YAxis leftAxisP = this.pressionChart.getAxisLeft();
        leftAxisP.setGranularity(1f);
        leftAxisP.setGranularityEnabled(true);

        temperatureChart.notifyDataSetChanged();
        pressionChart.notifyDataSetChanged();

        // Four x labels when hours are shown, seven for date-only labels.
        int countLabels = 7;

        if(showDates){
            countLabels = 4;
        }

        temperatureChart.getXAxis().setLabelCount(countLabels);
        pressionChart.getXAxis().setLabelCount(countLabels);

        ViewPortHandler viewPortHandlerTemp = temperatureChart.getViewPortHandler();
        // Zoom is reset to 1×1 on both charts so the whole new window is visible; refresh applies
        // the matrix to the chart.
        Matrix matrix = viewPortHandlerTemp.setZoom(1f, 1f);
        viewPortHandlerTemp.refresh(matrix, temperatureChart, true);

        ViewPortHandler viewPortHandlerPression = pressionChart.getViewPortHandler();
        Matrix matrixP = viewPortHandlerPression.setZoom(1f, 1f);
        viewPortHandlerPression.refresh(matrixP, pressionChart, true);

        temperatureChart.invalidate();
        pressionChart.invalidate();

        if(resetButtons) {
            dayButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            weekButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            monthButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            yearButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        }
    }

    /**
     * Dispatches clicks by view ID; every period change here sets startMillis and endMillis and
     * ends in showPeriod.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.imageButtonPhoto || view.getId() == R.id.thumbnail) {
            CropImage.ActivityBuilder builder = CropImage.activity();
            builder.setGuidelines(CropImageView.Guidelines.ON);  // enable image guidelines
            builder.setAspectRatio(1, 1);        // set fixed aspect ratio 1/1
            builder.start(this);        // start the crop activity
        }

        else if (view.getId() == R.id.imageButtonDelete) {
            MaterialStyledDialog.Builder dialog = new MaterialStyledDialog.Builder(this);
            dialog.setTitle(getString(R.string.remove_question_short));
            dialog.setDescription(getString(R.string.remove_question));
            dialog.setIcon(R.drawable.cube_wire_delete);
            dialog.setHeaderColor(R.color.app_primary);
            dialog.withDialogAnimation(true);
            dialog.setCancelable(false);
            dialog.withIconAnimation(true);

            dialog.setPositiveText(getString(R.string.yes));
            dialog.setNegativeText(getString(R.string.no));

            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                    // Confirming removes the cube from CubeManager by its device ID and closes the
                    // screen.
                    CubeManager.getInstance().removeCube(currentCube.getDeviceId());
                    finish();

                }
            });

            dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                }
            });

            dialog.show();
        }
        else if (view.getId() == R.id.textViewTemperature || view.getId() == R.id.imageButtonTemperature) {

            // The toggles only change visibility; the new value is saved on the next pause.
            showTemperature = !showTemperature;
            updateToggleButtons();

        }
        else if (view.getId() == R.id.textViewPression || view.getId() == R.id.imageButtonPression) {
            showPression = !showPression;
            updateToggleButtons();
        }
        else if (view.getId() == R.id.imageButtonOpenEditCube || view.getId() == R.id.textViewCubeName || view.getId() == R.id.linearLayoutOptions) {
            Context mContext = getBaseContext();
            // Opens EditCubeActivity for this cube with request code 800, which onActivityResult
            // checks.
            Intent i = new Intent(mContext, EditCubeActivity.class);
            i.putExtra("DEVICE_ID", currentCube.getDeviceId());
            startActivityForResult(i, 800);
        }
        else if (view.getId() == R.id.day_button) {
            // Day: with periodOption 1 the window is today 00:00:00 to 23:59:59 (one day forward,
            // one second back from midnight); otherwise it runs from this time yesterday to now.
            periodType = 400;
            Calendar todayCal = getPeriodCalendar(periodType);

            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                // Adding to DAY_OF_WEEK moves the date by one day, the same as adding to DATE.
                todayCal.add(Calendar.DAY_OF_WEEK, 1);
                todayCal.add(Calendar.SECOND, -1);
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
            showPeriod(new Date(startMillis), new Date(endMillis), true, true);
            dayButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        }
        else if (view.getId() == R.id.week_button) {

            // Week: with periodOption 1 the window starts on this week's Monday at midnight and
            // ends where DAY_OF_WEEK is set to Sunday, keeping the midnight time; otherwise it
            // runs from seven days ago to now. Date-only labels are used.
            periodType = 100;
            Calendar todayCal = getPeriodCalendar(periodType);
            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                todayCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();

            showPeriod(new Date(startMillis), new Date(endMillis), false, true);
            weekButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

        }
        else if (view.getId() == R.id.month_button) {

            // Month: with periodOption 1 the start is the first of this month at midnight, and the
            // end goes one month forward, back to that month's first day, then one day back,
            // giving the last day of the current month at midnight; a 31-day month ends on its
            // 31st. Otherwise the window runs from one month ago to now.
            periodType = 200;

            Calendar todayCal = getPeriodCalendar(periodType);
            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                todayCal.add(Calendar.MONTH, 1);
                todayCal.set(Calendar.DAY_OF_MONTH, 1);
                todayCal.add(Calendar.DAY_OF_MONTH, -1);
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
            showPeriod(new Date(startMillis), new Date(endMillis), false, true);
            monthButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

        }
        else if (view.getId() == R.id.year_button) {

            // Year: with periodOption 1 the window runs from the first day of the year to its
            // last, using getActualMaximum so a leap year ends on day 366; otherwise it runs from
            // 365 days ago to now.
            periodType = 300;
            Calendar todayCal = getPeriodCalendar(periodType);
            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                todayCal.set(Calendar.DAY_OF_YEAR, todayCal.getActualMaximum(Calendar.DAY_OF_YEAR));
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
            showPeriod(new Date(startMillis), new Date(endMillis), false, true);
            yearButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        }
        else if (view.getId() == R.id.previous_button) {

            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();
            calendarStart.setTime(new Date(startMillis));
            calendarEnd.setTime(new Date(endMillis));

            // Day and week steps move both ends back by the same number of days, so the window
            // length is kept.
            if(periodType == 400){
                calendarStart.add(Calendar.DATE, -1);
                startMillis = calendarStart.getTimeInMillis();
                calendarEnd.add(Calendar.DATE, -1);
                endMillis = calendarEnd.getTimeInMillis();
            }
            if(periodType == 100){
                calendarStart.add(Calendar.DATE, -7);
                startMillis = calendarStart.getTimeInMillis();
                calendarEnd.add(Calendar.DATE, -7);
                endMillis = calendarEnd.getTimeInMillis();
            }
            // For a current month the end is rebuilt from the new start: start 1 March becomes 1 February,
            // with the end on 28 or 29 February.
            if(periodType == 200){
                calendarStart.add(Calendar.MONTH, -1);
                startMillis = calendarStart.getTimeInMillis();
                calendarStart.add(Calendar.MONTH, 1);
                calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                calendarStart.add(Calendar.DAY_OF_MONTH, -1);
                endMillis = calendarStart.getTimeInMillis();
                // For a rolling month the rebuilt end is discarded and the old end is moved back
                // one month instead.
                if(periodOption == 0){
                    calendarEnd.add(Calendar.MONTH, -1);
                    endMillis = calendarEnd.getTimeInMillis();
                }
            }
            // For a current year the end is rebuilt from the new start as 31 December of that year.
            if(periodType == 300){
                calendarStart.add(Calendar.YEAR, -1);
                startMillis = calendarStart.getTimeInMillis();
                calendarStart.set(Calendar.DAY_OF_YEAR, calendarStart.getActualMaximum(Calendar.DAY_OF_YEAR));
                endMillis = calendarStart.getTimeInMillis();
                // Likewise for a rolling year: the old end moves back one year.
                if(periodOption == 0){
                    calendarEnd.add(Calendar.YEAR, -1);
                    endMillis = calendarEnd.getTimeInMillis();
                }
            }

            // Stepping keeps the current label format and does not repaint the period buttons.
            showPeriod(new Date(startMillis), new Date(endMillis), shortTimeFormat, false);

        }

        else if (view.getId() == R.id.next_button) {

            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarEnd = Calendar.getInstance();
            calendarStart.setTime(new Date(startMillis));
            calendarEnd.setTime(new Date(endMillis));

            // Each step shifts both ends by the same calendar unit; a current month ends on its last day.
            if(periodType == 400){
                calendarStart.add(Calendar.DATE, 1);
                startMillis = calendarStart.getTimeInMillis();
                calendarEnd.add(Calendar.DATE, 1);
                endMillis = calendarEnd.getTimeInMillis();
            }
            if(periodType == 100){
                calendarStart.add(Calendar.DATE, 7);
                startMillis = calendarStart.getTimeInMillis();
                calendarEnd.add(Calendar.DATE, 7);
                endMillis = calendarEnd.getTimeInMillis();
            }
            if(periodType == 200){
                calendarStart.add(Calendar.MONTH, 1);
                startMillis = calendarStart.getTimeInMillis();
                calendarEnd.add(Calendar.MONTH, 1);
                // A current month ending on day 30 moves to day 30 of a 31-day month and is then
                // pushed to day 31; adding a month alone would stop at day 30.
                if(periodOption == 1){
                    calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                endMillis = calendarEnd.getTimeInMillis();
            }
            if(periodType == 300){
                // Adding a year to both ends keeps a current-year window on the first and last day
                // of its year, and shifts a rolling window by one year.
                calendarStart.add(Calendar.YEAR, 1);
                startMillis = calendarStart.getTimeInMillis();
                calendarEnd.add(Calendar.YEAR, 1);
                endMillis = calendarEnd.getTimeInMillis();
            }

            showPeriod(new Date(startMillis), new Date(endMillis), shortTimeFormat, false);

        }
        else if (view.getId() == R.id.superpose_cube_button) {
            showSuperposeDialog();
        }
    }

    /**
     * Colours by superposed slot; at most three cubes can be superposed, so the button's index
     * superposedCubes.size() stays within these four entries.
     */
    int[] chartColors = { R.color.app_orange, R.color.colorAccent, R.color.app_black, R.color.app_red };

    /**
     * Lists every cube except the current one; picking a name already superposed removes it, and
     * any other name starts a history fetch that onHistory superposes.
     */
    public void showSuperposeDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_cube));

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        ArrayList<Cube> cubes = new ArrayList<>(CubeManager.getInstance().getCubes());

        // Sized one smaller than the manager's list, on the precondition that the current cube
        // appears in it exactly once.
        String[] cubesNameList = new String[cubes.size()-1];

        for (Cube cube : cubes) {
            if(cube.getDeviceId().equalsIgnoreCase(currentCube.getDeviceId())){
                // The loop breaks right after removing, so the for-each iterator is not advanced
                // over the modified list.
                cubes.remove(cube);
                break;
            }
        }

        int i = 0;
        for (Cube cube : cubes) {
            if(!cube.getDeviceId().equalsIgnoreCase(currentCube.getDeviceId())){

                boolean found = false;

                for (CubeHistory d : superposedCubes) {
                    if(d.getDeviceId().equalsIgnoreCase(cube.getDeviceId())){
                        found = true;
                    }
                }

                // Cubes already superposed are shown as "X name [remove]" so the user can tell
                // which picks will remove a curve.
                if(found){
                    cubesNameList[i] = "X " + cube.getName() + " [remove]";
                    i = i + 1;
                }
                else {
                    cubesNameList[i] = cube.getName();
                    i = i + 1;
                }
            }
        }

        builder.setItems(cubesNameList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Names were filled in the order of cubes, so the clicked position maps straight
                // back to the cube; cubes is effectively final, which lets this anonymous class
                // read it.
                PlotCubeActivity.this.selectedCube = cubes.get(item);

                boolean removed = false;

                for (CubeHistory d : superposedCubes) {
                    if(d.getDeviceId().equalsIgnoreCase(selectedCube.getDeviceId())){
                        int indexSuperposed = superposedCubes.indexOf(d);

                        // The three parallel lists are cut at the same index; the chart dataset
                        // lists use index + 1 because their first entry is the main series.
                        superposedCubes.remove(indexSuperposed);
                        // The series lose their points before being dropped from the lists.
                        superposedTemperatureSeries.get(indexSuperposed).clear();
                        superposedPressionSeries.get(indexSuperposed).clear();
                        pressionChart.getData().notifyDataChanged();
                        pressionChart.notifyDataSetChanged();
                        superposedTemperatureSeries.remove(indexSuperposed);
                        superposedPressionSeries.remove(indexSuperposed);
                        temperatureEntries.remove(indexSuperposed+1);
                        pressionEntries.remove(indexSuperposed+1);

                        // Remaining superposed series are recoloured from slot 0 so colours stay
                        // contiguous: removing the first of two cubes moves the other from
                        // chartColors[1] to chartColors[0].
                        int cptChartC = 0;
                        for (LineDataSet temperatureC1 : superposedTemperatureSeries) {
                            temperatureC1.setColor(ResourcesCompat.getColor(getResources(), chartColors[cptChartC], null));
                            temperatureC1.notifyDataSetChanged();
                            cptChartC++;
                        }

                        int cptChartP = 0;
                        for (LineDataSet temperatureC1 : superposedPressionSeries) {
                            temperatureC1.setColor(ResourcesCompat.getColor(getResources(), chartColors[cptChartP], null));
                            temperatureC1.notifyDataSetChanged();
                            cptChartP++;
                        }

                        // With one fewer cube, the button shows the colour of the slot that is now
                        // free.
                        superposeButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), chartColors[superposedCubes.size()], null));

                        temperatureChart.getData().notifyDataChanged();
                        temperatureChart.notifyDataSetChanged();
                        temperatureChart.invalidate();

                        pressionChart.getData().notifyDataChanged();
                        pressionChart.notifyDataSetChanged();
                        pressionChart.invalidate();

                        removed = true;

                        // Breaking at once leaves the for-each before its iterator meets the
                        // shortened list.
                        break;
                    }
                }

                if(!removed) {

                    // New cubes are fetched only while fewer than three are superposed; the result
                    // arrives in onHistory, which adds the series.
                    if (superposedCubes.size() < 3) {

                        CubeHistoryFetcher fetcher = new CubeHistoryFetcher(PlotCubeActivity.this);
                        fetcher.prepareRequest(selectedCube.getDeviceId(), selectedCube.getName());
                        fetcher.execute("");
                    } else {
                        Toast.makeText(PlotCubeActivity.this, getString(R.string.impossible_to_superpose), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        builder.create().show();
    }

    /**
     * Applies showTemperature and showPression: a hidden chart becomes GONE and its button and
     * label turn grey, a shown one becomes visible in the primary colour.
     */
    public void updateToggleButtons(){
        bottomLayout.setVisibility(View.VISIBLE);

        if(!showTemperature){
            temperatureChart.setVisibility(View.GONE);
            temperatureTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.easy_gray, null));
            ImageViewCompat.setImageTintList(temperatureButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.easy_gray)));
        }
        else{
            temperatureChart.setVisibility(View.VISIBLE);
            temperatureTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            ImageViewCompat.setImageTintList(temperatureButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.app_primary)));
        }

        if(!showPression){
            pressionChart.setVisibility(View.GONE);
            pressionTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.easy_gray, null));
            ImageViewCompat.setImageTintList(pressionButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.easy_gray)));
        }
        else{
            pressionChart.setVisibility(View.VISIBLE);
            pressionTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
            ImageViewCompat.setImageTintList(pressionButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.app_primary)));
        }
    }

    /**
     * Configures the pressure chart: drag and pinch zoom on, touch highlighting off, legend
     * hidden, dates on a bottom x axis and values on the left axis only. The left axis is drawn by
     * LimitLineRenderer, built from this chart's viewport and transformer with a transparent white
     * colour.
     */
    public void setupPressionChart(){
        pressionChart = (LineChart) findViewById(R.id.chartPressions);

        pressionChart.setNoDataText(getResources().getString(R.string.data_loading));
        pressionChart.getPaint(Chart.PAINT_INFO).setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

        // no description text
        pressionChart.getDescription().setEnabled(false);

        // enable touch gestures
        pressionChart.setTouchEnabled(true);
        pressionChart.setHovered(true);

        // enable scaling and dragging
        pressionChart.setDragDecelerationFrictionCoef(0.9f);
        pressionChart.setDragEnabled(true);
        pressionChart.setScaleEnabled(true);
        pressionChart.setDrawBorders(false);
        pressionChart.setDrawGridBackground(false);

        // Highlighting by touch is disabled, so the only highlights are those set in code.
        pressionChart.setHighlightPerDragEnabled(false);
        pressionChart.setHighlightPerTapEnabled(false);


        pressionChart.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));

        Legend legend = pressionChart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = pressionChart.getXAxis();

        YAxis leftAxis = this.pressionChart.getAxisLeft();

        // The custom renderer replaces the default left-axis renderer and is built from this
        // chart's own viewport handler, left axis and transformer.
        LimitLineRenderer limitLineRenderer = new LimitLineRenderer(pressionChart.getViewPortHandler(), leftAxis, this.pressionChart.getTransformer(null), ResourcesCompat.getColor(getResources(), R.color.app_white_transparent, null));
        this.pressionChart.setRendererLeftYAxis(limitLineRenderer);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(4);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new DateValueFormatter());
        xAxis.setGridColor(ResourcesCompat.getColor(getResources(), R.color.light_gray, null));

        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        leftAxis.setGridColor(ResourcesCompat.getColor(getResources(), R.color.light_gray, null));

        YAxis rightAxis = pressionChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Configures the temperature chart like the pressure one, but with a legend at top left
     * showing each series' label, and with up and down TemperatureMarkerView instances passed to
     * setMarkers.
     */
    public void setupTemperatureChart(){

        temperatureChart = (LineChartForCube) findViewById(R.id.chartTemperatures);

        temperatureChart.setNoDataText(getResources().getString(R.string.data_loading));
        temperatureChart.getPaint(Chart.PAINT_INFO).setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

        // no description text
        temperatureChart.getDescription().setEnabled(false);

        // enable touch gestures
        temperatureChart.setTouchEnabled(true);

        temperatureChart.setHovered(true);

        // enable scaling and dragging
        temperatureChart.setDragDecelerationFrictionCoef(0.9f);
        temperatureChart.setDragEnabled(true);
        temperatureChart.setScaleEnabled(true);
        temperatureChart.setDrawBorders(false);
        temperatureChart.setDrawGridBackground(false);

        // Touch highlighting is off, so taps do not replace the statistics highlights set by
        // updateStatsMarkers.
        temperatureChart.setHighlightPerDragEnabled(false);
        temperatureChart.setHighlightPerTapEnabled(false);


        temperatureChart.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_white, null));

        Legend legend = temperatureChart.getLegend();
        legend.setEnabled(true);
        legend.setDrawInside(false);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(8f);
        legend.setYOffset(-10f);

        TemperatureMarkerView upTemperatureMarker = new TemperatureMarkerView(this, R.layout.marker_view_layout_up, true);
        TemperatureMarkerView downTemperatureMarker = new TemperatureMarkerView(this, R.layout.marker_view_layout_down, false);
        temperatureChart.setMarkers(upTemperatureMarker, downTemperatureMarker);

        XAxis xAxis = temperatureChart.getXAxis();

        YAxis leftAxis = this.temperatureChart.getAxisLeft();

        LimitLineRenderer limitLineRenderer = new LimitLineRenderer(temperatureChart.getViewPortHandler(), leftAxis, this.temperatureChart.getTransformer(null), ResourcesCompat.getColor(getResources(), R.color.app_white_transparent, null));
        this.temperatureChart.setRendererLeftYAxis(limitLineRenderer);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(4);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new DateValueFormatter());
        xAxis.setGridColor(ResourcesCompat.getColor(getResources(), R.color.light_gray, null));

        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        leftAxis.setGridColor(ResourcesCompat.getColor(getResources(), R.color.light_gray, null));

        // The right axis is disabled; the temperature formatter attached to it does not affect the
        // left axis.
        YAxis rightAxis = temperatureChart.getAxisRight();
        rightAxis.setEnabled(false);

        rightAxis.setValueFormatter(new TemperatureValueFormatter());
    }

    /**
     * Wraps the two dataset lists in LineData and attaches them, so the charts start empty with
     * the loading text and series are added to the lists as histories arrive. It also installs a
     * gesture listener on the temperature chart that adjusts both charts' x label counts after a
     * pinch zoom.
     */
    public void setupChartData(){

        this.temperatureEntries = new ArrayList<>();

        temperatureDataSet = new LineData(temperatureEntries);
        temperatureDataSet.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        temperatureDataSet.setValueTextSize(9f);

        temperatureChart.setData( temperatureDataSet);

        this.pressionEntries = new ArrayList<>();

        pressionDataSet = new LineData(pressionEntries);
        pressionDataSet.setValueTextColor(ResourcesCompat.getColor(getResources(), R.color.app_primary, null));
        pressionDataSet.setValueTextSize(9f);

        pressionChart.setData(pressionDataSet);

        temperatureChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override

            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartScale(MotionEvent me, float velocityX, float velocityY) {

                // scaleX is the zoom factor, so its inverse is the visible fraction of the window;
                // scaleX 4 shows a quarter.
                float viewNumber = 1 / temperatureChart.getViewPortHandler().getScaleX();

                // visible span of the displayed period, in days
                float rangeInDays = viewNumber * (endMillis - startMillis) / 1000 / 60 / 60 / 24;

                // Hour labels are used once two days or less are visible: a 7-day window at scaleX
                // 4 gives 1.75 days, so hours with 4 labels; a 365-day window at the same zoom
                // gives about 91 days, so dates with 7 labels.
                shortTimeFormat = false;
                if(rangeInDays <= 2){
                    shortTimeFormat = true;
                }

                // Only the x label counts change here; the span text above the charts is left as
                // it is.
                boolean hourValue = shortTimeFormat;


                int countLabels = 7;

                if(hourValue){
                    countLabels = 4;
                }

                temperatureChart.getXAxis().setLabelCount(countLabels);
                pressionChart.getXAxis().setLabelCount(countLabels);
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me1, float dX, float dY) {

                float lowestVisibleX = temperatureChart.getLowestVisibleX();
                float highestVisibleX = temperatureChart.getHighestVisibleX();
                float visibleRange = temperatureChart.getVisibleXRange();

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }
        });
    }

    /**
     * Returns a calendar at the start of the requested period. With periodOption 1 the start is
     * aligned to calendar boundaries at midnight; otherwise it is the current time minus a day,
     * seven days, a month or 365 days. Callers take the start from it and then adjust the same
     * object to get the end.
     */
    public Calendar getPeriodCalendar(int periodType){
        Calendar todayCal = new GregorianCalendar();

        if(periodOption == 1){
            // Time of day is cleared first so every aligned start is at 00:00:00.000; the day type
            // needs nothing more.
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);

            if(periodType == 100) {
                // Which Monday is chosen follows the default locale's first
                // day of week.
                todayCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            }
            if(periodType == 200) {
                todayCal.set(Calendar.DAY_OF_MONTH, 1);
            }
            if(periodType == 300) {
                // Setting day of year 1, January and date 1 all land on the first day of the year.
                todayCal.set(Calendar.DAY_OF_YEAR, 1);
                todayCal.set(Calendar.MONTH, Calendar.JANUARY);
                todayCal.set(Calendar.DATE, 1);
            }
        }
        else{

            if(periodType == 400) {
                todayCal.add(Calendar.DAY_OF_MONTH, -1);
            }
            if(periodType == 100) {
                todayCal.add(Calendar.DAY_OF_MONTH, -7);
            }
            if(periodType == 200) {
                todayCal.add(Calendar.MONTH, -1);
            }
            if(periodType == 300) {
                todayCal.add(Calendar.DATE, -365);
            }
        }

        return todayCal;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Options are written back on every pause, so the next opening of the screen restores the
        // toggles, switches and period option.
        savePreferences();
    }

    /**
     * Uses the same keys onCreate reads.
     */
    public void savePreferences(){
        AppSettings.getInstance().setBoolean("CHART_TEMPERATURE", this.showTemperature);
        AppSettings.getInstance().setBoolean("CHART_PRESSION", this.showPression);
        AppSettings.getInstance().setBoolean("CUBE_EDITOR", this.cubeEditor);
        AppSettings.getInstance().setInt("START_PERIOD_OPTION", periodOption);
        AppSettings.getInstance().setBoolean("SHOW_STATS", showStats);

    }

    @Override
    public void onResume(){
        super.onResume();

        // The tutorial is posted one second after each resume on a Handler bound to the current
        // thread's looper.
        final long oneSecond = 1000;
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorial();
            }
        },oneSecond);
    }

    /**
     * Builds a showcase sequence over the edit button, the two chart toggles and the period
     * switch, in that order. The sequence ID "PLOT_ACTIVITY" is what the library uses to remember
     * progress, so steps already dismissed are not shown again on later resumes.
     */
    public void showTutorial(){

        new ShowcaseConfig().setDelay(500L);

        MaterialShowcaseSequence queue = new MaterialShowcaseSequence(this, "PLOT_ACTIVITY");

        MaterialShowcaseView.Builder editCubeItem = new MaterialShowcaseView.Builder(this);
        editCubeItem.setTarget(editCubeButton);
        editCubeItem.setDismissText(getString(R.string.got_it));
        editCubeItem.setDismissOnTouch(true);
        editCubeItem.setTargetTouchable(true);
        editCubeItem.setContentText(getString(R.string.edit_cube_properties));
        editCubeItem.setGravity(Gravity.TOP);
        editCubeItem.setFadeDuration(500);
        editCubeItem.setDismissTextColor(getResources().getColor(R.color.colorAccent));
        editCubeItem.setContentTextColor(getResources().getColor(R.color.app_white));
        // The first step waits 1000 ms; the later steps wait 500 ms each.
        editCubeItem.setDelay(1000);
        editCubeItem.setMaskColour(getResources().getColor(R.color.colorPrimaryDarkShowCase));

        queue.addSequenceItem(editCubeItem.build());

        final MaterialShowcaseView.Builder temperatureItem = new MaterialShowcaseView.Builder(this);
        temperatureItem.setTarget(temperatureButton);
        temperatureItem.setDismissText(getString(R.string.got_it));
        temperatureItem.setDismissOnTouch(true);
        temperatureItem.setTargetTouchable(true);
        temperatureItem.setContentText(getString(R.string.temperature_display));
        temperatureItem.setGravity(Gravity.TOP);
        temperatureItem.setFadeDuration(500);
        temperatureItem.setDismissTextColor(getResources().getColor(R.color.colorAccent));
        temperatureItem.setContentTextColor(getResources().getColor(R.color.app_white));
        temperatureItem.setDelay(500);
        temperatureItem.setMaskColour(getResources().getColor(R.color.colorPrimaryDarkShowCase));

        queue.addSequenceItem(temperatureItem.build());


        final MaterialShowcaseView.Builder pressureItem = new MaterialShowcaseView.Builder(this);
        pressureItem.setTarget(pressionButton);
        pressureItem.setDismissText(getString(R.string.got_it));
        pressureItem.setDismissOnTouch(true);
        pressureItem.setTargetTouchable(true);
        pressureItem.setContentText(getString(R.string.pressure_display));
        pressureItem.setGravity(Gravity.TOP);
        pressureItem.setFadeDuration(500);
        pressureItem.setDismissTextColor(getResources().getColor(R.color.colorAccent));
        pressureItem.setContentTextColor(getResources().getColor(R.color.app_white));
        pressureItem.setDelay(500);
        pressureItem.setMaskColour(getResources().getColor(R.color.colorPrimaryDarkShowCase));

        queue.addSequenceItem(pressureItem.build());

        final MaterialShowcaseView.Builder periodSwitchItem = new MaterialShowcaseView.Builder(this);
        periodSwitchItem.setTarget(dateSwitch);
        periodSwitchItem.setDismissText(getString(R.string.got_it));
        periodSwitchItem.setDismissOnTouch(true);
        periodSwitchItem.setTargetTouchable(true);
        periodSwitchItem.setContentText(getString(R.string.switch_date));
        periodSwitchItem.setGravity(Gravity.TOP);
        periodSwitchItem.setFadeDuration(500);
        periodSwitchItem.setDismissTextColor(getResources().getColor(R.color.colorAccent));
        periodSwitchItem.setContentTextColor(getResources().getColor(R.color.app_white));
        periodSwitchItem.setDelay(500);
        periodSwitchItem.setMaskColour(getResources().getColor(R.color.colorPrimaryDarkShowCase));

        queue.addSequenceItem(periodSwitchItem.build());

        queue.start();
    }

    /**
     * Shows a message that stays until its Ok action is tapped; the field holds the latest
     * snackbar so the action dismisses that one.
     */
    public void showSnackbar(String message){

        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.app_white));

        View mView = snackbar.getView();
        mView.setBackgroundColor(getResources().getColor(R.color.app_orange));

        // snackbar_text is the Material library's ID for the message view, used here to recolour
        // the text white on the orange background.
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(getResources().getColor(R.color.app_white));

        snackbar.show();
    }

    /**
     * Handles both switches. The period switch sets periodOption and recomputes the window for the
     * current period type; the statistics switch sets showStats. Both then redraw through
     * showPeriod without resetting button colours, while any other ID returns early.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        Date startDate = null;
        Date endDate = null;

        switch (compoundButton.getId()) {
            case R.id.switch1:

                if(b){
                    periodOption = 1;
                }
                else
                {
                    periodOption = 0;
                }
                updatePeriod();
                startDate = new Date(startMillis);
                endDate = new Date(endMillis);
                break;
            case R.id.switchStat:

                this.showStats = b;
                temperatureChart.invalidate();
                pressionChart.invalidate();

                startDate = new Date(startMillis);
                endDate = new Date(endMillis);

                break;
            default:
                return;

        }

        showPeriod(startDate, endDate, shortTimeFormat, false);

    }

    /**
     * Recomputes startMillis and endMillis for the current periodType and periodOption, matching
     * the period button branches in onClick but without redrawing or recolouring buttons. A
     * periodType outside the four codes leaves both unchanged.
     */
    public void updatePeriod(){
        if(periodType == 400){
            Calendar todayCal = getPeriodCalendar(400);

            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                // Day with periodOption 1: one day forward and one second back from midnight gives
                // 23:59:59 today.
                todayCal.add(Calendar.DAY_OF_WEEK, 1);
                todayCal.add(Calendar.SECOND, -1);
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
        }
        if(periodType == 100){
            Calendar todayCal = getPeriodCalendar(100);
            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                todayCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
        }
        if(periodType == 200) {

            Calendar todayCal = getPeriodCalendar(200);
            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                todayCal.add(Calendar.MONTH, 1);
                todayCal.set(Calendar.DAY_OF_MONTH, 1);
                todayCal.add(Calendar.DAY_OF_MONTH, -1);
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
        }

        if(periodType == 300) {

            Calendar todayCal = getPeriodCalendar(300);
            startMillis = todayCal.getTimeInMillis();

            if(periodOption == 1){
                todayCal.set(Calendar.DAY_OF_YEAR, todayCal.getActualMaximum(Calendar.DAY_OF_YEAR));
            }
            else{
                todayCal = new GregorianCalendar();
            }

            endMillis = todayCal.getTimeInMillis();
        }
    }
}
