/*
 * Builds and shows the remove-ads dialog from values collected on its Builder. The constructor
 * inflates the layout, fills only the views whose values were given, and wires buy and cancel to
 * the Callback. Group name, logo and prices are made visible only when their value is set and
 * usable. A tap on buy reports onBuy alone, and every cancel reports onCancel.
 */
package app.core

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import learn.to.draw.glow.princess.R
import java.io.IOException

/**
 * The remove-ads offer: the group's logo, colour and name when given, a title and message, the
 * price (above the buttons) and the other (struck through) price when known and different, and
 * buy and cancel.
 */
class PurchaseDialog private constructor(context: Context, builder: Builder) : BaseDialog(context) {

    interface Callback {
        fun onBuy()
        fun onCancel()
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase, null)
        // Each view must exist in the layout; a missing id makes the !! throw NullPointerException
        // while the dialog is built.
        val header: View = view.findViewById(R.id.purchase_header)!!
        val logoView: ImageView = view.findViewById(R.id.purchase_logo)!!
        val nameView: TextView = view.findViewById(R.id.purchase_group_name)!!
        val titleView: TextView = view.findViewById(R.id.purchase_title)!!
        val messageView: TextView = view.findViewById(R.id.purchase_message)!!
        val priceView: TextView = view.findViewById(R.id.purchase_price)!!
        val otherPriceView: TextView = view.findViewById(R.id.purchase_other_price)!!
        val buy: Button = view.findViewById(R.id.purchase_buy)!!
        val cancel: Button = view.findViewById(R.id.purchase_cancel)!!
        builder.name?.let {
            nameView.text = it
            nameView.visibility = View.VISIBLE
        }
        builder.color?.let {
            try {
                // A colour string that Color.parseColor rejects leaves the header's background as
                // the layout sets it.
                header.setBackgroundColor(Color.parseColor(it))
            } catch (e: IllegalArgumentException) {
            }
        }
        builder.logo?.let {
            try {
                // logo is a path inside the app's assets; a missing file is swallowed and the logo
                // view keeps its layout visibility, so the dialog still opens.
                logoView.setImageBitmap(context.assets.open(it).use { input -> BitmapFactory.decodeStream(input) })
                logoView.visibility = View.VISIBLE
            } catch (e: IOException) {
            }
        }
        builder.title?.let { titleView.text = it }
        builder.message?.let { messageView.text = it }
        builder.price?.let {
            priceView.text = it
            priceView.visibility = View.VISIBLE
        }
        // The struck-through price shows only when it differs from price: "4.99" against "9.99"
        // shows both, equal strings show only price, and with price null any other price shows.
        builder.otherPrice?.takeIf { it != builder.price }?.let {
            otherPriceView.text = it
            // OR keeps the view's existing paint flags and adds the strike-through.
            otherPriceView.paintFlags = otherPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            otherPriceView.visibility = View.VISIBLE
        }
        val callback = builder.callback
        buy.setOnClickListener {
            // Clearing the cancel listener first ensures no onCancel follows onBuy.
            setOnCancelListener(null)
            dismiss()
            callback?.onBuy()
        }
        // cancel() rather than dismiss() so the cancel listener below runs and the callback hears
        // onCancel.
        cancel.setOnClickListener { cancel() }
        // Every cancel of the dialog, not only the button, ends here.
        setOnCancelListener { callback?.onCancel() }
        applyContentView(view)
    }

    /**
     * Only collects values; show checks nothing in them, and each show builds a new dialog from
     * the current values.
     */
    class Builder(private val context: Context) {
        internal var logo: String? = null
        internal var color: String? = null
        internal var name: String? = null
        internal var price: String? = null
        internal var otherPrice: String? = null
        internal var title: String? = null
        internal var message: String? = null
        internal var callback: Callback? = null

        fun setGroupInfo(logo: String?, color: String?, name: String?): Builder {
            this.logo = logo
            this.color = color
            this.name = name
            return this
        }

        fun setPrices(price: String?, otherPrice: String?, title: String?, message: String?, style: Int): Builder {
            this.price = price
            this.otherPrice = otherPrice
            this.title = title
            this.message = message
            return this
        }

        fun setCallback(callback: Callback?): Builder {
            this.callback = callback
            return this
        }

        fun show(): PurchaseDialog {
            val dialog = PurchaseDialog(context, this)
            dialog.show()
            return dialog
        }
    }
}
