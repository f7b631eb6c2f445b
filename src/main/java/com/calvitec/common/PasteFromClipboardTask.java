/*
 * Runnable posted to the UI thread that copies the text of the primary clip's first item into
 * base.clipboardText. It then releases base.pasteDone so the waiting caller can return that text.
 */
package com.calvitec.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

class PasteFromClipboardTask implements Runnable {
    final AndroidUtilitiesBase base;

    PasteFromClipboardTask(AndroidUtilitiesBase base) {
        this.base = base;
    }

    @Override
    public void run() {
        Log.d("twonav", "DEG paste to clipboard ENTER");
        try {
            Log.d("twonav", "DEG paste to clipboard 1");
            base.clipboardManager = (ClipboardManager) base.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (Exception e) {
            Log.e("twonav+PocketBee", "DEG Clipboard Exception!!!!!!!!!!" + e);
        }
        // If getSystemService throws, any manager stored by an earlier call is still used here.
        if (base.clipboardManager != null) {
            Log.d("twonav", "DEG paste to clipboard 2");
            ClipData clipData = base.clipboardManager.getPrimaryClip();
            if (clipData != null) {
                // Only the first item is read; other items in the clip are ignored.
                ClipData.Item item = clipData.getItemAt(0);
                Log.d("twonav", "DEG paste to clipboard 3");
                // Gets the clipboard as text; non-text clips carry no text.
                CharSequence text = item.getText();
                if (text != null) {
                    base.clipboardText = text.toString();
                }
            }
        }
        // Reached on every path that does not throw, including empty and non-text clips.
        base.pasteDone.release();
    }
}
