/*
 * Base Activity for choosing or viewing a place on a map, with the map itself drawn by a subclass
 * through the abstract hooks. onCreate reads the starting name and coordinates from the launching
 * intent, calls initMap, and sets up the location permission check that onStart runs each time the
 * screen becomes visible. Once permission is granted and GPS is on, location fixes move the map
 * and may offer to switch map SDK. The confirm paths read the shared mResult, mResLat, mResLng and
 * mIsEdit. They either return them to the caller or send them to the server in edit mode. The
 * static go helpers pick the concrete subclass from a stored SDK preference.
 */
package com.welranex.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.hjq.toast.ToastUtils;
import com.welranex.R;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.permission.EasyPermission;
import com.welranex.locate.BDLocationHelper;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccessToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MapActivity extends BaseSSDialogActivity {


    /**
     * Preferences file and key read by getMapActivity and getSeeMapActivity; a stored 0 selects
     * the Baidu classes and any other value the Google ones.
     */
    protected static final String SP_NAME = "MAP";
    protected static final String SP_KEY_SDK_TYPE = "SDK_TYPE";

    /**
     * Extra keys of the result intent built when a non-edit screen is confirmed.
     */
    public static final String RESULT_INTENT_KEY_NAME = "RESULT_INTENT_KEY_NAME";
    public static final String RESULT_INTENT_KEY_LAT = "RESULT_INTENT_KEY_LAT";
    public static final String RESULT_INTENT_KEY_LNG = "RESULT_INTENT_KEY_LNG";
    /**
     * Extra keys written by the static go helpers and read back in onCreate and
     * changeForumLocation.
     */
    protected static final String FROM_OTHER_ACTIVITY_INTENT_KEY_NAME = "FROM_OTHER_ACTIVITY_INTENT_KEY_NAME";
    protected static final String FROM_OTHER_ACTIVITY_INTENT_KEY_LAT = "FROM_OTHER_ACTIVITY_INTENT_KEY_LAT";
    protected static final String FROM_OTHER_ACTIVITY_INTENT_KEY_LNG = "FROM_OTHER_ACTIVITY_INTENT_KEY_LNG";
    protected static final String FROM_OTHER_ACTIVITY_INTENT_KEY_FORUM_ID = "FROM_OTHER_ACTIVITY_INTENT_KEY_FORUM_ID";
    protected static final String FROM_OTHER_ACTIVITY_INTENT_KEY_IS_EDIT = "FROM_OTHER_ACTIVITY_INTENT_KEY_IS_EDIT";

    protected static final int DEFAULT_ZOOM_LEVEL = 17;
    private BDLocationHelper.LocationListener mLocationListener;
    /**
     * Subclasses recenter the camera only while this is true and then clear it, so only the first
     * locate call moves the map.
     */
    protected boolean isFirstMoveMapToCurrentPosition = true;
    /**
     * Never null after onCreate, because a missing name extra is replaced with an empty string;
     * callMapReady and setButtonStatus call length() on it.
     */
    protected String mResult = "";
    protected double mResLat = 0;
    protected double mResLng = 0;
    private Button mSubmitButton;

    public abstract int getSubmitButtonId();
    public abstract int getSearchResultId();
    public abstract void moveMapToPosition(double lat, double lng);
    public abstract void locateCurrentPositionByMap(BDLocation location);
    public abstract void locateCurrentPositionByMap(double lat, double lng);
    public abstract void mark(double lat, double lng, String address);
    public abstract void initMap();

    /**
     * True only when launched through goEdit; it switches confirmation from returning a result to
     * updating the server.
     */
    private boolean mIsEdit = false;
    /**
     * 0: Baidu map, 1: Google map
     */
    public abstract int getCurrentMapType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's assist action runs the same branch as confirm(), although the title bar
        // is hidden further down in onCreate.
        TitleBar.init(this, getTitleBarId(), getString(R.string.cm_map_title), getString(R.string.save), new TitleBar.OnAssistClickListener() {
            @Override
            public void onAssist() {
                if (mIsEdit) {
                    changeForumLocation(mResult, mResLat, mResLng);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_INTENT_KEY_NAME, mResult);
                    intent.putExtra(RESULT_INTENT_KEY_LAT, mResLat);
                    intent.putExtra(RESULT_INTENT_KEY_LNG, mResLng);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        mSubmitButton = findView(getSubmitButtonId());
        // A missing name extra yields null here; the numeric extras default to 0.
        mResult = this.getIntent().getStringExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_NAME);
        mResLat = this.getIntent().getDoubleExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LAT, 0);
        mResLng = this.getIntent().getDoubleExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LNG, 0);
        mIsEdit = this.getIntent().getBooleanExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_IS_EDIT, false);
        if (mResult == null) {
            mResult = "";
        } else {
            // A Baidu picker shows the starting name in its search box via setEtSearch; other
            // subclasses write it into the view given by getSearchResultId.
            if (this instanceof BaiduMapActivity) {
                ((BaiduMapActivity) this).setEtSearch(mResult);
            } else {
                ((TextView) findView(getSearchResultId())).setText(mResult);
            }
        }

        // initMap runs after the intent fields are set, because subclasses call callMapReady from
        // it and that reads mResult and the coordinates. initPermission must create
        // mFineLocationPermission before onStart calls check() on it.
        initMap();
        initPermission();
        // Both the title bar and tv_confirm are hidden, so the public confirm() exposes the same
        // confirmation logic to other callers.
        findView(R.id.title_bar).setVisibility(View.GONE);
        findView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEdit) {
                    changeForumLocation(mResult, mResLat, mResLng);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_INTENT_KEY_NAME, mResult);
                    intent.putExtra(RESULT_INTENT_KEY_LAT, mResLat);
                    intent.putExtra(RESULT_INTENT_KEY_LNG, mResLng);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        findView(R.id.tv_confirm).setVisibility(View.GONE);
    }

    /**
     * In edit mode the location is posted to the server. Otherwise the name and coordinates go
     * back with RESULT_OK and the screen closes. For example, "Park" at 31.2/121.4 becomes three
     * extras under the RESULT_INTENT_KEY_* keys.
     */
    public void confirm(){
        if (mIsEdit) {
            changeForumLocation(mResult, mResLat, mResLng);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RESULT_INTENT_KEY_NAME, mResult);
            intent.putExtra(RESULT_INTENT_KEY_LAT, mResLat);
            intent.putExtra(RESULT_INTENT_KEY_LNG, mResLng);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Centers and marks the starting location only when a non-empty name was passed in.
     * go(Fragment, int) passes "" with 0,0, so in that case nothing is marked.
     */
    public void callMapReady(){
        if(mResult.length() > 0){
            locateCurrentPositionByMap(mResLat, mResLng);
            mark(mResLat, mResLng, mResult);
        }
    }

    /**
     * Overwrites mResult with the current text of the search result view and enables the submit
     * button only when that text is non-empty. Running it from onResume refreshes the state after
     * returning from another screen.
     */
    public void setButtonStatus() {
        mResult = ((TextView) findView(getSearchResultId())).getText().toString();
        if (mResult.length() == 0) {
            mSubmitButton.setEnabled(false);
        } else {
            mSubmitButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setButtonStatus();
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    private EasyPermission mFineLocationPermission;

    /**
     * Fine and coarse location are requested together under request code 200 (see initPermission).
     */
    private String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };


    /**
     * Only onNoProblem acts: it starts locating if the GPS provider is enabled. The three failure
     * callbacks do nothing. The custom dialog offers to open the system settings page, passing
     * along the code it was given.
     */
    private void initPermission() {
        EasyPermission.Callback callback = new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {
                if (checkGpsServiceAvailable()) {
                    startLocate();
                }
            }

            @Override
            public void onCheckPermissionFailure(List<String> deniedPermissions) {
            }

            @Override
            public void onAutoRequestFailure(List<String> showPromptPermissions, List<String> notShowPromptPermissions) {
            }

            @Override
            public void onUserRequestFailure(List<String> showPromptPermissions, List<String> notShowPromptPermissions) {
            }
        };
        mFineLocationPermission = new EasyPermission(this, 200, PERMISSIONS, callback);
        mFineLocationPermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String msg, int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(MapActivity.this);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(MapActivity.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                WelranexDialog dialog = builder.build();
                dialog.show();
            }
        });

    }

    /**
     * Returns true when the GPS provider is enabled. Otherwise it shows a dialog linking to the
     * location source settings and returns false, so startLocate is skipped. The next onStart runs
     * the permission check again.
     */
    private boolean checkGpsServiceAvailable() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(MapActivity.this);
            builder.setTitle(getString(R.string.dialog_gps_services_access_title));
            builder.setMessage(getString(R.string.dialog_gps_services_access_msg));
            builder.setConfirmText(getString(R.string.go_to_settings_access));
            builder.setCancelText(getString(R.string.go_it));
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void cancel() {

                }
            });
            WelranexDialog dialog = builder.build();
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Only GPS or network fixes are used. A country code that parses to 0 while the Google map is
     * active offers Baidu. A positive code while Baidu is active, with Utils.isSupportGoogle true,
     * offers Google. For example, "0" with getCurrentMapType() == 1 calls showChangeMapDialog(0).
     * A code that is not numeric throws and is ignored, and the fix is still applied to the map.
     */
    private void startLocate() {
        mLocationListener =
                location -> {
                    if (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation) {

                        String countryCode = location.getCountryCode();
                        if (countryCode != null && countryCode.length() > 0) {
                            try {
                                int country = Integer.parseInt(countryCode);
                                if (country == 0 && getCurrentMapType() == 1) {
                                    showChangeMapDialog(0);
                                } else if (country > 0 && getCurrentMapType() == 0 && Utils.isSupportGoogle(this)) {
                                    showChangeMapDialog(1);
                                }
                            } catch (Exception e){

                            }
                        }
                        locateCurrentPositionByMap(location);
                    }
                };
        // The listener is registered on the BDLocationHelper singleton and removed again in
        // onStop.
        BDLocationHelper.getInstance().addLocationListener(mLocationListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for this screen's permission request code are forwarded to EasyPermission.
        if (requestCode == mFineLocationPermission.getCode()) {
            mFineLocationPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the settings pages re-evaluates permission and
        // GPS.
        mFineLocationPermission.check();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationListener != null) {
            BDLocationHelper.getInstance().clearLocationListener(mLocationListener);
        }
    }

    /**
     * A requestCode above 0 starts the screen for a result; 0 or less starts it plainly. The edit
     * flag is not set, so onCreate reads false.
     */
    public static void go(Activity act, int requestCode, String name, double lat, double lng) {
        Intent intent = new Intent(act, getMapActivity(act));
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_NAME, name);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LAT, lat);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LNG, lng);
        if (requestCode > 0)
            act.startActivityForResult(intent, requestCode);
        else
            act.startActivity(intent);
    }

    public static void go(Fragment fragment, int requestCode) {
        go(fragment, requestCode, "", 0, 0);
    }

    public static void go(Fragment fragment, int requestCode, String name, double lat, double lng) {
        // The intent is built with requireContext(), while the SDK preference is read through
        // getContext().
        Intent intent = new Intent(fragment.requireContext(), getMapActivity(fragment.getContext()));
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_NAME, name);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LAT, lat);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LNG, lng);
        if (requestCode > 0)
            fragment.startActivityForResult(intent, requestCode);
        else
            fragment.startActivity(intent);
    }

    /**
     * Opens the view-only subclass for the stored SDK type, never for a result, with edit mode set
     * to false explicitly.
     */
    public static void goDetail(Context activity, String name, double lat, double lng) {
        Intent intent = new Intent(activity, getSeeMapActivity(activity));
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_NAME, name);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LAT, lat);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LNG, lng);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_IS_EDIT, false);
        activity.startActivity(intent);
    }

    /**
     * Stores the forum id that changeForumLocation sends. On a successful update the screen
     * finishes with result code 200 rather than RESULT_OK.
     */
    public static void goEdit(Activity activity, int requestCode, String forumId, String name, double lat, double lng) {
        Intent intent = new Intent(activity, getMapActivity(activity));
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_FORUM_ID, forumId);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_NAME, name);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LAT, lat);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_LNG, lng);
        intent.putExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_IS_EDIT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Class getMapActivity(Context activity) {
        // When nothing is stored yet, MapUtils.getDefaultMapSdk supplies the default SDK type.
        int mapType = activity.getSharedPreferences(MapActivity.SP_NAME, Context.MODE_PRIVATE).getInt(MapActivity.SP_KEY_SDK_TYPE, MapUtils.getDefaultMapSdk(activity));
        // 0: Baidu map
        if (mapType == 0) {
            return BaiduMapActivity.class;
        } else {
            return GoogleMapActivity.class;
        }
    }

    private static Class getSeeMapActivity(Context activity) {
        int mapType = activity.getSharedPreferences(MapActivity.SP_NAME, Context.MODE_PRIVATE).getInt(MapActivity.SP_KEY_SDK_TYPE, MapUtils.getDefaultMapSdk(activity));
        // 0: Baidu map
        if (mapType == 0) {
            return SeeBaiduMapActivity.class;
        } else {
            return SeeGoogleMapActivity.class;
        }
    }

    /**
     * Location fixes arrive repeatedly, so this flag limits the switch offer to one dialog per
     * activity instance.
     */
    private boolean firstShowChangeMapDialog = true;

    private void showChangeMapDialog(int type) {
        if (!firstShowChangeMapDialog) return;
        firstShowChangeMapDialog = false;
        String msg = "";
        MapActivity activity = this;
        if (type == 0){
            msg = "Do you like to switch to the Baidu Map?";
        } else {
            msg = "Do you like to switch to the Google Map?";
        }
        WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTheme(R.style.welranex_dialog2);
        builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
            Class clazz;

            @Override
            public void ok() {
                Intent intent = new Intent();
                // Copies all extras of the current intent, so the replacement screen gets the same
                // name, coordinates, forum id and edit flag.
                intent.putExtras(getIntent());
                // The replacement keeps the same family: picker screens map to picker classes, and
                // view-only screens map to view-only classes.
                if (activity instanceof BaiduMapActivity || activity instanceof GoogleMapActivity){
                    if (type == 0){
                        clazz = BaiduMapActivity.class;
                    } else {
                        clazz = GoogleMapActivity.class;
                    }
                } else if (activity instanceof SeeBaiduMapActivity || activity instanceof SeeGoogleMapActivity){
                    if (type == 0){
                        clazz = SeeBaiduMapActivity.class;
                    } else {
                        clazz = SeeGoogleMapActivity.class;
                    }
                }
                intent.setClass(MapActivity.this, clazz);
                // Because this screen finishes right away, FLAG_ACTIVITY_FORWARD_RESULT lets the
                // replacement deliver its result to the original caller.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                MapActivity.this.startActivity(intent);
                MapActivity.this.finish();
            }

            @Override
            public void cancel() {

            }
        });
        WelranexDialog dialog = builder.build();
        dialog.show();
    }


    /**
     * Sends {"item": {location, locationLongitudes, locationLatitudes, crType: 6}} for the forum
     * id from the intent, with a progress indicator shown meanwhile. On error the indicator is
     * dismissed and the throwable's message is toasted, while the screen stays open.
     */
    private void changeForumLocation(String pAddress, double pLat, double pLng) {
        String forumId = getIntent().getStringExtra(FROM_OTHER_ACTIVITY_INTENT_KEY_FORUM_ID);
        Map<String, Object> req = new HashMap<>();
        Map<String, Object> post = new HashMap<>();
        req.put("item", post);
        post.put("location", pAddress);
        post.put("locationLongitudes", pLng);
        post.put("locationLatitudes", pLat);
        post.put("crType", 6);
        showProgressLoading();
        mModel.change_activity(forumId, req, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                dismissProgressLoading();
                WelranexSuccessToast.show(MapActivity.this);
                // Callers of goEdit receive result code 200 here, not RESULT_OK.
                MapActivity.this.setResult(200);
                MapActivity.this.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }


}
