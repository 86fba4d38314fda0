/*
 * Backs up and restores app data through a file at <external storage>/inzx/backup.dat, showing its
 * directory, name and last backup date. The export button, or the import button after a
 * confirmation dialog, records "E" or "I" in currentOperation and calls startImportExport. That
 * method first ensures write-storage permission, asking for it and resuming from
 * onRequestPermissionsResult if needed. It then starts ImportExportService with the operation type
 * and a PendingIntent from createPendingResult. The service's message comes back through
 * onActivityResult, which shows it and rereads the backup file through setupView.
 */
package com.Cyritix.Area.nzx;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ImportExportActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ImportExportActivity.class.getName();

    private static final int REQUEST_CODE = 0;

    /**
     * Marker returned by getLastBackupDate when the first line has fewer than three fields;
     * setupView compares against it to disable import.
     */
    private static final String CORRUPTED = "data corrupted!";

    private static final int MY_PERMISSION_REQUEST_WRITE_EXT_STORAGE = 989;


    private Button btnExport;
    private Button btnImport;
    private Button btnGoogleDrive;

    private TextView directoryView;
    private TextView fileNameView;
    private TextView lastBackupView;
    private TextView statusView;

    /**
     * Holds "I" or "E" so startImportExport can be rerun unchanged after the permission dialog.
     */
    private String currentOperation;

    /**
     * Adds a banner ad view to the adViewContainer layout and requests an ad for it.
     */
    private void showbanner()
    {
        RelativeLayout admob_bottom = (RelativeLayout)findViewById(R.id.adViewContainer);
        AdView adView = new com.facebook.ads.AdView(this, this.getString(R.string.fb_banner), AdSize.BANNER_320_50);
        admob_bottom.addView(adView);
        // Add the test device in AdSettings to see test ad (make sure to check the logcat).
        AdSettings.addTestDevice("HASHED ID");
        // Request an ad.
        adView.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);

        //Change My_Toolbar as the default actionbar of windows
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //initialize buttons
        btnExport = (Button) findViewById(R.id.ie_btn_export);
        btnImport = (Button) findViewById(R.id.ie_btn_import);
        btnGoogleDrive = (Button) findViewById(R.id.ie_btn_google_drive);

        //initialize textviews
        directoryView = (TextView) findViewById(R.id.ie_text_directory);
        fileNameView = (TextView) findViewById(R.id.ie_text_file);
        lastBackupView = (TextView) findViewById(R.id.ie_text_last_backup);
        statusView = (TextView) findViewById(R.id.ie_text_status);

        btnExport.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        btnGoogleDrive.setOnClickListener(this);

        String state = Environment.getExternalStorageState();

        // Without mounted external storage both buttons are disabled and the reason is shown in
        // the status line.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            btnExport.setEnabled(false);
            btnImport.setEnabled(false);
            statusView.setText("External Storage is not available. Please ensure the external storage is available before continue.");
        }

        setupView();
    }

    /**
     * Rebuilds the labels and the import button from the backup file, creating the inzx directory
     * if it is missing. Import is enabled only when the file exists and its first line yields a
     * date rather than CORRUPTED. With no file, the labels read "Not found" and "Never".
     * updateStatus calls this again after each service result.
     */
    private void setupView(){
        String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        File directory = new File(rootDirectory+"/inzx/");
        if(!directory.exists()){
            directory.mkdir();
        }

        File backupFile = new File(directory, "backup.dat");
        String lastBackup;
        String fileName;

        btnImport.setEnabled(true);
        if (!backupFile.exists()) {
            btnImport.setEnabled(false);
        }

        if(!directory.exists() || !backupFile.exists() ){
            fileName = "Not found";
            lastBackup = "Never";
       }else{
            lastBackup = getLastBackupDate(backupFile);
            fileName = backupFile.getName();
            lastBackupView.setText(lastBackup);
            fileNameView.setText(fileName);
            if(CORRUPTED.equals(lastBackup)){
                btnImport.setEnabled(false);
            }
        }
        directoryView.setText(directory.getAbsolutePath());
        lastBackupView.setText(lastBackup);
        fileNameView.setText(fileName);
    }

    public void startImport() {
        // The flag is set before the service is started.
        MyApplication.dataJustRestored = true;
        currentOperation = "I";
        startImportExport();
    }

    public void startExport() {
        currentOperation = "E";
        startImportExport();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_WRITE_EXT_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the pending operation using the stored currentOperation; on denial
                    // nothing runs and the status line is left unchanged.
                    startImportExport();
                }
            }
        }
    }

    public void startImportExport(){

        // The permission request is asynchronous, so this call returns and
        // onRequestPermissionsResult restarts the operation once permission is granted.
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
        {
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
            {
                Toast.makeText(this, "Program will need access to device storage to export/import data", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions( this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSION_REQUEST_WRITE_EXT_STORAGE );
            return;
        }

        if("I".equals(currentOperation)){
            statusView.setText("Import initiated...");
        }else{
            statusView.setText("Export initiated...");
        }

        // createPendingResult lets the service deliver its outcome to this activity's
        // onActivityResult under REQUEST_CODE.
        PendingIntent resultIntent = createPendingResult(REQUEST_CODE, new Intent(), 0);
        // Build an intent for an action to the intent service
        Intent intentToFetch = new Intent(this, ImportExportService.class);

        // Use a PendingIntent to move information to the intent service
        intentToFetch.putExtra("type", currentOperation);
        // The operation type and the pending result travel under the keys "type" and "result".
        intentToFetch.putExtra("result", resultIntent);
        startService(intentToFetch);
    }

    /**
     * Handles the result sent back by the import/export service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE){
            // Only results with the service's RESULT_CODE are read for a "result" message; other
            // codes are ignored, and super is called either way.
            if (resultCode == ImportExportService.RESULT_CODE){
                String result = data.getStringExtra("result");
                Toast.makeText(this,result,Toast.LENGTH_LONG).show();
                updateStatus(result);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void updateStatus(String status){
        statusView.setText(status);
        // Reruns setupView because an export or import may have created or changed the backup
        // file.
        setupView();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ie_btn_export:
                startExport();
                break;
            case R.id.ie_btn_import:
                // Import overwrites current data, so it runs only after the user confirms; "No"
                // just cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Restore data from backup");
                builder.setMessage("This will override the existing data from last backup. Proceed?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startImport();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }

    }

    /**
     * Handles date retrieval from backup file.
     *
     * @param file the backup file in question
     * @return last backup date for the file passed in
     * */
    private String getLastBackupDate(File file){

        // Returned unchanged when the file's first line is missing or reading throws an
        // IOException.
        String result = "Never backup before";
        //Read text from file
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            if(line!=null) {
                String[] arr = line.split("\\|", -1);
                // The date is the third pipe-separated field: a first line "a|b|c" gives "c",
                // while "a|b" gives CORRUPTED.
                result = (arr.length>2)? arr[2] : CORRUPTED;
            }
            br.close();
        } catch (IOException ignored) {
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.import_export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home){
            // Goes to the parent activity declared for this one instead of just finishing.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
