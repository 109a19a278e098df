/*
 * Shows one cube, the favorite or else the first in CubeManager, with its name, temperature,
 * pressure, age-coloured timestamp, photo and a one-day trend chart. refreshCubes picks the cube
 * and, when a refresh is due, marks a request, binds the waiting state and starts two fetchers.
 * CubeInfoFetcher answers in onCubeInfo, which updates CubeManager and builds the alert text from
 * ThresholdManager, and CubeHistoryFetcher answers in onHistory, which filters samples for
 * trendView. The fragment registers itself as CubeManager's listener, so onCubesChanged rebinds
 * the cube on screen. The paused flag keeps delayed runnables from touching views after onPause or
 * onStop, and taps go through openCube.
 */
package com.cyroza.cubemeteo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.res.ResourcesCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeHistory;
import com.cyroza.cubemeteo.cube.CubeHistoryFetcher;
import com.cyroza.cubemeteo.cube.CubeInfoFetcher;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.cube.Threshold;
import com.cyroza.cubemeteo.cube.ThresholdManager;
import com.cyroza.cubemeteo.cube.TrendSample;
import com.cyroza.cubemeteo.gui.miniTrendView;
import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HomeFragment2 extends Fragment implements  CubeClickListener, CubeInfoFetcher.CubeInfoListener, CubeManager.CubeListener, CubeHistoryFetcher.HistoryListener
{

    public TextView nameView;
    public TextView timestampView;
    public TextView temperatureView;
    public TextView pressureView;
    public ImageView thumbnailView;
    public Button alertInfoButton;
    public miniTrendView trendView;
    public ImageView emptyFavIcon;
    public ImageView waitIcon;
    /**
     * Text for the alert dialog, rebuilt by onCubeInfo when the cube has a threshold; it stays
     * empty until then.
     */
    String alertInfo = "";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set by onPause() and onStop(), cleared by onResume(); the delayed refresh posted in onResume()
     * checks it so it does no work after onPause() or onStop().
     */
    boolean paused = false;
    /**
     * Cube on screen, chosen by refreshCubes and read by the thumbnail tap and onCubesChanged; it
     * keeps its previous value when CubeManager has no cubes.
     */
    Cube currentCube = null;
    /**
     * Holds the first history passed to onHistory; later histories only redraw the chart and leave
     * this field as it is.
     */
    CubeHistory cubeData = null;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop () {
        super.onStop();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The first pass is forced, so it always sends a request; the delayed pass is not forced,
        // so refreshCubes applies its 5 s checks to it.
        refreshCubes(true);
        final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {   if (!paused) refreshCubes(false);   }
        }, 3000);  // refresh again after 3 sec
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_favorite_cube_activity_v2, container, false);

        emptyFavIcon = rootView.findViewById(R.id.empty_fav_icon);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        nameView = (TextView) rootView.findViewById(R.id.name);
        timestampView = (TextView) rootView.findViewById(R.id.timestamp);
        temperatureView = (TextView) rootView.findViewById(R.id.temperature);
        pressureView = (TextView) rootView.findViewById(R.id.pression);
        thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail);
        waitIcon =(ImageView) rootView.findViewById(R.id.wait_icon);
        trendView = rootView.findViewById(R.id.trendView);
        alertInfoButton = rootView.findViewById(R.id.alertInfoButton);

        // Name and timestamp stay hidden until bindCube has a synced, online cube to show.
        setViewsVisibility(View.INVISIBLE);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe forces a request; the swipe spinner is stopped at once because bindCube
                // shows its own waiting icon.
                refreshCubes(true);
                swipeLayout.setRefreshing(false);
            }
        });

        // A tap on the photo opens the cube shown, by its position in CubeManager.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tView) {
                // indexOf gives -1 when currentCube is null or not in the list; openCube then
                // relies on catching getCube's exception or on its null check to do nothing.
                onItemClick(tView, CubeManager.getInstance().getCubes().indexOf(currentCube));
            }
        });

        alertInfoButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View tView) {
                // The dialog shows whatever alertInfo holds at the moment of the tap, which is the
                // empty string before any threshold was found.
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle(getString(R.string.alert_info));
                alertDialog.setMessage(alertInfo);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
                alertDialog.show();
            }
        });

        return rootView;
    }

    /**
     * Builds the chart points by walking the three history lists by the same index, so pressures
     * and timestamps need at least as many entries as temperatures.
     */
    public  ArrayList<TrendSample> filterSamples( CubeHistory history, long lHourStart, long lHourEnd) {

        ArrayList<TrendSample> samples = new ArrayList<TrendSample>();

        for(int i = 0; i<history.temperatures.size(); i++) {
            float tempLocal = history.temperatures.get(i).floatValue();
            float pressure = history.pressures.get(i).floatValue();
            // History timestamps are in seconds and the range is in milliseconds, so a timestamp
            // of 1000 s becomes 1000000 ms before the comparison.
            long now = history.timestamps.get(i) * 1000;

            // Keep only plausible temperatures within the time range
            if(tempLocal > -50 && tempLocal < 80) {
                // Both tests are strict: a temperature of exactly -50 or 80, or a time equal to
                // either end of the range, is dropped.
                if (now > lHourStart && now < lHourEnd) {
                    TrendSample tSample = new TrendSample(now, tempLocal, pressure);
                    samples.add(tSample);
                }
            }
        }

        return samples;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       // The interface is empty, so this only checks the host's type; on success it stores 100
       // under LAST_TAB.
       if (context instanceof HomeInteractionListener) {
           AppSettings.getInstance().setInt("LAST_TAB", 100);
       } else {
            throw new RuntimeException(context.toString() + " must implement HomeInteractionListener");
        }
    }

    @Override
    public void onItemClick(final View view, int position) {
        openCube(this, position);
    }

    /**
     * Shared with HomeFragment: the placeholder opens the install-or-add dialog, a cube its plot.
     */
    static void openCube(final Fragment fragment, int position) {
        Cube cube;

        try {
            // An index outside the list, such as -1 from the thumbnail tap, is logged and ignored.
            cube = CubeManager.getInstance().getCube(position);             // Get clicked Cube
        } catch(Exception e) {
            Log.i("TAG_CUBE", "HomeFragment, onClick exception in position.");
            return;
        }

        if(cube == null) {
            return;
        }

        // A cube without a device id is the placeholder entry, so instead of a plot the user gets
        // a choice between installing a cube and adding one by id.
        if(cube.isDeviceIdEmpty()) {
            MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(fragment.getActivity());
            dialogBuilder.setTitle(fragment.getString(R.string.manage_cubes));
            dialogBuilder.setDescription(fragment.getString(R.string.install_or_add_cube));
            dialogBuilder.setIcon(R.drawable.cube_wire);
            dialogBuilder.setHeaderColor(R.color.app_primary);
            dialogBuilder.withDialogAnimation(true);
            // The dialog cannot be dismissed by tapping outside, so the user has to pick one of
            // the two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.withIconAnimation(true);
            dialogBuilder.setPositiveText(fragment.getString(R.string.installer_cube));
            dialogBuilder.setNegativeText(fragment.getString(R.string.add_cube));
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
            public void onClick(MaterialDialog dialog,DialogAction which) {
                    Context context = fragment.getContext();
                    Intent scanIntent = new Intent(context, AddCubeActivity.class);
                    Activity fCurrActivity = fragment.getActivity();
                    // The request is started on the activity, so the result with code 900 reaches
                    // the activity's onActivityResult, not this fragment.
                    fCurrActivity.startActivityForResult(scanIntent, 900);
                }
            });

            dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Context context = fragment.getContext();
                    Intent intent = new Intent(context, AddDeviceIdActivity.class);
                    // With FLAG_ACTIVITY_NO_HISTORY the add-by-id screen is not kept on the back
                    // stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                }
            });

            dialogBuilder.show();
        } else {
            Context context = fragment.getContext();
            Intent intent = new Intent(context, PlotCubeActivity.class);
            // PlotCubeActivity is told which cube to plot through the DEVICE_ID extra; its result
            // comes back to the activity with code 800.
            intent.putExtra("DEVICE_ID", cube.getDeviceId());
            fragment.getActivity().startActivityForResult(intent, 800);
        }
    }

    @Override
    public void onCubeInfo(final Cube cube) {
        // A null result from the fetcher changes nothing, neither CubeManager nor the alert text.
        if(cube != null) {

            try {
                CubeManager.getInstance().updateCube(cube);
                Log.i("TAG_CUBE", "************************ onCubeInfoReceived() isUpdating"+cube.isRequestPending());
            } catch (Exception e) {
                // A failed update only shows a toast; the threshold part below still runs for the
                // same cube.
                Toast.makeText(HomeFragment2.this.getActivity(), getString(R.string.error_retrieve_cube), Toast.LENGTH_LONG).show();
            }

            // Update alert info button and content
            ThresholdManager thrMan = new ThresholdManager();
            Threshold curThreshold = thrMan.getThreshold(cube.deviceId);
            // Without a threshold for this device id, alertInfo and the button keep whatever an
            // earlier call set.
            if( curThreshold != null) {
                double dThrTempMax = curThreshold.getTempMaxi();
                double dThrTempMin = curThreshold.getTempMini();

                long        nextAlertTimeStamp = curThreshold.getNextAlertTs();
                long        nextBatteryAlertTimeStamp = curThreshold.getNextBatteryAlertTs();

                // The text is rebuilt from scratch here, starting with the last scheduler time
                // read from AppSettings.
                alertInfo = "Dernier check: "+AppSettings.getInstance().getString("LAST_SCHEDULER_TIME_AS_STRING") + "\n";


                // A bound equal to -999 gets no line; any other value, including 0, is listed.
                if(dThrTempMax != -999) {
                    alertInfo += "Seuil maxi "+dThrTempMax+"°C" + "\n";
                }

                if(dThrTempMin != -999) {
                    alertInfo += "Seuil mini "+dThrTempMin+"°C" + "\n";
                }

                // The sleep and battery lines and the visible button need at least one bound other
                // than -999; with both at -999 the button is hidden.
                if(dThrTempMax != -999 || dThrTempMin != -999) {

                    Long nowMillis = new Timestamp(System.currentTimeMillis()).getTime();

                    // Example: a next alert 5430000 ms away gives 5430 s, 5430 / 3600 = 1 hour and
                    // (5430 % 3600) / 60 = 30 minutes, so "1h 30min"; a time already past adds no
                    // line.
                    long nextCheckMillis = nextAlertTimeStamp - nowMillis;
                    if(nextCheckMillis > 0) {
                        String nextCheck = "";
                        long numberSeconds = nextCheckMillis / 1000;
                        int hours = (int) Math.round(numberSeconds / 3600);
                        int minutes = (int) Math.round((numberSeconds % 3600) / 60);
                        nextCheck = (String.format("%dh %dmin", hours, minutes));
                        alertInfo += "En sommeil pendant " + nextCheck+"\n";
                    }

                    // Same hour and minute split as above, applied to the battery alert time; a
                    // past time adds nothing.
                    long nextAlertMillis = nextBatteryAlertTimeStamp - nowMillis;
                    if(nextAlertMillis > 0) {
                        String nextAlert = "";
                        long numberSeconds = nextAlertMillis / 1000;
                        int hours = (int) Math.round(numberSeconds / 3600);
                        int minutes = (int) Math.round((numberSeconds % 3600) / 60);
                        nextAlert = (String.format("%dh %dmin", hours, minutes));
                        alertInfo += "Alerte santé du Cube "+nextAlert;
                    }

                    alertInfoButton.setVisibility(View.VISIBLE);
                } else {
                    alertInfoButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Unless forced, a cube synced less than 5 s ago gets no new request. It is just marked synced
     * and not offline, so the view shows the cached values.
     */
    public void fetchCube(Cube cube, boolean forceRefresh) {
        long now = System.currentTimeMillis() ;
        long lastUpdate = cube.getLastSyncTime() ;
        long updateDelay = now - lastUpdate ;
        if(forceRefresh || updateDelay >= 5000) {   // Protect/Avoid too many request !! every 5 sec
            Log.i("TAG_CUBE", " cube.setIsUpdating() "+updateDelay+ " ms");
            // The cube is marked pending before the request starts, so a bindCube call in between
            // shows the waiting icon; the fetcher gets this fragment as its CubeInfoListener, so
            // the answer comes back in onCubeInfo.
            cube.beginRequest();
            CubeInfoFetcher cubeInfoFetcher = new CubeInfoFetcher(this);
            cubeInfoFetcher.prepareRequest(cube.getDeviceId(), cube.isVisible());
            cubeInfoFetcher.execute("");
        } else {
            cube.markSynced();
            cube.setOffline(false);
        }
    }

    // update chart
    @Override
    public void onHistory(CubeHistory history) {

        // Only the first history is kept in cubeData, but every history passed in redraws the
        // chart below.
        if(cubeData == null) {
            cubeData = history;
        }

        Calendar yesterdayCalendar = new GregorianCalendar();
        Calendar  todayCalendar = new GregorianCalendar();
        // Calendar.add rolls month and year as needed, so the window is the 24 hours up to now,
        // also on the first day of a month.
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1); // yesterday


        // filterSamples keeps only points strictly inside this window, so the chart shows the last
        // day of plausible readings.
        ArrayList<TrendSample> samples = filterSamples(history, yesterdayCalendar.getTimeInMillis(), todayCalendar.getTimeInMillis());
        trendView.setList(samples);
    }

    /**
     * The branches are tested in order, placeholder, then pending, then synced; a cube with a
     * device id that is neither pending nor synced leaves the views as they are.
     */
    public void bindCube(final Cube cube)  {
        if(cube.isDeviceIdEmpty() && !cube.isRequestPending()) {
            nameView.setText("");
            temperatureView.setText("");
            pressureView.setText("");
            timestampView.setText("");
            // The placeholder gets blank texts and its status icon; the error icon replaces the
            // hidden waiting icon only when the cube is marked offline.
            thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), cube.getStatusIcon(), null));
            waitIcon.setVisibility(View.INVISIBLE);

            if (cube.isOffline()) {
                waitIcon.setVisibility(View.VISIBLE);
                waitIcon.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.baseline_error_outline_black_48dp,null));
           }
        } else if( cube.isRequestPending() ) {
            Log.i("TAG_CUBE", ">>>>>>>>>>>>> updating...");
            // While a request is pending the name and timestamp are hidden and the animated
            // loading GIF from the assets plays in waitIcon.
            setViewsVisibility(View.INVISIBLE);
            waitIcon.setVisibility(View.VISIBLE);
            // load spin icon
            RequestBuilder<GifDrawable> requestBuilder = Glide.with(getContext()).asGif();
            requestBuilder.load(Uri.parse("file:///android_asset/loading_cube.gif"));
            requestBuilder.into(waitIcon);

            // The photo is chosen in this order: getUsername() loaded as a URL by Glide, the
            // bitmap already cached on the cube, the file named after the device id with a .png
            // suffix in the app's files directory, and last the status icon.
            String url = cube.getUsername();
            if( url !=null) {
                Glide.with(getContext()).load(url).into(thumbnailView);
            } else {
                Bitmap icon = cube.getIcon();
                if( icon == null) {
                    File directory = getContext().getFilesDir();
                    File file = new File(directory, cube.getDeviceId() + ".png");
                    if (file.exists()) {
                        Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
                        thumbnailView.setImageBitmap(thumbnail);
                        // The decoded file is cached on the cube, so later binds take the
                        // getIcon() path and skip reading the file.
                        cube.setIcon(thumbnail);
                    } else {
                        thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), cube.getStatusIcon(), null));
                    }
                } else {
                    thumbnailView.setImageBitmap(icon);
                }
            }
        } else if( cube.isSynced() ) {
            Log.i("TAG_CUBE", ">>>>>>>>>>>>> updated...");

            int nbHoursDiff = cube.getAgeHours();

            // Age in hours picks the timestamp colour: 0 to 2 primary, 3 to 23 orange, 24 or more
            // red; for example an age of 5 hours gives orange.
            if(nbHoursDiff <= 2) {
                timestampView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.app_primary, null));
            } else if(nbHoursDiff > 2 && nbHoursDiff < 24) {
                timestampView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.app_orange, null));
            } else if(nbHoursDiff >= 24) {
                timestampView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.app_red, null));
            }

            String url = cube.getUsername();
            if( url !=null) {
                Glide.with(getContext()).load(url).into(thumbnailView);
            } else {
                Bitmap icon = cube.getIcon();
                if( icon == null) {
                    File directory = getContext().getFilesDir();
                    File file = new File(directory, cube.getDeviceId() + ".png");
                    if (file.exists()) {
                        Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
                        thumbnailView.setImageBitmap(null);
                        thumbnailView.setImageBitmap(thumbnail);
                        cube.setIcon(thumbnail);
                    } else {
                        thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), cube.getStatusIcon(), null));
                    }
                } else {
                    thumbnailView.setImageBitmap(icon);
                }
            }

            // bad connection
            if(cube.isOffline()) {
                // The offline state hides name and timestamp and shows the error icon; the delayed
                // runnable below leaves them that way while the cube stays offline.
                setViewsVisibility(View.INVISIBLE);
                waitIcon.setVisibility(View.VISIBLE);
                waitIcon.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),R.drawable.baseline_error_outline_black_48dp,null));
            }

            // The texts are filled 100 ms later from the same cube, unless the tab was left by
            // then. An empty name shows the "unknown cube" string.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) return;

                    // The runnable reads the cube when it runs, so values changed during the 100
                    // ms delay are the ones shown.
                    if( cube.getName().length()<=0) {
                        nameView.setText(getContext().getString(R.string.cube_inconnu));
                    } else {
                        nameView.setText(cube.getName());
                    }

                    temperatureView.setText(cube.formatTemperatureText());
                    pressureView.setText(cube.formatPressure(true));
                    timestampView.setText(cube.formatTimestamp());

                    // Name and timestamp only become visible when isOffline() is false; otherwise
                    // the error icon set above stays.
                    if (!cube.isOffline()) {
                        setViewsVisibility(View.VISIBLE);
                        waitIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }, 100);   // update after 100 ms
        }
    }

    public interface HomeInteractionListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCubesChanged() {
        // Rebinds only the cube on screen, and only while the tab is shown (onResume rebinds it);
        // other cube changes are ignored.
        if (currentCube != null && !paused) {
            bindCube(currentCube);
        }
    }

    /**
     * Only name and timestamp are toggled; temperature and pressure keep their visibility and are
     * hidden only by being set to empty text.
     */
    public void setViewsVisibility( int mode ) {
        nameView.setVisibility(mode);
        timestampView.setVisibility(mode);
    }

    // Shows the favorite cube (or the first one) and refreshes it when needed
    public void refreshCubes(boolean needUpdate) {
        // Registering here on each refresh makes this fragment the CubeManager listener, so
        // onCubesChanged reaches it.
        CubeManager.getInstance().setListener(this);

        ArrayList<Cube> cubes = CubeManager.getInstance().getCubes();

        // With no cubes the empty icon is shown, but currentCube is not cleared, so an earlier
        // cube may still be refreshed below.
        if(cubes.size() == 0) {
            emptyFavIcon.setVisibility(View.VISIBLE);
        } else {
            emptyFavIcon.setVisibility(View.INVISIBLE);

            // find favorite cube in list, else display first cube
            String favoriteCubeId = AppSettings.getInstance().getString("FAVORITE_CUBE_ID");
            // An id of four characters or fewer counts as no favorite and the first cube is used;
            // a longer id is looked up with findCube.
            if(favoriteCubeId.length() > 4) {
                currentCube = CubeManager.getInstance().findCube(favoriteCubeId);
            } else {
                currentCube = cubes.get(0);
            }
        }


        if (currentCube != null) {
            // check last online state
            long nowMillis = System.currentTimeMillis();
            long lastCheck = currentCube.getLastRequestTime();
            long syncCheck = currentCube.getLastSyncTime();
            long diff = (nowMillis - lastCheck);    // ms
            long diff2 = nowMillis - syncCheck;

            // A non-forced call on a cube synced less than 5 s ago only marks it synced and
            // online, without a new request or rebind.
            if(!needUpdate &&  diff2 < 5000) {
                currentCube.markSynced();
                currentCube.setOffline(false);
            } else if(diff > 5000 || needUpdate) {
                currentCube.beginRequest();
                currentCube.setOffline(false);
                Log.i("TAG_CUBE", "Refresh one cube");
                bindCube(currentCube);
                // From here fetchCube always sends a request: either needUpdate is true, or the
                // sync age already failed the 5 s test above.
                fetchCube(currentCube, needUpdate);

                // The history is fetched next to the cube info and is delivered to onHistory,
                // which redraws the trend chart.
                CubeHistoryFetcher historyFetcher = new CubeHistoryFetcher(this);
                historyFetcher.prepareRequest(currentCube.getDeviceId(), currentCube.getName());
                historyFetcher.execute("");
            } else {
                // A recent request and a stale sync only rebind the cube, so no second request is
                // sent within 5 s of the last one.
                bindCube(currentCube);
            }
        }
    }
}
