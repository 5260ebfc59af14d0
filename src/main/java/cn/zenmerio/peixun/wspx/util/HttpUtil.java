/*
 * Runs blocking network calls, each on a newly started thread, while the caller waits on
 * FutureTask.get until the result is ready. The GET and POST helpers share one DefaultHttpClient
 * and synchronize on it, so only one of those requests runs at a time. A POST records the
 * JSESSIONID cookie after its first 200 response and sends it on later posts. Both helpers decode
 * bodies as GBK and return null for any non-200 status. downloadImage uses HttpURLConnection with
 * timeouts and returns null on any failure.
 */
package cn.zenmerio.peixun.wspx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Stays null until a successful POST finds the cookie; this class assigns it only while it is
     * null.
     */
    public static String JSESSIONID = null;
    /**
     * The shared client's cookie store collects cookies across all requests, and postRequest reads
     * the session id from it.
     */
    public static DefaultHttpClient httpClient = new DefaultHttpClient();

    private static String getRequest(final String url) throws Exception {
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                synchronized (httpClient) {
                    HttpGet request = new HttpGet(url);
                    request.setHeader("type", "Android");
                    HttpResponse response = httpClient.execute(request);
                    // Only status 200 yields a body; an exception thrown by execute reaches the
                    // caller wrapped in an ExecutionException from get.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        return EntityUtils.toString(response.getEntity(), "GBK");
                    } else {
                        return null;
                    }
                }
            }
        });
        // The caller blocks here until the worker thread finishes.
        new Thread(futureTask).start();
        return futureTask.get();
    }


    //带会话 Cookie 发送 POST 请求，首次成功时记录 JSESSIONID
    public static String postRequest(final String url, final Map<String, String> rawParams) throws Exception {
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                synchronized (httpClient) {
                    HttpPost request = new HttpPost(url);
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    // Each map entry becomes one form field; a null map throws
                    // NullPointerException inside call.
                    for (String key : rawParams.keySet()) {
                        nameValuePairs.add(new BasicNameValuePair(key, rawParams.get(key)));
                    }
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "GBK"));
                    request.setHeader("type", "Android");
                    // The session cookie is sent only once an earlier POST has captured it.
                    if (JSESSIONID != null) {
                        request.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                    }
                    HttpResponse response = httpClient.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response.getEntity(), "GBK");
                        // The cookie store is searched only while no session id is held, and the
                        // first cookie named JSESSIONID is taken.
                        if (JSESSIONID == null) {
                            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                            for (int i = 0; i < cookies.size(); i++) {
                                Cookie ck = cookies.get(i);
                                if ("JSESSIONID".equals(ck.getName())) {
                                    JSESSIONID = ck.getValue();
                                    break;
                                }
                            }
                        }
                        return result;
                    } else {
                        return null;
                    }
                }
            }
        });
        new Thread(futureTask).start();
        return futureTask.get();
    }

    //下载图片
    public static Bitmap downloadImage(final String url) {
        FutureTask<Bitmap> futureTask = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    URL mURL = new URL(url);
                    connection = (HttpURLConnection) mURL.openConnection();
                    // The connect timeout is 5 seconds and the read timeout is 10 seconds, both in
                    // milliseconds.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    InputStream inputStream = connection.getInputStream();
                    // decodeStream returns null when the bytes cannot be decoded as an image.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released on both success and failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return bitmap;
            }


        });
        new Thread(futureTask).start();
        Bitmap bitmap = null;
        try {
            // Any exception from the task is printed and null is returned, so callers must check
            // for null.
            bitmap = futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
