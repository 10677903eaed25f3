package com.welranex.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welranex.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限请求。One instance handles one group of permissions with its own request code:
 * check() asks for the missing ones, the host passes onRequestPermissionsResult and (after the
 * settings page) onUserRequestResult back by that code.
 * When a permission was denied with "don't ask again", the custom dialog listener is asked to
 * offer the system settings page (openSystemSettingPage with the same code).
 */
public class EasyPermission {

    public interface Callback {
        /**
         * Every permission of the group is granted.
         */
        void onNoProblem();

        /**
         * check() found these permissions missing and is about to request them.
         */
        void onCheckPermissionFailure(List<String> permissionsFailed);

        /**
         * The request dialog ended with these denied; the second list holds those the system
         * will not ask for again.
         */
        void onAutoRequestFailure(List<String> permissionsFailed, List<String> permissionsFailedPermanently);

        /**
         * After the user came back from the settings page, these of the requested ones are still
         * denied.
         */
        void onUserRequestFailure(List<String> permissionsRequestedTotal, List<String> permissionsFailedInUserRequest);
    }

    public interface OnNoProblemListener {
        void onNoProblem();
    }

    public interface OnOpenCustomDialogListener {
        void open(String title, String message, int code);
    }

    private final Activity mActivity;
    private final Fragment mFragment;
    private final int mCode;
    private final String[] mPermissions;
    private final Callback mCallback;
    private OnNoProblemListener mOnNoProblemListener;
    private OnOpenCustomDialogListener mOnOpenCustomDialogListener;

    public EasyPermission(Activity activity, int code, String[] permissions) {
        this(activity, code, permissions, null);
    }

    public EasyPermission(Activity activity, int code, String[] permissions, Callback callback) {
        mActivity = activity;
        mFragment = null;
        mCode = code;
        mPermissions = permissions;
        mCallback = callback;
    }

    /**
     * Requests go through the fragment, so the result arrives at its onRequestPermissionsResult.
     */
    public EasyPermission(Fragment fragment, int code, String[] permissions) {
        this(fragment, code, permissions, null);
    }

    public EasyPermission(Fragment fragment, int code, String[] permissions, Callback callback) {
        mActivity = null;
        mFragment = fragment;
        mCode = code;
        mPermissions = permissions;
        mCallback = callback;
    }

    public int getCode() {
        return mCode;
    }

    public void setOnNoProblemListener(OnNoProblemListener onNoProblemListener) {
        mOnNoProblemListener = onNoProblemListener;
    }

    public void setOnOpenCustomDialogListener(OnOpenCustomDialogListener onOpenCustomDialogListener) {
        mOnOpenCustomDialogListener = onOpenCustomDialogListener;
    }

    private Activity getActivity() {
        return mActivity != null ? mActivity : mFragment.getActivity();
    }

    public boolean hasPermissions() {
        return getDeniedPermissions().isEmpty();
    }

    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        Activity activity = getActivity();
        for (String permission : mPermissions) {
            if (activity == null || ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Reports onNoProblem when everything is granted; otherwise reports the missing permissions
     * and requests them.
     */
    public void check() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            notifyNoProblem();
            return;
        }
        if (mCallback != null) {
            mCallback.onCheckPermissionFailure(denied);
        }
        String[] request = denied.toArray(new String[0]);
        if (mFragment != null) {
            mFragment.requestPermissions(request, mCode);
        } else if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, request, mCode);
        }
    }

    /**
     * The host's onRequestPermissionsResult for this code.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> failed = new ArrayList<>();
        List<String> failedPermanently = new ArrayList<>();
        Activity activity = getActivity();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                failed.add(permissions[i]);
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    failedPermanently.add(permissions[i]);
                }
            }
        }
        if (permissions.length == 0) {
            // the request was interrupted, e.g. by another request; nothing was answered
            return;
        }
        if (failed.isEmpty()) {
            notifyNoProblem();
            return;
        }
        if (mCallback != null) {
            mCallback.onAutoRequestFailure(failed, failedPermanently);
        }
        if (!failedPermanently.isEmpty()) {
            openCustomDialog();
        }
    }

    /**
     * Called when the user returns from the settings page opened with this code.
     */
    public void onUserRequestResult() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            notifyNoProblem();
        } else if (mCallback != null) {
            mCallback.onUserRequestFailure(new ArrayList<>(Arrays.asList(mPermissions)), denied);
        }
    }

    private void notifyNoProblem() {
        if (mCallback != null) {
            mCallback.onNoProblem();
        }
        if (mOnNoProblemListener != null) {
            mOnNoProblemListener.onNoProblem();
        }
    }

    private void openCustomDialog() {
        Activity activity = getActivity();
        if (mOnOpenCustomDialogListener == null || activity == null) {
            return;
        }
        mOnOpenCustomDialogListener.open(activity.getString(R.string.core_permission_dialog_title),
                activity.getString(R.string.core_permission_dialog_message), mCode);
    }

    /**
     * Opens this app's page in the system settings; coming back is reported to the activity's
     * onActivityResult with the code.
     */
    public static void openSystemSettingPage(Activity activity, int code) {
        activity.startActivityForResult(systemSettingPage(activity), code);
    }

    /**
     * The same page, reported to the fragment's onActivityResult with the code.
     */
    public static void openSystemSettingPage(Fragment fragment, int code) {
        fragment.startActivityForResult(systemSettingPage(fragment.requireContext()), code);
    }

    private static Intent systemSettingPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
