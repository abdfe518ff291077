/*
 * Runs a service that owns two overlay windows, a small floating button and a larger panel, both
 * driven through one WindowManager. onCreate builds both window parameter sets with
 * initLayoutParams, inflates the two layouts and creates the binder, so every other method needs
 * onCreate to have run first. Bound clients reach the service object through LocalBinder and call
 * togglePanel, which shows one of the two windows, hides the other and sets both to matching touch
 * flags. clampPanelSize keeps the panel within the screen and runs again on every configuration
 * change, and onDestroy tries to remove both windows.
 */
package com.melrevan.up7723.tools.view.server

import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import com.melrevan.up7723.tools.R
import floating.BaseFloatService
import floating.FloatClickListener
import java.util.Locale
import kotlin.math.abs
import util.tasks.RomUtils

class FloatingServer : BaseFloatService() {
      lateinit var mWindowManager: WindowManager
      var binder: LocalBinder? = null
      @JvmField var started = false
      @JvmField var lastClickTime: Long = 0

      // 悬浮按钮
      lateinit var mFloatView: View
      var floatLayout: FrameLayout? = null
      lateinit var mFloatWindowParams: WindowManager.LayoutParams
      /**
       * Touch-down and latest touch coordinates; hasMoved compares them, so they must be set by
       * the touch handling before it is read.
       */
      @JvmField var touchDownX = 0
      @JvmField var touchDownY = 0
      @JvmField var touchX = 0
      @JvmField var touchY = 0

      // 悬浮菜单
      lateinit var mPanelView: View
      var panelContainer: FrameLayout? = null
      lateinit var mPanelWindowParams: WindowManager.LayoutParams

      /**
       * 菜单位置
       */
      @JvmField var panelX = 0
      @JvmField var panelY = 0

      /**
       * 按钮位置
       */
      @JvmField var floatX = 0
      @JvmField var floatY = 0

      /**
       * 屏幕宽度
       */
      @JvmField var screenWidth = 0

      /**
       * 屏幕高度
       */
      @JvmField var screenHeight = 0

      /**
       * 悬浮菜单宽
       */
      @JvmField var panelWidth = 0

      /**
       * 悬浮菜单高
       */
      @JvmField var panelHeight = 0

      val matchParentParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
      )

      override fun onCreate() {
            super.onCreate()
            // The window manager and both parameter objects are created before anything else
            // because clampPanelSize and togglePanel use these lateinit fields directly.
            mWindowManager = applicationContext.getSystemService(WINDOW_SERVICE) as WindowManager
            mFloatWindowParams = WindowManager.LayoutParams()
            mPanelWindowParams = WindowManager.LayoutParams()
            initLayoutParams(mFloatWindowParams)
            initLayoutParams(mPanelWindowParams)

            // 初始化按钮
            mFloatView =
                  LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
            // Both layouts are inflated with a null parent, so neither view is attached to a
            // window yet; they must be added to the window manager before togglePanel or
            // clampPanelSize call updateViewLayout on them.
            floatLayout = mFloatView.findViewById<View>(R.id.float_layout) as FrameLayout
            floatLayout!!.setOnClickListener(FloatClickListener())

            // 初始化菜单
            mPanelView = LayoutInflater.from(application).inflate(R.layout.float_panel_layout, null)
            panelContainer = mPanelView.findViewById<View>(R.id.panel_container) as FrameLayout
            // The binder is created last and is returned unchanged by every onBind call.
            binder = LocalBinder()
      }

      /**
       * 根据手指的移动距离判断是不是滑动事件
       */
      @get:JvmName("hasMoved")
      val hasMoved: Boolean
            get() =  abs(touchDownX - touchX) > ViewConfiguration.getTouchSlop()
                  || abs(touchDownY - touchY) > ViewConfiguration.getTouchSlop()

      /**
       * Returns the binder made in onCreate, which hands over this service.
       */
      override fun onBind(intent: Intent): IBinder? {
            return binder
      }

      /**
       * Lets a client bound to this service obtain the running FloatingServer instance directly;
       * the cast to LocalBinder only works for clients in the same process.
       */
      inner class LocalBinder : Binder() {
            val server: FloatingServer
                  get() = this@FloatingServer
      }

      override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            // A rotation or resize changes the screen size, so the panel is clamped again against
            // the new dimensions.
            clampPanelSize()
      }

      override fun onDestroy() {
            super.onDestroy()
            // One try block covers both removals; any exception, such as a view not being
            // attached, is printed and swallowed so destruction still completes.
            try {
                  mWindowManager.removeView(mFloatView)
                  mWindowManager.removeView(mPanelView)
            } catch (e: Exception) {
                  e.printStackTrace()
            }
      }

      /**
       * 限制菜单尺寸不超出屏幕
       */
      fun clampPanelSize() {
            val w = mWindowManager.defaultDisplay.width
            val h = mWindowManager.defaultDisplay.height
            // Defaults to true, so if reading the orientation throws, the landscape rule, which
            // limits height, is applied.
            var isLandscape = true
            try {
                  isLandscape = application.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
            } catch (e: Exception) {
                  e.printStackTrace()
            }
            // Any orientation other than portrait, including undefined, limits height; portrait
            // limits width. Only the dimension that runs along the short side is checked.
            if (isLandscape) {
                  mPanelWindowParams.apply {
                        // Only explicit pixel sizes can trigger this: WRAP_CONTENT is -2, so it
                        // never exceeds h. A height of 2000 on a 1080-high screen becomes 1080 and
                        // the panel layout is updated at once.
                        if (height > h) {
                              height = h
                              mWindowManager.updateViewLayout(mPanelView, this)
                        }
                  }
            } else {
                  mPanelWindowParams.apply {
                        if (width > w) {
                              width = w
                              mWindowManager.updateViewLayout(mPanelView, this)
                        }
                  }
            }
      }

      companion object {
            const val INITIAL_STATE = 0

            /**
             * 检测出 rom 名称
             */
            private fun detectRomName(): String {
                  // Checks system properties in a fixed order and returns the first match, so a
                  // device setting several of them gets the earliest name listed.
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.miui.ui.version.name"))) {
                        return "MIUI"
                  }
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.build.version.emui"))) {
                        return "EMUI"
                  }
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.build.version.opporom"))) {
                        return "OPPO"
                  }
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.vivo.os.version"))) {
                        return "VIVO"
                  }
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.smartisan.version"))) {
                        return "SMARTISAN"
                  }
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.gn.gnromvernumber"))
                        || !TextUtils.isEmpty(RomUtils.readProperty("ro.gn.amigo.systemui.support"))
                  ) {
                        return "AmigoOS"
                  }
                  if (!TextUtils.isEmpty(RomUtils.readProperty("ro.letv.release.version"))
                        || !TextUtils.isEmpty(RomUtils.readProperty("ro.product.letv_name"))
                        || !TextUtils.isEmpty(RomUtils.readProperty("ro.product.letv_model"))
                  ) {
                        return "EUI"
                  }
                  // With no known property set, the Build.DISPLAY string is checked for FLYME, and
                  // otherwise the manufacturer name, upper-cased in the default locale, is
                  // returned.
                  return if (!TextUtils.isEmpty(RomUtils.readProperty("ro.yulong.version.release"))
                        || !TextUtils.isEmpty(RomUtils.readProperty("ro.yulong.version.tag"))
                  ) {
                        "YULONG"
                  } else if (Build.DISPLAY.uppercase(Locale.getDefault())
                              .contains("FLYME")
                  ) {
                        "FLYME"
                  } else {
                        Build.MANUFACTURER.uppercase(
                              Locale.getDefault()
                        )
                  }
            }

            /**
             * 初始化悬浮窗参数
             *
             * @param params LayoutParams
             */
            fun initLayoutParams(params: WindowManager.LayoutParams) {
                  // Below API 25 the ROM is detected once and cached in RomUtils.romName. On MIUI
                  // the button gets TYPE_PHONE on both branches, since setOverlayType resolves to
                  // TYPE_PHONE below API 26, while other ROMs get TYPE_TOAST. From API 25
                  // setOverlayType chooses the type.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                        if (RomUtils.romName == null) {
                              RomUtils.romName = detectRomName()
                        }
                        if (RomUtils.romName == "MIUI") {
                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    setOverlayType(params)
                              } else {
                                    params.type = WindowManager.LayoutParams.TYPE_PHONE
                              }
                        } else {
                              params.type = WindowManager.LayoutParams.TYPE_TOAST
                        }
                  } else {
                        setOverlayType(params)
                  }
                  // 设置 format 为 1
                  params.format = PixelFormat.RGBA_8888
                  // 悬浮窗不能获得焦点
                  params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                  // Start-top gravity makes the window's x and y offsets measured from the
                  // screen's top-left corner.
                  params.gravity = Gravity.START or Gravity.TOP
                  params.width = WindowManager.LayoutParams.WRAP_CONTENT
                  params.height = WindowManager.LayoutParams.WRAP_CONTENT
            }

            fun setOverlayType(params: WindowManager.LayoutParams) {
                  // TYPE_APPLICATION_OVERLAY is the overlay type for API 26 and later; earlier
                  // versions use TYPE_PHONE.
                  params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                  } else {
                        WindowManager.LayoutParams.TYPE_PHONE
                  }
            }
      }

      /**
       * 切换菜单与悬浮按钮的显示
       */
      fun togglePanel() {
            // The panel's visibility is flipped first and the button's is derived from the new
            // value, so exactly one of them is visible afterwards.
            mPanelView.visibility = if (mPanelView.visibility == View.GONE) View.VISIBLE else View.GONE
            mFloatView.visibility = if (mPanelView.visibility != View.GONE) View.GONE else View.VISIBLE

            clampPanelSize()
            // Assigning flags replaces the whole mask. With the panel hidden, both windows are not
            // focusable; with it shown, FLAG_NOT_FOCUSABLE is dropped so the windows can take
            // focus, while touches outside them still go to the windows behind.
            if (mPanelView.visibility == View.GONE) {
                  mFloatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                  mPanelWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            } else {
                  mFloatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                  mPanelWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            }
            // Both views must already be attached to the window manager, since updateViewLayout
            // throws for a view that is not.
            mWindowManager.updateViewLayout(mPanelView, mPanelWindowParams)
            mWindowManager.updateViewLayout(mFloatView, mFloatWindowParams)
      }
}
