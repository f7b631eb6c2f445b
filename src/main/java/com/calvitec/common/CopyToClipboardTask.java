/*
 * Runnable posted to the UI thread that puts base.clipboardText on the system clipboard as plain
 * text. It stores the manager and clip back into base.
 */
package com.calvitec.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

class CopyToClipboardTask implements Runnable {
    final AndroidUtilitiesBase base;

    CopyToClipboardTask(AndroidUtilitiesBase base) {
        this.base = base;
    }

    @Override
    public void run() {
        Log.d("twonav", "DEG copy to clipboard ENTER");
        try {
            Log.d("twonav", "DEG copy to clipboard 1");
            base.clipboardManager = (ClipboardManager) base.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            base.clipData = ClipData.newPlainText("text", base.clipboardText);
            base.clipboardManager.setPrimaryClip(base.clipData);
        } catch (Exception e) {
            Log.d("twonav", "DEG copy to clipboard ERROR:" + e);
        }
        Log.d("twonav", "DEG copy to clipboard 2");
        // Released after the catch, so the waiting caller resumes even when the copy throws.
        base.copyDone.release();
    }
}
