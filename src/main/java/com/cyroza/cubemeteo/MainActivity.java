/*
 * Hosts the app's bottom-navigation screen and switches among a home list, a favorites list and a
 * help page, restoring the tab saved under LAST_TAB. On create it loads settings and the saved
 * cubes, adds a hidden cube from a device_id link and opens a plot screen for a notification. It
 * then asks for permissions in two stages and for a battery-optimization exemption, and checks for
 * an immediate in-app update. Results of started activities are routed by request code: 200 leads
 * to a crop request with code 400 whose bitmap goes to the home fragment, 800 rebinds its grid,
 * and 900 refreshes it after 5 s.
 */
package com.cyroza.cubemeteo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener,
HomeFragment2.HomeInteractionListener, HelpFragment.HelpInteractionListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set by a first back press and cleared by a Handler 2 seconds later; a second press while it
     * is set finishes the activity.
     */
    boolean exitPressed = false;
    private ActionBar actionBar;


    /**
     * Set only when the home tab is shown; the result handlers for codes 400, 800 and 900 do
     * nothing while it is null.
     */
    HomeFragment homeFragment = null;
    HomeFragment2 favoriteFragment = null;
    HelpFragment helpFragment = null;
    /**
     * Filled from the device_id query parameter of a launch link, and null when the link lacks
     * that parameter.
     */
    String deviceId = "";
    private AppUpdateManager updateManager;
    /**
     * Counts permission results for both request codes; no further requests are made once it
     * reaches 3.
     */
    int permissionRetries = 0;

    /**
     * Sends the platform crop intent for a square 200 by 200 result returned inline in the extras;
     * the answer comes back to onActivityResult with code 400. If no app handles the intent, a
     * short toast is shown instead.
     */
    private void cropImage(Uri picUri) {
        try {
            // call the standard crop action intent (the user device may not support it)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // On Android 7 and later the StrictMode method is looked up by reflection and
                    // called statically; any failure is only printed, and the crop intent is still
                    // sent.
                    Method   m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            //es  Crop tous les format d'image available sur le device
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 200);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 400);
        }
        catch(ActivityNotFoundException anfe){
            //display an error message
            String errorMessage = "your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each selection builds a fresh fragment. The help case assigns a local variable, so
            // the helpFragment field is left as it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    homeFragment = new HomeFragment();
                    showFragment(homeFragment,false, "HOME");
                    return true;
                case R.id.navigation_favorite:
                    favoriteFragment = new HomeFragment2();
                    showFragment(favoriteFragment,false, "FAVORITE");
                    return true;
                case R.id.navigation_help:
                    HelpFragment helpFragment = new HelpFragment();
                    showFragment(helpFragment, true, "HELP");
                    return true;
            }
            // Returning false for any other id leaves the item unselected.
            return false;
        }
    };
    private void showFragment(Fragment fragment, boolean animation_right, String tag) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // replace swaps the container's content without adding a back stack entry, so
        // onBackPressed sees no entry from a tab change.
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Storage permissions use request code 200. Network, location and settings permissions use
     * code 100. One set is asked at a time: both results call back into this method, so the
     * network set is asked once storage is granted.
     */
    private void requestAppPermissions() {
        // Storage is asked when either permission is missing: this branch covers a missing write
        // permission, and the next covers write granted but read missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(this, permissions, 200);
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(this, permissions, 200);
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {
                    android.Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_SETTINGS
            };
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //user is returning from capturing an image using the camera
        if(requestCode == 200){
            if (resultCode == RESULT_OK) {

                // data.getData() is the image Uri handed to the crop step.
                cropImage(data.getData());
            }
        }
        //user is returning from cropping the image
        if(requestCode == 400){
            if (resultCode == RESULT_OK) {
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap, if the crop app returned one
                Bitmap selectedBitmap = extras == null ? null : extras.getParcelable("data");
                // The bitmap is saved only while the home fragment exists; a result that arrives
                // after another tab was chosen is dropped.
                if (homeFragment != null && selectedBitmap != null) {
                    homeFragment.saveCubeImage(selectedBitmap);
                }
            }
        }
        if (requestCode == 800) {
            if (homeFragment != null) {
                // Code 800 is the return from PlotCubeActivity, opened for a notification in
                // onCreate.
                homeFragment.rebindGrid();
            }
        }
        if (requestCode == 900) {
            if (homeFragment != null) {
                // Code 900 asks the home fragment to reload its cubes after 5000 ms.
                homeFragment.refreshCubesDelayed(5000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A popped back stack entry takes precedence over the double-press exit logic.
        if (getSupportFragmentManager().getBackStackEntryCount()>0) {
            getSupportFragmentManager().popBackStack();
        } else {
                // previousBackPressed is within the 2 second threshold
                if (exitPressed) {
                super.onBackPressed(); // finish activity
                return;
                }
                exitPressed = true;
                Toast.makeText(this, getString(R.string.double_exit),Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPressed = false;
                    }
                }, 2000); // 2 seconds
        }
    }

    @SuppressLint("BatteryLife")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBar = getSupportActionBar();
        // Settings are loaded before LAST_TAB and DEVICE_ID_LIST are read below.
        AppSettings.getInstance().load(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        Fragment fragment;
        actionBar.hide();
        // Saved codes: 200 home, 100 favorites, 300 help. Any other value, such as an unset one,
        // matches no case, so this switch shows no fragment.
        switch (AppSettings.getInstance().getInt("LAST_TAB")) {
            case 200:
                homeFragment = new HomeFragment();
                navigation.setSelectedItemId(R.id.navigation_home);
                fragment = homeFragment;
                showFragment(homeFragment,true, "HOME");
                break;
            case 100:
                fragment = favoriteFragment = new HomeFragment2();
                navigation.setSelectedItemId(R.id.navigation_favorite);
                showFragment(favoriteFragment,true, "FAVORITE");
                break;
            case 300:
                fragment = helpFragment = new HelpFragment();
                navigation.setSelectedItemId(R.id.navigation_help);
                showFragment(helpFragment,true, "HELP");
                break;
        }


        String deviceIdList = AppSettings.getInstance().getString("DEVICE_ID_LIST");

        // The saved id list is loaded into the shared CubeManager before any link cube is added to
        // it.
        CubeManager.getInstance().loadCubes(deviceIdList);
        requestAppPermissions();


        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // Si l'utilisateur entre un ID de cube dans le browser
        if (data != null) {
            deviceId = data.getQueryParameter("device_id");
            // Ids of four characters or fewer, or equal to undefined in any case, are ignored.
            // Example: abcd is rejected, while abcde becomes a new cube with an empty second
            // argument, hidden from view.
            if (deviceId != null && deviceId.length() > 4 && !deviceId.equalsIgnoreCase("undefined")) {
                Cube cube = new Cube(deviceId, "");
                cube.setVisible(false);
                CubeManager.getInstance().addCube(cube);
            }
        }
        // A notification launch carries EXTRA_OPEN_DEVICE_ID; the local deviceId below hides the
        // field of the same name.
        if (intent.getStringExtra("EXTRA_OPEN_DEVICE_ID") != null) {
            String deviceId = intent.getStringExtra("EXTRA_OPEN_DEVICE_ID");
            String duration = intent.getStringExtra("EXTRA_MESSAGE_DELAY");

            Intent intent2 = new Intent(this, PlotCubeActivity.class);

            Toast.makeText(this, duration, Toast.LENGTH_LONG).show();
            intent2.putExtra("DEVICE_ID", deviceId);
            // Code 800 brings control back to onActivityResult, which rebinds the home grid.
            startActivityForResult(intent2, 800);

            // A missing id defaults to 0, and that id is then cancelled.
            int notificationId = intent.getIntExtra("EXTRA_OPEN_UNIQUE_NOTIFICATION_ID", 0);

            // Use the NotificationManagerCompat to cancel the notification by id.
            NotificationManagerCompat.from(this).cancel(notificationId);
        }

        Intent intent1;
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Runs on every create. Unless the app is already exempt, the system asks the user to
        // exempt this package.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent1 = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent1.setData(Uri.parse("package:" + packageName));
            startActivity(intent1);
        }

        // Creates updateManager, which onResume reads; onResume runs after onCreate, so the
        // manager is set by then.
        startUpdateCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. permissionRetries is shared by codes 100 and
        // 200, so results across both allow at most two further requests in total.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted: the network set comes next, if still needed (counted too,
                // so a storage set that stays half denied is not asked without end)
                permissionRetries++;
                if (permissionRetries < 3)
                    requestAppPermissions();
            } else {

                permissionRetries++;
                if (permissionRetries < 3)
                    requestAppPermissions();
            }
        }

        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted, nothing more to do
            } else {
                // Example: storage granted (count 1), then the network set denied (2) and asked
                // again, then denied again (3), so no more requests follow.
                permissionRetries++;
                if (permissionRetries < 3)
                    requestAppPermissions();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only an immediate update the app already started; other availability states are
        // ignored here. 700 is the request code for the update flow's result.
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                try {
                    updateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            700);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startUpdateCheck() {
        // Each call creates a new manager, replacing the one onResume uses.
        updateManager = AppUpdateManagerFactory.create(this);
        // Returns an intent object that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // The flow starts only when an update is available and the store allows the immediate,
            // full-screen type.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    updateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            700);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
