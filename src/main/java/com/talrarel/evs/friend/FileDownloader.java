/*
 * Sends HTTP GET and JSON POST requests that return the response body as text, and streams a URL's
 * content into a local file. Each of the three entry points first passes its URL through
 * toServerUrl, so one call to setServerAddress redirects every request aimed at the fixed server
 * hosts. get and post add a Basic Authorization header built from the static AppUtils.authToken at
 * call time, so callers must set that token before each request. Requests return null, or false
 * for downloads, on any non-200 status or on a caught exception.
 */
package com.talrarel.evs.friend;

import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 功能：http post/get 请求及文件下载
 */
public class FileDownloader {
    private static String TAG = "HttpImpl";
    /**
     * Both timeouts are in milliseconds: 1,000,000 ms is about 16.7 minutes. get applies both of
     * them, and downloadFile applies only the connect timeout.
     */
    private static int CONNECT_TIMEOUT = 1000000;
    private static int READ_TIMEOUT = 1000000;
    private static String CHARSET = "utf-8";
    private static String CONTENT_TYPE_JSON = "application/json";
    private static String NEWLINE = "\n";
    /** 代码中写明的服务器地址（接口服务器、图片与存储服务器） */
    private static final Pattern SERVER_HOSTS = Pattern.compile(
            "http://(203\\.0\\.113\\.10:80|imagestore\\.example|storage\\.example|storage1\\.catalog\\.example)(?=/)");
    /** 服务器地址设置：null 时使用代码中写明的地址，否则这些地址都改指向它（如 http://127.0.0.1:8080） */
    private static volatile String serverAddress = null;

    /**
     * Stored in a volatile field, so the new value is seen by the next request on any thread.
     * Passing null switches back to the hosts written in the code.
     */
    public static void setServerAddress(String address) {
        serverAddress = address;
    }

    /**
     * 请求时把代码中写明的服务器地址换成设置的地址
     * @param url 代码中的地址
     * @return 实际请求的地址
     */
    public static String toServerUrl(String url) {
        // Reads the volatile field once, so a concurrent change cannot give a null check and a
        // concatenation that use different values.
        String address = serverAddress;
        if (address == null || url == null) {
            return url;
        }
        Matcher matcher = SERVER_HOSTS.matcher(url);
        // lookingAt anchors the match at the start of the URL but not at its end, and the
        // lookahead requires a '/' right after the host, so matcher.end() sits just before the
        // path. For example, with address A, a matched host followed by /service/x becomes
        // A/service/x. An https URL, or a host followed by anything other than '/', is returned
        // unchanged.
        return matcher.lookingAt() ? address + url.substring(matcher.end()) : url;
    }

    /**
     * 利用post向服务器发送json消息
     * @param url 请求地址
     * @param param json消息体
     * @return 响应内容，失败时为null
     */
    public static String post(String url, String param) {
        // The header map is built before the request, so it carries whatever token is set at this
        // moment.
        Map<String, String> http_headers = buildAuthHeaders();
        // Created without the timeout params that get uses, so the library's default timeouts
        // apply here.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(toServerUrl(url));
            if (http_headers != null)
            {
                for (String key : http_headers.keySet()) {
                    httpPost.addHeader(key, http_headers.get(key));
                }
            }
            // The body is encoded as UTF-8, and the content type is then overridden to
            // application/json on the same entity.
            httpPost.setEntity(new StringEntity(param, CHARSET));
            ((StringEntity)httpPost.getEntity()).setContentType(CONTENT_TYPE_JSON);
            HttpResponse response = client.execute(httpPost);

            // The whole body is read before the status is checked. Each line gets "\n" appended,
            // so "a\r\nb" comes back as "a\nb\n".
            InputStream inputStrem = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStrem, CHARSET));
            StringBuilder response_text = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                response_text.append(line + NEWLINE);
            }
            inputStrem.close();

            // Only 200 counts as success. Any other status returns null even when the server sent
            // a body.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Logger.logDebug(TAG, "success");
            } else {
                Logger.logError(TAG, "fail");
                return null;
            }
            return response_text.toString();
        } catch (Exception e) {
            // Catches every exception, including a response with no entity. It logs the exception
            // and falls through to return null.
            Logger.logError(TAG, "post fail: " + e.toString());
        }finally
        {
            if (client != null)
            {
                // Runs on every path, including the early return null, and releases the client's
                // connections.
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Works like post, but sets connect and read timeouts and logs the body on success. It catches
     * only ClientProtocolException and IOException, so a runtime exception, such as one from an
     * unparseable URL in the HttpGet constructor, propagates after the finally block.
     */
    public static String get(String url) {
        // Stays null until the client is built, so a failure before that point skips the shutdown.
        HttpClient httpClient = null;
        HttpGet httpget;
        try {
            httpget = new HttpGet(toServerUrl(url));
            Map<String, String> headers = buildAuthHeaders();
            if (headers != null)
            {
                for (String key : headers.keySet()) {
                    httpget.addHeader(key, headers.get(key));
                }
            }
            //设置请求和传输超时时间
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpget);
            InputStream inputStrem = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStrem, CHARSET));
            StringBuilder response_text = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                response_text.append(line + NEWLINE);
            }
            inputStrem.close();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Logger.logDebug(TAG, "success");
            } else {
                Logger.logError(TAG, "fail");
                return null;
            }
            Logger.logDebug(TAG, "http request result: " + response_text.toString());
            return response_text.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * 为HTTP请求构造HEADER
     * @return 请求头
     */
    private static Map<String, String> buildAuthHeaders()
    {
        // A new map is built on each call and it is never null, so callers always send exactly one
        // header.
        Map<String, String> requestHeaders = new HashMap<String, String>();
        // This is plain string concatenation, so a null token is sent as "Basic null".
        requestHeaders.put("Authorization", "Basic " + AppUtils.authToken);
        // The token itself is masked in the log.
        Logger.logDebug(TAG, "TOKEN: ***");
        return requestHeaders;
    }

    /**
     * 功能：下载文件
     * @param fileAddress string类型的网络路径
     * @param filePath string类型的本地路径，可以带上文件名
     * @return true 为下载成功,false 失败
     */
    public static boolean downloadFile(String fileAddress, String filePath)
    {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            URL url = new URL(toServerUrl(fileAddress));
            connection = (HttpURLConnection)url.openConnection();
            // Only the connect timeout is set. Reads use the connection's default.
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod("GET");

            in = connection.getInputStream();	// get请求的输入流

            // HttpURLConnection.getInputStream above already throws for status 400 and up, so
            // those cases reach the catch. This check also rejects other 2xx and 3xx codes.
            if (connection.getResponseCode() == HttpStatus.SC_OK)
            {
                // Creates the file or truncates an existing one. Its parent directory must already
                // exist, or this throws and the method returns false.
                out = new FileOutputStream(filePath);
                // The data is copied in chunks of up to 1024 bytes, and each chunk is flushed as
                // it is written.
                byte[] buffer = new byte[1024];		// 待读取的buffer

                int len = 0;
                while ((len = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, len);
                    out.flush();
                }
                // The finally block closes both streams before this true reaches the caller.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
            {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null)
            {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on a non-200 status or after a caught exception.
        return false;
    }
}
