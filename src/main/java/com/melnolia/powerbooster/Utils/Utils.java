/*
 * Static helpers around one private preferences file, file size and two-digit formatting, and a
 * GPS check, plus an instance-based weather fetch. request is the shared HTTP path: getWetherData
 * calls it twice on a background thread, once for the JSON and once for the icon bytes, then hands
 * the parsed fields to the listener. The listener is read only when the task finishes, so it must
 * be set before the result arrives.
 */
package com.melnolia.powerbooster.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.melnolia.powerbooster.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The app's preference store, number formatting, the GPS check and the weather request.
 */
public class Utils {

    /**
     * Name of the private file that saveToPreference and getValueFromPreference both open, so
     * every key lives in one store.
     */
    private static final String PREFERENCES = "powerbooster";
    /**
     * Indexed by the power of 1024; formatFileSize clamps the index to the last entry, so sizes of
     * 1024^5 bytes and up still read in TB.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private OnFinishListener mFinishListener;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Boolean, Integer and Long are stored natively; anything else, including Float, Double and
     * null, is stored as its String.valueOf text and must be read back as a string.
     */
    public static void saveToPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory store at once and writes the file in the background, so an
        // immediate read already sees the new value.
        editor.apply();
    }

    /**
     * type must match how the key was saved, and for Boolean, Integer and Long defaultValue must
     * be a non-null value of that type, since it is cast and unboxed.
     */
    public static Object getValueFromPreference(Context context, Class type, String key, Object defaultValue) {
        SharedPreferences preferences = preferences(context);
        if (type == Boolean.class) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (type == Integer.class) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (type == Long.class) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        return preferences.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    /** At least two digits: 5 gives "05", 12 gives "12". */
    public static String DigitPad(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Number, space, unit, in steps of 1024: 12_845_056 gives "12.3 MB". */
    public static String formatFileSize(long size) {
        // Covers zero and negatives, which would otherwise reach log10 of a non-positive number.
        if (size <= 0) return "0 B";
        // The unit index is the floor of log base 1024 of size: 1500 gives 3.176 / 3.010, about
        // 1.05, so KB, and 1500 / 1024 formats as 1.5 KB. 1023 stays in B. Grouping follows the
        // default locale.
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), SIZE_UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + SIZE_UNITS[unit];
    }

    public static boolean checkGPSEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The body of address's answer; with a form, posted form-encoded. Throws when the server can't
     * be reached or doesn't answer 200.
     */
    static byte[] request(String address, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // Any code other than 200, other 2xx codes included, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            return readBytes(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches the weather for param ("lat=..&lon=..") off the main thread from the weather_url
     * setting, with its icon from weather_icon_url, and hands it to the finish listener on the main
     * thread. A failed request delivers nothing.
     */
    public void getWetherData(final String param) {
        final Context context = OBS.getInstance();
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                try {
                    JSONObject json = new JSONObject(new String(request(context.getString(R.string.weather_url) + param, null), "UTF-8"));
                    JSONObject weather = json.getJSONArray("weather").getJSONObject(0);
                    String icon = weather.getString("icon");
                    byte[] image = request(context.getString(R.string.weather_icon_url) + icon + ".png", null);
                    // decodeByteArray yields null for bytes that aren't an image, and that null is
                    // delivered as the icon rather than treated as a failure.
                    Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length);
                    // The temperature is rounded to a whole number: 21.6 becomes "22°C".
                    String temp = Math.round(json.getJSONObject("main").getDouble("temp")) + "\u00b0C";
                    return new Object[]{json.getString("name"), icon, decoded, weather.getString("main"),
                            weather.getString("description"), temp};
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object[] r) {
                if (r != null && mFinishListener != null) {
                    mFinishListener.onFinished((String) r[0], (String) r[1], (Bitmap) r[2], (String) r[3], (String) r[4], (String) r[5]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    public interface OnFinishListener {
        void onFinished(String City, String iconName, Bitmap decodedIcon, String Title, String Description, String temp);
    }
}
