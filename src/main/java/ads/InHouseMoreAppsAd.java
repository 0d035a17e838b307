/*
 * Loads a list of in-house app promotions from one of three server endpoints, shows them as a view
 * inside a caller's container, and opens an app's link when it is tapped. The constructor picks
 * the endpoint from the name stored under "Server_MoreApps" and calls loadAd, which caches a
 * successful reply in the static cachedResponse and moves loadState. showAd parses the cached
 * reply into ItemSettings and builds a MoreAppsView with the given AdStyle. When nothing is
 * cached, showAd records its arguments and either waits for the pending reply or starts a new
 * load, and the reply then calls showAd again. onAppClicked looks up the tapped entry in the last
 * parsed list.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import config.ItemSettings;
import network.ErrorCallback;
import network.ServerRequest;
import views.MoreAppsView;
import views.MoreAppsViewBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InHouseMoreAppsAd implements MoreAppsView.MoreAppClickListener
{
    private final WeakReference<Context> contextRef;
    private final String packageName;
    private final WeakReference<ErrorCallback> listenerRef;
    private ServerRequest requester = null;
    private MoreAppsView moreAppsView = null;
    private final String freeUrl = "https://alpha-ads.example/webservices/InHouseAds/MoreApps.php";
    private final String coolUrl = "https://beta-ads.example/webservices/InHouseAds/MoreApps.php";
    private final String aegisUrl = "https://gamma-ads.example/webservices/InHouseAds/MoreApps.php";
    /**
     * Filled by each showAd that finds a cached reply and read by onAppClicked; it stays null
     * until then.
     */
    private List<ItemSettings> apps = null;
    /**
     * Together with containerRef, dismissible and style, keeps the last showAd arguments so a
     * deferred show can be replayed when the reply arrives.
     */
    private WeakReference<Activity> activityRef = null;
    private WeakReference<ViewGroup> containerRef = null;
    private boolean dismissible = false;
    private AdStyle style = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private final int maxRetries = 2;
    private int retryCount = 0;
    /**
     * Static and separate from InHouseInterstitialAd.cachedResponse; it is shared by all instances
     * of this class.
     */
    public static String cachedResponse;
    /**
     * Moves from AD_INIT to AD_LOADING on every loadAd call, or stays AD_WAITING when showAd
     * arrived before the reply. AD_LOADED or AD_LOADING_FAILED is set once a reply is handled,
     * and AD_LOADING_FAILED once onFailure tries no other server.
     */
    private LoadState loadState;
    public enum LoadState {
        AD_INIT,
        AD_LOADING,
        AD_WAITING,
        AD_LOADED,
        AD_LOADING_FAILED
    }
    /**
     * A plain holder of layout options that showAd passes unchanged to MoreAppsViewBuilder; a null
     * style leaves all of them to the builder apart from dismissibility.
     */
    public static class AdStyle {
        public String title = null;
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.MATCH_PARENT;
        public float cornerRadius = -1f;
        public String buttonText = null;
        public int titleColor = Color.WHITE;
        public int padding = 0;
        public int columns = 3;
        public int textColor = Color.BLACK;
        public String backgroundUrl = null;
        public int textSize = 12;
    }
    public InHouseMoreAppsAd(Context context, String packageName, ErrorCallback listener)
    {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.packageName = packageName;

        // Set before the load starts, so loadAd sees AD_INIT and moves to AD_LOADING.
        loadState = LoadState.AD_INIT;

        if(contextRef.get() != null)
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            editor = prefs.edit();
            String key = "Server_MoreApps";
            String serverName = prefs.getString(key,null);
            String url ;
            if(serverName == null)
            {
                Random generator = new Random();
                // First use picks "free" or "cool" at random and stores it; "aegis" is stored only
                // after failures.
                int randomIndex = generator.nextInt(2);
                if(randomIndex == 0)
                {
                    editor.putString(key, "free");
                    url = freeUrl;
                }
                else
                {
                    editor.putString(key, "cool");
                    url = coolUrl;
                }

                editor.apply();
                editor.commit();
            }
            else if(serverName.equalsIgnoreCase("free"))
            {
                url = freeUrl;
            }
            else if(serverName.equalsIgnoreCase("cool"))
            {
                url = coolUrl;
            }
            else if(serverName.equalsIgnoreCase("aegis"))
            {
                url = aegisUrl;
            } else {
                // Unrecognised stored names fall back to the "cool" endpoint.
                url = coolUrl;
            }
            loadAd(url);
        }
        else if(listenerRef.get() != null)
        {
            String error = "contextWeakReference.get() is null in InHouseMoreAppsAd constructor";
            listenerRef.get().onError(new Exception("Context is null"),error);
        }
    }

    private boolean isNetworkAvailable()
    {
        boolean isAvailable = true;
        if(contextRef.get() != null)
        {
            ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isAvailable =  activeNetwork != null && activeNetwork.isConnected();
        }
        return isAvailable;
    }

    /*Requesting list of  InHouse ads from server */

    private void loadAd(String url)
    {
        // The package name is the only query parameter and is appended without encoding.
        String requestUrl = url+ "?Package_Name=" + packageName;
        if(requester == null)
        {
            requester = new ServerRequest();
        }
        // Set before the context check, so the state is AD_LOADING even when no request is sent.
        // A show that is waiting for the reply stays waiting.
        loadState = loadState == LoadState.AD_WAITING ? LoadState.AD_WAITING : LoadState.AD_LOADING;
        if(contextRef != null && contextRef.get() != null)
        {
            requester.sendRequest(contextRef.get(), requestUrl, new ServerRequest.ResponseCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    if (response != null)
                    {
                        try
                        {
                            JSONObject jsonResponse = new JSONObject(response);
                            String responseStatus = jsonResponse.optString("response");
                            if(responseStatus.equals("success"))
                            {
                                // The reply is cached before the deferred showAd runs, because
                                // showAd renders only when cachedResponse is set and would
                                // otherwise land back in its waiting branch.
                                cachedResponse = response;
                                if(loadState == LoadState.AD_WAITING
                                        && activityRef != null
                                        && containerRef != null
                                        && activityRef.get() != null
                                        && containerRef.get() != null) {
                                    showAd(activityRef.get(), containerRef.get(), dismissible, style);
                                }
                                // Set after the replay, so the nested showAd still sees
                                // AD_WAITING; it takes the cached-reply path either way.
                                loadState = LoadState.AD_LOADED;
                            }
                            else
                            {
                                // A parsed reply whose status is not "success" counts as failed
                                // and leaves any earlier cached reply in place.
                                loadState = LoadState.AD_LOADING_FAILED;
                            }
                        }
                        catch (JSONException e)
                        {

                            e.printStackTrace();
                            loadState = LoadState.AD_LOADING_FAILED;
                            if(listenerRef.get() != null)
                            {
                                listenerRef.get().onError(e,"JSONException");
                            }
                        }
                    }
                    else
                    {
                        loadState = LoadState.AD_LOADING_FAILED;
                    }
                }

                @Override
                public void onFailure()
                {
                    /* Work on other servers if anyone of the servers not working */
                    if (isNetworkAvailable() && retryCount < maxRetries && contextRef.get() != null) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
                        String currentServer = prefs.getString("Server_MoreApps", null);
                        String nextServerUrl;

                        // Trace from a stored "cool": the first failure moves to "free" with
                        // retryCount 1, the second forces "aegis" with retryCount 2, and the third
                        // sets AD_LOADING_FAILED. A stored "aegis" at retryCount 0 moves to "free"
                        // without counting, and an unrecognised name retries "cool" without
                        // counting.
                        if (retryCount == 1) {
                            editor.putString("Server_MoreApps", "aegis");
                            retryCount++;
                            nextServerUrl = aegisUrl;
                        }
                        else if (currentServer.equalsIgnoreCase("free")) {
                            editor.putString("Server_MoreApps", "cool");
                            retryCount++;
                            nextServerUrl = coolUrl;
                        }  else if (currentServer.equalsIgnoreCase("cool")) {
                            editor.putString("Server_MoreApps", "free");
                            retryCount++;
                            nextServerUrl = freeUrl;
                        } else if (currentServer.equalsIgnoreCase("aegis")) {
                            editor.putString("Server_MoreApps", "free");
                            nextServerUrl = freeUrl;
                        } else {
                            nextServerUrl = coolUrl;
                        }

                        editor.apply();
                        editor.commit();
                        // The state here is AD_LOADING or AD_WAITING, so the recursive loadAd
                        // keeps a waiting show waiting.
                        loadAd(nextServerUrl);
                    }
                    else
                    {
                        // retryCount keeps its value across loads, so once it reaches maxRetries
                        // every later failure lands here directly.
                        loadState = LoadState.AD_LOADING_FAILED;
                    }
                }
            });
        }
        else if(listenerRef.get() != null)
        {
            String error = "contextWeakReference.get() is null in loadMoreAppsAd method";
            listenerRef.get().onError(new Exception("Context is null"),error);
        }
    }
    
    /*Opening the url of the clicked app */
    
        @Override
    public void onAppClicked(int appId)
    {
        // Clicks do nothing until showAd has parsed a list, or once the context is gone.
        if(contextRef != null && contextRef.get() != null && apps != null)
        {
            ItemSettings settings = null;
            // Linear search by id; with duplicate ids the first match wins.
            for(ItemSettings item : apps)
            {
                if(item.getId() == appId)
                {
                    settings = item;
                    break;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a context that is not an activity needs this flag, and
            // contextRef may hold any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The app's "URL" field was stored as its linkUrl when the list was parsed.
            String url = settings != null? settings.getLinkUrl() : null;
            Uri uri =  Uri.parse(url);
            intent.setData(uri);
            contextRef.get().startActivity(intent);
        }
    }

    /*Showing InHouse app ad by parsing json object response to the view group */
    
    public  void showAd(Activity activity, ViewGroup viewGroup, boolean isDismissible, AdStyle style)
    {
        // Arguments are stored first so loadAd can replay a deferred show with the same values.
        this.style = style;
        this.activityRef = new WeakReference<>(activity);
        this.containerRef = new WeakReference<>(viewGroup);
        this.dismissible  = isDismissible;

        if(InHouseMoreAppsAd.cachedResponse != null)
        {
            // A finishing or destroyed activity gets nothing, and no state changes beyond the
            // stored arguments.
            if(!activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
                // The list is rebuilt from the cached reply on every show and replaces the one
                // onAppClicked searched before.
                apps = new ArrayList<>();
                try {
                    JSONObject jsonResponse = new JSONObject(cachedResponse);
                    String responseStatus = jsonResponse.optString("response");
                    if(responseStatus.equals("success")) {
                        JSONArray moreAppsAds = jsonResponse.optJSONArray("data");

                        // A missing "data" array counts as length zero and gives an empty list.
                        for (int i = 0; i < (moreAppsAds != null ? moreAppsAds.length() : 0); i++) {
                            JSONObject appJson = moreAppsAds.getJSONObject(i);
                            ItemSettings app = new ItemSettings();
                            // getInt throws on a missing or non-numeric "Id" or "SequenceNo", and
                            // the broad catch stops parsing there while entries already added
                            // stay. Example: with three entries where the second lacks
                            // "SequenceNo", apps holds only the first, the error listener is
                            // called, and the view still shows that one app.
                            app.setId(appJson.getInt("Id"));
                            app.setIconUrl(appJson.optString("App_Icon"));
                            app.setAppName(appJson.optString("App_Name"));
                            app.setLinkUrl(appJson.optString("URL"));
                            app.setSequenceNo(appJson.getInt("SequenceNo"));
                            app.setCreatedDate(appJson.optString("Created_Date"));
                            apps.add(app);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listenerRef.get() != null) {
                        listenerRef.get().onError(e, "JSONException");
                    }
                }

                if (contextRef != null && contextRef.get() != null) {
                    if (style != null) {
                        moreAppsView = MoreAppsViewBuilder
                                .create(contextRef.get(), this)
                                .setDismissible(isDismissible)
                                .setTextSize(style.textSize)
                                .setTextColor(style.textColor)
                                .setColumns(style.columns)
                                .setPadding(style.padding)
                                .setCornerRadius(style.cornerRadius)
                                .setWidth(style.width)
                                .setTitle(style.title)
                                .setTitleColor(style.titleColor)
                                .setHeight(style.height)
                                .setButtonText(style.buttonText)
                                .setBackgroundUrl(style.backgroundUrl)
                                .build();
                    } else {
                        moreAppsView = MoreAppsViewBuilder
                                .create(contextRef.get(), this)
                                .setDismissible(isDismissible)
                                .build();
                    }

                    // The list may be empty after a failed or empty parse, and the view is still
                    // added.
                    moreAppsView.setApps(apps);
                    // Adds to the viewGroup argument; on a replayed show that is the container
                    // stored by the deferred call.
                    viewGroup.addView(moreAppsView.getView());

                } else if (listenerRef.get() != null) {
                    String error = "contextWeakReference.get() is null in showMoreAppAd method";
                    listenerRef.get().onError(new Exception("Context is null"), error);
                }
            }
        } else {
            // With nothing cached: while loading, the show is deferred until the reply. After a
            // failed reply, a new load starts using the stored server and the show waits for it.
            // In any other state nothing happens.
            if(loadState == LoadState.AD_LOADING)
            {
                loadState = LoadState.AD_WAITING;
            }
            else if(
                    loadState == LoadState.AD_LOADING_FAILED
                    && contextRef.get() != null)
            {
                String key = "Server_MoreApps";
                String serverName = prefs.getString(key,null);
                String url ;
                // Only "free" maps to its own endpoint; "aegis" and any other name restart on
                // "cool".
                if(serverName.equalsIgnoreCase("free"))
                {
                    url = freeUrl;
                }
                else if(serverName.equalsIgnoreCase("cool"))
                {
                    url = coolUrl;
                }
                else
                {
                    url = coolUrl;
                }
                // Set before loadAd so its state step keeps AD_WAITING, and a successful reply
                // then replays this show.
                loadState = LoadState.AD_WAITING;
                loadAd(url);
            }
        }
    }
}
