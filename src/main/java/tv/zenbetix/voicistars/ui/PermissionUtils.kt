/*
 * Checks the storage and camera permissions and asks for any that are missing.
 */
package tv.zenbetix.voicistars.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {
    const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123

    fun checkPermission(context: Context): Boolean {
        // Before Android 6, permissions are granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val missing = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return true
        // Only the missing permissions are requested, all under one request code, and false
        // returns at once; the answer arrives later in onRequestPermissionsResult, and a
        // non-Activity context makes the cast throw.
        ActivityCompat.requestPermissions(context as Activity, missing.toTypedArray(), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        return false
    }
}
