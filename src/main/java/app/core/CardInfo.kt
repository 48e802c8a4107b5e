/*
 * Describes one promo card that config parsing fills. Through getLocalSource it finds the card's
 * media on the device: a downloaded file looked up by url, or a file bundled in the APK assets
 * named after localHash. The returned VideoSource gives a file descriptor with an offset and a
 * length, so a reader can treat both kinds the same way, and closing it closes the stream or asset
 * descriptor that owns it. A successful lookup also records in sourceType which kind was used.
 */
package app.core

import android.content.Context
import com.ixtafen.ad.core.FileDownloader
import java.io.Closeable
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException

/**
 * One promo card: what it shows, where its media is, and the ids its events report.
 */
class CardInfo {
    @JvmField var adId: String? = null
    @JvmField var adGroupId: String? = null
    @JvmField var adType: String? = null
    @JvmField var materialId: String? = null
    /** Where the shown media came from: img_local, img_online, vid_local or vid_online. */
    @JvmField var sourceType: String = ""
    @JvmField var url: String? = null
    /** The image shown: the picture of an image card, the cover of a video card. */
    @JvmField var previewUrl: String? = null
    @JvmField var videoUrl: String? = null
    @JvmField var mime: String = ""
    @JvmField var hash: String? = null
    /** The hash of the base locale's media, which is the one bundled in the assets. */
    @JvmField var localHash: String? = null
    @JvmField var localFirst = false
    @JvmField var title: String? = null
    @JvmField var content: String? = null
    @JvmField var alternativeText: String? = null
    @JvmField var buttonText: String? = null
    @JvmField var pkg: String? = null
    @JvmField var link: String? = null
    @JvmField var weight = 0
    /** 0 video, 1 image. */
    @JvmField var type = 0
    /**
     * Marked volatile so that a write from one thread is seen at once by others; no lock guards
     * it.
     */
    @JvmField @Volatile var selected = false
    /**
     * Set by AdConfig.addCard to the application context; until then assetSource returns null.
     */
    @JvmField var context: Context? = null

    fun getType(): Int = type

    fun getTitle(): String? = title

    fun getContent(): String? = content

    /**
     * Opened media of the card on the device: the downloaded file of its url, else the bundled
     * asset ixtafen_ad_card/<localHash>.<mime subtype>; localFirst tries the asset first. Null
     * when neither is there. The caller closes it.
     */
    fun getLocalSource(): VideoSource? {
        // Example: with localFirst false, no download and an asset present, the asset is returned.
        // With localFirst true and both present, the asset is returned and the file is never
        // opened.
        return if (localFirst) assetSource() ?: fileSource() else fileSource() ?: assetSource()
    }

    private fun fileSource(): VideoSource? {
        // A null file means nothing is on the device for url; getLocalSource then falls back to
        // the asset unless localFirst already tried it.
        val file = FileDownloader.getFile(url) ?: return null
        return try {
            val stream = FileInputStream(file)
            // sourceType is written only after the stream has opened, so it names the source that
            // was actually returned.
            sourceType = if (type == 1) "img_online" else "vid_online"
            // Offset 0 and the file's length cover the whole file. The stream owns the descriptor,
            // so closing the VideoSource closes the stream.
            VideoSource(file.path, stream.fd, 0, file.length(), stream)
        } catch (e: IOException) {
            null
        }
    }

    private fun assetSource(): VideoSource? {
        val context = context ?: return null
        // The extension is the part of mime after the slash, so image/png gives <localHash>.png; a
        // mime without a slash is used whole.
        val name = "ixtafen_ad_card/${localHash ?: return null}.${mime.substringAfter('/')}"
        return try {
            // openFd works only for assets stored uncompressed in the APK; it throws an
            // IOException otherwise, and the card then has no local asset.
            val afd = context.assets.openFd(name)
            sourceType = if (type == 1) "img_local" else "vid_local"
            // The asset lies inside the APK file, so startOffset and length mark out its bytes
            // within the shared descriptor.
            VideoSource("file:///android_asset/$name", afd.fileDescriptor, afd.startOffset, afd.length, afd)
        } catch (e: IOException) {
            null
        }
    }

    class VideoSource(
        @JvmField val path: String,
        @JvmField val fileDescriptor: FileDescriptor,
        @JvmField val offset: Long,
        @JvmField val length: Long,
        private val owner: Closeable,
    ) : Closeable {
        /**
         * Close errors are swallowed, so callers such as AdConfig.isReady can close without
         * handling IOException.
         */
        override fun close() {
            try {
                owner.close()
            } catch (ignored: IOException) {
            }
        }
    }
}
