/*
 * Holds the eight navigation arguments for the camera screen: an id, width, height and frame rate
 * for each of a front and a back camera. fromBundle reads and checks them from a Bundle, and
 * toBundle writes them back under the same keys. Builder assembles a set from values or from an
 * existing instance, and build copies the builder's map into a new instance. Every way of creating
 * an instance either fills all eight keys or throws, so the getters, equals, hashCode and toString
 * can read every key without a presence check.
 */
package com.welranex.camera.video.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Implements NavArgs so the navigation library can carry these values between destinations as a
 * Bundle.
 */
public class CameraFragmentArgs implements NavArgs {
  /**
   * A raw map keyed by the Bundle key strings; ints are stored boxed and unboxed by the getters'
   * (int) casts, which would throw NullPointerException on an absent key.
   */
  private final HashMap arguments = new HashMap();
  /**
   * Used only by fromBundle, which fills every key or throws before returning.
   */
  private CameraFragmentArgs() {
  }

  /**
   * putAll copies the entries, so changing the Builder's map after build does not change the built
   * instance.
   */
  private CameraFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CameraFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CameraFragmentArgs __result = new CameraFragmentArgs();
    // Set before any value is read, so values are unparceled with the loader of this class.
    bundle.setClassLoader(CameraFragmentArgs.class.getClassLoader());
    // Every key is required: a missing key throws IllegalArgumentException, and the first missing
    // one in front-then-back order is the one reported.
    if (bundle.containsKey("front_camera_id")) {
      String frontCameraId;
      frontCameraId = bundle.getString("front_camera_id");
      // A key that is present but holds null is rejected with its own message, separately from a
      // missing key.
      if (frontCameraId == null) {
        throw new IllegalArgumentException("Argument \"front_camera_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("front_camera_id", frontCameraId);
    } else {
      throw new IllegalArgumentException("Required argument \"front_camera_id\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("front_width")) {
      int frontWidth;
      // getInt returns 0 instead of throwing when the stored value is not an int, so a mistyped
      // entry passes through as 0.
      frontWidth = bundle.getInt("front_width");
      __result.arguments.put("front_width", frontWidth);
    } else {
      throw new IllegalArgumentException("Required argument \"front_width\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("front_height")) {
      int frontHeight;
      frontHeight = bundle.getInt("front_height");
      __result.arguments.put("front_height", frontHeight);
    } else {
      throw new IllegalArgumentException("Required argument \"front_height\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("front_fps")) {
      int frontFps;
      frontFps = bundle.getInt("front_fps");
      __result.arguments.put("front_fps", frontFps);
    } else {
      throw new IllegalArgumentException("Required argument \"front_fps\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("back_camera_id")) {
      String backCameraId;
      backCameraId = bundle.getString("back_camera_id");
      if (backCameraId == null) {
        throw new IllegalArgumentException("Argument \"back_camera_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("back_camera_id", backCameraId);
    } else {
      throw new IllegalArgumentException("Required argument \"back_camera_id\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("back_width")) {
      int backWidth;
      backWidth = bundle.getInt("back_width");
      __result.arguments.put("back_width", backWidth);
    } else {
      throw new IllegalArgumentException("Required argument \"back_width\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("back_height")) {
      int backHeight;
      backHeight = bundle.getInt("back_height");
      __result.arguments.put("back_height", backHeight);
    } else {
      throw new IllegalArgumentException("Required argument \"back_height\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("back_fps")) {
      int backFps;
      backFps = bundle.getInt("back_fps");
      __result.arguments.put("back_fps", backFps);
    } else {
      throw new IllegalArgumentException("Required argument \"back_fps\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Every instance holds this key, as the constructors show, so the lookup never returns null.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getFrontCameraId() {
    return (String) arguments.get("front_camera_id");
  }

  @SuppressWarnings("unchecked")
  public int getFrontWidth() {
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
   * Every key is always present, so each check passes, and fromBundle on the result gives an equal
   * instance.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("front_camera_id")) {
      String frontCameraId = (String) arguments.get("front_camera_id");
      __result.putString("front_camera_id", frontCameraId);
    }
    if (arguments.containsKey("front_width")) {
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

  /**
   * Compares key presence and then value for each argument in turn, Strings with equals and ints
   * with !=; getClass rules out instances of any other class.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CameraFragmentArgs that = (CameraFragmentArgs) object;
    if (arguments.containsKey("front_camera_id") != that.arguments.containsKey("front_camera_id")) {
      return false;
    }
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
    return true;
  }

  /**
   * Combines the same eight values as equals with the usual 31 multiplier, so equal instances give
   * equal hash codes.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getFrontCameraId() != null ? getFrontCameraId().hashCode() : 0);
    result = 31 * result + getFrontWidth();
    result = 31 * result + getFrontHeight();
    result = 31 * result + getFrontFps();
    result = 31 * result + (getBackCameraId() != null ? getBackCameraId().hashCode() : 0);
    result = 31 * result + getBackWidth();
    result = 31 * result + getBackHeight();
    result = 31 * result + getBackFps();
    return result;
  }

  /**
   * Reads every value through the getters, which is fine because all eight keys are always
   * present.
   */
  @Override
  public String toString() {
    return "CameraFragmentArgs{"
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

  /**
   * Keeps its own map, separate from any instance, so a builder can be changed and built again
   * without affecting instances already built.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from all of original's entries, so only the setters called afterwards differ from it.
     */
    public Builder(CameraFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Both camera ids are checked for null; a null back id throws after the front values are
     * stored, but the failed constructor hands back no builder.
     */
    public Builder(@NonNull String frontCameraId, int frontWidth, int frontHeight, int frontFps, @NonNull String backCameraId, int backWidth, int backHeight, int backFps) {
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
     * Every builder already holds all eight keys from its constructor, so the built instance is
     * complete.
     */
    @NonNull
    public CameraFragmentArgs build() {
      CameraFragmentArgs result = new CameraFragmentArgs(arguments);
      return result;
    }

    /**
     * Only the two camera-id setters reject null; the int setters accept any value with no range
     * check.
     */
    @NonNull
    public Builder setFrontCameraId(@NonNull String frontCameraId) {
      if (frontCameraId == null) {
        throw new IllegalArgumentException("Argument \"front_camera_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("front_camera_id", frontCameraId);
      return this;
    }

    @NonNull
    public Builder setFrontWidth(int frontWidth) {
      this.arguments.put("front_width", frontWidth);
      return this;
    }

    @NonNull
    public Builder setFrontHeight(int frontHeight) {
      this.arguments.put("front_height", frontHeight);
      return this;
    }

    @NonNull
    public Builder setFrontFps(int frontFps) {
      this.arguments.put("front_fps", frontFps);
      return this;
    }

    @NonNull
    public Builder setBackCameraId(@NonNull String backCameraId) {
      if (backCameraId == null) {
        throw new IllegalArgumentException("Argument \"back_camera_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("back_camera_id", backCameraId);
      return this;
    }

    @NonNull
    public Builder setBackWidth(int backWidth) {
      this.arguments.put("back_width", backWidth);
      return this;
    }

    @NonNull
    public Builder setBackHeight(int backHeight) {
      this.arguments.put("back_height", backHeight);
      return this;
    }

    @NonNull
    public Builder setBackFps(int backFps) {
      this.arguments.put("back_fps", backFps);
      return this;
    }

    /**
     * Reads the builder's current value, including changes made by the setters since it was
     * created.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getFrontCameraId() {
      return (String) arguments.get("front_camera_id");
    }

    @SuppressWarnings("unchecked")
    public int getFrontWidth() {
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
  }
}
