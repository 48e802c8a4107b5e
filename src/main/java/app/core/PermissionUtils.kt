/*
 * Asks for the external-storage write permission and reads the answer. A saved "asked before" flag
 * plus the rationale check tells a first denial from a permanent one. checkWritePermission starts
 * a request, the activity passes its permission result to handleResult, and handleResult uses the
 * activity remembered here.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.lang.ref.WeakReference

object PermissionUtils {
    private const val REQUEST_WRITE = 131
    private const val WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE
    private var asking: WeakReference<Activity>? = null

    /** 0: writing is allowed now; 1: the permission was asked for; 2: denied for good, so the settings are the way. */
    @JvmStatic
    fun checkWritePermission(activity: Activity): Int {
        if (ContextCompat.checkSelfPermission(activity, WRITE) == PackageManager.PERMISSION_GRANTED) return 0
        val prefs = activity.getSharedPreferences("permissions", Activity.MODE_PRIVATE)
        // Asked once before and no rationale to show means the user refused further asking, so a
        // new request would bring up no prompt.
        if (prefs.getBoolean(WRITE, false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE)) return 2
        prefs.edit().putBoolean(WRITE, true).apply()
        // Held weakly so a finished activity is not kept alive; if it is gone when the result
        // arrives, handleResult reports 3.
        asking = WeakReference(activity)
        ActivityCompat.requestPermissions(activity, arrayOf(WRITE), REQUEST_WRITE)
        return 1
    }

    /** 0: not this helper's request; 1: granted; 2: denied; 3: denied for good. */
    @JvmStatic
    fun handleResult(requestCode: Int, grantResults: IntArray): Int {
        if (requestCode != REQUEST_WRITE) return 0
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) return 1
        val activity = asking?.get()
        return if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE)) 2 else 3
    }
}
