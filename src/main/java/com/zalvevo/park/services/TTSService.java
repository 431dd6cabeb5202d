/*
 * Speaks a short parking-area status aloud and posts a matching notification for each cluster id
 * handed to it by start intents. onStartCommand copies the intent's per-cluster maps, spot types
 * and location into fields. attemptToTalk then waits for the TextToSpeech engine that onCreate
 * starts and fetches a prompt through ZalveVoApiManager. handleAreaPromptResponse shows the
 * notification, queues the speech and may post a ShowNearestValetEvent on the bus. geoIdArrayList
 * holds the ids still being handled, and shouldStopService removes finished or rejected ids,
 * stopping the service once the list is empty and the engine is quiet.
 */
package com.zalvevo.park.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonObject;
import com.zalvevo.park.MainActivity;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.ZalveVoApiManager;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.ShowNearestValetEvent;
import com.zalvevo.park.api.http.models.ZalveVoPoint;
import com.zalvevo.park.api.http.request.GetAreaPromptRequest;
import com.zalvevo.park.util.QLog;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TTSService extends Service implements TextToSpeech.OnInitListener {
    private static final String TAG = QLog.RegisterLogger("TTSService");

    /**
     * Both flags are set by onInit. While both are false the engine is still starting, and
     * attemptToTalk keeps retrying.
     */
    private boolean mTtsInitialized = false;
    private boolean mTtsFailed = false;
    private TextToSpeech mTts;
    private Bus mBus = BusProvider.getInstance();

    private ZalveVoApiManager manager;


    /**
     * Taken from the latest start intent and sent with the area prompt request.
     */
    private ArrayList<String> spotTypes;
    /**
     * Each of these maps is keyed by cluster id and replaced wholesale by every start command. An
     * id queued earlier is therefore looked up in the newest maps.
     */
    HashMap<String, String> titleHashMap;
    HashMap<String, String> clusterInfoHashMap;
    HashMap<String, Integer> valetSuggestionHashMap;
    HashMap<String, String> rowsHashMap;
    HashMap<String, String> clusterCenterPointHashMap;
    /**
     * Ids whose prompt is pending or being spoken. Duplicates are not added, so two starts for the
     * same id share one entry, and the first to finish removes it.
     */
    private ArrayList<String> geoIdArrayList;
    private String geoId;


    /**
     * Stays null until an intent carries non-zero coordinates, and keeps the last such value after
     * that.
     */
    private ZalveVoPoint currentLocation = null;
    String sentenceToSay = "";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Engine startup is asynchronous and onInit arrives later, so a start command can come in
        // before the engine is ready.
        mTts = new TextToSpeech(this, this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing. START_NOT_STICKY keeps the system from restarting a killed
        // service just to deliver one.
        if (intent != null) {
            // Get Cluster Id
            geoId = intent.getStringExtra("id");
            if (geoIdArrayList == null) {
                geoIdArrayList = new ArrayList<String>();
            }

            //Only add if we don't already have this one in there.
            if (!geoIdArrayList.contains(geoId)) {
                geoIdArrayList.add(geoId);
            }

            Log.i(TAG, "***** onStartCommand");

            spotTypes = intent.getStringArrayListExtra("types");


            // Zero stands for a missing extra, so a reading with either coordinate exactly 0 is
            // ignored. For example, lat 0.0 with long 5.0 leaves currentLocation unchanged.
            double latitude = intent.getDoubleExtra("lat", 0);
            double longitude = intent.getDoubleExtra("long", 0);

            // Unchecked casts: each extra must be a HashMap keyed by cluster id. A missing extra
            // gives null, which isClusterDataValid rejects.
            titleHashMap = (HashMap<String, String>) intent.getSerializableExtra("clusterTitle");
            clusterInfoHashMap = (HashMap<String, String>) intent.getSerializableExtra("clusterinfo");
            valetSuggestionHashMap = (HashMap<String, Integer>) intent.getSerializableExtra("valetSuggestionSpotCount");
            rowsHashMap = (HashMap<String, String>) intent.getSerializableExtra("rows");
            clusterCenterPointHashMap = (HashMap<String, String>) intent.getSerializableExtra("centerPoint");

            if (latitude != 0 && longitude != 0) {
                currentLocation = new ZalveVoPoint(latitude, longitude);
            }

            // A null id was still added to geoIdArrayList above, and shouldStopService(null)
            // removes it again.
            if (geoId != null && isClusterDataValid(geoId)) {
                attemptToTalk(geoId);
            } else {
                Log.i(TAG, "Cluster is invalid, GeoId: " + geoId);
                shouldStopService(geoId);
            }
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Returns true only when all five maps exist and hold a non-null value for the id. Otherwise
     * it logs the first gap found, in the order title, info, suggestion count, rows, center point.
     */
    private boolean isClusterDataValid(String geoId) {
        if (titleHashMap != null && titleHashMap.get(geoId) != null) {
            if (clusterInfoHashMap != null && clusterInfoHashMap.get(geoId) != null) {
                if (valetSuggestionHashMap != null && valetSuggestionHashMap.get(geoId) != null) {
                    if (rowsHashMap != null && rowsHashMap.get(geoId) != null) {
                        if (clusterCenterPointHashMap != null && clusterCenterPointHashMap.get(geoId) != null) {
                            return true;
                        } else {
                            Log.e(TAG, "Cluster Center not found");
                        }
                    } else {
                        Log.e(TAG, "Rows not found");
                    }
                } else {
                    Log.e(TAG, "Valet Suggestion not found");
                }

            } else {
                Log.e(TAG, "Cluster Info not found");
            }
        } else {
            Log.e(TAG, "Cluster Title not found");
        }
        return false;
    }

    private void attemptToTalk(final String geoId) {
        Log.i(TAG, "Attempting to talk with this id: " + geoId);

        // onInit may not have run yet when the first start command arrives, so this retries every
        // second until the engine is ready. If initialization failed, the id is dropped.
        if (mTtsInitialized) {
            // A later start command may have replaced the maps with ones that lack this id.
            if (!isClusterDataValid(geoId)) {
                shouldStopService(geoId);
                return;
            }
            String clusterTitle = titleHashMap.get(geoId);
            String clusterInfo = clusterInfoHashMap.get(geoId);
            Integer valetSuggestionCount = valetSuggestionHashMap.get(geoId);
            final String rows = rowsHashMap.get(geoId);
            String clusterCenterPoint = clusterCenterPointHashMap.get(geoId);

            sentenceToSay = "";

            // Logged before the request is sent, so an attempt is counted even if no prompt comes
            // back.
            Answers.getInstance().logCustom(new CustomEvent("Voice Notification Attempt")
                    .putCustomAttribute("ClusterTitle", clusterTitle)
                    .putCustomAttribute("ClusterInfo", clusterInfo)
                    .putCustomAttribute("ValetSuggestionCount", valetSuggestionCount)
                    .putCustomAttribute("Rows", rows));

            // isClusterDataValid has already guaranteed that rows is non-null.
            if (rows != null) {
                getAreaPrompt(geoId, clusterTitle, rows, clusterInfo, clusterCenterPoint);
            }
        } else if (mTtsFailed) {
            shouldStopService(geoId);
        } else {
            Log.i(TAG, "TTS is not initialized, retrying...");
            // new Handler() binds to the calling thread's looper. onStartCommand runs on the main
            // thread, so retries run there too, once a second, with no limit until a flag is set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptToTalk(geoId);
                }
            }, 1000);
        }
    }

    private void getAreaPrompt(final String geoId, final String clusterTitle, final String rows, String clusterInfo, final String clusterCenterPoint) {
        Log.i(TAG, "getAreaPrompt:" + clusterTitle + "," + rows + "," + clusterInfo);
        // Created on first use and reused for later prompts.
        if (manager == null) {
            manager = new ZalveVoApiManager();
        }
        manager.getAreaPrompt(new GetAreaPromptRequest(clusterInfo, currentLocation, spotTypes), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit's body() is null for a non-2xx response, so only a parsed body reaches
                // the TypeID check.
                JsonObject json = response.body();
                if (json != null) {
                    String typeId = json.get("TypeID").getAsString();
                    if (response.isSuccessful() && typeId != null) {
                        // toString() on a JSON string element returns its JSON text, surrounding
                        // double quotes included, and handleAreaPromptResponse strips them.
                        String prompt = json.get("Prompt").toString();
                        // Two TypeID values are recognized. One gives a plain status sentence. The
                        // other also raises the nearest-valet prompt. Any other TypeID is logged,
                        // nothing is spoken, and the id is dropped.
                        if (typeId.equals("b0f52ac9-49e4-4f6c-9c36-026443e2cc26")) {
                            handleAreaPromptResponse(false, geoId, clusterTitle, prompt, clusterCenterPoint);
                        } else if (typeId.equals("6452ed5c-3d84-40cd-bec8-888a76674d7b")) {
                            Log.i(TAG, "Go to Valet");
                            handleAreaPromptResponse(true, geoId, clusterTitle, prompt, clusterCenterPoint);
                        } else {
                            Log.e(TAG, "Unexpected TypeId: " + typeId);
                            shouldStopService(geoId);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures drop the id.
                Log.e(TAG, "Couldn't get prompt");
                shouldStopService(geoId);
            }
        });
    }

    /**
     * The notification's tag is the cluster id, so each cluster gets its own notification, and a
     * later prompt for the same id replaces it instead of adding another.
     */
    public void showNotification(String geoId, String clusterTitle, String contentTitle) {
        Log.i(TAG, "showNotification: " + clusterTitle + ": " + contentTitle + ": " + geoId);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setColor(getResources().getColor(R.color.accent))
                        .setSmallIcon(R.drawable.ic_placeholder)
                        .setContentTitle(clusterTitle)
                        .setContentText(contentTitle)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent. The two flags bring an existing MainActivity to the top rather than
        // stacking a new one.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notifyPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(geoId, 1, builder.build());
    }

    private void handleAreaPromptResponse(boolean goToValet, String geoId, String clusterTitle, String prompt, String clusterCenterPoint) {
        // Removes one leading and one trailing double quote. For example, the text 12 open spots
        // wrapped in quotes becomes 12 open spots.
        final String cleanedPrompt = prompt.replaceAll("^\"|\"$", "");
        showNotification(geoId, clusterTitle, cleanedPrompt);
        if (goToValet) {
            // The message is later split on commas, so the comma written here makes the title
            // clause its own utterance.
            speakSentences(geoId, clusterTitle + " has very few spots left, " + cleanedPrompt);

            promptUserToGoToValet(clusterCenterPoint);
        } else {
            speakSentences(geoId, clusterTitle + " has " + cleanedPrompt);
        }
    }

    private void promptUserToGoToValet(final String clusterCenterPoint) {
        // Posting through the main looper delivers the bus event on the main thread, whichever
        // thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mBus.post(new ShowNearestValetEvent(clusterCenterPoint));
            }
        });
    }

    /**
     * Example: "Lot A has 12 spots, near gate 3" splits into "Lot A has 12 spots" and " near gate
     * 3", each followed by 300 ms of silence, then a closing 600 ms pause. QUEUE_ADD keeps them in
     * order after anything already queued.
     */
    private void speakSentences(String geoId, String message) {
        Log.i(TAG, "Speaking this: " + message);
        String[] sentences = message.split(",");

        for (String sentence : sentences) {
            speakSentence(sentence, 300);
        }

        speakSentence("", 600);

        // Called right after queuing, so the engine is usually still speaking and
        // shouldStopService polls until it falls silent.
        shouldStopService(geoId);
    }



    @Override
    public void onDestroy() {
        Log.i(TAG, "***** onDestroy");

        // Stops current speech, discarding the queue, and releases the engine.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        Log.i(TAG, "onInit");
        if (status == TextToSpeech.SUCCESS) {
            // setLanguage reports failure through its return value instead of throwing, so missing
            // or unsupported data has to be checked here.
            int result = mTts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.v(TAG, "Language is not available.");
                mTtsFailed = true;
            } else {
                // The speaking flag is set only after the US locale is accepted. If the language
                // is missing, the pending ids are dropped.
                mTts.setSpeechRate(0.9f);
                // The TTS engine has been successfully initialized.

                mTtsInitialized = true;
            }
        } else {
            // Initialization failed.
            Log.i(TAG, "Could not initialize TextToSpeech.");
            mTtsFailed = true;
        }
    }

    /**
     * Queues the message with the TTS engine (if it is not empty),
     * followed by a period of silence.
     *
     * @param message
     * @param padding //milliseconds of silence to add to the end of the message
     */
    private void speakSentence(String message, int padding) {
        if (message.length() > 0) {
            mTts.speak(message, TextToSpeech.QUEUE_ADD, null);
        }

        mTts.playSilence(padding, TextToSpeech.QUEUE_ADD, null);
    }


    /**
     * Records a success event with the same attributes as the attempt event sent in attemptToTalk.
     */
    private void logSuccessWithFabric(String clusterTitle, String clusterInfo, Integer valetSuggestionCount, String rows) {
        Answers.getInstance().logCustom(new CustomEvent("Voice Notification Success")
                .putCustomAttribute("ClusterTitle", clusterTitle)
                .putCustomAttribute("ClusterInfo", clusterInfo)
                .putCustomAttribute("ValetSuggestionCount", valetSuggestionCount)
                .putCustomAttribute("Rows", rows));
    }

    /**
     * Records the same attributes as the success event, plus the error text.
     */
    private void logVoiceNotificationFailure(String clusterTitle, String clusterInfo, Integer valetSuggestionCount, String rows, String errorString) {
        Answers.getInstance().logCustom(new CustomEvent("Voice Notification Failure")
                .putCustomAttribute("ClusterTitle", clusterTitle)
                .putCustomAttribute("ClusterInfo", clusterInfo)
                .putCustomAttribute("ValetSuggestionCount", valetSuggestionCount)
                .putCustomAttribute("Rows", rows)
                .putCustomAttribute("ErrorString", errorString));
    }


    /**
     * ArrayList.remove(Object) does nothing for an id that is not in the list. When the list is
     * empty but speech is still playing, this checks again every 600 ms. By then the id is gone,
     * so the repeat calls only test the list size and the engine.
     */
    private void shouldStopService(final String geoId) {
        //Remove this id from the list.
        geoIdArrayList.remove(geoId);

        //Check to make sure we have more work to do.
        if (geoIdArrayList.size() > 0) {
            Log.i(TAG, "More work to do, don't destroy");
        } else if (mTts.isSpeaking()) {
        /* Don't quit right away... let the existing notification play */
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldStopService(geoId);
                }
            }, 600);
        } else {
            Log.i(TAG, "Stopping.");
            stopSelf();
        }
    }


}
