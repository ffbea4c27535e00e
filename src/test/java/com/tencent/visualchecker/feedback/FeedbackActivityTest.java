/*
 * Tests the feedback page's activity, opened the way the tutorial's feedback button opens it. The
 * web view's shadow supplies the loaded URL, the WebViewClient's link routing and the
 * WebChromeClient's file chooser. A test page asks for a file through onShowFileChooser, and the
 * callback stores the answer in a field. Storage permission decides whether the activity asks
 * first, opens the chooser at once, or warns and offers the app's settings. The back key goes back
 * in page history and, once none is left, returns to MainActivity.
 */
package com.tencent.visualchecker.feedback;

import static com.tencent.visualchecker.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * The order matters, since assertArrayEquals compares it against the request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    private FeedbackActivity activity;
    private ShadowWebView web;
    /**
     * Null until the page's callback runs; an empty array means the chooser was cancelled.
     */
    private Object[] answer;

    /**
     * Starting from the tutorial gives the activity the exact intent that MainActivity builds.
     */
    private void openFromTheTutorial() {
        MainActivity tutorial = Robolectric.setupActivity(MainActivity.class);
        tutorial.findViewById(R.id.feedback).performClick();
        Intent intent = shadowOf(tutorial).getNextStartedActivity();
        activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.wv_feedback));
    }

    /** The page's file input; the answer lands in {@code answer}. */
    private void pageAsksForAFile() {
        answer = null;
        web.getWebChromeClient().onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[] {"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
    }

    /** The image chooser's intent, answered with the picked image or cancelled. */
    private void chooserAnswers(Uri picked) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real request as EXTRA_INTENT.
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        // Results come back against the chooser intent, since that is what the activity started
        // for a result.
        shadowOf(activity).receiveResult(chooser.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
    }

    @Test
    public void feedbackPageLoadsEncryptedQueryRoutesLinksAttachesImagesAndGoesBack() {
        openFromTheTutorial();
        Uri url = Uri.parse(web.getLastLoadedUrl());
        assertEquals("https://h5.aisee.qq.com/submit", url.getScheme() + "://" + url.getHost() + url.getPath());
        // The fixed query values are checked as they stand; only the data parameter varies.
        assertEquals("1", url.getQueryParameter("pid"));
        assertEquals("1", url.getQueryParameter("mode"));
        // RSA under the embedded 2048-bit key: one 256-byte block.
        assertEquals(256, Base64.decode(url.getQueryParameter("data"), Base64.URL_SAFE).length);

        // A non-web scheme is handed to the system as ACTION_VIEW, and the link is reported as
        // handled.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "aisee://feedback/list"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("aisee://feedback/list", view.getDataString());
        WebView page = activity.findViewById(R.id.wv_feedback);
        // A web link stays in the same view and is loaded there, and it is also reported as
        // handled.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "https://h5.aisee.qq.com/list"));
        assertEquals("https://h5.aisee.qq.com/list", web.getLastLoadedUrl());

        pageAsksForAFile();
        // Without storage granted, asking for a file first requests both permissions, in this
        // order.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The grant is delivered by hand, as Robolectric shows no system prompt.
        activity.onRequestPermissionsResult(100214, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        chooserAnswers(PICKED);
        assertArrayEquals(new Uri[] {PICKED}, answer);

        // With history, back calls goBack once and consumes the key.
        web.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no history, back leaves for the tutorial.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedStorageOpensTheChooserAtOnceAndACancelAnswersEmpty() {
        openFromTheTutorial();
        // Already granted, so no request is made and the chooser is the next activity started for
        // a result.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        pageAsksForAFile();
        chooserAnswers(null);
        // A cancel still answers the page, with an empty array rather than null.
        assertArrayEquals(new Uri[0], answer);
    }

    @Test
    public void deniedStorageWarnsAndGoToSettingsOpensThisAppsSettings() {
        openFromTheTutorial();
        pageAsksForAFile();
        // One denial of the two is enough for the warning.
        activity.onRequestPermissionsResult(100214, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("警告", ((TextView) warning.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The chooser is not held back.
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getAction());
        }
        assertTrue(started.contains(Intent.ACTION_CHOOSER));

        // The negative button of this dialog is the one that opens settings.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets any work posted by the click run before the starts are read.
        idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tencent.vell.visualchecker", settings.getDataString());
        // Opening settings also finishes the activity.
        assertTrue(activity.isFinishing());
        // The chooser was never answered, so the page's callback has not run.
        assertNull(answer);
    }
}
