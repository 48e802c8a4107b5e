/*
 * Talks to the feedback service over OkHttp. fetchReasons downloads an app's reason list and turns
 * it into a FeedbackReason tree, and submitFeedback sends a filled FeedbackRequest. Submitting
 * takes two calls in order: first a token request, then the feedback post that carries that token
 * in a bearer header. The parse methods nest. parseReasons calls parseScenes for each reason's
 * children, which calls parseSubtypes, and every level fills its descriptions through readLocales.
 * Each network call blocks the calling thread on execute().
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FeedbackApi {

  /**
   * Setting: the system property feedback.server (e.g. http://127.0.0.1:8080) stands for both of
   * the service's hosts. Unset, the service's own addresses are used.
   */
  public static final String SERVER_PROPERTY = "feedback.server";

  @NonNull
  public static String address(@NonNull String host, @NonNull String path) {
    return System.getProperty(SERVER_PROPERTY, host) + path;
  }

  @NonNull
  public static OkHttpClient createHttpClient() {
    // Read and connect waits are capped at 30 seconds each, and other timeouts keep OkHttp's
    // defaults.
    return new OkHttpClient.Builder()
            .readTimeout(30L, TimeUnit.SECONDS)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .build();
  }

  public static boolean submitFeedback(
          @NonNull OkHttpClient client, @NonNull FeedbackRequest request) throws IOException {
    // The token body is built by string concatenation, and the request's app id goes into the
    // app_secret field.
    final String body = "{\"grant_type\": \"client_credentials\",\"app_secret\": \"" +
            request.getAppId() +
            "\",\"scope\": \"feedback\"}";
    Request httpRequest = new Request.Builder()
            .url(address("https://dms.vendor.example", "/token"))
            .post(RequestBody.create(body, MediaType.get("application/json")))
            .build();
    // Network errors propagate as IOException. The token call's status code is not checked here,
    // so an error reply ends in the JSON parse below and returns false.
    Response response = client.newCall(httpRequest).execute();
    ResponseBody responseBody = response.body();
    if (responseBody == null) return false;

    final String accessToken;
    try {
      final JSONObject object = new JSONObject(responseBody.string());
      // Expects {"data": {"access_token": ...}}. A missing key throws JSONException, and the
      // method returns false before any feedback is posted.
      accessToken = object.getJSONObject("data").getString("access_token");
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }

    // The second call posts request.build() as the body, authorised with the token just obtained.
    httpRequest = new Request.Builder()
            .url(address("https://dms.vendor.example", "/feedback"))
            .post(request.build())
            .header("Authorization", "Bearer "+ accessToken)
            .build();
    response = client.newCall(httpRequest).execute();
    // Only HTTP 200 counts as delivered; any other status closes the response and reports failure.
    if (response.code() != 200) { response.close(); return false; }

    responseBody = response.body();
    if (responseBody == null) return false;

    try {
      JSONObject json = new JSONObject(responseBody.string());
      // The result is the reply's success flag; a missing or non-boolean value takes the exception
      // path and returns false.
      return json.getBoolean("success");
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Never returns null. A non-200 status or a missing body gives an empty list. Malformed JSON
   * gives the reasons parsed before the bad element.
   */
  @NonNull
  public static List<FeedbackReason> fetchReasons(
          @NonNull OkHttpClient client, @NonNull String appId) throws IOException {
    Request request = new Request.Builder()
            .url(address("https://cdn.dms.vendor.example", "/apps/"+ appId +"/feedback.json"))
            .get()
            .build();
    Response response = client.newCall(request).execute();
    final List<FeedbackReason> reasons = new ArrayList<>();
    if (response.code() != 200) { response.close(); return reasons; }
    ResponseBody responseBody = response.body();
    if (responseBody == null) return reasons;

    String result = responseBody.string();
    try {
      parseReasons(reasons, new JSONArray(result));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return reasons;
  }

  /**
   * Expects an array of objects, each with "id", a "locales" object and optional "children". A
   * reason is added after its locales are read but before its children, so a bad children array
   * leaves the reason in target with only the scenes parsed so far.
   */
  public static void parseReasons(
          @NonNull List<FeedbackReason> target, @NonNull JSONArray array) throws JSONException {
    for (int i = 0; i < array.length(); ++i) {
      JSONObject obj = array.getJSONObject(i);
      FeedbackReason reason = new FeedbackReason(obj.getString("id"));

      JSONObject localeDescriptions = obj.getJSONObject("locales");
      readLocales(reason.getDescriptions(), localeDescriptions);
      target.add(reason);

      if (obj.has("children")) {
        parseScenes(reason, obj.getJSONArray("children"));
      }
    }
  }

  /**
   * An id equal to "others" marks the scene as the free-text choice, and its children become the
   * scene's subtypes.
   */
  public static void parseScenes(
          @NonNull FeedbackReason target, @NonNull JSONArray array) throws JSONException {
    for (int i = 0; i < array.length(); i++) {
      JSONObject obj = array.getJSONObject(i);
      String id = obj.getString("id");
      FeedbackReason.Scene scene = new FeedbackReason.Scene(id, "others".equals(id));

      JSONObject localeDescriptions = obj.getJSONObject("locales");
      readLocales(scene.getDescriptions(), localeDescriptions);
      target.getScenes().add(scene);

      if (obj.has("children")) {
        parseSubtypes(scene, obj.getJSONArray("children"));
      }
    }
  }

  /**
   * The deepest level: any children under a subtype are not read.
   */
  public static void parseSubtypes(
          @NonNull FeedbackReason.Scene target, @NonNull JSONArray array) throws JSONException {
    for (int i = 0; i < array.length(); i++) {
      JSONObject obj = array.getJSONObject(i);
      String id = obj.getString("id");
      FeedbackReason.Subtype subtype = new FeedbackReason.Subtype(id, "others".equals(id));

      JSONObject localeDescriptions = obj.getJSONObject("locales");
      readLocales(subtype.getDescriptions(), localeDescriptions);
      target.getSubtypes().add(subtype);
    }
  }

  /**
   * Copies each locale key and its text into target, overwriting a key that is already present.
   */
  public static void readLocales(Map<String, String> target, JSONObject localeDescriptions) throws JSONException {
    final Iterator<String> keys = localeDescriptions.keys();
    while (keys.hasNext()) {
      final String key = keys.next();
      target.put(key, localeDescriptions.getString(key));
    }
  }

}
