/*
 * Builds the navigation action from the selector screen to the camera screen. The action carries a
 * front camera id and a back camera id, each with a width, height and frame rate. The static
 * factory passes all eight values to the private constructor, which stores them in one keyed map.
 * The setters overwrite single entries and return the same object so calls can chain. getArguments
 * copies the entries into a Bundle under the same snake_case keys, and getActionId names the
 * navigation action. equals, hashCode and toString read the map through the typed getters, so they
 * reflect whatever it holds when they are called.
 */
package com.welranex.camera.video.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.welranex.camera.R;

import java.util.HashMap;

/**
 * Holds only the static factory; the private constructor below keeps this class from being
 * instantiated.
 */
public class SelectorFragmentDirections {
  private SelectorFragmentDirections() {
  }

  /**
   * Both camera ids must be non-null, or the constructor throws IllegalArgumentException. The six
   * int values are stored as given, with no range check, so zero or negative sizes and rates pass
   * through unchanged.
   */
  @NonNull
  public static ActionSelectorToCamera actionSelectorToCamera(@NonNull String frontCameraId,
      int frontWidth, int frontHeight, int frontFps, @NonNull String backCameraId, int backWidth,
      int backHeight, int backFps) {
    return new ActionSelectorToCamera(frontCameraId, frontWidth, frontHeight, frontFps, backCameraId, backWidth, backHeight, backFps);
  }

  public static class ActionSelectorToCamera implements NavDirections {
    /**
     * Raw map from argument name to value: the two ids are stored as String and the six ints are
     * autoboxed to Integer. The constructor fills all eight keys, and no method removes one, so
     * every containsKey check below finds its key on any object built through the factory.
     */
    private final HashMap arguments = new HashMap();

    private ActionSelectorToCamera(@NonNull String frontCameraId, int frontWidth, int frontHeight,
        int frontFps, @NonNull String backCameraId, int backWidth, int backHeight, int backFps) {
      // The front id is checked before any entry is stored. A null back id therefore throws after
      // the front entries are already in the map, but the half-filled object is never returned.
      if (frontCameraId == null) {
        throw new IllegalArgumentException("Argument \"front_camera_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("front_camera_id", frontCameraId);
      this.arguments.put("front_width", frontWidth);
      this.arguments.put("front_height", frontHeight);
      this.arguments.put("front_fps", frontFps);
      if (backCameraId == null) {
        throw new IllegalArgumentException("Argument \"back_camera_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("back_camera_id", backCameraId);
      this.arguments.put("back_width", backWidth);
      this.arguments.put("back_height", backHeight);
      this.arguments.put("back_fps", backFps);
    }

    /**
     * The id setters repeat the constructor's null check. A rejected call throws and leaves the
     * previous id in place.
     */
    @NonNull
    public ActionSelectorToCamera setFrontCameraId(@NonNull String frontCameraId) {
      if (frontCameraId == null) {
        throw new IllegalArgumentException("Argument \"front_camera_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("front_camera_id", frontCameraId);
      return this;
    }

    /**
     * The int setters replace the stored value without checks. For example, setFrontWidth(1280)
     * followed by setFrontWidth(1920) leaves 1920.
     */
    @NonNull
    public ActionSelectorToCamera setFrontWidth(int frontWidth) {
      this.arguments.put("front_width", frontWidth);
      return this;
    }

    @NonNull
    public ActionSelectorToCamera setFrontHeight(int frontHeight) {
      this.arguments.put("front_height", frontHeight);
      return this;
    }

    @NonNull
    public ActionSelectorToCamera setFrontFps(int frontFps) {
      this.arguments.put("front_fps", frontFps);
      return this;
    }

    @NonNull
    public ActionSelectorToCamera setBackCameraId(@NonNull String backCameraId) {
      if (backCameraId == null) {
        throw new IllegalArgumentException("Argument \"back_camera_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("back_camera_id", backCameraId);
      return this;
    }

    @NonNull
    public ActionSelectorToCamera setBackWidth(int backWidth) {
      this.arguments.put("back_width", backWidth);
      return this;
    }

    @NonNull
    public ActionSelectorToCamera setBackHeight(int backHeight) {
      this.arguments.put("back_height", backHeight);
      return this;
    }

    @NonNull
    public ActionSelectorToCamera setBackFps(int backFps) {
      this.arguments.put("back_fps", backFps);
      return this;
    }

    /**
     * Builds a new Bundle on every call, so later changes to that Bundle do not reach this
     * object's map, and later setter calls do not reach a Bundle already returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("front_camera_id")) {
        String frontCameraId = (String) arguments.get("front_camera_id");
        __result.putString("front_camera_id", frontCameraId);
      }
      if (arguments.containsKey("front_width")) {
        // The cast unboxes the stored Integer. For example, a width of 1920 is stored as Integer
        // 1920 and written with putInt under "front_width", so the receiving screen must read it
        // as an int with that exact key.
        int frontWidth = (int) arguments.get("front_width");
        __result.putInt("front_width", frontWidth);
      }
      if (arguments.containsKey("front_height")) {
        int frontHeight = (int) arguments.get("front_height");
        __result.putInt("front_height", frontHeight);
      }
      if (arguments.containsKey("front_fps")) {
        int frontFps = (int) arguments.get("front_fps");
        __result.putInt("front_fps", frontFps);
      }
      if (arguments.containsKey("back_camera_id")) {
        String backCameraId = (String) arguments.get("back_camera_id");
        __result.putString("back_camera_id", backCameraId);
      }
      if (arguments.containsKey("back_width")) {
        int backWidth = (int) arguments.get("back_width");
        __result.putInt("back_width", backWidth);
      }
      if (arguments.containsKey("back_height")) {
        int backHeight = (int) arguments.get("back_height");
        __result.putInt("back_height", backHeight);
      }
      if (arguments.containsKey("back_fps")) {
        int backFps = (int) arguments.get("back_fps");
        __result.putInt("back_fps", backFps);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Resource id generated from the navigation graph; the NavController uses it to find the
      // destination for this action.
      return R.id.action_selector_to_camera;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getFrontCameraId() {
      return (String) arguments.get("front_camera_id");
    }

    @SuppressWarnings("unchecked")
    public int getFrontWidth() {
      // Unboxes the stored Integer; this depends on the constructor having put every key, since a
      // missing key would return null.
      return (int) arguments.get("front_width");
    }

    @SuppressWarnings("unchecked")
    public int getFrontHeight() {
      return (int) arguments.get("front_height");
    }

    @SuppressWarnings("unchecked")
    public int getFrontFps() {
      return (int) arguments.get("front_fps");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBackCameraId() {
      return (String) arguments.get("back_camera_id");
    }

    @SuppressWarnings("unchecked")
    public int getBackWidth() {
      return (int) arguments.get("back_width");
    }

    @SuppressWarnings("unchecked")
    public int getBackHeight() {
      return (int) arguments.get("back_height");
    }

    @SuppressWarnings("unchecked")
    public int getBackFps() {
      return (int) arguments.get("back_fps");
    }

    /**
     * Two actions are equal only if, for each of the eight arguments, both have the key and hold
     * the same value, and the action ids match. The ids are compared with equals; the ints are
     * compared by value after unboxing.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSelectorToCamera that = (ActionSelectorToCamera) object;
      if (arguments.containsKey("front_camera_id") != that.arguments.containsKey("front_camera_id")) {
        return false;
      }
      // Handles a null id on either side, so two null ids count as equal.
      if (getFrontCameraId() != null ? !getFrontCameraId().equals(that.getFrontCameraId()) : that.getFrontCameraId() != null) {
        return false;
      }
      if (arguments.containsKey("front_width") != that.arguments.containsKey("front_width")) {
        return false;
      }
      if (getFrontWidth() != that.getFrontWidth()) {
        return false;
      }
      if (arguments.containsKey("front_height") != that.arguments.containsKey("front_height")) {
        return false;
      }
      if (getFrontHeight() != that.getFrontHeight()) {
        return false;
      }
      if (arguments.containsKey("front_fps") != that.arguments.containsKey("front_fps")) {
        return false;
      }
      if (getFrontFps() != that.getFrontFps()) {
        return false;
      }
      if (arguments.containsKey("back_camera_id") != that.arguments.containsKey("back_camera_id")) {
        return false;
      }
      if (getBackCameraId() != null ? !getBackCameraId().equals(that.getBackCameraId()) : that.getBackCameraId() != null) {
        return false;
      }
      if (arguments.containsKey("back_width") != that.arguments.containsKey("back_width")) {
        return false;
      }
      if (getBackWidth() != that.getBackWidth()) {
        return false;
      }
      if (arguments.containsKey("back_height") != that.arguments.containsKey("back_height")) {
        return false;
      }
      if (getBackHeight() != that.getBackHeight()) {
        return false;
      }
      if (arguments.containsKey("back_fps") != that.arguments.containsKey("back_fps")) {
        return false;
      }
      if (getBackFps() != that.getBackFps()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Folds the same fields that equals compares into one value, using the multiplier 31, so
      // equal actions hash equally. Int overflow wraps around, as Java int arithmetic does. With
      // every int at zero and both ids null, each step only multiplies by 31 until the action id
      // is added.
      int result = 1;
      result = 31 * result + (getFrontCameraId() != null ? getFrontCameraId().hashCode() : 0);
      result = 31 * result + getFrontWidth();
      result = 31 * result + getFrontHeight();
      result = 31 * result + getFrontFps();
      result = 31 * result + (getBackCameraId() != null ? getBackCameraId().hashCode() : 0);
      result = 31 * result + getBackWidth();
      result = 31 * result + getBackHeight();
      result = 31 * result + getBackFps();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Reads through the getters, so a null id prints as "null".
      return "ActionSelectorToCamera(actionId=" + getActionId() + "){"
          + "frontCameraId=" + getFrontCameraId()
          + ", frontWidth=" + getFrontWidth()
          + ", frontHeight=" + getFrontHeight()
          + ", frontFps=" + getFrontFps()
          + ", backCameraId=" + getBackCameraId()
          + ", backWidth=" + getBackWidth()
          + ", backHeight=" + getBackHeight()
          + ", backFps=" + getBackFps()
          + "}";
    }
  }
}
