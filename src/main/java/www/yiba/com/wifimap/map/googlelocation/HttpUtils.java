/*
 * Blocking HTTP GET and POST helpers built on HttpURLConnection. Callers must run them off the
 * Android main thread, as GoogleLocationUtils does with its own thread. Both read the whole
 * response and pass the status code, status message and body text to an IWebCallback. They differ
 * on failure: GET reports every exception as status 404 with a null body, while POST only logs the
 * exception and never calls back. Both close the stream and disconnect in finally.
 */
package www.yiba.com.wifimap.map.googlelocation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    public static interface IWebCallback {
        public void onCallback(int statusCode, String reasonPhrase, String info);
    }

    /**
     * A null url does nothing and never calls the callback. Headers are optional. Connecting times
     * out after 5 seconds, but no read timeout is set.
     */
    public void getURLResponse(String url, HashMap<String, String> headers, IWebCallback webCallback) {
        if (url != null) {
            InputStream is = null;
            HttpURLConnection con = null;
            StringBuffer buffer = new StringBuffer();
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(5000);
                con.setRequestMethod("GET");
                if (headers != null) {
                    Iterator iterator = headers.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        con.addRequestProperty(key, headers.get(key));
                    }
                }

                is = con.getInputStream();
                // No charset is given, so the body is decoded with the platform default.
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);
                String line = null;
                // A newline is added after every line, including the last, so a body of "a\nb"
                // becomes "a\nb\n".
                while (true) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    buffer.append(line);
                    buffer.append("\n");
                }
                // HttpURLConnection.getInputStream throws for error statuses such as 4xx and 5xx,
                // so this callback only sees successful responses, and errors go to the catch
                // block.
                if (webCallback != null) {
                    webCallback.onCallback(con.getResponseCode(),
                            con.getResponseMessage(), buffer.toString());
                }
            } catch (Exception e) {
                Log.e("wesharelite", "getURLResponse" + e.toString());
                // Every failure, whether a timeout, an unknown host or a real server error, is
                // reported as 404 with the exception text as the reason and a null body, so
                // callbacks must handle a null info.
                if (webCallback != null) {
                    webCallback.onCallback(404, e.toString(), null);
                }
            } finally {
                // A failure while closing is only logged; the callback has already run by then.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("-----1e2", e.toString());
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }

            }
        }


    }


    /**
     * Sends content as the raw request body, so content must not be null. A null write throws
     * inside the try and is only logged, with no callback.
     */
    public void postURLResponse(String URL, HashMap<String, String> parmas, HashMap<String, String> headhers, byte[] content, IWebCallback webCallback) {

        if (URL != null) {
            InputStream is = null;
            HttpURLConnection con = null;
            StringBuffer buffer = new StringBuffer();
            try {
                con = (HttpURLConnection) new URL(URL).openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST"); //设置请求方式
                // Caller headers are set after this, and setRequestProperty replaces values, so a
                // caller header with the same name wins.
                con.setRequestProperty("Charsert", "UTF-8"); //设置请求的属性
                if (headhers != null) {
                    for (Map.Entry<String,String> en:headhers.entrySet()) {
                        con.setRequestProperty(en.getKey(), en.getValue());
                    }
                }
                if (headhers != null) {
                    for (Map.Entry<String,String> en:headhers.entrySet()) {
                        con.setRequestProperty(en.getKey(), en.getValue());
                    }
                }
                // Writing the body before getInputStream means the request is sent with the body
                // attached.
                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                dos.write(content);

                is = con.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);

                String line = null;
                while (true) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Unlike the GET helper, lines are joined with no separator, so "a\nb" comes
                    // back as "ab".
                    buffer.append(line);
                }
                if (webCallback != null) {
                    webCallback.onCallback(con.getResponseCode(),
                            con.getResponseMessage(), buffer.toString());
                }


            } catch (Exception e) {

                // No callback happens on failure, so a caller waiting for one never hears back.
                Log.e("-----1e3", e.toString());
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("-----1e4", e.toString());
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }

            }


        }

    }

}
