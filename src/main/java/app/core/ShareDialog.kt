package app.core

import android.content.Context

import learn.to.draw.glow.princess.R

/** The share choice for a work: share it (export_share) or cancel (dialog_negative). */
class ShareDialog(context: Context) : ChoiceDialog(context, R.layout.dialog_share)
