/*
 * Backs up or restores the app database on a worker thread and reports the outcome to the caller.
 * An intent whose "type" extra is "I" restores from backup.dat in an inzx folder on external
 * storage, and any other value exports to that file. Export writes one line per string from
 * MyDBSource.exportDB, and import reads every line back and hands the list to restoreDB. Either
 * path produces a status message, which is sent back through the PendingIntent given in the
 * "result" extra, tagged with RESULT_CODE.
 */
package com.Cyritix.Area.nzx;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.Cyritix.Area.nzx.db.MyDBSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ImportExportService extends IntentService {
    private static final String TAG = "com.Cyritix.Area.nzx.ImportExportService";
    /**
     * Derived from a fixed string's hash, so the caller can match the reply against the same
     * constant.
     */
    public static final int RESULT_CODE = "importExport".hashCode();
    public static final String PARAM = "type";
    public static final String RESULT = "result";

    public ImportExportService() {
        super("thread-name");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            String returnMsg;
            String operationPerformed = intent.getStringExtra(PARAM);
            // Only the exact value "I" imports; a missing extra (null) or any other string
            // exports, because "I".equals(null) is false.
            if("I".equals(operationPerformed)) {
                returnMsg = performImportData();
            } else {
                returnMsg = performExportData();
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT, returnMsg);
            // The caller must put a PendingIntent under RESULT; without one, reply is null, the
            // send fails, and the Throwable catch only logs it, so no reply is delivered.
            PendingIntent reply = intent.getParcelableExtra(RESULT);
            reply.send(this, RESULT_CODE, resultIntent);
        } catch (PendingIntent.CanceledException e) {
        } catch (Throwable e) {
            Log.e(TAG, "err:" + e.getMessage(), e);
        }
    }

    private String performExportData() {
        String exportMessage;
        FileOutputStream fileOutputStream;
        OutputStreamWriter myOutWriter;
        try {
            String backupDataDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dirFile = new File(backupDataDir + "/inzx/");
            // mkdir creates only the last folder level, so the external storage root must already
            // exist.
            if(!dirFile.exists()) {
                dirFile.mkdir();
            }
            File file = new File(dirFile, "backup.dat");
            if (!file.exists()) {
                file.createNewFile();
            }
            // A FileOutputStream opened without append truncates the file, so each export replaces
            // the previous backup.
            fileOutputStream = new FileOutputStream(file);
            myOutWriter =new OutputStreamWriter(fileOutputStream);
            MyDBSource dataSource = new MyDBSource(this);
            dataSource.open();
            List<String> exportData = dataSource.exportDB();
            dataSource.close();
            // Import reads with readLine, which accepts any of the platform line endings written
            // here.
            String newLine = System.getProperty("line.separator");
            for(String s : exportData) {
                myOutWriter.write(s + newLine);
            }
            myOutWriter.close();
            fileOutputStream.close();
            // Reports one fewer than the number of lines written, e.g. 11 exported lines give "10
            // records backup."
            exportMessage = "Success. " + (exportData.size() - 1) + " records backup.";
        } catch(Throwable e) {
            exportMessage = "Error while backing up data:" + e.getMessage();
        }
        return exportMessage;
    }

    private String performImportData() {
        String importMessage;
        String backupDataDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dirFile = new File(backupDataDir + "/inzx/");
        File file = new File(dirFile, "backup.dat");
        List<String> storedContent  = new ArrayList<>();
        BufferedReader inputReader;
        FileInputStream fileInputStream;
        int insertCount = -1;
        try {
            fileInputStream = new FileInputStream(file);
            inputReader = new BufferedReader(new InputStreamReader(fileInputStream));

            String row;
            while ((row = inputReader.readLine()) != null) {
                storedContent.add(row);
            }
            fileInputStream.close();

            MyDBSource dataSource = new MyDBSource(this);
            dataSource.open();
            // The finally closes the database even if restoreDB throws; that exception then
            // reaches the generic catch below.
            try {
                insertCount = dataSource.restoreDB(storedContent);
            } finally {
                dataSource.close();
            }
        } catch (FileNotFoundException e) {
            importMessage = "File not found:" + e.toString();
            return importMessage;
        } catch (IOException e) {
            importMessage = "Can not read file:" + e.toString();
            return importMessage;
        } catch (Exception e) {
            importMessage = "Error while restoring:" + e.getMessage();
            return importMessage;
        }
        // insertCount is still -1 only if restoreDB was never reached, which returns earlier; here
        // a restored count of 0 or less counts as failure.
        if(insertCount <= 0) {
            importMessage = "Data restoration failed!";
        } else {
            importMessage = "Success. " + insertCount + " records restored.";
        }
        return importMessage;
    }
}
