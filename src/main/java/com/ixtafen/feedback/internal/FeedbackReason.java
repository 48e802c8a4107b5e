/*
 * Holds the reason tree read from the feedback config. A FeedbackReason has scenes, each Scene has
 * subtypes, and every level keeps an id and a map from locale key to display text. Scene and
 * Subtype also carry an others flag, which FeedbackController uses to send the user to the
 * free-text submit page. The getters return the live collections, which FeedbackApi's parse
 * methods fill after construction and the controller reads.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FeedbackReason {

  public final static class Subtype {
    /**
     * Keyed by locale and filled by FeedbackApi.readLocales. ArrayMap keeps a small map compact.
     */
    public final Map<String, String> descriptions = new ArrayMap<>();
    public final String id;
    /**
     * True when the id is "others", as set by FeedbackApi.parseSubtypes.
     */
    public final boolean others;

    public Subtype(@NonNull String id, boolean others) {
      this.id = id;
      this.others = others;
    }

    @NonNull
    public Map<String, String> getDescriptions() {
      return descriptions;
    }

    @NonNull
    public String getId() {
      return id;
    }

    public boolean isOthers() {
      return others;
    }

    @NonNull
    @Override
    public String toString() {
      return "Subtype{" +
              "id=" + id +
              ", descriptions=" + descriptions +
              '}';
    }
  }

  public final static class Scene {

    public final Map<String, String> descriptions = new ArrayMap<>();
    /**
     * Filled in config order by FeedbackApi.parseSubtypes.
     */
    public final List<Subtype> subtypes = new ArrayList<>();
    public final String id;
    public final boolean others;

    public Scene(@NonNull String id, boolean others) {
      this.id = id;
      this.others = others;
    }

    @NonNull
    public Map<String, String> getDescriptions() {
      return descriptions;
    }

    @NonNull
    public String getId() {
      return id;
    }

    @NonNull
    public List<Subtype> getSubtypes() {
      return subtypes;
    }

    public boolean isOthers() {
      return others;
    }

    @NonNull
    @Override
    public String toString() {
      return "Scene{" +
              "id=" + id +
              ", descriptions=" + descriptions +
              ", subtypes=" + subtypes +
              '}';
    }
  }

  public final String id;
  public final Map<String, String> descriptions = new ArrayMap<>();
  public final List<Scene> scenes = new ArrayList<>();

  public FeedbackReason(@NonNull String id) {
    this.id = id;
  }

  @NonNull
  public Map<String, String> getDescriptions() {
    return descriptions;
  }

  @NonNull
  public String getId() {
    return id;
  }

  @NonNull
  public List<Scene> getScenes() {
    return scenes;
  }

  /**
   * True before any scenes are parsed, or when the config gave this reason no children.
   */
  public boolean hasNoScenes() {
    return scenes.isEmpty();
  }

  @NonNull
  @Override
  public String toString() {
    return "FeedbackReason{" +
            "id=" + id +
            ", descriptions=" + descriptions +
            ", scenes=" + scenes +
            '}';
  }
}
