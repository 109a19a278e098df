/*
 * Drives the add button with a refused and then an accepted id, checking the error text,
 * CubeManager's list and the saved id list.
 */
package com.cyroza.cubemeteo;

import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceIdActivityTest {
    @Test
    public void addsAValidIdAndRefusesABadOne() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        // Fresh settings and manager, so the list starts empty.
        CubeManager.instance = null;
        AddDeviceIdActivity activity = Robolectric.buildActivity(AddDeviceIdActivity.class).setup().get();
        EditText idField = activity.findViewById(R.id.editTextDeviceId);

        // Long enough but refused by name: the screen stays open with the error and no cube is
        // added.
        idField.setText("undefined");
        activity.findViewById(R.id.add_button).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.invalid_device_id), ((TextView) activity.findViewById(R.id.textViewError)).getText().toString());
        assertTrue(CubeManager.getInstance().getCubes().isEmpty());

        idField.setText("A1B2C3D4E5F6");
        activity.findViewById(R.id.add_button).performClick();
        assertTrue(activity.isFinishing());
        Cube cube = CubeManager.getInstance().findCube("A1B2C3D4E5F6");
        assertTrue(cube.isVisible());
        // Adding the cube also saved the id list, here a single id.
        assertEquals("A1B2C3D4E5F6", AppSettings.getInstance().getString("DEVICE_ID_LIST"));
    }
}
