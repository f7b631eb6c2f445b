/*
 * Accepts an ACTION_VIEW intent that carries a data URI and relays that URI to TwoNavActivity in a
 * new task, then finishes. Any other action, or a missing URI, leaves the activity open with
 * nothing done.
 */
package com.calvitec.twonav;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public class FilesReceiver extends Activity {
    public FilesReceiver()
    {
        //DEBUG
        DebugConfig debug = new DebugConfig();
        if(debug.enabled) {
            Log.i("twonav", "FilesReceiver CONSTRUCT");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                Log.d("twonav", "FilesReceiver data   : " + data);
                Log.d("twonav", "> FilesReceiver filePath  : " + data.getEncodedPath());

                // ** Create a new Intent for TwoNavActivity **
                Intent twonavIntent = new Intent(this, TwoNavActivity.class);
                twonavIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any flags set before it, so the read grant has to be added
                // after it with addFlags.
                twonavIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the started activity read the URI passed on through setData.
                twonavIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Forward the file uri to the main activity
                twonavIntent.setData(data);
                startActivity(twonavIntent);
                // Finishes only after a successful relay.
                finish();
            }

        }
    }
}
