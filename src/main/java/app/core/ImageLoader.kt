/*
 * One shared loader keeps a memory LruCache and a two-thread daemon pool. Each cache key encodes
 * the source, the size and the drawing options. Every load records its key for the view in
 * requests or overlayRequests and serves a cache hit at once. On a miss it decodes in the pool and
 * posts the result to the main thread, where it is shown only if the view's latest key still
 * matches. readSvg reads a small part of SVG, the root viewBox and the path elements, and
 * renderSvg draws it fitted into a bitmap. A decode error leaves the view as it was.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.util.Xml
import android.widget.ImageView
import androidx.core.graphics.PathParser
import com.teldarix.baselibrary.BaseItemImageView
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Loads the app's pictures into ImageViews: logos and saved works from files or assets, and the
 * paintings' SVG outlines drawn from their path data. Decoding runs off the main thread, results
 * stay in a memory cache, and a result is set only if the view still asks for that source.
 *
 * A source is a file path (starting with "/" or "file://") or a path inside the assets.
 */
class ImageLoader private constructor() {

    /**
     * A path of an SVG as PathParser reads its data, in the SVG's units; fill and stroke are
     * colours (0: none), strokeWidth is null when not given.
     */
    class SvgShape(@JvmField val nodes: Array<PathParser.PathDataNode>, @JvmField val fill: Int, @JvmField val stroke: Int, @JvmField val strokeWidth: Float?)

    /** An SVG's view box (left, top, width, height) and its paths in drawing order. */
    class Svg(@JvmField val box: FloatArray, @JvmField val shapes: List<SvgShape>)

    /**
     * Capacity in KB is one eighth of the heap limit; for example, 256 MB of max memory gives
     * 32768 KB.
     */
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
        /**
         * The +1 keeps every entry at least 1 KB, so even tiny bitmaps count toward the limit.
         */
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024 + 1
    }
    /**
     * At most two decodes run at once; daemon threads do not keep the process alive.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2) { r ->
        Thread(r, "ImageLoader").apply { isDaemon = true }
    }

    // What each view last asked for: its picture, and the saved work drawn over it.
    private val requests = WeakHashMap<ImageView, String>()
    /**
     * Weak keys let a discarded view drop out without any explicit removal.
     */
    private val overlayRequests = WeakHashMap<ImageView, String>()

    /**
     * A logo (bitmap or SVG) at width x height over bgColor (#RRGGBB, null: transparent); SVG lines
     * without a width get strokeWidth px.
     */
    fun loadImage(url: String, view: ImageView, width: Int, height: Int, strokeWidth: Int, color: String?) {
        // Color.parseColor throws IllegalArgumentException for a malformed string, here on the
        // calling thread before anything loads.
        val bgColor = if (color.isNullOrEmpty()) Color.TRANSPARENT else Color.parseColor(color)
        // The key holds every input that changes the pixels, so the same logo at another size or
        // colour is a separate cache entry.
        load("image:$url:${width}x$height:$strokeWidth:$bgColor", view, false) { context ->
            if (url.endsWith(".svg", true)) {
                renderSvg(open(context, url), width, height, strokeWidth, bgColor)
            } else {
                // A logo that cannot be decoded gives null, so nothing is shown and nothing is
                // cached.
                val logo = decode(context, url, width, height) ?: return@load null
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(bgColor)
                // Example: a 200 x 100 logo in 100 x 100 gives scale 0.5, so the logo is drawn 100
                // x 50 at left 0, top 25.
                val scale = minOf(width.toFloat() / logo.width, height.toFloat() / logo.height)
                val w = (logo.width * scale).toInt()
                val h = (logo.height * scale).toInt()
                val left = (width - w) / 2
                val top = (height - h) / 2
                // Bilinear filtering smooths the scaled logo.
                canvas.drawBitmap(logo, null, Rect(left, top, left + w, top + h), Paint(Paint.FILTER_BITMAP_FLAG))
                bitmap
            }
        }
    }

    /**
     * A painting's SVG outline drawn to a width x height bitmap over bgColor (0: transparent); lines
     * without a width of their own get strokeWidth px (0: hairline). It replaces any saved work
     * still being loaded for the view.
     */
    fun loadSvg(res: String, view: ImageView, width: Int, height: Int, strokeWidth: Int, bgColor: Int) {
        // With the overlay entry gone, a saved work still decoding for this view fails its key
        // check and is not drawn over the new outline.
        overlayRequests.remove(view)
        load("svg:$res:${width}x$height:$strokeWidth:$bgColor", view, false) { context ->
            renderSvg(open(context, res), width, height, strokeWidth, bgColor)
        }
    }

    /** A saved work, drawn over the view's SVG picture when the view is a BaseItemImageView. */
    fun loadFile(path: String, view: ImageView, width: Int, height: Int) {
        // A BaseItemImageView gets the picture through setSvgImageBitmap, and its key goes to
        // overlayRequests so that it does not cancel the outline set by loadSvg; any other view
        // gets it as its image.
        load(fileKey(path, width, height), view, view is BaseItemImageView) { context ->
            decode(context, path, width, height)
        }
    }

    /** A picture file as the view's image, scaled down to fit width x height (0 x 0: as it is). */
    fun displayImage(path: String, view: ImageView, width: Int, height: Int) {
        load(fileKey(path, width, height), view, false) { context ->
            decode(context, path, width, height)
        }
    }

    /** A file's cache key: a file written again gets a new one. */
    private fun fileKey(path: String, width: Int, height: Int) =
        "file:$path:${File(path.removePrefix("file://")).lastModified()}:${width}x$height"

    /** Tells the media scanner about a new file so that galleries list it. */
    fun notifyMediaScan(context: Context, path: String) {
        // A null MIME type lets the scanner infer the type from the file's extension.
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }

    private fun load(key: String, view: ImageView, overlay: Boolean, decoder: (Context) -> Bitmap?) {
        // Pictures and overlays are tracked in separate maps so that the two loads for one view do
        // not cancel each other.
        val asked = if (overlay) overlayRequests else requests
        // Recorded before the cache check, so even a cache hit makes older pending loads for this
        // view stale.
        asked[view] = key
        val cached = cache.get(key)
        if (cached != null) {
            show(view, cached, overlay)
            return
        }
        val context = view.context.applicationContext
        executor.execute {
            val bitmap = try {
                decoder(context)
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) {
                // Cached even when the view has since asked for something else, so a later request
                // for this key is a hit.
                cache.put(key, bitmap)
            }
            // The key check and the set both run on the main thread, which is also where the
            // public loads record keys.
            Handler(Looper.getMainLooper()).post {
                if (bitmap != null && asked[view] == key) {
                    show(view, bitmap, overlay)
                }
            }
        }
    }

    private fun show(view: ImageView, bitmap: Bitmap, overlay: Boolean) {
        // Overlay is true only from loadFile, and only when the view is a BaseItemImageView, so
        // this cast holds.
        if (overlay) {
            (view as BaseItemImageView).setSvgImageBitmap(bitmap)
        } else {
            view.setImageBitmap(bitmap)
        }
    }

    private fun open(context: Context, source: String): InputStream = when {
        source.startsWith("file://") -> FileInputStream(File(source.substring(7)))
        source.startsWith("/") -> FileInputStream(File(source))
        else -> context.assets.open(source)
    }

    private fun decode(context: Context, source: String, width: Int, height: Int): Bitmap? {
        var sample = 1
        // Without a positive width and height the image is decoded at full size.
        if (width > 0 && height > 0) {
            // A bounds-only pass reads the size without allocating pixels; the source is opened
            // again below because this stream is used up.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            open(context, source).use { BitmapFactory.decodeStream(it, null, bounds) }
            // Finds the largest power of two that keeps both sides at least width x height.
            // Example: 1000 x 800 for 200 x 200 goes to 2 (500, 400), then to 4 (250, 200), and
            // stops at 8 (125), so the image decodes at 250 x 200.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // Null when the data is not an image.
        return open(context, source).use { BitmapFactory.decodeStream(it, null, options) }
    }

    /** Draws the SVG, fitted (centred, aspect kept), to a new width x height bitmap over bgColor. */
    fun renderSvg(input: InputStream, width: Int, height: Int, strokeWidth: Int, bgColor: Int): Bitmap {
        // Parsing comes first, so a malformed SVG throws before any bitmap is allocated.
        val svg = readSvg(input)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(bgColor)
        val box = svg.box
        // One scale, the smaller ratio, so the whole view box fits. Example: box 0 0 200 100 into
        // 100 x 100 gives 0.5, drawn 100 x 50 and shifted down 25.
        val scale = minOf(width / box[2], height / box[3])
        // Centres the scaled box and moves its left and top to the origin; translate comes before
        // scale so that these offsets are in pixels.
        canvas.translate((width - box[2] * scale) / 2 - box[0] * scale, (height - box[3] * scale) / 2 - box[1] * scale)
        canvas.scale(scale, scale)
        for (shape in svg.shapes) {
            val path = Path()
            // Each shape's Path is rebuilt from its nodes on every render.
            PathParser.PathDataNode.nodesToPath(shape.nodes, path)
            // The fill is drawn under the stroke; a colour of 0 skips that pass.
            paint(shape.fill, Paint.Style.FILL, 0f)?.let { canvas.drawPath(path, it) }
            // A stroke-width from the SVG is in SVG units and scales with the canvas; the fallback
            // is divided by scale so it ends up at strokeWidth pixels, e.g. 2 at scale 0.5 gives 4
            // units, drawn 2 px wide.
            paint(shape.stroke, Paint.Style.STROKE, shape.strokeWidth ?: strokeWidth / scale)?.let { canvas.drawPath(path, it) }
        }
        return bitmap
    }

    /**
     * The SVG's view box (left, top, width, height) and its paths, in the SVG's units. As in SVG, a
     * path fills black unless it says otherwise and strokes only when it names a stroke colour.
     * Thumbnails and the painting screen both read their outlines here.
     */
    fun readSvg(input: InputStream): Svg {
        // Used when the root has no viewBox.
        var box = floatArrayOf(0f, 0f, 100f, 100f)
        val shapes = ArrayList<SvgShape>()
        input.use {
            val parser = Xml.newPullParser()
            parser.setInput(it, null)
            // Only start tags are handled and nesting is not tracked, so paths inside groups are
            // read as if they were top level, without the attributes of their enclosing elements.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Looked up with no namespace and trimmed; a missing attribute gives null.
                val attr = { name: String -> parser.getAttributeValue(null, name)?.trim() }
                // The viewBox splits on spaces or commas, e.g. "0,0 24 24" gives [0, 0, 24, 24]; a
                // number that does not parse, or a colour Color.parseColor does not accept, throws
                // out of readSvg.
                when (parser.name) {
                    "svg" -> attr("viewBox")?.let { v -> box = v.split(Regex("[\\s,]+")).map { n -> n.toFloat() }.toFloatArray() }
                    "path" -> shapes.add(SvgShape(PathParser.createNodesFromPathData(attr("d")), color(attr("fill") ?: "#000000"),
                        color(attr("stroke") ?: "none"), attr("stroke-width")?.toFloat()))
                }
            }
        }
        return Svg(box, shapes)
    }

    /**
     * "none" maps to 0, the value that paint takes as no paint; a missing stroke comes in as none.
     */
    private fun color(value: String): Int = if (value == "none") 0 else Color.parseColor(value)

    private fun paint(color: Int, style: Paint.Style, width: Float): Paint? {
        // No Paint for a colour of 0, so that pass is not drawn.
        if (color == 0) return null
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.style = style
            strokeWidth = width
            // Round caps and joins shape strokes only; they do not change fills.
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    companion object {
        /**
         * Created on first getInstance; lazy is synchronized by default, so every thread gets the
         * same instance.
         */
        private val loader by lazy { ImageLoader() }

        @JvmStatic
        fun getInstance(): ImageLoader = loader
    }
}
