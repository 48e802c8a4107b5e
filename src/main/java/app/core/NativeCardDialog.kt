/*
 * Keeps exactly one card marked selected, in both CardInfo.selected and the adapter's rows.
 * Showing schedules the close button and selects card 0, and each settled scroll selects the
 * snapped card. Dismissal cancels the pending reveal, clears every selected flag, destroys the
 * adapter and releases attached video players. Listener callbacks use whatever setListener last
 * stored, so a listener set after showing misses onShow.
 */
package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.ad.card.R
import com.ixtafen.ad.card.adapter.CardPagerAdapter
import com.ixtafen.ad.card.listener.OnNativeAdCardListener
import com.ixtafen.lib.log.IxtafenLog

/**
 * The promo card dialog: the config's cards in a horizontal pager, one page at a time. The close
 * button appears after closeStartDelay seconds; a card's button opens its link, or its store page
 * when it has none.
 */
class NativeCardDialog(context: Context, private val config: AdConfig) : BaseDialog(context) {
    private var listener: OnNativeAdCardListener? = null
    private val adapter = CardPagerAdapter(config.cards, config)
    private val closeView: View
    private val showClose = Runnable { closeView.visibility = View.VISIBLE }
    /**
     * -1 stands for no card yet, so the first select never matches it.
     */
    private var selected = -1

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.nac_dialog_card, null)
        applyContentView(root)
        // Only the close button closes the card.
        setCancelable(false)
        root.findViewById<TextView>(R.id.nacDialogTitle)!!.text = config.title
        closeView = root.findViewById<View>(R.id.nacClose)!!
        closeView.setOnClickListener { dismiss() }

        val pager = root.findViewById<RecyclerView>(R.id.nacPager)!!
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val snapHelper = PagerSnapHelper()
        pager.layoutManager = layoutManager
        pager.adapter = adapter
        snapHelper.attachToRecyclerView(pager)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Selection follows only settled scrolls; getPosition maps the snapped child
                    // to its card index.
                    snapHelper.findSnapView(layoutManager)?.let { select(layoutManager.getPosition(it)) }
                }
            }
        })
        // The card is opened before the listener hears of the click, even when no app could open
        // it.
        adapter.setOnClickListener { _, info, _ ->
            openCard(info)
            listener?.onAdClick(info)
        }

        setOnShowListener {
            // closeStartDelay is in seconds, so 3 gives 3000 ms; keeping the Runnable in a field
            // lets dismissal remove this same instance.
            closeView.postDelayed(showClose, config.closeStartDelay * 1000L)
            listener?.onShow()
            select(0)
        }
        setOnDismissListener {
            closeView.removeCallbacks(showClose)
            config.cards.forEach { it.selected = false }
            adapter.onDestroy()
            // Only rows still attached are visited; the as? cast skips rows that are not video
            // holders.
            for (i in 0 until pager.childCount) {
                (pager.getChildViewHolder(pager.getChildAt(i)) as? CardPagerAdapter.VideoViewHolder)?.releasePlayer()
            }
            listener?.onClose()
        }
    }

    fun setListener(listener: OnNativeAdCardListener?) {
        this.listener = listener
    }

    /** Marks the card on screen as selected (a video card plays only then) and reports it. */
    private fun select(position: Int) {
        // A settle on the card already selected returns here, so onAdSelect fires once per change;
        // with an empty card list select(0) does nothing.
        if (position == selected || position !in config.cards.indices) return
        // Clearing the old card before marking the new one keeps at most one card selected.
        if (selected >= 0) {
            config.cards[selected].selected = false
            adapter.notifyItemChanged(selected)
        }
        selected = position
        val info = config.cards[position]
        info.selected = true
        adapter.notifyItemChanged(position)
        listener?.onAdSelect(info)
    }

    private fun openCard(info: CardInfo) {
        // A null or empty link falls back to the store details page for pkg.
        val target = if (!info.link.isNullOrEmpty()) info.link else "https://play.google.com/store/apps/details?id=${info.pkg}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The failure is logged and swallowed, so the click listener still runs.
            IxtafenLog.logLibError("IxtafenAdCard", "no app opens $target", e)
        }
    }
}
