/*
 * A single form: the typed id is checked on each press, and an accepted id becomes a visible cube
 * in CubeManager and closes the screen, while a refused one leaves the screen open with an error.
 */
package com.cyroza.cubemeteo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeManager;

/**
 * Adds a cube by its id, with the rule MainActivity applies to a shared link.
 */
public class AddDeviceIdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_id_activity);
        final EditText deviceIdText = findViewById(R.id.editTextDeviceId);
        final TextView errorText = findViewById(R.id.textViewError);
        Button addButton = findViewById(R.id.add_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceId = deviceIdText.getText().toString();
                // The text is taken as typed, without trimming: A1B2 (4 characters) is refused for
                // its length, and undefined (9) passes the length test but is refused in any
                // letter case.
                if (deviceId.length() > 4 && !deviceId.equalsIgnoreCase("undefined")) {
                    Cube cube = new Cube(deviceId, "");
                    cube.setVisible(true);
                    CubeManager.getInstance().addCube(cube);
                    finish();
                } else {
                    errorText.setText(R.string.invalid_device_id);
                }
            }
        });
    }
}
