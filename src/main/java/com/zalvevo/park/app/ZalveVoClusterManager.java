/*
 * Keeps parking-spot markers and nested cluster overlays on a map in step with incoming puck
 * status updates and with the zoom level, through one shared instance handed out by getInstance.
 * Each puck update is first filed by its SpotTypeID. It is then walked down the cluster tree along
 * its grouping ids to a leaf cluster, where the spot is stored, its vacancy count is pushed up
 * through every ancestor and its marker is drawn; pucks whose first cluster is not loaded yet wait
 * in a limbo table until attemptUpdateLimboMarkers replays them. loadMapUI compares the zoom level
 * with each cluster's threshold to decide whether the cluster shows as a polygon with a count icon
 * or opens to show its spot markers and child clusters. Icons that are not built in are
 * downloaded, saved as files and cached in memory, and markers waiting on them are rebuilt once
 * they arrive. Most state sits in static fields that getInstance fills and clearManager empties.
 */
package com.zalvevo.park.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.PolygonOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.zalvevo.park.MainActivity;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.ZalveVoClient;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.models.ClusterData;
import com.zalvevo.park.api.http.models.MarkerData;
import com.zalvevo.park.api.http.models.PuckStatus;
import com.zalvevo.park.api.http.request.GetClusterRequest;
import com.zalvevo.park.util.Utils;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZalveVoClusterManager {

    public static final String TAG = "ZalveVoClusterManager";
    /**
     * Event bus used only to post GetClusterRequest events for clusters that are not loaded yet;
     * this class only posts to it.
     */
    private Bus mBus = BusProvider.getInstance();
    /**
     * The single shared manager. It is null before the first getInstance and after clearManager,
     * so the next getInstance builds a new one and replaces every static table.
     */
    private static ZalveVoClusterManager instance = null;
    /**
     * Must be a MainActivity, since getIconForCluster casts it to one to reach its layout
     * inflater; it is also used for resources, files and toasts.
     */
    private static Context mContext;
    /**
     * Map that every polygon and marker is added to; clearManager sets it to null.
     */
    private static GoogleMap mMap;
    /**
     * Top of the cluster tree. Clusters passed to populateClusterDataTable without a parent become
     * its children, and pucks with no grouping are stored as its own spots.
     */
    private static ClusterData rootNode;
    //hold the data structures
    private static Map<String, ClusterData> mClusterDataHashtable;
    /**
     * Clusters waiting for an icon redraw, keyed by cluster id so repeated requests within one
     * batch collapse into one entry; mStatusChecker drains it.
     */
    private static Map<String, ClusterData> mUpdatingClusterDataHashTable;
    /**
     * Puck id to the marker drawn for it. Hidden markers stay here for reuse; removeMarkerFromMap
     * deletes the entry, so the next draw builds a new marker.
     */
    private static Map<String, Marker> mMarkersHashtable;

    /**
     * SpotTypeID to (puck id to latest PuckStatus). Every update passing through
     * attemptUpdateMarkers lands here, even before its cluster exists, so filterMarkers and
     * getClosestValet can look pucks up by type.
     */
    private static Map<String, Map<String, PuckStatus>> mPuckStatusHashTable;
    /**
     * Cluster id to the pucks that arrived before that cluster was loaded;
     * attemptUpdateLimboMarkers replays a list and then drops it.
     */
    private static Map<String, ArrayList<PuckStatus>> mLimboHashTable;
    /**
     * Icon id to the pucks whose marker was created hidden while that icon downloads;
     * attemptRetryLimboIcon redraws them.
     */
    private static Map<String, ArrayList<PuckStatus>> mLimboIconHashTable;
    /**
     * Icon ids already requested by getIconFromServer in this instance. An id leaves this list
     * only when its request fails, so once any response arrives that id is not requested again.
     */
    private ArrayList<String> iconListToFetch = new ArrayList<>();
    /**
     * Cluster ids already posted as GetClusterRequest. Ids are never removed here, so each cluster
     * is requested once per manager instance.
     */
    private ArrayList<String> clusterListToFetch = new ArrayList<>();

    /**
     * SpotTypeIDs currently shown. A vacant spot counts toward cluster totals, and gets a vacant
     * icon, only when its type is in this list.
     */
    private static ArrayList<String> currentShowList;

    /**
     * Zoom level of the latest loadMapUI call; setLeafSpot compares it with a cluster's threshold
     * to decide whether a spot's marker is drawn right away.
     */
    float mCurrentZoomLevel = 0f;
    /**
     * Zoom level of the loadMapUI call before that, passed along to
     * showAnnotationsBasedOnAltitude.
     */
    float mPreviousZoomLevel = 0f;
    /**
     * Scale factor passed to Utils.loadImageFromStorage whenever an icon file is loaded, for both
     * spot and cluster icons.
     */
    private static float ICON_SCALE_MULTIPLIER = .5f;

    /**
     * Reserved icon ids. getImageBitmap decodes embedded data for these instead of downloading,
     * but updateMarkerToMap still looks for a saved file under these names first, as for any other
     * id.
     */
    public static final String DEFAULT_VACANT_ICON = "vacantDefault";
    public static final String DEFAULT_OCCUPIED_ICON = "occupiedDefault";
    public static final String DEFAULT_VALET_VACANT_ICON = "vacantValet";

    /**
     * One generator shared by all cluster icons: setContentView swaps in each newly inflated
     * layout, and makeIcon draws whichever view was set last.
     */
    private static IconGenerator iconGenerator;

    //image crafting data
    private String occupiedEncodedString = "iVBORw0KGgoAAAANSUhEUgAAAA0AAAANCAYAAABy6+R8AAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAALEwAACxMBAJqcGAAABCRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6dGlmZj0iaHR0cDovL25zLmFkb2JlLmNvbS90aWZmLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOmV4aWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vZXhpZi8xLjAvIgogICAgICAgICAgICB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iCiAgICAgICAgICAgIHhtbG5zOnhtcD0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wLyI+CiAgICAgICAgIDx0aWZmOlJlc29sdXRpb25Vbml0PjI8L3RpZmY6UmVzb2x1dGlvblVuaXQ+CiAgICAgICAgIDx0aWZmOkNvbXByZXNzaW9uPjU8L3RpZmY6Q29tcHJlc3Npb24+CiAgICAgICAgIDx0aWZmOlhSZXNvbHV0aW9uPjcyPC90aWZmOlhSZXNvbHV0aW9uPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICAgICA8dGlmZjpZUmVzb2x1dGlvbj43MjwvdGlmZjpZUmVzb2x1dGlvbj4KICAgICAgICAgPGV4aWY6UGl4ZWxYRGltZW5zaW9uPjEzPC9leGlmOlBpeGVsWERpbWVuc2lvbj4KICAgICAgICAgPGV4aWY6Q29sb3JTcGFjZT4xPC9leGlmOkNvbG9yU3BhY2U+CiAgICAgICAgIDxleGlmOlBpeGVsWURpbWVuc2lvbj4xMzwvZXhpZjpQaXhlbFlEaW1lbnNpb24+CiAgICAgICAgIDxkYzpzdWJqZWN0PgogICAgICAgICAgICA8cmRmOkJhZy8+CiAgICAgICAgIDwvZGM6c3ViamVjdD4KICAgICAgICAgPHhtcDpNb2RpZnlEYXRlPjIwMTY6MDI6MDMgMjI6MDI6NjU8L3htcDpNb2RpZnlEYXRlPgogICAgICAgICA8eG1wOkNyZWF0b3JUb29sPlBpeGVsbWF0b3IgMy40LjI8L3htcDpDcmVhdG9yVG9vbD4KICAgICAgPC9yZGY6RGVzY3JpcHRpb24+CiAgIDwvcmRmOlJERj4KPC94OnhtcG1ldGE+Ct/KTRIAAAC/SURBVCgVY2AgAzAi63m8apXQP0aWegYGRluguCoQ32Zg+H+Y6f+fRtmwsHcwtXBN91evd2BiYFgBlBCHSSLRL/8xMEQohgYeAImBNUFsYL0G5GPTAFIHAi+Z/v/WAtkINJyBAeIkvBpAysSh6hjAmqB+AEkQAGC/wjSBPU1AA1gaFDhwTcBQIgqA1UGd9/8wUVqAwQ9SB9YEigcg+yUBjcDQA6uDaAIFIyge8GgExxMsguGRC7KF2BRBwEXYpQEqEz3/vAFH4wAAAABJRU5ErkJggg==";
    /**
     * Base64 image data for DEFAULT_VACANT_ICON, decoded by getImageBitmap each time that id is
     * requested; the field on the next line serves DEFAULT_VALET_VACANT_ICON, and the one above
     * serves DEFAULT_OCCUPIED_ICON.
     */
    private String vacantEncodedString = "iVBORw0KGgoAAAANSUhEUgAAAA8AAAAPCAYAAAA71pVKAAAABGdBTUEAALGPC/xhBQAAAAlwSFlzAAALEwAACxMBAJqcGAAABCRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6dGlmZj0iaHR0cDovL25zLmFkb2JlLmNvbS90aWZmLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOmV4aWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vZXhpZi8xLjAvIgogICAgICAgICAgICB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iCiAgICAgICAgICAgIHhtbG5zOnhtcD0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wLyI+CiAgICAgICAgIDx0aWZmOlJlc29sdXRpb25Vbml0PjI8L3RpZmY6UmVzb2x1dGlvblVuaXQ+CiAgICAgICAgIDx0aWZmOkNvbXByZXNzaW9uPjU8L3RpZmY6Q29tcHJlc3Npb24+CiAgICAgICAgIDx0aWZmOlhSZXNvbHV0aW9uPjcyPC90aWZmOlhSZXNvbHV0aW9uPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICAgICA8dGlmZjpZUmVzb2x1dGlvbj43MjwvdGlmZjpZUmVzb2x1dGlvbj4KICAgICAgICAgPGV4aWY6UGl4ZWxYRGltZW5zaW9uPjE1PC9leGlmOlBpeGVsWERpbWVuc2lvbj4KICAgICAgICAgPGV4aWY6Q29sb3JTcGFjZT4xPC9leGlmOkNvbG9yU3BhY2U+CiAgICAgICAgIDxleGlmOlBpeGVsWURpbWVuc2lvbj4xNTwvZXhpZjpQaXhlbFlEaW1lbnNpb24+CiAgICAgICAgIDxkYzpzdWJqZWN0PgogICAgICAgICAgICA8cmRmOkJhZy8+CiAgICAgICAgIDwvZGM6c3ViamVjdD4KICAgICAgICAgPHhtcDpNb2RpZnlEYXRlPjIwMTY6MDI6MDMgMTY6MDI6Nzc8L3htcDpNb2RpZnlEYXRlPgogICAgICAgICA8eG1wOkNyZWF0b3JUb29sPlBpeGVsbWF0b3IgMy40LjI8L3htcDpDcmVhdG9yVG9vbD4KICAgICAgPC9yZGY6RGVzY3JpcHRpb24+CiAgIDwvcmRmOlJERj4KPC94OnhtcG1ldGE+CtotmOIAAAECSURBVCgVpZKxDgFBEIZnjnsAj4AoFBo61XkCj6KUiAhCQec5ruEhlDQqkVxEqVGpNmfNv3srIsgdU9zOXP5vZ3fnJ/oj+JUttbs1yukO36hOTBXSdNAebSnmRbSa7Z71DzgIhvlT4dpj4r4I/GdRkitNehLlj1MKwxj/PCdKwJHU70DIfNl4VI6LPceYzjgqe3rzBXR6rErfuIEr2M5yx5QgYB9vgsTA5nFQpQynt53xqlki0VtYxpGFxfigN7CZYwba6W1nMYCwKiWvYBhoc/hc9utzodpkmWML9bcQo4yj5TyExnaWxDiHaSDppxMosevA6EBKPOxpS6Is3nbMT+sdhQFVORggtccAAAAASUVORK5CYII=";
    private String valetVacantEncodedString = "iVBORw0KGgoAAAANSUhEUgAAAEIAAABCCAYAAADjVADoAAAAAXNSR0IArs4c6QAAAAlwSFlzAAALEwAACxMBAJqcGAAABCRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IlhNUCBDb3JlIDUuNC4wIj4KICAgPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICAgICAgPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIKICAgICAgICAgICAgeG1sbnM6dGlmZj0iaHR0cDovL25zLmFkb2JlLmNvbS90aWZmLzEuMC8iCiAgICAgICAgICAgIHhtbG5zOmV4aWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20vZXhpZi8xLjAvIgogICAgICAgICAgICB4bWxuczpkYz0iaHR0cDovL3B1cmwub3JnL2RjL2VsZW1lbnRzLzEuMS8iCiAgICAgICAgICAgIHhtbG5zOnhtcD0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wLyI+CiAgICAgICAgIDx0aWZmOlJlc29sdXRpb25Vbml0PjI8L3RpZmY6UmVzb2x1dGlvblVuaXQ+CiAgICAgICAgIDx0aWZmOkNvbXByZXNzaW9uPjU8L3RpZmY6Q29tcHJlc3Npb24+CiAgICAgICAgIDx0aWZmOlhSZXNvbHV0aW9uPjcyPC90aWZmOlhSZXNvbHV0aW9uPgogICAgICAgICA8dGlmZjpPcmllbnRhdGlvbj4xPC90aWZmOk9yaWVudGF0aW9uPgogICAgICAgICA8dGlmZjpZUmVzb2x1dGlvbj43MjwvdGlmZjpZUmVzb2x1dGlvbj4KICAgICAgICAgPGV4aWY6UGl4ZWxYRGltZW5zaW9uPjY2PC9leGlmOlBpeGVsWERpbWVuc2lvbj4KICAgICAgICAgPGV4aWY6Q29sb3JTcGFjZT4xPC9leGlmOkNvbG9yU3BhY2U+CiAgICAgICAgIDxleGlmOlBpeGVsWURpbWVuc2lvbj42NjwvZXhpZjpQaXhlbFlEaW1lbnNpb24+CiAgICAgICAgIDxkYzpzdWJqZWN0PgogICAgICAgICAgICA8cmRmOkJhZy8+CiAgICAgICAgIDwvZGM6c3ViamVjdD4KICAgICAgICAgPHhtcDpNb2RpZnlEYXRlPjIwMTYtMDEtMTRUMTg6MDE6MDU8L3htcDpNb2RpZnlEYXRlPgogICAgICAgICA8eG1wOkNyZWF0b3JUb29sPlBpeGVsbWF0b3IgMy40LjI8L3htcDpDcmVhdG9yVG9vbD4KICAgICAgPC9yZGY6RGVzY3JpcHRpb24+CiAgIDwvcmRmOlJERj4KPC94OnhtcG1ldGE+CsVvTz4AAA/mSURBVHgBxVsJcBzllX7dc/QcOkeSdViXHWPLFhhj43PXB8HGRpgU4CwsrOPKslSSXZJil6qtLKHIVrKhnC1C7VK7m8MBssahgg1kYxxgwYnxIQuMMT7l9SVpjDySRiNp7rOnu/e9Hmt2pmemp2c00j6V1P1f73//97/3/vf/f4uBmSN93ZKtc5jKqnZgdXeAxDym0xsXSBLwkyIwjGQUhNgJhtX/jA+47dFRx0Bw4IRzsnw6n8x0MifeNau2reQqazdby6vuEkXp1ggfr2UMJgBJxF8Ja6SKgGmGTZTFozGJ1V8SY9ErYjxyNO4cOTh+/sCl6ZI3VYqS9lG37s/vqLQ1Pi2whvt50FcyrE4eoCQKNwFQ745hERBGBwxKKMZ5SeJjA2IstDfkGXvZe/LtfvXWhZeWHIiqNV1ttppbnpKM5m/FJdYs0azT7E+JGFQU0hQCJToYDwd2hYfP/dTX+/HElNimNC4lEEzd+q9/tbKu4YWoyLZRH/Lsp3RWilfSLAJXjEV6eP/EM66ju4+Wgi/qawmos9PYvOLh57mymhfjoLPlVX/Sd/QFNMsMPWUTwFkn/yD7DJz6XCT7FQlYI9fCcqb7LI3z+aD9zEmsrtIoF7P/y58yELaV91Y0tq35hWCw/I1Eo5PQB+QiBIDR6VG/BSg3GaC5rgrqyw1Qh7+1lVbgjHoIBIIAOoMMjurY0NxYnd7KcuZ7ytpu1/mrxG4YHi7aBlGq4qmic7XN1rRod5ThtsoAyLOVgx+CQINf09EMm1ffBu311TCnpRGsZlxBkERsO+b2wdXrDrCPuOHA8TNwus+J00xakn2ySfNQm1jWUvFsg205NwKnniFWxK9QKt5HzLuXm7Oo4+W4wbJdEkgLsgubEIhMgYHvPboennjgy2AwGPLKGY5E4Icv/w5e/+gC+pq4en1ypEIchKDnueE//HInVlZRy+ysCO6iqGFOy7O83rQ94RDVQCD2aDT4Y7VYNIFALcwmE8xtaZABpLQqiSIapR50lup/bFi3Y7tq3RyFRQExa8OO7XpL5TOyEqiZQ2qnOhZGxr2pOXnf+wZHEr4zb02EGn0GozfodZW1P6xa8eDtGpqkVVEDwphW82aias1Dbeaq+p2MDj1bIfEBKs3Q6Hg2ljnzhpxjNMKc5coCMiHWaG61VDf9aB4ApyxXS6s5y1iWhoylrJaixWaMbLIUq2QhaP0OFwy5JuSx0QpKxNx8IdNJpOUHYDgOjjFfQUBQSzJV1my9x7d2+1Y49uu3E9zy/y3IWVav+dqtFXX1Hws6YxktgYWSUc9CS0MtNkU1VgBB6CRBwUIq7x8ah7jsiAvriZZoIezrCTt7utynTmmyRzWNyOjdZLU8KeoRhCKEI2a8xMLAqB/ftKg7U4hVpMkqL6sG0xq9pXMTwKm30gpzJDQDUb2s6zZTWfk2HlW2KMIp7miqggWtDRCORJOzn40XhdAWEwcnLg7AkDeMkUGBoQG2ZzEoM1jKvgHQ/nsAeyRbP6l5moHgqprWCaCv1TabqV3gO+k5+ogdm+6E7fdvgGg0qqiQmeQ4Dn765kH48d6jqD8FAoHsCEzGaFpRu+rOVWOf2A9n9pCeoxkIo9myQdLpGYgnz1HSOeVLoSLpDYmIngaphSqsFhqRlqqZdRB41sBV6stta7HwcGaF9By15TNZs7zj7hqjuaxTk2knW2W+0EpQCImJQKWQJul1GT3GFtxSzMy7KGgCgquwzuGjkbmqG6p0ETJTyZ1lZlGuHHlJJbMqmuQg6xbrrStn5WOhCQjWVLFIAB1HdlcUUTPcD/jC+X1DKv/rwy5MTgEIklcU5nDcrLyRpiYg0NHdA7R9LhYIVHEazu+OnIJAMJQ61pzv424vvN9zTnayOSvlKZDDbp3BwhqN2/JUlfe4+erghobpQIny1lOrQGv7RYcXXtr7Ia6G6qtALBaDf97zHnzhjsiRohpf1TKcOAquGIP5DtV6WKhp1ZBYQ3U+RlrKCcpX3j8Jbn8QvrZlNcxvbQLzzfMIah/BZfXK9WF49cAx2P/JZS0sNdXB4z1c9tVJExCoDVk3YOqss5SiJvAiA/uOXoT/OnoOlnW0g82iB4y8gceI3RsR4NRlO0RFOpdErSnaFBV9M5BXfm1ApFzCKLooIinJ6h7Dc8pPLg9he9QTGrC8OlBYjagUsY9RF4TJ66U1OUu0b9w/T8F7y1Ji+9SlkGZcwOBMSGxyGfkd06n+o4glNxMQBJnnRzPz03M0AYHzdCW9WQEpHLx8YIs4SHJUOgkocsWfDZ0t8OMnumB9Z7OcTgKO7QzyiRs6PLocKoaQhxTHI7x45NN8zbUBwbCHyeunzWg+zljO6HAAqPaLW6rhB1+/B37y118Bs37SDGiABhjyhGFVZzvcGA/Kx21kKjTw2VVm+PentsHzj2+BhbMriRvGIoUBQtcDKHcwLkTfySeuJh/BR4LnOZHnRRaPoVFQTYRC15Rx8M2tq+GxzauhorxMbnbsXB8cONmPQSoPLI5t9aJ2aKqvg5WLWqHP1ZvgjgUPrVsCXetXyG22rl0Ku989Jq84PgxDJLUrg1ThSBtZXZ8Q92JAok6aNCIa9A5wJtN1zSqKINRXmODnTz8K3/rqpiQIJMoD65eBgUkcttZYdfDkn20EE2eE7zy8GVcQvM/Q68GK0/Pl5QuTktuqKuDv/uI++NdvPwi2MlwAtGoGAiHGwtcCp4/hmZ86aQIieOGPo9FQ6KI6q5ul2DnuUeG7j22ElYtvyWhCS+aiZpscckdxzRz30kENgAsjyVicTr0YWLWwGTq/1CLnp/7ZuOp2eGrbWjDosAPsJy8JcbSMuKZbME1AYIdSNBI+Ia/teVYPur5bi47vKzjz2Yhm95G7l4HER8EXlWDvwRNytdc/+Bj8UdQUdKiP3L1cPs7P1v7hTath7aJm2Y9kK0/moX8Q+Jgn5nMeT+apvGgFAsTwWLdOiPlVZwJnycAI8PBdy/D6LncMs3XdnTCvER0ghr+Hz/TB571XoPuCHZ2rAW5rq4F1SxflFNlqMctAsfLhcW6toPNPvDk/7f50fwLpnBwTBZqBcHkvf4JO84h8PZ+DKXnp+U3VsHH1khw1EtlVFWXw6MblchzhcAfguV8egGF3EETUkkcw32I2q7Zfdes8aKxG50veNhshCLTKSVH/61ic7TQ+o5VmIKC3NxaLBHZJAi7MuewT85cvbJedX0ZPioyuP1kCzTYrhtwA5wcnMGJgYW5DJd6LqoNIbGzVldBaa0UjzQ4EOXWRjwwIHs9/K7rNmdQOBLIouz54EGLBD8gPZCcGbJXl2YsUuU2z0ARuw7MeiWYPz6Iw3ti0dB7U2ShmyE96vDnLScgLv5/4z7HT71AMr4lUuGW2t9sPR2Ke8ecxHEZfkaUpru/v9ZwF14Qns7Eih8WDmm13LYUyjEzwqg7qy/QYb6xBZcs+y6nN7Q4nXLrhlsFLzad3CuKEWPiLyNjgbmWZWjrLaNSqA4z2/OZENOB+NZu8NLOXhnzw87f+mFVIJedlnbdA14r5QJO7Y8sq+TMBZR1lOopnFS+98QG4grgvof1KGiW0Swj5d3lOv3c9rShPIpeOqzWTLLVfOsNwxs14z1ivFIYc5qUvRjFibIWmWRgvqBDN/h0L2qClygiPbvlT4DCwyke/P/IZvPTb7qxA0424EAmcCnqdfxtzXMILEe1UDBAQGroYsDQudOhM5ofQRBRhugRxtPvrN4bh3jWLwZjnWwj6UOT2BXNxuUUbyUMjYxPw9//xNoyF8N41dZdK7UhFRSEq+Ca+PdHzxpk8rDKKiwKCuASvn+2zNHe26cxl+PGoUkUluIEXuDVWAyxbODej02Iy6Hhv56/egSO9g7jsKvtDHEgbQp69I4deeRH5U4haEBXsI1K4x8NOx/Ni2H9V3manFKDe4gSx8LN3euDyAApeAvro5HnYd+QsYk6bvvSNn3zpGw3aY37Hj7BQU9ygFKlojSBG0dGrbnNzh1dnNN+XGfNKEEYN9ng8cPedC0GPm6liadzjhed27YdBN92DKiY7YRICHxx/duzYPs1xg1KWKQFBzIL2s+fNrYub9aYy3EAoVVaCK45x3Ily6AfalX1rSscxfnvhtXfhvc/6kL0CBORAS68Y9L428oerP8DLXqUAmvqgSlMGAnlI+po5vQaO68K7xhoyi1QiEzn5P3b8bDCAp0UxqC7HzwjzrA4UXJ27dA0Of34ZXtp3UPpt90U0BvTACpIjyEign58Y/mbI8X7erbaieVoyg3laaQGJ+nU7HjdUN+xKmEg6GJgnB0pWgwQd+FnA7GoLtDfWwNzWRrBVlOMlGAseXwBujLjg2qATRgMxuDjgEMYCMRZYPSNrggJg1AXEXIwLHuc3Ro7s/lUBomatWjIgoL3d1Lig6xd4+7wjcTaZpb+bgJCvk6/6JwdHT7J1/JX3D/iUoSRTm6yjYEc71bh/4pXh/g+fhGvX8p5SK5pnJKeyaqQzs9sjEY/7RTEaHKZ7zqyEA5N3hXTUlhwgAXCzPubRmYesAeQPknUU3HBTJYQDdj7oeqEUIBD3UviIpJQRxwWnpakjruOsW+QZTpaU8IVAw1ie9zq/4+p+46NScS4pECSUmbNeZMqrO3ScZSEKXCo5k3zoPAS/sH3beejVf8LMzGUkWbOwlxw6XBiT1Npjl4/7Rd/w9/GfTMY1H/amMlB5l6PHWOia6B78LlYrKnDKxb7kGkEdBQcvjVpbF1tYg2lDro4LzidnincAMb/rH0aPv3Wo4PZ5GpRcIyb7i/b3/4sY8/eQdy8F0WFQPOTd7/L17ikFPyWPadEI6iTi7o8aauc49CbrA7gXMOZcAZQSZUvT0VssMhRzO/4yfPKQM1uVqeZNGxAkWPhGb7+lpbMRHeeKRGBQhLhkEqIgxQPjz7m6f/NuERw0NZk207jZuySM23eKkdA5+R5Uk0jplcjhChH/h84Ln76aXlLa1LRqBIkaGun3c7MX3NAZuAfR66PDkGNGTaOQ9xKx0BA/5nw8dPXwF5oaFVlp2oEguUL2s1esbUvqdSbLSu2xBZoEohYPer8/2r1nPyWmk6bbNJKyC6OD/yZGgv1aYwv5NDrsOx4eubAnyWQaX2ZEI0j+0MiVCVPjfC/+i+L9CIb6BFAYzUe8vG/4r9ynPijdV2UqQKoLpNKwmCLX0df2COHgmxlHe2nM6JsGFvhw8Ceu7je704qmMTGjQOA4RNHr2SlGw0MZh9+Tg6QLmpDvs4B34uXJrJl4zphpTA4miDtU6+wFEbwT6cIPPihuniySz3TwItgnuJ1PuE/sPZ8smIGXGQeCxhSwn/nc3LbYiEvqSnn0CAaZgygIft7n+t7osV/vm4Gxp3Xx/wIESiAF+z47ZJo1l5VEfgXeXPP4iY8/7pt42nV0z640CWco8b8wMNo6Lq3+mgAAAABJRU5ErkJggg==";

    /**
     * Delay before a batch of queued cluster icon redraws runs; every update queued inside one 150
     * ms window is drawn in a single pass.
     */
    private int mInterval = 150; // 150 milliseconds
    /**
     * Created on first use in attemptUpdateClusterUI, so it binds to the looper of the thread that
     * first queues a redraw.
     */
    private Handler mHandler;
    /**
     * True while mStatusChecker is posted but has not run yet, so later updates join the pending
     * batch instead of posting again.
     */
    private boolean waiting = false;

    /**
     * Builds the manager on the first call only; later calls return the existing instance and
     * ignore all three arguments, including a different map or show list. After clearManager, the
     * next call builds everything again.
     */
    public static ZalveVoClusterManager getInstance(Context c, GoogleMap map, ArrayList<String> showList) {
        if (instance == null) {
            Log.e(TAG, "Clustermanager creating new instance");
            instance = new ZalveVoClusterManager();
            mClusterDataHashtable = new Hashtable<>();
            mMarkersHashtable = new Hashtable<>();
            mPuckStatusHashTable = new Hashtable<>();
            mLimboIconHashTable = new Hashtable<>();
            mLimboHashTable = new Hashtable<>();
            mUpdatingClusterDataHashTable = new Hashtable<>();
            mMap = map;
            mContext = c;
            iconGenerator = new IconGenerator(c);

            // A transparent color and no background leave only the inflated marker layout visible
            // in generated cluster icons.
            iconGenerator.setColor(Color.TRANSPARENT);
            iconGenerator.setBackground(null);

            //initialize rootnode
            rootNode = new ClusterData();
            // A threshold of 0 makes the root count as open at any zoom of 0 or more, so a
            // top-level cluster whose own threshold is not reached is drawn as a cluster instead
            // of deferring further up.
            rootNode.setThreshold(0.0f);
            // A null list becomes an empty one, so until filterMarkers supplies a list no spot
            // type counts as shown.
            if (showList != null) {
                currentShowList = showList;
            } else {
                currentShowList = new ArrayList<>();
            }

            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;
            // The cache limit is in kilobytes. With a 256 MB heap, maxMemory is 262144 KB and
            // cacheSize is 32768 KB; a 100 by 100 ARGB_8888 bitmap of 40000 bytes counts as 39 KB
            // after integer division, and a bitmap under 1024 bytes counts as 0.
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return instance;
    }

    /**
     * Rendered cluster icons, keyed by the icon key built in getIconForCluster; replaced with an
     * empty cache whenever getInstance builds a new instance.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * Records the previous zoom level and applies visibility from every main cluster down. With no
     * clusters loaded yet, it retries every 500 ms on a new Handler with the same zoom value until
     * data arrives or clearManager ends this manager.
     */
    public void loadMapUI(final float currentZoomLevel) {

        // The old value is shifted before the new one is stored, so showAnnotationsBasedOnAltitude
        // receives both this call's zoom and the zoom from the call before.
        mPreviousZoomLevel = mCurrentZoomLevel;
        mCurrentZoomLevel = currentZoomLevel;

        //collect the main clusters
        Map<String, ClusterData> mainClusters = new Hashtable<>();

        // If hashtable exists, populate and show
        if (mClusterDataHashtable != null && mClusterDataHashtable.size() != 0) {
            //Get all main clusters
            for (Map.Entry<String, ClusterData> clusterDataEntry : mClusterDataHashtable.entrySet()) {
                ClusterData cluster = clusterDataEntry.getValue();
                // Only main clusters are entry points; showAnnotationsBasedOnAltitude reaches
                // their descendants and ancestors by walking the tree.
                if (cluster.isMainCluster()) {
                    mainClusters.put(cluster.getClusterId(), cluster);
                }
            }
        } else if (instance == this) {
            // no clusters loaded yet, try again later
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMapUI(currentZoomLevel);
                }
            }, 500);
        }

        // show or hide each main cluster and its descendants for the current zoom level
        for (Map.Entry<String, ClusterData> mainClusterEntry : mainClusters.entrySet()) {
            // The walk descends into every child, main or not, so a main cluster nested under
            // another one is visited both on its own and again through its ancestor.
            showAnnotationsBasedOnAltitude(mainClusterEntry.getValue(), mCurrentZoomLevel, mPreviousZoomLevel);
        }
    }

    /*
      * Level spotThreshold checking. If parent threshold not reached, check higher.
      * If parent is greater than spotThreshold, remove spots and children
     */
    private boolean showAnnotationsBasedOnAltitude(ClusterData cluster, float altitude, float previousAltitude) {
        // The result tells the caller whether anything under this cluster is drawn. It starts as
        // true, so a closed cluster whose parent is open returns true, because the cluster itself
        // is shown.
        boolean showParent = true;

        // A zoom at or past the threshold opens the cluster, and its own spots and children are
        // drawn instead of it. Example: a main cluster at 14 with a child at 17, at zoom 15: the
        // main cluster opens, the child is drawn as a cluster and returns true, so the main
        // cluster is hidden.
        if (altitude >= cluster.getThreshold()) {
            showParent = false;

            // check if anything is located directly in cluster
            for (Map.Entry<String, PuckStatus> spot : cluster.spots.entrySet()) {
                // Not forced, so an existing marker is just made visible, and a spot with no
                // marker yet gets one built. Any direct spot at all makes this cluster count as
                // showing content.
                updateMarkerToMap(spot.getValue(), false);
                showParent = true;
            }

            // check if children are shown
            for (ClusterData child : cluster.getNodes()) {
                boolean displayChild = showAnnotationsBasedOnAltitude(child, altitude, previousAltitude);
                if (displayChild) {
                    showParent = true;
                }
            }

            // Hidden when something below it is drawn or when its vacant count is zero or less. An
            // open cluster with a positive count and nothing drawn below keeps whatever visibility
            // it had.
            if (cluster.getSpotCount() <= 0 || showParent) {
                hideCluster(cluster);
            }

        } else {
            //figure out which ancestor should be shown
            ClusterData parent = cluster.getParentCluster();

            // For a closed cluster, only the highest closed ancestor sitting directly under an
            // open one is drawn. The root has no parent, so reaching it returns false and nothing
            // is drawn.
            if (parent != null) {
                //if parent is not shown move up
                if (altitude < parent.getThreshold()) {
                    // The parent is also closed, so the decision moves up. The parent's call
                    // either draws the parent, goes higher still, or, if the parent is open, walks
                    // back down through its children.
                    showParent = showAnnotationsBasedOnAltitude(parent, altitude, previousAltitude);
                } else {
                    // Hide spots and children.
                    removeAllSpotsAndChildren(cluster, true, altitude);

                    // Load cluster and parent
                    if (cluster.isMainCluster()) {
                        // The parent is open, so this cluster is the one drawn. Markers of every
                        // spot below it are hidden first, then its polygon and count marker are
                        // created if needed and made visible.
                        addCluster(cluster);
                        showCluster(cluster);
                    } else if (altitude < previousAltitude) {
                        //MOVING AWAY (previous altitude below)
                        addCluster(cluster);
                        showCluster(cluster);
                    } else {
                        addCluster(cluster);
                        showCluster(cluster);
                    }
                }
            } else {
                showParent = false;
            }
        }
        return showParent;
    }

    /*
     * Hide the spots of the cluster and of its children recursively,
     * hiding every non-main child cluster as well.
     */
    private void removeAllSpotsAndChildren(ClusterData cluster, boolean animated, float altitude) {

        ClusterData childEntryToPassToAnimation = parentNodeWithAltitude(cluster, altitude);

        // Hide spots
        removeAllSpots(cluster, childEntryToPassToAnimation);

        // Recursion reaches every descendant, including main clusters, but only non-main clusters
        // lose their polygon and count marker; a main child keeps its current visibility.
        for (ClusterData child : cluster.getNodes()) {
            removeAllSpotsAndChildren(child, animated, altitude);
            if (!child.isMainCluster()) {
                hideCluster(child);
            }
        }
    }

    /**
     * Markers are hidden but not removed, so reopening the cluster reuses them through
     * updateMarkerToMap without rebuilding their icons.
     */
    private void removeAllSpots(ClusterData cluster, ClusterData childEntryToPassToAnimation) {
        for (Map.Entry<String, PuckStatus> spot : cluster.spots.entrySet()) {
            hideMarkerFromMap(spot.getValue());
        }
    }

    /**
     * Walks up from a closed cluster to the highest closed ancestor whose parent is open, stopping
     * at a main cluster. Example at zoom 15: cluster C at 18, under non-main P at 16, under G at
     * 14, returns P, because G is open. An open or main cluster, or one with no parent, returns
     * itself.
     */
    private ClusterData parentNodeWithAltitude(ClusterData cluster, float currentZoomLevel) {
        ClusterData childEntryToReturn = cluster;

        if (cluster.isMainCluster() || currentZoomLevel >= cluster.getThreshold()) {
            return cluster;
        } else {
            ClusterData parentCluster = cluster.getParentCluster();
            if (parentCluster != null) {
                if (!(currentZoomLevel >= parentCluster.getThreshold())) {
                    //base case : if this parent is shown then return child
                    childEntryToReturn = parentNodeWithAltitude(parentCluster, currentZoomLevel);
                }
            }
        }

        return childEntryToReturn;
    }


    /**
     * Entry point for each status update. The puck is recorded by type first. It is then drawn if
     * its first grouping cluster is loaded or it has no grouping; otherwise it is parked until
     * that cluster arrives. Does nothing once clearManager has nulled the tables.
     */
    public void attemptUpdateMarkers(PuckStatus puckStatus) {
        if (mPuckStatusHashTable != null) {
            //Add puckstatus to puckStatusHashTable
            String typeId = (String) puckStatus.getAttributes().get("SpotTypeID");
            // A later update for the same puck id replaces the earlier status within its type.
            Map<String, PuckStatus> pucksOfType = mPuckStatusHashTable.get(typeId);
            if (pucksOfType == null) {
                pucksOfType = new Hashtable<>();
            }
            pucksOfType.put(puckStatus.getId(), puckStatus);
            mPuckStatusHashTable.put(typeId, pucksOfType);


            //If this cluster DOESN'T exist in clusterDataHashTable, load it
            String clusterId = "";
            // The first grouping id names the top-level cluster. An empty grouping leaves the id
            // empty, which skips loading and files the spot directly under the root.
            if (puckStatus.getGrouping().size() > 0) {
                clusterId = puckStatus.getGrouping().get(0);
            }

            if (!containsThisCluster(clusterId) && !clusterId.isEmpty() ) {
                attemptLoadCluster(puckStatus);
            } else {
                //update markers with this puckstatus
                updateMarkersWithPuckStatus(puckStatus, false);
            }
        }
    }

    /**
     * Replays each parked puck through attemptUpdateMarkers; once clusterId is in
     * mClusterDataHashtable, each one goes on to updateMarkersWithPuckStatus. The list is dropped
     * afterwards.
     */
    public void attemptUpdateLimboMarkers(String clusterId){

        ArrayList<PuckStatus> limboArray = mLimboHashTable.get(clusterId);
        for (PuckStatus limboPuck : limboArray) {
            attemptUpdateMarkers(limboPuck);
        }
        mLimboHashTable.remove(clusterId);

    }

    private void attemptLoadCluster(PuckStatus puckStatus) {

        // The only caller reaches this with a non-empty grouping, so index 0 exists.
        String clusterId = puckStatus.getGrouping().get(0);

        // Retrieve Limbo Array if it exists and add puckStatus to it
        ArrayList<PuckStatus> limboArray = mLimboHashTable.get(clusterId);
        if (limboArray == null) {
            limboArray = new ArrayList<>();
        }
        // Every update is parked, including repeats for the same puck. All of them are replayed in
        // arrival order, so the latest status is applied last.
        limboArray.add(puckStatus);

        //Put Limbo Array into Hashtable
        mLimboHashTable.put(clusterId, limboArray);

        //Check to see if we are loading this cluster already
        if (!clusterListToFetch.contains(clusterId)) {
            // Only the first puck for a cluster triggers a request; later ones just join the limbo
            // list.
            clusterListToFetch.add(clusterId);
            loadClustersFromServer(puckStatus);
        }
    }

    private void loadClustersFromServer(PuckStatus puckStatus) {

        // Request the cluster of the puck's first grouping
        if (puckStatus.getGrouping() != null && puckStatus.getGrouping().get(0) != null) {
            getClusterFromServer(puckStatus.getGrouping().get(0));
        }
    }

    private void getClusterFromServer(String clusterId) {
        //Get Cluster Data
        mBus.post(new GetClusterRequest(clusterId));
    }

    /**
     * A linear scan over every loaded cluster, comparing ids, so the cost grows with the number of
     * clusters in the table.
     */
    public boolean containsThisCluster(String clusterId) {

        // check if clusterId exists their current hashtable
        for (Map.Entry<String, ClusterData> clusterDataEntry : mClusterDataHashtable.entrySet()) {
            ClusterData cluster = clusterDataEntry.getValue();
            if (cluster.getClusterId().equals(clusterId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a cluster tree depth first, parents before children, and sets parent links along
     * the way; a null parent hangs the cluster under rootNode. Example: for A containing B
     * containing C, B takes A's title as its parentTitle, and C copies B's parentTitle, which is
     * also A's title.
     */
    public void populateClusterDataTable(
            ClusterData clusterData, ClusterData parentClusterData) {

        if (parentClusterData != null) {
            clusterData.setParentCluster(parentClusterData);
            if (parentClusterData.getParentTitle() != null) {
                clusterData.setParentTitle(parentClusterData.getParentTitle());
            } else {
                clusterData.setParentTitle(parentClusterData.getTitle());
            }
        } else {
            clusterData.setParentCluster(rootNode);
            rootNode.addNode(clusterData);
        }

        // Main clusters get their polygon and count marker created right away, both hidden; other
        // clusters get theirs only when showAnnotationsBasedOnAltitude first draws them.
        if (clusterData.isMainCluster()) {
            addCluster(clusterData);
        }

        // Keyed by cluster id, so loading the same id again replaces the stored cluster object.
        mClusterDataHashtable.put(clusterData.getClusterId(), clusterData);

        for (ClusterData cd : clusterData.getNodes()) {
            populateClusterDataTable(cd, clusterData);
        }
    }

    /**
     * Creates a cluster's polygon and center marker once, both hidden. The marker icon is rebuilt
     * on every call, so a cluster shown again gets its current count. A cluster without points
     * gets no polygon, and one without a center point gets no marker.
     */
    private void addCluster(ClusterData clusterData) {

        Marker marker = clusterData.getMarker();
        Polygon polygon = clusterData.getPolygon();

        if (polygon == null) {
            if (clusterData.getPoints() != null) {
                PolygonOptions polygonOptions = new PolygonOptions()
                        .addAll(Utils.getLatLngs(clusterData.getPoints()))
                        .strokeColor(mContext.getResources().getColor(R.color.primary_dark))
                        .fillColor(mContext.getResources().getColor(R.color.primary_dark_half));

                if (polygonOptions == null) {
                    Log.e(TAG, "Error adding polygon, clusterid: " + clusterData.getClusterId());
                    Crashlytics.log(Log.ERROR, TAG, "Error adding polygon, clusterid: " + clusterData.getClusterId());
                } else {
                    // The polygon starts hidden and not clickable, with a 2 px stroke, and carries
                    // the cluster as its data.
                    polygon = mMap.addPolygon(polygonOptions);

                    polygon.setStrokeWidth(2.0f);
                    polygon.setVisible(false);
                    polygon.setClickable(false);
                    polygon.setData(clusterData);

                    clusterData.setPolygon(polygon);
                }
            }
        }
        if (clusterData.getCenterPoint() != null) {
            if (marker == null) {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(
                                clusterData.getCenterPoint().getLatitude(),
                                clusterData.getCenterPoint().getLongitude())));

                // Starts hidden; showCluster makes it visible.
                marker.setVisible(false);

                // cluster marker type
                MarkerData markerData = new MarkerData(MarkerData.COUNT_MARKER);
                // COUNT_MARKER data links the marker back to its cluster and threshold, which sets
                // it apart from spot markers tagged NORMAL_MARKER or SPECIAL_MARKER.
                markerData.setThreshold(clusterData.getThreshold());
                markerData.setClusterData(clusterData);
                marker.setData(markerData);
            }

            BitmapDescriptor icn = getIconForCluster(clusterData);
            // Anchored at its center, so the icon sits on the center point instead of above it.
            marker.setAnchor(0.5f, 0.5f);
            marker.setIcon(icn);
            clusterData.addMarker(marker);
        }
    }

    /**
     * Hides only when both the marker and the polygon exist; a cluster missing either one is left
     * as it is.
     */
    public void hideCluster(ClusterData clusterData) {

        if (clusterData.getMarker() != null && clusterData.getPolygon() != null) {
            clusterData.getMarker().setVisible(false);
            clusterData.getPolygon().setVisible(false);
            clusterData.getPolygon().setClickable(false);

        }
    }

    /**
     * Expects addCluster to have created both the marker and the polygon; showing also makes the
     * polygon clickable.
     */
    public void showCluster(ClusterData clusterData) {
        clusterData.getMarker().setAnchor(0.5f, 0.5f);
        clusterData.getMarker().setVisible(true);
        clusterData.getPolygon().setVisible(true);
        clusterData.getPolygon().setClickable(true);
    }

    /**
     * Builds the count icon for a cluster from its share of vacant spots, its favorite flag, its
     * title and an optional cluster image, and reuses a cached bitmap when the key matches.
     */
    private BitmapDescriptor getIconForCluster(ClusterData clusterData) {

        //DETERMINE ICON
        float percentage = ((float) clusterData.getSpotCount()) / clusterData.getTotalSpotCount();
        boolean isFavorite = clusterData.isFavorite();
        String title = clusterData.getTitle();
        String iconKey = "";

        // The image layout takes precedence over the heart layout when a favorite cluster also has
        // an image.
        int layoutID = R.layout.marker_view;
        if (isFavorite) {
            layoutID = R.layout.heart_marker_view;
        }
        if (clusterData.getClusterImage() != null) {
            layoutID = R.layout.image_marker_view;
        }

        // Inflated on every call, even when a cached bitmap is returned in the end.
        View view = ((MainActivity) mContext).getLayoutInflater().inflate(layoutID, null);
        int drawableId;

        if (isFavorite) {
            iconKey = iconKey.concat("F");
        }


        // The share of vacant spots picks the band. 6 of 20 gives 0.3, HIGH; 5 of 20 gives exactly
        // 0.25, MEDIUM, because the bounds are strict; 1 of 20 gives 0.05, LOW. With a total of 0,
        // float division gives NaN for 0 spots, which falls to LOW, and Infinity otherwise, which
        // is HIGH.
        if (percentage > .25) {
            iconKey = iconKey.concat("HIGH");
            if (isFavorite) {
                drawableId = R.drawable.favorite_high_heart;
            } else {
                drawableId = R.drawable.high_spot_marker;
            }
        } else if (percentage > .1) {
            iconKey = iconKey.concat("MEDIUM");
            if (isFavorite) {
                drawableId = R.drawable.favorite_medium_heart;
            } else {
                drawableId = R.drawable.medium_spot_marker;
            }
        } else {
            iconKey = iconKey.concat("LOW");
            if (isFavorite) {
                drawableId = R.drawable.favorite_low_heart;
            } else {
                drawableId = R.drawable.low_spot_marker;
            }
        }

        ImageView imageview = (ImageView) view.findViewById(R.id.image);
        imageview.setImageDrawable(mContext.getResources().getDrawable(drawableId));

        TextView markerLabel = (TextView) view.findViewById(R.id.title);
        markerLabel.setText(title);

        // Image clusters are cached under the image's icon id alone, so changes to count, title or
        // favorite reuse the same bitmap. Other keys join favorite flag, band, count and title: a
        // favorite HIGH cluster with 7 spots titled Lot A gives FHIGH7Lot A, so any change
        // produces a new entry.
        if (clusterData.getClusterImage() != null) {
            iconKey = clusterData.getClusterImage().getIconID();
        } else {
            iconKey = iconKey.concat(String.valueOf(clusterData.getSpotCount()) + title);
        }

        // Set before the cache lookup, but only rendered on a miss.
        iconGenerator.setContentView(view);
        Bitmap icon;
        icon = getBitmapFromMemCache(iconKey);

        // On a miss with an image, a downloaded file is rendered and cached. Without the file, the
        // count icon is returned uncached and a download starts; on success it queues another
        // redraw, which then finds the file. Each such miss starts its own download.
        if (icon == null) {
            if (clusterData.getClusterImage() != null) {
                File file = getFileForIconID(iconKey);

                //Handling icon
                if (file.exists()) // check if the image has been downloaded already.
                {
                    imageview.setImageBitmap(Utils.loadImageFromStorage(mContext, iconKey, ICON_SCALE_MULTIPLIER));
                    icon = iconGenerator.makeIcon();
                    addBitmapToMemoryCache(iconKey, icon);
                } else {
                    // show the count for now and fetch the image from the server
                    icon = iconGenerator.makeIcon(String.valueOf(clusterData.getSpotCount()));
                    getIconFromServerForCluster(clusterData);

                }
            } else {
                // Non-image icons are cached right away under their count and title key.
                icon = iconGenerator.makeIcon(String.valueOf(clusterData.getSpotCount()));
                addBitmapToMemoryCache(iconKey, icon);
            }
        }


        return BitmapDescriptorFactory.fromBitmap(icon);
    }

    /**
     * The first bitmap stored for a key stays; later ones for the same key are dropped.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Walks the puck's grouping path from the root; with no grouping, the root itself is the leaf
     * that stores the spot. Within this class, showFilterChanges is true only when called from
     * filterMarkers.
     */
    public void updateMarkersWithPuckStatus(PuckStatus puckStatus, boolean showFilterChanges) {

        if (puckStatus.getGrouping().size() > 0) {
            setSpot(puckStatus, puckStatus.getGrouping(), rootNode, showFilterChanges);
        } else {
            setSpot(puckStatus, null, null, showFilterChanges);
        }
    }

    /**
     * Only queues a redraw. The favorite flag must already be set on the cluster, since
     * getIconForCluster reads isFavorite when drawing.
     */
    public void setClusterToFavorite(ClusterData clusterToFavorite) {
        attemptUpdateClusterUI(clusterToFavorite);
    }

    /**
     * Descends one grouping id per level: for groupings A then B, it moves from the root to child
     * A, then to A's child B, and stores the spot in B. A copy of the list is trimmed at each
     * step, so the puck's own grouping list stays intact. A missing child stops the walk, and the
     * spot is not stored.
     */
    private void setSpot(PuckStatus puckStatus, ArrayList<String> groupings, ClusterData cluster, boolean showFilterChanges) {

        if (cluster == null) {
            cluster = rootNode;
        }

        if (groupings != null && groupings.size() > 0) {
            String group = groupings.get(0);

            ClusterData childCluster = getChild(cluster, group);

            if (childCluster != null) {

                ArrayList<String> groupingMinusCurrent = new ArrayList<>(groupings);
                groupingMinusCurrent.remove(group);

                // recursive loop
                setSpot(puckStatus, groupingMinusCurrent, childCluster, showFilterChanges);
            } else {
                Log.e(TAG, "No child cluster for: " + cluster.getClusterId());
            }
        } else {
            setLeafSpot(cluster, puckStatus, showFilterChanges);
        }
    }


    /**
     * Stores the puck as a spot of the leaf cluster and keeps spotCount equal to the number of
     * vacant spots whose type is shown, adjusting every ancestor as well. A marker is drawn now
     * only when the cluster is open at the current zoom; otherwise showAnnotationsBasedOnAltitude
     * draws it when the cluster opens.
     */
    private void setLeafSpot(ClusterData cluster, PuckStatus puckStatus, boolean showFilterChanges) {

        // if contains puck, replace and update count +1/-1
        PuckStatus ps = cluster.spots.get(puckStatus.getId());

        if (ps != null) {
            // An existing spot is changed only if its status type differs or a filter change is
            // being applied; a repeat of the same status is ignored.
            if (!ps.getCurrentStatusTypeId().equals(puckStatus.getCurrentStatusTypeId()) || showFilterChanges) {

                // The old marker is removed rather than hidden, so a new one is built with the
                // icon that matches the new status and filter.
                removeMarkerFromMap(ps);
                cluster.spots.put(puckStatus.getId(), puckStatus);
                if (mCurrentZoomLevel >= cluster.getThreshold()) {
                    updateMarkerToMap(puckStatus, false);
                }

                // UPDATE COUNTS
                if (showFilterChanges) {
                    // During a filter change the status itself is unchanged, so a vacant spot
                    // moves into or out of the count depending on whether its type is now shown.
                    // This expects filterMarkers to be called once per toggle of that type.
                    boolean wasVacant =
                            puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VACANT) ||
                                    puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VALET_VACANT);
                    if (wasVacant) {

                        // if wasVacant, and filter says vacant => add. If wasVacant, and filter says notVacant => subtract
                        if (shouldUpdateSpotBasedOnFilter(puckStatus)) {
                            incrementSpotCount(cluster);
                        } else {
                            decrementSpotCount(cluster); //decrement
                        }
                    }
                } else {
                    //show it only if it is included on the filter
                    boolean isRegularUpdate = shouldUpdateSpotBasedOnFilter(puckStatus);

                    // On a regular update the count moves only when a shown spot flips between
                    // vacant and not vacant. Example: VACANT to VALET_VACANT changes nothing,
                    // while occupied to VACANT adds one to the leaf and to every ancestor.
                    boolean isVacant = puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VACANT) || puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VALET_VACANT);
                    boolean wasVacant = ps.getCurrentStatusTypeId().equals(PuckStatus.VACANT) || ps.getCurrentStatusTypeId().equals(PuckStatus.VALET_VACANT);

                    // The count changes only when the spot goes from vacant to not vacant or back.
                    if (isRegularUpdate && isVacant != wasVacant) {
                        if (isVacant) {
                            // vacant
                            incrementSpotCount(cluster);

                        } else {
                            //occupied
                            decrementSpotCount(cluster);
                        }
                    }
                }
            }
        } else {
            // NOT PREVIOUSLY IN GROUP
            cluster.spots.put(puckStatus.getId(), puckStatus);

            // A new spot is drawn only if its leaf is open, and counted only when it arrives
            // vacant with a shown type.
            if (mCurrentZoomLevel >= cluster.getThreshold()) {
                updateMarkerToMap(puckStatus, false);
            }

            // update count based on filter if wasVacant
            boolean wasVacant =
                    puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VACANT) ||
                            puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VALET_VACANT);
            if (wasVacant) {
                if (shouldUpdateSpotBasedOnFilter(puckStatus)) {
                    incrementSpotCount(cluster);  // increment
                }
            }
        }
    }

    /**
     * A linear search over direct children only; returns null when no child has that id.
     */
    private ClusterData getChild(ClusterData cluster, String clusterId) {
        ClusterData selectedCluster = null;

        for (ClusterData child : cluster.getNodes()) {
            if (child.getClusterId().equals(clusterId)) {
                selectedCluster = child;
                break;
            }
        }
        return selectedCluster;
    }

    /**
     * Adds one at this cluster and at each ancestor, up to the node with no parent, queuing a
     * redraw at every level. For a spot in B under A under the root, B, A and the root each go up
     * by one.
     */
    private void incrementSpotCount(ClusterData cluster) {
        if (cluster != null) {
            cluster.setSpotCount(cluster.getSpotCount() + 1);
            attemptUpdateClusterUI(cluster);
            incrementSpotCount(cluster.getParentCluster()); // iterate up the tree.
        }
    }

    /**
     * Mirrors incrementSpotCount, subtracting one at each level up the tree and queuing a redraw
     * for each.
     */
    private void decrementSpotCount(ClusterData cluster) {
        if (cluster != null) {
            cluster.setSpotCount(cluster.getSpotCount() - 1);
            attemptUpdateClusterUI(cluster);
            decrementSpotCount(cluster.getParentCluster()); // iterate up the tree.
        }
    }

    /**
     * Queues a cluster for an icon redraw and posts mStatusChecker once per batch. Example: twenty
     * spot changes under one cluster within 150 ms lead to one redraw of that cluster and one of
     * each ancestor.
     */
    private void attemptUpdateClusterUI(ClusterData clusterData) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mUpdatingClusterDataHashTable.put(clusterData.getClusterId(),clusterData);
        if (!waiting) {
            waiting = true;
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    }

    /**
     * Runs a batch of queued redraws on mHandler's thread.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // Cleared before drawing, so any update queued from here on posts a new batch instead
            // of waiting for one that has already started.
            waiting = false;

            for (Map.Entry<String, ClusterData> clusterDataEntry : mUpdatingClusterDataHashTable.entrySet()) {

                updateClusterUI(clusterDataEntry.getValue());
            }
            // Emptied after drawing, so the next attemptUpdateClusterUI starts a fresh batch.
            mUpdatingClusterDataHashTable.clear();

        }
    };

    /**
     * Only visible cluster markers are redrawn; a hidden one gets a fresh icon from addCluster
     * when it is shown again.
     */
    private void updateClusterUI(ClusterData clusterData) {
        Marker marker = clusterData.getMarker();
        if (marker != null) {
            if (marker.isVisible()) {
                BitmapDescriptor icn = getIconForCluster(clusterData);
                marker.setIcon(icn);
            }
        }


    }

    /**
     * Shows the marker for a spot, building one when none exists or when forceUpdate asks for a
     * rebuild. A rebuild picks the icon id from the status, the filter and the puck's attributes,
     * loads the icon from a file or from embedded data, and leaves the marker hidden when no
     * bitmap is available yet.
     */
    private void updateMarkerToMap(PuckStatus puckStatus, boolean forceUpdate) {
        Marker marker = mMarkersHashtable.get(puckStatus.getId());
        // A forced rebuild removes the old marker from the map; its table entry is overwritten
        // when the new marker is stored below.
        if (forceUpdate) {
            Log.e(TAG, "FORCE UPDATE");
            if (marker != null) {
                marker.remove();
            }
        }
        if (marker != null && !forceUpdate) {
            marker.setVisible(true);
        } else {
            // puck marker type
            MarkerData markerData = new MarkerData(MarkerData.NORMAL_MARKER);

            MarkerOptions options = new MarkerOptions();

            String iconIDToShow = "";
            // Tooltip title and subtitle are set only when present and non-empty.
            if (puckStatus.getAttributes() != null) {
                if (puckStatus.getAttributes().get("TooltipTitle") != null) {
                    String toolTipTitle = puckStatus.getAttributes().get("TooltipTitle").toString();
                    if (!toolTipTitle.isEmpty()) {
                        options.title(toolTipTitle);
                    }
                }

                if (puckStatus.getAttributes().get("TooltipSubtitle") != null) {
                    String toolTipSubtitle = puckStatus.getAttributes().get("TooltipSubtitle").toString();
                    if (!toolTipSubtitle.isEmpty()) {
                        options.snippet(toolTipSubtitle);
                    }
                }


                // A vacant spot of a shown type uses VacantIconID, or the default valet or vacant
                // icon. Anything else, including a vacant spot whose type is filtered out, uses
                // OccupiedIconID or the default occupied icon.
                if ((puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VACANT) ||
                        puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VALET_VACANT)) &&
                        shouldUpdateSpotBasedOnFilter(puckStatus)) {
                    if (puckStatus.getAttributes().get("VacantIconID") != null) {
                        String vacantIconID = puckStatus.getAttributes().get("VacantIconID").toString();
                        if (!vacantIconID.isEmpty()) {
                            iconIDToShow = vacantIconID;
                        }
                    } else {
                        if (puckStatus.isValet()) {
                            iconIDToShow = DEFAULT_VALET_VACANT_ICON;
                        } else {
                            iconIDToShow = DEFAULT_VACANT_ICON;
                        }
                    }
                } else { //occupied
                    if (puckStatus.getAttributes().get("OccupiedIconID") != null) {
                        String occupiedIconID = puckStatus.getAttributes().get("OccupiedIconID").toString();
                        if (!occupiedIconID.isEmpty()) {
                            iconIDToShow = occupiedIconID;
                        }
                    } else {
                        iconIDToShow = DEFAULT_OCCUPIED_ICON;
                    }
                }
                // Valet pucks are tagged SPECIAL_MARKER whatever their status.
                if (puckStatus.isValet()) {
                    // valet marker type
                    markerData.setMarkerType(MarkerData.SPECIAL_MARKER);

                }
            } else {
                // Without attributes, only the status chooses between the two default icons, and
                // no filter check is made.
                if (puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VACANT) || puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VALET_VACANT)) {
                    // vacant
                    iconIDToShow = DEFAULT_VACANT_ICON;
                } else {
                    //occupied
                    iconIDToShow = DEFAULT_OCCUPIED_ICON;
                }
            }


            // A saved file takes precedence for every id, defaults included. Otherwise
            // getImageBitmap decodes a default, or starts a download and returns null.
            File file = getFileForIconID(iconIDToShow);

            Bitmap bm = null;
            if (file.exists()) {
                bm = Utils.loadImageFromStorage(mContext, iconIDToShow, ICON_SCALE_MULTIPLIER);
            } else {
                bm = getImageBitmap(iconIDToShow, puckStatus);
            }

            if (bm != null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(bm));
            }

            options.position(new LatLng(puckStatus.getPoint().getLatitude(),
                    puckStatus.getPoint().getLongitude()));

            marker = mMap.addMarker(options);
            markerData.setCurrentStatusTypeId(puckStatus.getCurrentStatusTypeId());
            markerData.setPuckID(puckStatus.getId());
            marker.setData(markerData);

            // A marker without a bitmap is still added and stored, but hidden, so
            // attemptRetryLimboIcon can rebuild it once the icon file exists.
            if (bm != null) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
            mMarkersHashtable.put(puckStatus.getId(), marker);

        }
    }

    /**
     * Returns the path of an icon file inside a fixed subfolder of the app's files directory,
     * creating the folder if needed; the file itself may not exist.
     */
    private File getFileForIconID(String iconID) {

        String dirPath = mContext.getFilesDir() + File.separator + "77";
        File iconDir = new File(dirPath);
        if (!iconDir.exists())
            iconDir.mkdirs();
        return new File(dirPath, iconID + ".png");
    }

    /**
     * Decodes the embedded default icons. Any other id returns null after parking the puck in icon
     * limbo. That id is requested from the server once, unless that download fails.
     */
    private Bitmap getImageBitmap(String iconID, PuckStatus puckStatus) {

        Bitmap bm = null;
        byte[] decodedString;

        // A string switch compares with equals; the three reserved ids decode their embedded data
        // every time they are requested.
        switch (iconID) {
            case DEFAULT_VACANT_ICON:
                // vacant icon
                decodedString = Base64.decode(vacantEncodedString, Base64.DEFAULT);
                bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                break;
            case DEFAULT_OCCUPIED_ICON:
                decodedString = Base64.decode(occupiedEncodedString, Base64.DEFAULT);
                bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                break;
            case DEFAULT_VALET_VACANT_ICON:
                decodedString = Base64.decode(valetVacantEncodedString, Base64.DEFAULT);
                bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                break;
            // Any other id has no local source, so the puck is parked and the icon requested; null
            // is returned, which leaves the caller's marker hidden until the download finishes.
            default:

                // Retrieve Limbo Array if it exists and add puckStatus to it
                ArrayList<PuckStatus> limboArray = mLimboIconHashTable.get(iconID);
                if (limboArray == null) {
                    limboArray = new ArrayList<>();
                }
                limboArray.add(puckStatus);
                mLimboIconHashTable.put(iconID, limboArray);

                //Check to see if we are loading this icon already
                if (!iconListToFetch.contains(iconID)) {
                    iconListToFetch.add(iconID);
                    Log.e(TAG, "getIconFromServer: " + iconID);
                    getIconFromServer(iconID);
                } else {
                    Log.e(TAG, "We are getting this icon already");
                }


                if (puckStatus.getCurrentStatusTypeId().equals(PuckStatus.VACANT)) {
                    // vacant icon
                    decodedString = Base64.decode(vacantEncodedString, Base64.DEFAULT);
                    bm = null;

                } else {
                    decodedString = Base64.decode(occupiedEncodedString, Base64.DEFAULT);
                    bm = null;

                }

                break;
        }
        return bm;
    }

    /**
     * Downloads one icon asynchronously. A response is used only when the body's TypeID equals the
     * fixed id checked below; its Base64 Image field is then decoded, saved under iconID, and the
     * waiting pucks are redrawn. A null body or any other TypeID only logs, leaving iconID in
     * iconListToFetch.
     */
    private void getIconFromServer(final String iconID) {
        //fetch the icon from the server
        ZalveVoClient zalveVoClient = ZalveVoClient.getClient();
        Call<JsonObject> call = zalveVoClient.getIcon(iconID);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject json = response.body();
                    String typeID = json.get("TypeID").getAsString();
                    if (typeID.equals("c682bf53-8e7c-45c3-9e6a-51fa97f3a58a")) {
                        String encodedImageString = json.get("Image").getAsString();
                        byte[] decodedString = Base64.decode(encodedImageString, Base64.DEFAULT);
                        Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        //store icon in file
                        Utils.saveToInternalStorage(mContext, bm, iconID);
                        // Saved before the retry, so each forced rebuild finds the file and loads
                        // the new icon.
                        attemptRetryLimboIcon(iconID);
                    } else {
                        Log.e(TAG, "Unexpected TypeId: ");
                    }

                } else {
                    Log.e(TAG, "Get Icon error");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                //Handle failure
                if (t != null && t.getLocalizedMessage() != null) {
                    Toast.makeText(mContext, "get Icon Error:" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
                // Requested again the next time a puck needs this icon.
                iconListToFetch.remove(iconID);
            }
        });
    }

    /**
     * The same download as getIconFromServer, but for a cluster image, with no limbo table. After
     * saving the file it queues a redraw of the cluster, and the next getIconForCluster loads the
     * image and caches it.
     */
    private void getIconFromServerForCluster(final ClusterData clusterData) {
        //fetch the cluster image from the server
        ZalveVoClient zalveVoClient = ZalveVoClient.getClient();
        Call<JsonObject> call = zalveVoClient.getIcon(clusterData.getClusterImage().getIconID());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject json = response.body();
                    String typeID = json.get("TypeID").getAsString();
                    if (typeID.equals("c682bf53-8e7c-45c3-9e6a-51fa97f3a58a")) {
                        String encodedImageString = json.get("Image").getAsString();
                        byte[] decodedString = Base64.decode(encodedImageString, Base64.DEFAULT);

                        Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        Utils.saveToInternalStorage(mContext, bm, clusterData.getClusterImage().getIconID());
                        attemptUpdateClusterUI(clusterData);
                    } else {
                        Log.e(TAG, "Unexpected TypeId: ");
                    }

                } else {
                    Log.e(TAG, "Get Icon error");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                //Handle failure
                if (t != null && t.getLocalizedMessage() != null) {
                    Toast.makeText(mContext, "get Icon Error:" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The limbo list for iconID is gone when clearManager ran while the icon was downloading; then
     * there is nothing to redraw.
     */
    private void attemptRetryLimboIcon(String iconID) {
        //retrieve all pucks in the limbo array
        ArrayList<PuckStatus> limboArray = mLimboIconHashTable != null ? mLimboIconHashTable.get(iconID) : null;
        if (limboArray == null) {
            return;
        }

        Log.e(TAG, "Retrying this many: " + limboArray.size());

        for (PuckStatus limboPuck : limboArray) {
            Log.e(TAG, "Retrying this puck: " + limboPuck.getId());
            // Forced, so the hidden marker built without an icon is replaced by one drawn from the
            // saved file.
            updateMarkerToMap(limboPuck, true);
        }

        mLimboIconHashTable.remove(iconID);

    }

    /**
     * Hides without deleting, keeping the marker for reuse when its cluster opens again.
     */
    private void hideMarkerFromMap(PuckStatus puckStatus) {
        Marker marker = mMarkersHashtable.get(puckStatus.getId());
        if (marker != null) {
            marker.setVisible(false);
        }
    }

    /**
     * Deletes the marker and its table entry, so the next updateMarkerToMap builds a new one.
     */
    private void removeMarkerFromMap(PuckStatus puckStatus) {
        Marker marker = mMarkersHashtable.get(puckStatus.getId());
        if (marker != null) {
            marker.remove();
            mMarkersHashtable.remove(puckStatus.getId());
        }
    }


    /**
     * Does nothing for a puck that has no marker yet.
     */
    public void showMarkerInfoWindow(PuckStatus puckStatus) {

        Marker marker = mMarkersHashtable.get(puckStatus.getId());
        if (marker != null) {
            marker.showInfoWindow();
        }
    }


    //select the valet marker closest to the LatLng passed in
    public PuckStatus getClosestValet(LatLng latLng) {
        //loop through valet's hashtable and get the closest.
        String spotTypeId = "bef06ff0-6d0a-4613-8c4a-499f6d270351";

        // A distance of 0 stands for nothing found yet, so the first puck is always taken and each
        // later one only if strictly closer. Distances are in meters, from SphericalUtil. Returns
        // null when no puck of that type is recorded.
        double lowestDistance = 0;
        PuckStatus closestValet = null;
        if (mPuckStatusHashTable != null && mPuckStatusHashTable.size() > 0) {
            // Only pucks recorded under this one SpotTypeID are considered.
            Map<String, PuckStatus> valetPucks = mPuckStatusHashTable.get(spotTypeId);
            if (valetPucks != null) {
                for (Map.Entry<String, PuckStatus> puckStatusEntry : valetPucks.entrySet()) {
                    double distance = SphericalUtil.computeDistanceBetween(latLng, puckStatusEntry.getValue().getPoint().getLatLng());
                    if (lowestDistance == 0 || distance < lowestDistance) {
                        closestValet = puckStatusEntry.getValue();
                        lowestDistance = distance;
                    }
                }
            }
        }
        return closestValet;
    }

    /**
     * Drops the puck's marker onto its position: it starts 100 screen pixels above, then moves
     * back over 2000 ms with a bounce, one frame about every 16 ms. Needs a map and a marker for
     * this puck in mMarkersHashtable.
     */
    public void animateValetMarkerWithPuckStatus(PuckStatus puckStatus) {
        final Marker marker = mMarkersHashtable.get(puckStatus.getId());
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();

        final Projection proj = mMap.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatLng);
        // A negative y offset moves up on screen; the offset point is converted back to a map
        // position to serve as the start.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: 500 ms in, the input is 0.25, and the bounce curve turns it into t; the
                // marker is placed t of the way from the start to its own position.
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * markerLatLng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Frames keep coming until the curve reaches 1.0, which is the marker's own
                // position.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Applies a changed show list for one spot type. The whole list is replaced, then every
     * recorded puck of type key goes through updateMarkersWithPuckStatus in filter mode, which
     * rebuilds its marker and moves vacant spots into or out of the counts.
     */
    public void filterMarkers(ArrayList<String> showList, String key) {
        currentShowList = showList;
        if (mPuckStatusHashTable != null && mPuckStatusHashTable.size() > 0) {
            Map<String, PuckStatus> puckStatuses = mPuckStatusHashTable.get(key);
            if (puckStatuses != null) {
                for (Map.Entry<String, PuckStatus> puckStatusEntry : puckStatuses.entrySet()) {
                    updateMarkersWithPuckStatus(puckStatusEntry.getValue(), true);
                }
            }
        }
    }


    /**
     * A spot counts as shown when its SpotTypeID attribute is in currentShowList; the puck must
     * have an attributes map.
     */
    private boolean shouldUpdateSpotBasedOnFilter(PuckStatus puckStatus) {

        String spotTypeId = (String) puckStatus.getAttributes().get("SpotTypeID");
        return currentShowList.contains(spotTypeId);

    }

    /**
     * Ends this manager: drops the map and the shared instance, then empties and nulls the marker,
     * puck, icon limbo and cluster tables, so the next getInstance builds fresh state.
     */
    public void clearManager() {
        mMap = null;
        instance = null;
        if (mMarkersHashtable != null) {
            mMarkersHashtable.clear();
            mMarkersHashtable = null;
        }
        if (mPuckStatusHashTable != null) {
            mPuckStatusHashTable.clear();
            mPuckStatusHashTable = null;
        }
        if (mLimboIconHashTable != null) {
            mLimboIconHashTable.clear();
            mLimboIconHashTable = null;
        }
        if (mClusterDataHashtable != null) {
            mClusterDataHashtable.clear();
            mClusterDataHashtable = null;
        }
    }


}
