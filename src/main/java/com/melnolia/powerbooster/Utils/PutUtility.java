package com.melnolia.powerbooster.Utils;

import com.melnolia.powerbooster.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form parameters to the promotion service, whose address is the promotion_url setting, and
 * returns the response body.
 */
public class PutUtility {

    /**
     * Keeps parameters in the order they were set. Setting a name twice keeps its first position
     * and takes the new value.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    /** Appends path to the service address; throws when the service can't be reached or refuses. */
    public String postData(String path) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            // '&' goes only between pairs, so the body reads a=1&b=2. With no parameters the body
            // is empty but is still sent as a POST.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        String address = OBS.getInstance().getString(R.string.promotion_url) + path;
        return new String(Utils.request(address, body.toString()), "UTF-8");
    }
}
