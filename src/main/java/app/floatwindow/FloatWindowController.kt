/*
 * Shows a consent dialog and, once the bound floating service is available, adds two overlay
 * windows (a panel and a floating icon) through that service's window manager. Construction binds
 * the service, and the binder is stored when the connection arrives, which happens later.
 * attachViews returns early until that binder is set, then sets shown before any window work, so
 * later calls do not retry even if adding a window failed. Each window step removes its half-added
 * window on failure, and the icon step also resets started. The builder's listener is told true at
 * the end whether or not the windows were added.
 */
package app.floatwindow

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.click.ClickAction
import app.dialog.DialogAction
import app.dialog.WebPageHelper
import com.melrevan.up7723.tools.view.server.FloatingServer
import floating.FloatTouchListener

class FloatWindowController(@JvmField val builder: FloatWindow.Builder) {
    @JvmField var pollTimer: PollTimer? = null
    @JvmField var binder: FloatingServer.LocalBinder? = null
    @JvmField var shown = false

    private inner class FloatServiceConnection : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast throws ClassCastException if the service hands back another binder type;
            // until this runs, binder stays null and attachViews does nothing.
            binder = iBinder as FloatingServer.LocalBinder
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
        }

    }

    init {
        val intent = Intent(builder.context, FloatingServer::class.java)
        // BIND_AUTO_CREATE creates the service if needed, but the binder is delivered
        // asynchronously, so it is not available right after construction.
        builder.context?.bindService(intent, FloatServiceConnection(), Context.BIND_AUTO_CREATE)
    }

    fun showDialog() {
        // Throws if the builder's context is not an Activity.
        val context = builder.context as Activity
        // Runs once the user agrees in the dialog
        val showAction = ClickAction(2, this)
        val dialog = Dialog(context, R.style.Float_Dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.float_demo_dialog)
        val close = dialog.findViewById<View>(R.id.close) as TextView
        close.setOnClickListener(ClickAction(0, dialog))
        val agree = dialog.findViewById<View>(R.id.agree) as TextView
        val dialogAction = DialogAction(dialog, 2, showAction)
        agree.setOnClickListener(dialogAction)
        val layoutParams = dialog.window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        var width = 0
        try {
            // Converts 300 dp to pixels with rounding; at density 2.0 that is 600.5, which
            // truncates to 600. If this throws, the width stays 0.
            width = (context.resources.displayMetrics.density * 300f + 0.5f).toInt()
        } catch (e: Exception) {

        }
        layoutParams.width = width

        dialog.show()
    }

    fun attachViews() {
        // Only the first call after the binder has arrived gets past this point.
        if (shown || binder == null) return
        shown = true
        var panelView = builder.panelView
        if (panelView == null) {
            val img = ImageView(builder.context!!)
            img.setImageResource(R.drawable.ic_android)
            panelView = img
        }
        // Panel window hosting the builder's floatView
        builder.floatView?.let { float ->
            binder?.server?.apply {
                try {
                    val parent = float.parent
                    // A view may have only one parent, so it is detached from any old FrameLayout
                    // before addView; otherwise addView throws IllegalStateException.
                    if (parent is FrameLayout) parent.removeView(float)
                    float.layoutParams = matchParentParams
                    panelContainer!!.addView(float)
                    // The panel is 200×300 dp; at density 3.0 that is 600×900 px.
                    mPanelWindowParams.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        200f,
                        application.resources.displayMetrics
                    ).toInt()
                    mPanelWindowParams.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        300f,
                        application.resources.displayMetrics
                    ).toInt()
                    mWindowManager.addView(mPanelView, mPanelWindowParams)
                    // x is changed after the window is added, so updateViewLayout is needed to
                    // apply it.
                    mPanelWindowParams.x = 20
                    mWindowManager.updateViewLayout(mPanelView, mPanelWindowParams)
                    // The panel is added but starts hidden.
                    mPanelView.visibility = View.GONE
                    val panel = mPanelView.findViewById<FrameLayout>(R.id.web_container)
                    panel?.let { WebPageHelper().attach(this, it, mPanelView) }
                    mPanelView.findViewById<View>(R.id.panel_icon)?.setOnClickListener(ClickAction(3, this))
                    // The two side containers get separate touch listeners, told apart only by the
                    // int argument.
                    mPanelView.findViewById<View>(R.id.panel_container)?.setOnTouchListener(FloatTouchListener(this, 0))
                    mPanelView.findViewById<View>(R.id.panel_container_right)?.setOnTouchListener(FloatTouchListener(this, 1))
                } catch (e: Exception) {
                    // removeView throws if the window was never added, hence the nested try.
                    try {
                        mWindowManager.removeView(mPanelView)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }

            }
        }
        // Floating icon window hosting the builder's panelView
        binder?.server?.apply {
            // started keeps the icon window from being added twice to the same server.
            if (!started) {
                try {
                    val parent = panelView.parent
                    if (parent is FrameLayout) parent.removeView(panelView)
                    panelView.layoutParams = matchParentParams
                    floatLayout!!.addView(panelView)
                    mWindowManager.addView(mFloatView, mFloatWindowParams)
                    val width = mWindowManager.defaultDisplay.width
                    val height = mWindowManager.defaultDisplay.height
                    // Places the icon at the right edge and mid-height, e.g. on a 1080×2400
                    // display x is 1080 and y is 1200.
                    mFloatWindowParams.x = width
                    mFloatWindowParams.y = height / 2
                    // started is set before updateViewLayout; if that call throws, the catch
                    // removes the window and clears the flag again.
                    started = true
                    mWindowManager.updateViewLayout(mFloatView, mFloatWindowParams)
                    mFloatView.visibility = View.VISIBLE
                    mFloatView.findViewById<View>(R.id.float_icon)?.setOnTouchListener(FloatTouchListener(this, 2))
                } catch (e: Exception) {
                    try {
                        mWindowManager.removeView(mFloatView)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    started = false
                }

            }
        }
        builder.listener?.onStateChanged(true)
    }
}
