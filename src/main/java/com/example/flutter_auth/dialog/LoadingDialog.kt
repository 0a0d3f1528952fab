/*
 * Shows a non-cancelable loading dialog with a transparent window background and an animated image
 * on an activity, and dismisses it again, keeping at most one dialog in the field. showDialog
 * closes any dialog already showing, builds a new one through createDialog, and shows it only if
 * the activity is not finishing. dismissDialog closes the held dialog and clears the field. Both
 * methods catch exceptions and print them rather than throwing.
 */
package com.example.flutter_auth.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import com.valvano.reader.Dialog.XCustomDialog
import sel.main.selangkah.R

class LoadingDialog : XCustomDialog() {

    /**
     * Null whenever no dialog is held; it is cleared after every dismiss, including one that
     * throws.
     */
    private var dialog: Dialog? = null

    override fun dismissDialog() {
        try {
            dialog?.run {
                dismiss()
                dialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dialog = null
        }
    }

    override fun showDialog(activity: Activity) {
        try {
            if (dialog?.isShowing == true) {
                dismissDialog()
            }
            dialog = createDialog(activity)
            if (!activity.isFinishing) {
                dialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Stores the new dialog in the field before configuring it, so the field already refers to it
     * if inflating the layout throws.
     */
    private fun createDialog(context: Context) = Dialog(context).also { dialog = it }.also {
        it.setCancelable(false)
        it.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        val density = context.resources.displayMetrics.density
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.dialog_layout, null)
        val imageView: ImageView? = rootView?.findViewById(R.id.imageView)

        it.setContentView(rootView!!)
        (imageView?.background as AnimationDrawable).onlyJoinAnimation()
    }

    /**
     * Starts the animation only if it is not already running, so repeated calls leave a running
     * animation as it is.
     */
    fun AnimationDrawable.onlyJoinAnimation() {
        if(!this.isRunning) {
            this.start()
        }
    }
}
