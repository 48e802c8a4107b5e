/*
 * Inflates the given layout, dialog_choice by default, installs it through applyContentView and
 * connects each known choice id found in it to performItemClick. setListener adapts a Listener to
 * the base item listener, and the text setters fill a view and reveal it.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import learn.to.draw.glow.princess.R

/**
 * A dialog of choices in the app's dialog look: a tap on a choice (dialog_positive,
 * dialog_negative, or in a layout that has them export_gallery and export_share) closes it and
 * reports the choice's id.
 */
open class ChoiceDialog @JvmOverloads constructor(
    context: Context,
    layoutId: Int = R.layout.dialog_choice
) : BaseDialog(context) {

    interface Listener {
        fun onChoice(id: Int)
    }

    private val root: View = LayoutInflater.from(context).inflate(layoutId, null)

    init {
        applyContentView(root)
        // findViewById returns null for ids a layout lacks, so one loop serves both the plain
        // choice layout and the export layout.
        for (id in intArrayOf(R.id.dialog_positive, R.id.dialog_negative, R.id.export_gallery, R.id.export_share)) {
            root.findViewById<View>(id)?.setOnClickListener { performItemClick(id) }
        }
    }

    fun setListener(listener: Listener?) {
        // Passing null clears the listener. Otherwise each clicked id goes to onChoice before the
        // base class dismisses the dialog.
        setOnItemClickListener(listener?.let {
            object : OnItemClickListener {
                override fun onItemClick(id: Int) = it.onChoice(id)
            }
        })
    }

    fun setTitleText(resId: Int) = setText(R.id.dialog_title, resId)

    fun setMessage(resId: Int) = setText(R.id.dialog_message, resId)

    fun setPositiveText(resId: Int) = setText(R.id.dialog_positive, resId)

    fun setNegativeText(resId: Int) = setText(R.id.dialog_negative, resId)

    private fun setText(viewId: Int, resId: Int) {
        root.findViewById<TextView>(viewId)?.apply {
            // A view becomes visible only once its text is set; an id missing from the layout is
            // ignored.
            setText(resId)
            visibility = View.VISIBLE
        }
    }
}
