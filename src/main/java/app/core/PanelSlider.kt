/*
 * Every slide cancels the running animation first, moves a hidden panel to its entry edge, then
 * animates translationX to the target position's offset.
 */
package app.core

import android.view.View

/**
 * Slides a panel between three places: 1 in place, 2 out past the end edge, 3 out past the start
 * edge. Forward brings a panel in from the end side, back from the start side; a panel slid out
 * is left INVISIBLE.
 */
object PanelSlider {

    @JvmStatic
    fun slideForward(view: View, position: Short, duration: Int) = slide(view, position, duration, 2)

    @JvmStatic
    fun slideBack(view: View, position: Short, duration: Int) = slide(view, position, duration, 3)

    private fun offset(view: View, position: Int): Float {
        // Falls back to the parent's width before the view is measured; a width of 300 gives 300
        // for position 2, -300 for 3 and 0 for 1.
        val width = (if (view.width > 0) view.width else (view.parent as? View)?.width ?: 0).toFloat()
        return when (position) {
            2 -> width
            3 -> -width
            else -> 0f
        }
    }

    private fun slide(view: View, position: Short, duration: Int, enterFrom: Int) {
        view.animate().cancel()
        // A visible panel is not moved first, so it slides on from where it stands.
        if (view.visibility != View.VISIBLE) {
            view.translationX = offset(view, enterFrom)
            view.visibility = View.VISIBLE
        }
        val out = position.toInt() != 1
        view.animate()
            .translationX(offset(view, position.toInt()))
            .setDuration(duration.toLong())
            .withEndAction { if (out) view.visibility = View.INVISIBLE }
            .start()
    }
}
