/*
 * Runs as a single Robolectric test so the app's real activity, settings and network calls work
 * without a device; its output is the printed screen texts.
 */
package com.cyroza.cubemeteo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (README): MainActivity under Robolectric, its three addresses on the cube
 * service given by -Dcube.service, the saved cube list from -Dcube.ids when given; prints the
 * texts that the screen shows. Left out of the plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.load(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"CUBE_SERVICE_URL", "BACKEND_SERVICE_URL", "CUBE_DEVICE_URL"}) {
            settings.setString(key, System.getProperty("cube.service", "http://127.0.0.1:8080/"));
        }
        if (System.getProperty("cube.ids") != null) {
            // Only when given; otherwise the list already saved in settings is kept.
            settings.setString("DEVICE_ID_LIST", System.getProperty("cube.ids"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round sleeps 30 ms of real time so replies can arrive, then runs 30 ms of looper
        // time: 100 rounds give about 3 s of each.
        for (int i = 0; i < 100; i++) {   // the network replies arrive on the main looper
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints each shown TextView with text; buttons and edit
     * fields are included, since they extend TextView.
     */
    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
