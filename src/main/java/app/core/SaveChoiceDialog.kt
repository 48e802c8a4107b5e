package app.core

import android.content.Context

import learn.to.draw.glow.princess.R

/**
 * Shown after a save: a new work (dialog_positive), my works (dialog_negative), or exporting the
 * picture (export_gallery, export_share; see ExportHelper).
 */
class SaveChoiceDialog(context: Context) : ChoiceDialog(context, R.layout.dialog_save_choice)
