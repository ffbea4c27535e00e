/*
 * Builds the URL of the feedback page. The device's user id, hardware and OS are joined into a
 * query string, URL-encoded, encrypted with the embedded public key through Crypto and encoded to
 * a string. That result becomes the data parameter beside fixed app, pid and mode values. buildUrl
 * returns null if the encryption step throws.
 */
package com.tencent.visualchecker.feedback;

import com.tencent.visualchecker.App;
import com.tencent.visualchecker.util.Crypto;
import com.tencent.visualchecker.util.DeviceInfo;

import java.net.URLEncoder;

public class FeedbackUrl {

    private FeedbackUrl() {}

    /**
     * The holder class is initialised on the first getInstance call, so class loading creates
     * exactly one instance lazily and without locking.
     */
    private static class SingletonHolder {
        private static final FeedbackUrl INSTANCE = new FeedbackUrl();
    }

    public static final FeedbackUrl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null if encoding or encryption throws; buildUrl relies on that null to give up.
     */
    private String encryptParams(String plainText) {
        String encryptUrl = null;
        try {
            String keyValue = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq4HmoZpTcs0xnICQNAtcXqZ4jtanP37Mw7TubEXt+i80UTzasrR6I9ZH3W7Ry2sX9nJU7MtRNNiJASDORNr8JsuGgzt/DJFXky9fNQGDe630Ypq6I/N6pO5Ip4heo1OK9t/Rc1ywMTsVLGF9P0wb/Z3oXlmflhAfLsWpHw6vjwtN+kUfHAw4x/tgG+VO20DW8AvVbnlKXqQw9/1xo7dVnlPbGNgPz7ft3mJh4nRmvdrLL7g+nShikaciQeFBki8jZPDP/KHSHwopLbN5outQfGNpzZFnvyhxvcFj2cmuBBTzfSqooGK8roc3Ft/VvuGD9KZG0eRCffX7GiBZ2tcuTwIDAQAB";
            encryptUrl = Crypto.encodeToString(Crypto.encryptByPublicKey(URLEncoder.encode(plainText, "UTF-8").getBytes("UTF-8"), keyValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptUrl;
    }

    private String buildQuery() {
        String userId = DeviceInfo.getUserId(App.getAppContext());
        // The character class removes whitespace and '*' from the hardware string before it goes
        // into the query.
        String hardware = DeviceInfo.getHardware().replaceAll("[\\s*\t\n\r]", "");
        String os = DeviceInfo.getOs();
        return String.format("userid=%s&hardware=%s&os=%s", userId, hardware, os);
    }

    public String buildUrl() {
        String encryptUrl = encryptParams(buildQuery());
        if (encryptUrl == null) {
            return null;
        } else {
            String paramKey = "data";
            String pid = "1";
            String mode = "1";
            String urlFormat = "%s?appId=%s&pid=%s&mode=%s&%s=%s";
            return String.format(urlFormat, "https://h5.aisee.qq.com/submit", "YOUR_APP_ID", pid, mode, paramKey, encryptUrl);
        }
    }
}
