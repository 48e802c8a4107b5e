package app.core

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import java.io.File

import learn.to.draw.glow.princess.R

object ExportHelper {
    /**
     * Exports the PNG at path by the save-choice dialog's choice: export_gallery copies it into the
     * pictures of the media store, export_share copies it there and offers it to the share sheet.
     */
    @JvmStatic
    fun export(id: Int, context: Context, path: String) {
        val uri = copyToGallery(context, File(path)) ?: return
        when (id) {
            R.id.export_gallery -> Toast.makeText(context, R.string.export_done, Toast.LENGTH_SHORT).show()
            R.id.export_share -> {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, context.getString(R.string.export_share)))
            }
        }
    }

    private fun copyToGallery(context: Context, file: File): Uri? {
        if (!file.exists()) {
            return null
        }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        try {
            context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return uri
    }
}
