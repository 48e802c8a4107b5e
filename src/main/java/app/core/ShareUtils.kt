/*
 * Turns a saved PNG into a share chooser, passing the file as a content URI with temporary read
 * access so receiving apps can open it.
 */
package app.core

import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

import learn.to.draw.glow.princess.R

object ShareUtils {
    /** On the share choice, offers the PNG at path to other apps through the app's own file provider. */
    @JvmStatic
    fun share(id: Int, context: Context, path: String) {
        // Any other choice id returns at once, so every tap of the choice dialog can be passed
        // here.
        if (id != R.id.export_share) return
        // The authority must match a provider declared in the manifest; getUriForFile throws
        // IllegalArgumentException for a path outside its configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.export_share)))
    }
}
