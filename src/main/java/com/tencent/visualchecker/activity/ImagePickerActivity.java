/*
 * Hands a gallery pick back to a caller that need not be an activity. launch stores the listener
 * in a static map under a request code taken from the clock, puts that code in the intent and
 * starts this activity in a new task. onCreate reads the code back and opens the system image
 * picker with it. The picker's result then returns under the same code, so onActivityResult can
 * find the matching listener, pass it the picked Uri, drop the map entry and finish.
 */
package com.tencent.visualchecker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tencent.visualchecker.service.ResultListener;

import java.util.HashMap;
import java.util.Map;

public class ImagePickerActivity extends Activity {
    /**
     * Static, so it is shared by every instance and keyed by request code; an entry lives from
     * launch until the matching onActivityResult.
     */
    private static Map<Integer, ResultListener<Uri>> pendingCallbacks =
            new HashMap<Integer, ResultListener<Uri>>();

    protected static void registerCallback(int requestCode, ResultListener<Uri> callback) {
        // A code already in the map keeps its first listener, and a null listener is never stored.
        if (!pendingCallbacks.containsKey(requestCode) && callback != null) {
            pendingCallbacks.put(requestCode, callback);
        }
    }

    public static void launch(Context context, ResultListener<Uri> callback) {
        if (context != null) {
            Intent intent = new Intent(context, ImagePickerActivity.class);
            // Milliseconds taken modulo Integer.MAX_VALUE so the code fits a non-negative int; a
            // time 5 ms past a multiple of 2147483647 gives code 5.
            int requestCode = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
            intent.putExtra("ImagePickerRequestCode", requestCode);
            // Required because callers may pass a non-activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            registerCallback(requestCode, callback);
            context.startActivity(intent);
        }
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick calls the listener. It is removed and the activity finishes
        // either way.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            ResultListener<Uri> callback = pendingCallbacks.get(requestCode);
            if (callback != null) {
                try {
                    callback.onResult(uri);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Removed on cancel as well as on success, so an abandoned pick leaves no listener behind.
        pendingCallbacks.remove(requestCode);
        finish();
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 when the extra is absent.
        int requestCode = intent.getIntExtra("ImagePickerRequestCode", -1);
 
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker's result comes back with this same code, which is the key onActivityResult
        // looks up.
        startActivityForResult(photoPickerIntent, requestCode);
    }
}
