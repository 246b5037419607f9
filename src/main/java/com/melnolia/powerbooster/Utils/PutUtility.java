package com.melnolia.powerbooster.Utils;

import com.melnolia.powerbooster.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form parameters to the promotion service, whose address is the promotion_url setting, and
 * returns the response body.
 */
public class PutUtility {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    /** Appends path to the service address; throws when the service can't be reached or refuses. */
    public String postData(String path) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        URL url = new URL(OBS.getInstance().getString(R.string.promotion_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return Utils.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
