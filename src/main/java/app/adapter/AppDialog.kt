package app.adapter

import android.content.Context
import android.app.Dialog

/**
 * Plain dialog with the app's theme; the caller sets its content.
 */
class AppDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
