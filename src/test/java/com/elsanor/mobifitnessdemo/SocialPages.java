package com.elsanor.mobifitnessdemo;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a person's part in a social network's page that an SDK shows in a WebView (which
 * Robolectric does not load): the page the WebView was given is fetched from the stand-in, its form
 * is filled in and sent, and the redirect that ends it is handed to the WebView's client.
 */
public final class SocialPages {

    private static final Pattern FORM = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"");
    private static final Pattern HIDDEN = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">");

    private SocialPages() {}

    /** Signs in (and confirms) on the page the WebView under root was given, then lets its client see the redirect. */
    public static void submit(View root, String login, String password) throws Exception {
        WebView webView = findWebView(root);
        assertNotNull("no WebView shown", webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        String page = read(open(url));
        Matcher form = FORM.matcher(page);
        assertNotNull("no form in " + url, form.find() ? form : null);
        StringBuilder body = new StringBuilder("email=" + enc(login) + "&pass=" + enc(password));
        for (Matcher m = HIDDEN.matcher(page); m.find(); ) {
            body.append('&').append(enc(unescape(m.group(1)))).append('=').append(enc(unescape(m.group(2))));
        }
        HttpURLConnection post = open(new URL(new URL(url), form.group(1)).toString());
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        assertNotNull("the page did not end (" + post.getResponseCode() + ")", location);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }
}
