/*
 * Lets the user view and edit one weather cube's settings: name, altitude, temperature offset,
 * min/max alert thresholds, password lock, thumbnail photo and assistant account association.
 * onCreate loads the cube from CubeManager by the DEVICE_ID extra, wires every button to onClick
 * and starts a CubeInfoFetcher whose answer arrives in onCubeInfo and refills the form. Focus
 * listeners turn each field between an editing format and a display format, writing parsed values
 * back into the shared cube object as the user moves between fields. The send button copies the
 * fields into a CubeInfoUploadTask, schedules a local temperature alarm, and keeps that alarm's
 * message for onResult to show once the upload reports back.
 */
package com.cyroza.cubemeteo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.cyroza.cubemeteo.alarm_management.CheckTemperatureReceiver;
import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeInfoFetcher;
import com.cyroza.cubemeteo.cube.CubeInfoUploadTask;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.cube.ThresholdManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as its own click listener, fetch listener and upload callback, so one cube field and one
 * set of view fields serve every path.
 */
public class EditCubeActivity extends AppCompatActivity implements  View.OnClickListener, CubeInfoFetcher.CubeInfoListener,  CubeInfoUploadTask.Callback  {

    /**
     * Bound in onCreate and hidden there right away.
     */
    public TextView errorView;
    /**
     * Replaced by the fetched copy in onCubeInfo; most handlers dereference it, so it must be
     * non-null once onCreate has run.
     */
    private Cube cube=null;
    public ImageView thumbnailView=null;
    public ImageButton deleteButton, photoButton, shareButton, favoriteButton, lockButton;
    public EditText editAltitude, editOffsetTemp,editPassword, editDeviceName,editMinTemp,editMaxTemp;
    public Button sendButton,associateAssistantButton;
    public TextView deviceIdView,userNameView,linkHelpView;
    public ConstraintLayout formLayout;
    String deviceID=null;
    /**
     * Mirrors the lock icon; true shows the password field, and onClick flips it through
     * setLocked.
     */
    boolean locked=false;
    public Snackbar snackbar=null;
    public CoordinatorLayout coordinatorLayout=null;
    /**
     * Set only by the lock button, so only an unlock the user asks for shows the public-access
     * snackbar in setLocked, and unlocks driven by onCubeInfo show nothing.
     */
    public boolean pendingPublicCube=false;
    /**
     * Empty means not associated; otherwise the signed-in account's email, sent with each upload
     * and used to choose between sign-in and sign-out.
     */
    String assistantAccount="";
    /**
     * Fixed request code, so each scheduling call builds the same broadcast PendingIntent, and
     * setting an alarm with it replaces any alarm already pending for it.
     */
    public static int alarmRequestCode=314159;
    /**
     * Written by the send handler and read by onResult, so the saved-data snackbar can also
     * describe the alarm that was scheduled.
     */
    String lastSchedulingResultMessage="";



    /**
     * Saves the thresholds through ThresholdManager, sets an exact wake-up alarm 5000 ms from now
     * that fires CheckTemperatureReceiver even in idle mode, and returns a message for the user.
     * -999 marks an unset threshold. Example: min 2.0, max -999 gives the alert_health text plus "
     * Seuil mini 2.0°C."; min 2.0, max 30.0 gives " Seuil mini 2.0°C & maxi 30.0°C."; min -999,
     * max 30.0 gives " Seuil maxi 30.0°C.".
     */
    public static String scheduleTemperatureAlert(Context context,String cubeID,double minTemp,double maxTemp) {
        Log.d("ALERTE_CUBE","Scheduling job");
        AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context, CheckTemperatureReceiver.class);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,alarmRequestCode,intent,0);
        // Save thresholds lowTemp and highTemp
        new ThresholdManager().saveThreshold(cubeID,minTemp,maxTemp,0L,0L);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+5000L,pendingIntent);

        String ok_couic=context.getString(R.string.alert_health);
        if (minTemp!=-999)
        {
            ok_couic +=" Seuil mini "+minTemp+"°C";
        }
        if (maxTemp!=-999)
        {
            // The joining word depends on whether a minimum was already written, so the phrase
            // reads "Seuil mini … & maxi …" or just "Seuil maxi …".
            if (minTemp!=-999)  ok_couic+=" & ";
            else    ok_couic+=" Seuil ";
            ok_couic+="maxi "+maxTemp+"°C.";
        } else
            ok_couic+=".";
        return ok_couic;
    }


    /**
     * getResult throws ApiException when sign-in failed or was cancelled; success stores the email
     * and switches the button to dissociate, failure clears the account and shows the error in
     * orange.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.w("EDIT_CUBE","account = "+ account);
            assistantAccount= account.getEmail();
            userNameView.setText(assistantAccount);
            userNameView.setTextColor(getResources().getColor(R.color.colorAccent));
            associateAssistantButton.setText(getString(R.string.dissociate_from_assistant));
        } catch (ApiException e) {
            Log.w("EDIT_CUBE", "signInResult:failed code=" + e.getStatusCode());
            assistantAccount ="";
            userNameView.setText(getString(R.string.association_error));
            userNameView.setTextColor(getResources().getColor(R.color.app_orange));
            associateAssistantButton.setText(getString(R.string.associate_to_assistant));
        }
    }

    /**
     * Asks for both storage permissions with request code 200 when either one is not yet granted;
     * nothing is asked when both are held.
     */
    private void requestStoragePermissions()
    {
        boolean storageWritePermissionOK= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
        if (!storageWritePermissionOK) {
            // ask for storage read and write access
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 200);
        }
    }

    /**
     * Matches the sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * Requests the email and an ID token for the client_id resource; the chosen account comes back
     * through onActivityResult under RC_SIGN_IN.
     */
    private void startAssistantSignIn()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient =  GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent,RC_SIGN_IN);
    }


    /**
     * Builds the same options as sign-in; the completion listener resets the association display
     * without checking whether the sign-out task succeeded.
     */
    private void signOutAssistant()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient =  GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                assistantAccount= "";
                userNameView.setText(getString(R.string.not_associated));
                userNameView.setTextColor(getResources().getColor(R.color.app_orange));
                associateAssistantButton.setText(getString(R.string.associate_to_assistant));
            }
        });
    }



    /**
     * Strips the unit and turns a decimal comma into a point, for example "12,5°C" becomes "12.5";
     * an empty field stays empty, and the send handler treats that as an unset threshold.
     */
    public  String parseTemperatureText(Editable temperatureEditableText)
    {
        String temperatureText=temperatureEditableText.toString();
        temperatureText=temperatureText.replace("°C","");
        temperatureText=temperatureText.replace(",",".");
        return temperatureText;
    }


    /**
     * Writes the bitmap as PNG into the app's private files folder under the device id,
     * overwriting any earlier photo, then records the path on the cube and reloads the view. Does
     * nothing without a cube or bitmap; an IOException shows a toast and leaves the old thumbnail.
     */
    public void saveThumbnail(Bitmap resizedImage) {
        if (cube==null) return;
        if (resizedImage==null) return;
        String internalFileName=cube.getDeviceId();
        try {
            FileOutputStream fos = openFileOutput(internalFileName + ".png", MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            resizedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // getFileStreamPath resolves into the same files folder that loadThumbnail reads, so
            // the reload finds the file just written.
            String newFileName=getFileStreamPath(internalFileName + ".png").getAbsolutePath();
            cube.setThumbnailPath(newFileName);
            // load
            loadThumbnail();
        } catch (IOException e) {
            Toast.makeText(this,getString(R.string.save_image_error),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetch callback: the fetched cube replaces the local one and is pushed into CubeManager; if
     * that throws, a toast is shown and the form keeps its current values.
     */
    @Override
    public void onCubeInfo(Cube cube) {
        this.cube=cube;
        boolean success=false;

        try{
            CubeManager.getInstance().updateCube(this.cube);
            success=true;
        } catch(Exception ex)
        {
            Toast.makeText(this, getString(R.string.error_retrieve_cube), Toast.LENGTH_LONG).show();
        }

        if (!success) return;

        // A cube with an empty name gets the cube_inconnu placeholder text instead of a blank
        // field.
        if (this.cube.getName().length() == 0)
            editDeviceName.setText(getString(R.string.cube_inconnu));
        else
            editDeviceName.setText(this.cube.getName());

        editAltitude.setText(this.cube.formatElevation(false));
        editOffsetTemp.setText(this.cube.formatOffsetTemperature(false));

        // seuils de température
        editMinTemp.setText(this.cube.formatTemperature(this.cube.getMinTemperature(),false,getString(R.string.alert_none)));
        editMaxTemp.setText(this.cube.formatTemperature(this.cube.getMaxTemperature(),false,getString(R.string.alert_none)));

        // Lock state follows whether the fetched cube has a password, so setLocked also applies
        // the non-owner restrictions.
        setLocked(this.cube.hasPassword());
        if (this.cube.hasPassword()) {
            editPassword.setText(this.cube.getPassword());
        }
        // Taking focus makes whichever field had it run its focus-loss listener and reformat, then
        // switching focusability off and on drops focus from the name field while leaving it
        // editable.
        editDeviceName.requestFocus();
        editDeviceName.setFocusableInTouchMode(false);
        editDeviceName.setFocusable(false);
        editDeviceName.setFocusableInTouchMode(true);
        editDeviceName.setFocusable(true);

    }


    /**
     * Kept in a field so the "Ok" action can dismiss it; each call replaces the previous one.
     * Errors stay red until dismissed, while success shows in the accent color for 10000 ms.
     */
    public void showSnackbar(String message,boolean success) {
        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
            .setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {snackbar.dismiss();}
            });
        snackbar.setActionTextColor(getResources().getColor(R.color.app_white));
        View sbView = snackbar.getView();
        if (!success)
            sbView.setBackgroundColor(getResources().getColor(R.color.app_red));
        else
        {
            sbView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            snackbar.setDuration(10000);
        }
        // Sets the message text to white so it reads on both the red and the accent backgrounds.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.app_white));
        snackbar.show();
    }


    /**
     * Locking shows and focuses the password field and hides the help link; unlocking clears the
     * password, so the next send uploads an empty one.
     */
    public void setLocked(boolean val) {
        this.locked=val;
        if (locked)
        {
            linkHelpView.setVisibility(View.GONE);
            lockButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.baseline_lock_black_48dp,null));
            editPassword.setVisibility(View.VISIBLE);
            editPassword.requestFocus();
        }
        else
        {
            linkHelpView.setVisibility(View.VISIBLE);
            lockButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.baseline_lock_open_black_48dp,null));
            editPassword.setText("");
            editPassword.setVisibility(View.INVISIBLE);
            if (pendingPublicCube) {
                pendingPublicCube = false;
                showSnackbar(getString(R.string.acces_cube_public),false);
                pendingPublicCube=false;
            }
        }
        // Runs after either branch, so for a cube where isVisible is false it overrides the
        // password field shown by locking and disables every editable field, the send button and
        // the assistant controls.
        if (!cube.isVisible()) // Si c'est pas le propriétaire, on vire le mot de passe, la modification des champs, l'envoi et l'association à l'ampoule google assistant
        {
            editPassword.setVisibility(View.INVISIBLE);
            editDeviceName.setEnabled(false);
            editAltitude.setEnabled(false);
            editOffsetTemp.setEnabled(false);
            editMinTemp.setEnabled(false);
            editMaxTemp.setEnabled(false);
            sendButton.setVisibility(View.INVISIBLE);
            associateAssistantButton.setVisibility(View.INVISIBLE);
            userNameView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Upload callback; 1 means success, and any other value shows the error snackbar. Focus is
     * reset first, as in onCubeInfo, so the edited field reformats.
     */
    @Override
    public void onResult(int result) {

        editDeviceName.requestFocus();
        editDeviceName.setFocusableInTouchMode(false);
        editDeviceName.setFocusable(false);
        editDeviceName.setFocusableInTouchMode(true);
        editDeviceName.setFocusable(true);
        if (result==1) {
            // The message comes from the scheduling call made in the send handler.
            String schedulingMessage=lastSchedulingResultMessage;
            showSnackbar(getString(R.string.data_saved)+" "+schedulingMessage,true);
        }
        else
            showSnackbar(getString(R.string.data_save_error), false);

    }


    /**
     * Builds a plain-text message with the general link, the cube's name between asterisks and a
     * link carrying the device id, then lets the user pick an app through a chooser.
     */
    public void    shareCube(String deviceID)
    {
        String url="https://weather-cube.example/lecube/lecube_open.html?device_id="+deviceID;
        String linkTitle="https://weather-cube.example/lecube/lecube_open.html";
        String contactText=getString(R.string.message_contact_text_1)+linkTitle+"\n"+getString(R.string.message_contact_text_2)+"*"+cube.getName()+"*"+getString(R.string.message_contact_text_3)+url;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, contactText);

        startActivity(Intent.createChooser(sendIntent,getString(R.string.call_somebody)));
    }

    /**
     * Handles two request codes: sign-in results go to handleSignInResult, and crop results are
     * decoded into a bitmap and saved as the thumbnail.
     */
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        // retour de l'activité de recadrage
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                // resultUri = Uri vers l'image croppée
                Uri resultUri = result.getUri();
                Bitmap bitmap;
                try {
                    // Any failure while decoding or saving shows the save-error toast and leaves
                    // the cube's icon unchanged.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),resultUri);
                    saveThumbnail(bitmap);
                    // Cleared only after saveThumbnail has run.
                    cube.setIcon(null);

                }  catch (Exception cause) {
                    Toast.makeText(this,getString(R.string.save_image_error),Toast.LENGTH_LONG).show();
                }



            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                // possible erreur du crop
                result.getError();
            }
        }

    }

    /**
     * Dispatches on the id of the clicked view; every button in the layout shares this listener
     * through onCreate.
     */
    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.imageButtonDelete) {
            // Confirmation dialog that cannot be dismissed by tapping outside; only the positive
            // button removes the cube.
            MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this);
            builder.setTitle(getString(R.string.remove_question_short));
            builder.setDescription(getString(R.string.remove_question));
            builder.setIcon(R.drawable.cube_wire_delete);
            builder.setHeaderColor(R.color.app_primary);
            builder.withDialogAnimation(true);
            builder.setCancelable(false);
            builder.withIconAnimation(true);
            builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Removes the cube from CubeManager and returns result code 900 so the caller
                    // can tell deletion from a normal return.
                    CubeManager.getInstance().removeCube(cube.getDeviceId());
                    Intent data = new Intent();
                    setResult(900, data);
                    finish();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                }
            });
            builder.show();
        }
        else
        if (v.getId()==R.id.send_button) {
                // Send path: strip units, parse each field with a fallback, update the cube, start
                // the upload, then schedule the local alarm.
                CubeInfoUploadTask task = new CubeInfoUploadTask(this);
                String airText = editAltitude.getText().toString();
                String tempOffsetText = editOffsetTemp.getText().toString();
                // Units are removed before parsing; Double.parseDouble trims whitespace, so "350
                // m" becomes "350 " and parses to 350.0.
                airText = airText.replace("m", "");
                tempOffsetText = tempOffsetText.replace("°C", "");
                tempOffsetText = tempOffsetText.replace(",", ".");
                String lowTempText = parseTemperatureText(editMinTemp.getText());
                String highTempText = parseTemperatureText(editMaxTemp.getText());

                // Unparsable altitude falls back to -999999 and an unparsable offset to 0; either
                // way the cube and fields are updated with the fallback.
                double airDouble = -999999;
                try {
                    airDouble = Double.parseDouble(airText);
                } catch (Exception ex) {
                }

                double offsetTempDouble = 0;
                try {
                    offsetTempDouble = Double.parseDouble(tempOffsetText);
                } catch (Exception ex) {
                }

                cube.setElevation(airDouble);
                cube.setOffsetTemperature(offsetTempDouble);
                // Rewrites the fields in display format from the values just stored, so the user
                // sees what will be sent.
                editAltitude.setText(cube.formatElevation(false));
                editOffsetTemp.setText(cube.formatOffsetTemperature(false));

                String password = editPassword.getText().toString().trim();
                // TODO : gérer deviceName=""
                double highTempDouble = -999;
                if (highTempText.length() > 0)
                    try {
                        highTempDouble = Double.parseDouble(highTempText);
                    } catch (Exception ex) {
                    }

                double lowTempDouble = -999;
                if (lowTempText.length() > 0)
                    try {
                        lowTempDouble = Double.parseDouble(lowTempText);
                    } catch (Exception ex) {
                    }

                cube.setMaxTemperature(highTempDouble);
                cube.setMinTemperature(lowTempDouble);


                // Sends the values parsed above rather than the cube's stored ones, plus the
                // current assistant account and trimmed password.
                task.setCubeInfo(cube.getDeviceId(), editDeviceName.getText().toString(), airDouble, offsetTempDouble, password, assistantAccount, lowTempDouble, highTempDouble);
                task.execute("");

                // Planifier une alerte dans AlarmManager
                 String message=scheduleTemperatureAlert(this,cube.getDeviceId(),lowTempDouble,highTempDouble);
                 lastSchedulingResultMessage=message;
        }
        else
        if (v.getId()==R.id.thumbnail || v.getId()==R.id.imageButtonPhoto) {
            // Opens a square crop screen with guidelines; the result returns through
            // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.ActivityBuilder cropBuilder= CropImage.activity();
            cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
            cropBuilder.setAspectRatio(1,1);

            cropBuilder.start(this);


        }
        else
        if (v.getId()==R.id.imageButtonShare)    {
            // Uses the id from the launching intent, not the fetched cube.
            shareCube(deviceID);
        } else
        if (v.getId()==R.id.imageButtonFavorite)
        {
          AppSettings  settings_=AppSettings.getInstance();
          // Stored under FAVORITE_CUBE_ID, overwriting any earlier favorite.
          settings_.setString("FAVORITE_CUBE_ID",deviceID);
          showSnackbar(getString(R.string.cube_as_favorite),true);
        }
        else
        if (v.getId()==R.id.imageButtonLock)
        {
            // Only cubes where isVisible is true can be locked or unlocked; others get a warning.
            // pendingPublicCube is set first so an unlock shows the public-access snackbar.
            if (cube.isVisible())
            {
                pendingPublicCube=true;
                setLocked(!locked);
            }
            else
            {
                showSnackbar(getString(R.string.not_owner_warning),false);
            }
        }
        else
        if (v.getId()==R.id.assistant_button)
        {
            // One button toggles association: an empty account starts sign-in, anything else signs
            // out.
            if (assistantAccount.length()==0)
                startAssistantSignIn();
            else signOutAssistant();
        }

    }


    /**
     * Precondition: the DEVICE_ID extra must name a cube CubeManager knows, since hasPassword is
     * called on the result right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_cube_activity);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        errorView=(TextView)findViewById(R.id.textViewError);
        formLayout=(ConstraintLayout)findViewById(R.id.form_ssid_pass);
        sendButton=(Button)findViewById(R.id.send_button);
        associateAssistantButton=(Button)findViewById(R.id.assistant_button);
        editDeviceName =(EditText)findViewById(R.id.editTextDeviceName);
        editAltitude =(EditText)findViewById(R.id.editTextAlt);
        editOffsetTemp=(EditText)findViewById(R.id.editTextOffsetTemp);
        editPassword=(EditText)findViewById(R.id.editTextPass);
        thumbnailView= (ImageView)findViewById(R.id.thumbnail);
        deleteButton=(ImageButton)findViewById(R.id.imageButtonDelete);
        photoButton=(ImageButton)findViewById(R.id.imageButtonPhoto);
        shareButton=(ImageButton)findViewById(R.id.imageButtonShare);
        favoriteButton=(ImageButton)findViewById(R.id.imageButtonFavorite);
        editMaxTemp=(EditText)findViewById(R.id.editTextTempMaxi);
        editMinTemp=(EditText)findViewById(R.id.editTextTempMini);
        lockButton=(ImageButton)findViewById(R.id.imageButtonLock);
        deviceIdView=(TextView)findViewById(R.id.textViewDeviceId);
        userNameView=(TextView)findViewById(R.id.textViewUsername);

        // Hidden at start; nothing else in this class shows it again.
        errorView.setVisibility(View.GONE);
        sendButton=(Button)findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        thumbnailView.setClickable(true);
        thumbnailView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        linkHelpView=(TextView)findViewById(R.id.textView_link_help);
        linkHelpView.setMovementMethod(LinkMovementMethod.getInstance());
        linkHelpView.setText(Html.fromHtml(getResources().getString(R.string.link_help_public)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_cube));
        deviceID = getIntent().getStringExtra("DEVICE_ID");
        this.cube=CubeManager.getInstance().findCube(deviceID);
        locked=this.cube.hasPassword();
        deviceIdView.setText(deviceID);
        associateAssistantButton.setOnClickListener(this);
        // Restores the association display from an account already signed in, so it survives
        // reopening the screen without a new sign-in.
        GoogleSignInAccount account =  GoogleSignIn.getLastSignedInAccount(this);
        if (account != null)
        {
              assistantAccount=account.getEmail();
              userNameView.setText(assistantAccount);
              userNameView.setTextColor(getResources().getColor(R.color.colorAccent));
              associateAssistantButton.setText(getString(R.string.dissociate_from_assistant));
        }


        // formatage de l'altitude selon le focus
        editAltitude.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus shows the editing format; losing it parses the text, keeps the
                // previous elevation if parsing fails, and always rewrites the display format.
                if (hasFocus)
                    editAltitude.setText(cube.formatElevation(true));
                else {
                    String newValueString = editAltitude.getText().toString();
                    double altitude;
                    try {
                        altitude = Double.parseDouble(newValueString);
                        cube.setElevation(altitude);
                    } catch (Exception ex) {
                    }
                    editAltitude.setText(cube.formatElevation(false));
                }
            }
        });

        editOffsetTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Offsets below -999 are shown as "0 °C" for editing.
                    if (cube.getOffsetTemperature() < -999)
                        editOffsetTemp.setText("0 °C");
                    else
                        editOffsetTemp.setText(cube.formatOffsetTemperature(true));
                } else {
                    String newValueString = editOffsetTemp.getText().toString();
                    double offsetTemp = 0;
                    try {
                        offsetTemp = Double.parseDouble(newValueString.replace(",", ".")); // on support la virgule en float
                        cube.setOffsetTemperature(offsetTemp);
                    } catch (Exception ex) {
                    }
                    editOffsetTemp.setText(cube.formatOffsetTemperature(false));
                }
            }
        });
        editMinTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // An unset (-999) threshold opens as an empty field. On focus loss an empty or
                // unparsable entry resets it to -999, for example "" becomes -999 and "4,5"
                // becomes 4.5.
                if (hasFocus) {
                    if (cube.getMinTemperature() == -999)
                        editMinTemp.setText("");
                    else
                        editMinTemp.setText(cube.formatTemperature(cube.getMinTemperature(), true, getString(R.string.alert_none)));
                } else {
                    String newValueString = editMinTemp.getText().toString();
                    double newDoubleTemp = -999;
                    try {
                        newDoubleTemp = Double.parseDouble(newValueString.replace(",", ".")); // on support la virgule en float
                        cube.setMinTemperature(newDoubleTemp);
                    } catch (Exception ex) {
                        cube.setMinTemperature(-999);
                    }
                    editMinTemp.setText(cube.formatTemperature(cube.getMinTemperature(), false, getString(R.string.alert_none)));
                }
            }
        });
        editMaxTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (cube.getMaxTemperature() == -999)
                        editMaxTemp.setText("");
                    else
                        editMaxTemp.setText(cube.formatTemperature(cube.getMaxTemperature(), true, getString(R.string.alert_none)));
                } else {
                    String newValueString = editMaxTemp.getText().toString();
                    double newDoubleTemp = -999;
                    try {
                        newDoubleTemp = Double.parseDouble(newValueString.replace(",", ".")); // on support la virgule en float
                        cube.setMaxTemperature(newDoubleTemp);
                    } catch (Exception ex) {
                        cube.setMaxTemperature(-999);
                    }
                    editMaxTemp.setText(cube.formatTemperature(cube.getMaxTemperature(), false, getString(R.string.alert_none)));
                }
            }
        });
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Shows the password in clear text while the field has focus and masks it again
                // once focus leaves.
                if (hasFocus)
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                else
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // input invisible
            }
        });

        loadThumbnail();

        // The fetched cube arrives later in onCubeInfo, which overwrites the form filled from the
        // locally stored cube.
        CubeInfoFetcher task = new CubeInfoFetcher(this);
        task.buildRequest(this.cube.getDeviceId(), this.cube.isVisible(), true);
        task.execute("");

        requestStoragePermissions();

        // The help link is shown only when the cube has no password; setLocked may change this
        // later.
        showCubeForm();

        // réinitialise l'état focusable des EditText
        editAltitude.setFocusableInTouchMode(false);
        editAltitude.setFocusable(false);
        editAltitude.setFocusableInTouchMode(true);
        editAltitude.setFocusable(true);

        editOffsetTemp.setFocusableInTouchMode(false);
        editOffsetTemp.setFocusable(false);
        editOffsetTemp.setFocusableInTouchMode(true);
        editOffsetTemp.setFocusable(true);

        editMinTemp.setFocusableInTouchMode(false);
        editMinTemp.setFocusable(false);
        editMinTemp.setFocusableInTouchMode(true);
        editMinTemp.setFocusable(true);

        editMaxTemp.setFocusableInTouchMode(false);
        editMaxTemp.setFocusable(false);
        editMaxTemp.setFocusableInTouchMode(true);
        editMaxTemp.setFocusable(true);

        editDeviceName.setFocusableInTouchMode(false);
        editDeviceName.setFocusable(false);
        editDeviceName.setFocusableInTouchMode(true);
        editDeviceName.setFocusable(true);

    }

    /**
     * The up arrow always returns RESULT_OK with photo_changed true, whether or not the photo was
     * changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent data = new Intent();
                data.putExtra("photo_changed",true);
                setResult(RESULT_OK, data);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        savePendingState();
    }


    public void showCubeForm() {
        formLayout.setVisibility(View.VISIBLE);
        if (!cube.hasPassword()) {
            linkHelpView.setVisibility(View.VISIBLE);
        }
    }

    public void savePendingState() {

    }

    /**
     * Reads the device id's PNG from the files folder, the same file saveThumbnail writes; if
     * there is no file, the view keeps its current image.
     */
    public void loadThumbnail() {

        File folder=getFilesDir();
        File thumbnailFile=new File(folder,cube.getDeviceId()+".png");
        if (thumbnailFile.exists()) {
            Bitmap bt = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
            thumbnailView.setImageBitmap(bt);
        }

    }



}
