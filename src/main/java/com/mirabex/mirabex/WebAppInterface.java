package com.mirabex.mirabex;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    private Context context;

    public WebAppInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public String getALService() {
        return AL.getALService();
    }

    @JavascriptInterface
    public String getALSessionId() {
        return ORM.getSession();
    }

    /**
     * Always returns an empty string.
     */
    @JavascriptInterface
    public String getALEmail() {
        return "";
    }
}
