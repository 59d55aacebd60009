package app.core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

// One call to the server API: collects the parameters, then sends them through the app's Volley
// queue and hands the answer to its listener (the ApiClient) with the request type.
public class ApiRequest {
    public int type;
    public Context context;
    public RequestListener listener;
    public String method = "POST";
    public String url;
    public Map<String, String> params = new LinkedHashMap<String, String>();
    public Map<String, File> files = new LinkedHashMap<String, File>();

    public ApiRequest(int type, Context context, RequestListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String name, int value) {
        params.put(name, "" + value);
    }

    public void addParam(String name, long value) {
        params.put(name, "" + value);
    }

    public void addParam(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    public void addTextParam(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    public void addFile(String name, File file) {
        files.put(name, file);
    }

    public String getParam(String name) {
        return params.get(name);
    }

    // Sends the request; the answer comes back on the main thread.
    public void execute() {
        final String boundary = "----ApiRequest" + System.currentTimeMillis();
        String target = url;
        boolean get = "GET".equalsIgnoreCase(method);
        if (get && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) builder.appendQueryParameter(e.getKey(), e.getValue());
            target = builder.build().toString();
        }
        Request<String> request = new Request<String>(get ? Request.Method.GET : Request.Method.POST, target, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse resp = error.networkResponse;
                listener.handleResponse(ApiRequest.this, type, resp == null ? -1 : resp.statusCode,
                        resp == null ? null : new String(resp.data, StandardCharsets.UTF_8), "" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return files.isEmpty() ? super.getBodyContentType() : "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                if (files.isEmpty()) return super.getBody();
                try {
                    return multipartBody(boundary);
                } catch (IOException e) {
                    throw new com.android.volley.AuthFailureError("file: " + e.getMessage());
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String body) {
                listener.handleResponse(ApiRequest.this, type, 200, body, null);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        ImageLoaderProvider.getInstance(context).requestQueue.add(request);
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = new FileInputStream(e.getValue());
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
