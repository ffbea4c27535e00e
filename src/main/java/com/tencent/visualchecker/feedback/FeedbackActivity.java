/*
 * Shows a web feedback page in a WebView and lets that page attach an image from the device.
 * onCreate loads the URL from the FeedbackUrl singleton and installs clients for link routing and
 * file choosing. When the page asks for a file, its callback is stored in filePathCallback. On
 * Android M and above any missing storage permission is requested first, with the picker deferred
 * to permissionCallback until onRequestPermissionsResult runs. onActivityResult hands the chosen
 * image to the stored callback and clears it. The back key walks web history before opening
 * MainActivity, and onDestroy blanks and destroys the WebView.
 */
package com.tencent.visualchecker.feedback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.activity.MainActivity;
import com.tencent.visualchecker.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Activity {

    /**
     * Set from onShowFileChooser and run at the end of onRequestPermissionsResult, so a picker
     * blocked on permissions is launched once the request has been answered.
     */
    public interface PermissionCallback {
        void onGranted();
    }

    private WebView webView;

    /**
     * Request codes that match replies to this activity's own requests; onActivityResult and
     * onRequestPermissionsResult ignore any other code.
     */
    private int imageRequestCode = 100213;
    private int permissionRequestCode = 100214;
    /**
     * The page's pending file request, shared by the chrome client and onActivityResult; null when
     * none is open. On Lollipop and above it is given a Uri[], on older versions a single Uri.
     */
    public ValueCallback filePathCallback;
    /**
     * Wraps a GET_CONTENT request for openable images in a system chooser; the pick comes back to
     * onActivityResult under imageRequestCode.
     */
    private void launchImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, imageRequestCode);
    }

    private boolean hasPermission = false;
    private PermissionCallback permissionCallback;
    /**
     * Returns true below Android M, where there are no runtime grants, or when both storage
     * permissions are already held. Otherwise it requests only the missing ones and returns false,
     * so the caller must wait for onRequestPermissionsResult.
     */
    private boolean checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissionList.isEmpty()) {
                //请求权限方法
                String[] permissions = permissionList.toArray(new String[0]);
                //这个触发下面onRequestPermissionsResult这个回调
                requestPermissions(permissions, permissionRequestCode);
                return false;
            }
        }
        return true;
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == imageRequestCode) {
            // No pending request from the page means there is nothing to deliver.
            if (filePathCallback == null) {
                return;
            }
            Uri[] results = null;
            // A cancelled picker, a non-OK result or a result without data leaves results null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                if (uri != null) {
                    results = new Uri[]{uri};
                }
            }
            // For example, if the user backs out of the picker, Lollipop and above receive an
            // empty array and older versions receive null.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (results != null) {
                    filePathCallback.onReceiveValue(results);
                } else {
                    filePathCallback.onReceiveValue(new Uri[0]);
                }
            } else {
                filePathCallback.onReceiveValue(results != null ? results[0] : null);
            }
            // Cleared after answering so a later result cannot reach a callback that was already
            // answered.
            filePathCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        webView = findViewById(R.id.wv_feedback);
        // buildUrl returns null when encrypting the parameters fails; in that case nothing is
        // loaded and the WebView stays empty.
        String feedUrl = FeedbackUrl.getInstance().buildUrl();
        if (feedUrl == null) {
            Log.e("debug", String.format("url error: %s", feedUrl));
        } else {
            webView.loadUrl(feedUrl);
            webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
            webView.getSettings().setPluginState(WebSettings.PluginState.ON); //设置是否支持Plugin
            webView.getSettings().setUseWideViewPort(true); // 支持viewport标签
            webView.getSettings().setLoadWithOverviewMode(true); // 缩放内容以适应屏幕宽度
            webView.getSettings().setAllowFileAccess(false); // 不允许访问本地文件
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
            webView.getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
            webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of the page is enabled only when the app is built debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links with the custom scheme go to the system as a VIEW intent. If starting
                    // the activity throws, for example because nothing handles the scheme, true
                    // still keeps the WebView from loading the link. All other links load in this
                    // WebView.
                    if (url == null) return false;
                    try {
                        if (url.startsWith("aisee://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                    //其他url在当前WebView中加载
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @SuppressLint("NewApi")
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // A request that is still open is answered with null first, so only one
                    // request is ever stored.
                    if (FeedbackActivity.this.filePathCallback != null) {
                        FeedbackActivity.this.filePathCallback.onReceiveValue(null);
                    }
                    Log.i("UPFILE", "file chooser params：" + fileChooserParams.toString());
                    FeedbackActivity.this.filePathCallback = filePathCallback;

                    // Returning true tells the WebView that this activity will answer the
                    // callback, either right away through the picker or later through
                    // permissionCallback.
                    hasPermission = checkStoragePermissions();
                    if (hasPermission) {
                        launchImageChooser();
                    } else {
                        setPermissionCallback(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                launchImageChooser();
                            }
                        });
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is replaced with empty content before its history is cleared and the view
            // is destroyed; the field is then nulled so the view is not used again.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It goes back in web history, and on the first page it starts
        // MainActivity instead of finishing this activity. Other keys get the default handling.
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // grantResults and permissions are parallel arrays, so each stored index names a
            // denied permission in the message below.
            List<Integer> noGrantedPermissionIndexes = new ArrayList<>();
            int index = 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    noGrantedPermissionIndexes.add(index);
                }
                index++;
            }

            // If anything was denied, a warning lists the denied permissions and offers a button
            // that opens this app's settings and finishes the activity.
            if (!noGrantedPermissionIndexes.isEmpty()) {
                StringBuilder message = new StringBuilder("无法获取此权限: \n");
                for (Integer idx : noGrantedPermissionIndexes) {
                    message.append(permissions[idx]).append("\n");
                }
                message.append("请手动设置");

                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("警告");
                alertDialog.setMessage(message.toString());
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.openAppSettings(FeedbackActivity.this, getPackageName());
                        dialog.dismiss();
                        FeedbackActivity.this.finish();
                    }
                });
                alertDialog.show();
            }

            permissionCallback.onGranted();
        }
    }
}
