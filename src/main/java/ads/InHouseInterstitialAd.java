/*
 * Fetches a list of in-house interstitial ads from one of three server endpoints and shows one of
 * them as a full-screen view laid over an activity. The constructor picks the endpoint from the
 * name stored under "Server_Interstitial" in default shared preferences and calls fetchAd. fetchAd
 * keeps the reply in the static cachedResponse only when its "response" field is "success", and a
 * failed request switches the stored name and retries elsewhere. showAd later parses the cached
 * reply, picks one entry at random and adds an InterstitialView to the window's decor view.
 * onCloseButtonClicked, reached from the view or the back key, removes that view and notifies the
 * registered callback.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.Random;

import callbacks.InterstitialCallback;
import config.DisplaySettings;
import network.ErrorCallback;
import network.ServerRequest;
import views.InterstitialView;
import views.InterstitialViewBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InHouseInterstitialAd implements InterstitialView.CloseListener
{
    private final WeakReference<Context> contextRef;
    private final String packageName;
    private final WeakReference<ErrorCallback> listenerRef;
    private ServerRequest requester = null;
    private final String freeUrl = "https://alpha-ads.example/webservices/InHouseAds/Interstitial.php";
    private final String coolUrl = "https://beta-ads.example/webservices/InHouseAds/Interstitial.php";
    private final String aegisUrl = "https://gamma-ads.example/webservices/InHouseAds/Interstitial.php";
    private ViewGroup rootView = null;
    private View adView = null;
    private WeakReference<InterstitialCallback> callbackRef = null;
    private InterstitialView interstitialView = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private final int maxRetries = 2;
    private int retryCount = 0;
    /**
     * Static, so the reply is shared by every instance in the process and outlives this object; a
     * later successful fetch overwrites it.
     */
    public static String cachedResponse;
    
    /*Creating Interstitial request to the server */
    
    public InHouseInterstitialAd(Context context, String packageName, ErrorCallback listener)
    {
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.packageName = packageName;
        if (contextRef.get() != null)
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            editor = prefs.edit();
            String key = "Server_Interstitial";
            // The stored name lets later instances start from the endpoint that was last chosen or
            // switched to by a retry.
            String serverName = prefs.getString(key,null);
            String url ;
            if(serverName == null)
            {
                // On first use the choice is random between "free" and "cool" only; "aegis" is
                // stored only by onFailure.
                Random generator = new Random();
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
                // Persists the pick so later instances reuse it instead of choosing again.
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
                // Any other stored name falls back to the "cool" endpoint.
                url = coolUrl;
            }

            fetchAd(url);
        }
        else if(listenerRef.get() != null)
        {
            String error = "contextWeakReference.get() is null in InHouseInterstitialAd constructor";
            listenerRef.get().onError(new Exception("context is null"),error);
        }
    }

    private boolean isNetworkAvailable()
    {
        // Starts as true, so with the context collected this check does not block a retry.
        boolean isAvailable = true;
        if(contextRef.get() != null)
        {
            ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isAvailable =  activeNetwork != null && activeNetwork.isConnected();
        }
        return isAvailable;
    }

    /*Requesting InHouse interstitial ads from the server */
    private void fetchAd(String url)
    {
        // The package name is the only query parameter and is appended without encoding.
        String requestUrl = url+ "?Package_Name=" + packageName;
        if(requester == null)
        {
            requester = new ServerRequest();
        }
        if(contextRef != null && contextRef.get() != null) {
            requester.sendRequest(contextRef.get(), requestUrl, new ServerRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response != null) {
                            JSONObject jsonResponse = new JSONObject(response);
                            String responseStatus = jsonResponse.optString("response");
                            // A reply whose status is not "success" is dropped silently, leaving
                            // any earlier cached reply in place.
                            if (responseStatus.equals("success")) {
                                cachedResponse = response;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listenerRef.get() != null) {
                            listenerRef.get().onError(e, "JSONException");
                        }
                    }
                }

                @Override
                public void onFailure() {
                    /* Work on other servers if anyone of the servers not working */
                    if (isNetworkAvailable() && retryCount < maxRetries) {
                        String currentServer = prefs.getString("Server_Interstitial", null);
                        String nextServerUrl;

                        // Trace from a stored "free": the first failure moves to "cool" with
                        // retryCount 1, the second forces "aegis" with retryCount 2, and a third
                        // failure stops. A stored "aegis" at retryCount 0 switches to "free"
                        // without counting, and an unrecognised name retries "cool" without
                        // counting.
                        if (retryCount == 1) {
                            editor.putString("Server_Interstitial", "aegis");
                            retryCount++;
                            nextServerUrl = aegisUrl;
                        }
                        else if (currentServer.equalsIgnoreCase("free")) {
                            editor.putString("Server_Interstitial", "cool");
                            retryCount++;
                            nextServerUrl = coolUrl;
                        }
                        else if (currentServer.equalsIgnoreCase("cool")) {
                            editor.putString("Server_Interstitial", "free");
                            retryCount++;
                            nextServerUrl = freeUrl;
                        } else if (currentServer.equalsIgnoreCase("aegis")) {
                            editor.putString("Server_Interstitial", "free");
                            nextServerUrl = freeUrl;
                        } else {
                            nextServerUrl = coolUrl;
                        }

                        editor.apply();
                        editor.commit();
                        // The new name is stored before the request, so onFailure for this retry
                        // reads it as the current server.
                        fetchAd(nextServerUrl);
                    }
                }
            });
        }
    }
    
    /*Calls on close interstitial method with callback */

    @Override
    public void onCloseButtonClicked()
    {
        // The callback is notified before the view is removed; with no live callback only the
        // error listener hears of the close.
        if(callbackRef != null && callbackRef.get() != null)
        {
          callbackRef.get().onAdClosed();
        }
        else if(listenerRef.get() != null)
        {
            String error = "interstitialAdCallbackWeakReference.get() is null in onCloseButtonClicked method";
            listenerRef.get().onError(new Exception("interstitialAdCallback is null"),error);
        }

        // Both are null after a close, so a second close, or one before any show, reports an error
        // instead of removing anything.
        if(rootView != null && adView != null)
        {
            rootView.removeView(adView);
            // Clears only the fullscreen bit that showAd set and leaves the other system UI flags
            // as they are.
            rootView.setSystemUiVisibility(rootView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
            adView.setOnKeyListener(null);
            adView = null;
            interstitialView = null;
        }
        else if(listenerRef.get() != null)
        {
            String error = "viewGroup or interstitialView  is null in onCloseButtonClicked method";
            listenerRef.get().onError(new Exception("viewGroup or interstitialView is null"),error);
        }
    }
    
    /*Showing InHouse interstitial ads */

    public void showAd(Activity activity,InterstitialCallback interstitialAdCallback)
    {
        // Stored before any check so the immediate close below and a later onCloseButtonClicked
        // reach this call's callback.
        callbackRef = new WeakReference<>(interstitialAdCallback);
        DisplaySettings selected = null;
        // Without a cached reply the callback gets onAdClosed at once; with one, a finishing or
        // destroyed activity gets nothing at all.
        if (cachedResponse != null) {
            if(!activity.isFinishing() && !activity.isDestroyed()) {
                DisplaySettings adData = new DisplaySettings();
                try {
                    JSONObject jsonResponse = new JSONObject(cachedResponse);
                    String responseStatus = jsonResponse.optString("response");
                    if (responseStatus.equals("success")) {
                        JSONArray interstitialAds = jsonResponse.optJSONArray("data");
                        if (interstitialAds != null && interstitialAds.length() > 0) {
                            // One entry is picked uniformly from the "data" array on each show, so
                            // repeated shows may repeat an ad.
                            int adIndex = (new Random()).nextInt(interstitialAds.length());
                            JSONObject adJson = interstitialAds.getJSONObject(adIndex);
                            // getInt throws when "Id" is missing or not numeric, which lands in
                            // the catch below with selected still null; the optString fields
                            // instead default to empty text.
                            adData.setId(adJson.getInt("Id"));
                            adData.setImageUrl(adJson.optString("Ad_Image"));
                            adData.setPackageName(adJson.optString("Package_Name"));
                            adData.setLinkUrl(adJson.optString("URL"));
                            adData.setRequestingApp(adJson.optString("Requesting_App"));
                            adData.setAccountName(adJson.optString("Account_Name"));
                            adData.setCreatedDate(adJson.optString("Created_Date"));
                            adData.setStatus(adJson.optString("Status"));
                            selected = adData;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listenerRef.get() != null) {
                        listenerRef.get().onError(e, "JSONException");
                    }
                }

                if (contextRef != null && contextRef.get() != null) {

                    InterstitialViewBuilder viewBuilder = InterstitialViewBuilder.create(contextRef.get(), this);
                    interstitialView = viewBuilder.build();

                    // selected is null here when the reply had no entries or parsing failed, and
                    // the view is still built and shown with it.
                    interstitialView.setAdData(selected);

                    rootView = (ViewGroup) activity.getWindow().getDecorView();
                    // Replaces the decor view's system UI flags with the fullscreen flag alone.
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    adView = interstitialView.getView();
                    rootView.addView(interstitialView.getView());

                    // The view must hold focus to receive key events, which the back-key listener
                    // below depends on.
                    adView.setFocusableInTouchMode(true);
                    adView.requestFocus();
                    adView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only the down event of the back key is consumed; its up event and
                            // all other keys return false and pass on.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    onCloseButtonClicked();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                } else if (listenerRef.get() != null) {
                    String error = "contextWeakReference.get() is null in showInterstitial method";
                    listenerRef.get().onError(new Exception("context is null"), error);
                }
            }
        }
        else if(callbackRef.get() != null)
        {
            callbackRef.get().onAdClosed();
        }
    }

    public boolean isLoaded()
    {
        // True once any instance has cached a successful reply, since the field is static.
        return cachedResponse != null;
    }
}
