package com.zalvevo.park.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zalvevo.park.api.http.models.ZalveVoPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the map screens: choosing the better of two location fixes, turning cluster
 * points into map coordinates, and keeping downloaded icons as PNG files in internal storage.
 */
public final class Utils {
    private static final String TAG = "Utils";

    /**
     * 120000 ms, compared with differences of Location.getTime values, which are in milliseconds.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Location.getAccuracy is in meters, so a fix more than 200 m less accurate counts as
     * significantly worse.
     */
    private static final int SIGNIFICANT_ACCURACY_LOSS = 200;

    /**
     * Icons live in this folder of the app's files directory, the same one that
     * ZalveVoClusterManager checks for a downloaded icon.
     */
    private static final String ICON_DIR = "77";

    private Utils() {
    }

    /**
     * Whether a new fix should replace the current best one. A much newer fix wins and a much older
     * one loses; otherwise the more accurate one wins, a newer one of equal accuracy wins, and a
     * newer, slightly less accurate one wins only when it comes from the same provider.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // The age checks come before accuracy, so a fix over two minutes older loses even when it
        // is more accurate.
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates toward zero. For example, 10.7 m against 10.0 m gives 0, so the new
        // fix counts as equally accurate and a newer one wins.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > SIGNIFICANT_ACCURACY_LOSS;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * The points in the same order, as map coordinates (a cluster's polygon outline).
     */
    public static List<LatLng> getLatLngs(List<ZalveVoPoint> points) {
        // Sized to the input, so adding the points never grows the list.
        List<LatLng> latLngs = new ArrayList<>(points.size());
        for (ZalveVoPoint point : points) {
            latLngs.add(point.getLatLng());
        }
        return latLngs;
    }

    private static File getIconFile(Context context, String iconID) {
        // Creates the folder on first use, so saving and loading resolve the same path.
        File dir = new File(context.getFilesDir(), ICON_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, iconID + ".png");
    }

    /**
     * Writes the bitmap as iconID.png in the icon folder, replacing an earlier file. A null bitmap
     * (an image that could not be decoded) writes nothing.
     */
    public static void saveToInternalStorage(Context context, Bitmap bitmap, String iconID) {
        if (bitmap == null) {
            Log.e(TAG, "No bitmap to save for icon " + iconID);
            return;
        }
        File file = getIconFile(context, iconID);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save icon " + iconID + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close icon file " + iconID + ": " + e);
                }
            }
        }
    }

    /**
     * Reads iconID.png from the icon folder, scaled by the given factor (0.5f gives half the width
     * and height). Null when there is no such file or it cannot be decoded.
     */
    public static Bitmap loadImageFromStorage(Context context, String iconID, float scale) {
        File file = getIconFile(context, iconID);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            Log.e(TAG, "Could not decode icon " + iconID);
            return null;
        }
        // The result is never below 1 pixel, because createScaledBitmap rejects a zero width or
        // height. For example, 3 px times 0.1 is 0.3, which rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // At scale 1 the decoded bitmap is returned without making a second copy.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
