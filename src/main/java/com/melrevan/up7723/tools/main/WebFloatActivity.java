package com.melrevan.up7723.tools.main;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melrevan.up7723.tools.Constants;
import com.melrevan.up7723.tools.R;
import com.melrevan.up7723.tools.view.server.FloatingServer;

import base.ActivityCallback;
import base.BaseFloatActivity;
import floating.FloatClickListener;

import app.floatwindow.FloatWindow;
import app.floatwindow.FloatWindowController;
import app.floatwindow.FloatWindowHolder;

import app.dialog.WebPageHelper;

/**
 * Activity that hosts a web page and builds the floating button and panel window that sit over it.
 */
public final class WebFloatActivity extends BaseFloatActivity {

    public static final int INITIAL_STATE = 0;

    public FloatWindow floatWindow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        FrameLayout webContainer = findViewById(R.id.web_container);
        WebPageHelper webPageHelper = new WebPageHelper();
        webPageHelper.attach(this, webContainer,
                getWindow().getDecorView());
        View floatView = View.inflate(this, R.layout.float_view_web, null);
        View panelView = View.inflate(this, R.layout.float_panel_web, null);
        View btnFloat = findViewById(R.id.btn_float);
        if (btnFloat != null) {
            btnFloat.setVisibility(Constants.SHOW_FLOAT ? View.VISIBLE : View.GONE);
            //悬浮按钮点击监听
            FloatClickListener floatClickListener =
                    new FloatClickListener(1, this);
            btnFloat.setOnClickListener(floatClickListener);
        }
        FloatWindow.Builder builder = new FloatWindow.Builder();
        builder.context = this;
        builder.floatView = floatView;
        builder.panelView = panelView;
        builder.draggable = true;
        //生命周期回调
        builder.listener = new ActivityCallback(this);
        // The float and panel views are inflated here but only handed to the builder; nothing adds
        // them to the window manager in this method.
        floatWindow = new FloatWindow(builder);
    }


    @Override
    public final void onRestart() {
        super.onRestart();
        // Every link in the chain may be absent, so the teardown below is skipped when the window,
        // holder or service binder is null.
        FloatWindow window = floatWindow;
        if (window != null) {
            FloatWindowHolder holder = window.holder;
            if (holder != null) {
                FloatWindowController controller = holder.controller;
                FloatingServer.LocalBinder binder = controller.binder;
                if (binder != null) {
                    FloatingServer server = binder.getServer();
                    // removeView is called only while started is true, so the views are never
                    // removed twice on repeated restarts.
                    if (server.started) {
                        // Hide the floating button and panel while the activity is in front
                        server.mFloatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        server.mPanelWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        server.mWindowManager.removeView(server.mFloatView);
                        server.mWindowManager.removeView(server.mPanelView);
                        // Cleared after both views are removed so a later show adds them again.
                        server.started = false;
                    }
                }
                // The timer is cancelled and shown cleared even when no binder is bound.
                CountDownTimer countDownTimer = controller.pollTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                controller.shown = false;
            }
        }
    }

}
