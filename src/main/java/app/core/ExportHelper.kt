/*
 * Exports a saved drawing: the file is first copied into the gallery, then the user gets either a
 * toast or a share chooser for the new content URI.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.widget.Toast

import learn.to.draw.glow.princess.R

object ExportHelper {
    /**
     * Exports the PNG at path by the save-choice dialog's choice: export_gallery copies it into the
     * pictures of the media store, export_share copies it there and offers it to the share sheet.
     */
    @JvmStatic
    fun export(id: Int, context: Context, path: String) {
        // A null uri ends the export silently for both choices; an id other than the two export
        // choices only copies the file.
        val uri = FileUtils.saveToGallery(context, path, false) ?: return
        when (id) {
            R.id.export_gallery -> Toast.makeText(context, R.string.export_done, Toast.LENGTH_SHORT).show()
            R.id.export_share -> {
                // The read grant lets the app the user picks open the content URI without storage
                // permission of its own.
                val send = Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, context.getString(R.string.export_share)))
            }
        }
    }
}
