package com.welranex.camera.video.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.hjq.toast.ToastUtils
import com.welranex.camera.R

/**
 * The camera flow's first step: asks for the camera, and the microphone for the sound of videos, then goes
 * on to the choice of camera. Without the camera the flow ends.
 */
class PermissionsFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PERMISSIONS.all { granted(it) }) {
            goOn()
        } else {
            requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSIONS_REQUEST_CODE) return
        // without the microphone, videos are recorded without sound
        if (granted(Manifest.permission.CAMERA)) {
            goOn()
        } else {
            ToastUtils.show(R.string.camera_permission_denied)
            requireActivity().finish()
        }
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    private fun goOn() {
        lifecycleScope.launchWhenStarted {
            Navigation.findNavController(requireActivity(), R.id.fragment_container)
                .navigate(PermissionsFragmentDirections.actionPermissionsToSelector())
        }
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CODE = 10

        private val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
