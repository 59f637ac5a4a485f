/*
 * Sets up process-wide state before any activity runs. attachBaseContext installs MultiDex.
 * onCreate then initializes preferences, device values and fonts, and starts the analytics, push,
 * deep-link, support and feedback SDKs in a fixed sequence. Instabug prompt options are set last,
 * once the Instabug builder has run.
 */
package com.dalravo.greenlight;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.FontManager;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.LogUtil;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.urbanairship.UAirship;

import io.branch.referral.Branch;

public class GreenLightApp extends Application{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //init multidex
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are initialized first; activities later read AppPreference.INSTANCE for the
        // profile and device token.
        AppPreference.init(this);
        AppDevice.initDeviceValues(GreenLightApp.this);
        FontManager.init(this);
        initChuch();
        initFlurry();
        initUrbanAirship();
        initBranch();
        initHelpShift();
        initInstaBug();

        // This runs after initInstaBug so that the Instabug builder has already been built when
        // prompt options are changed.
        Instabug.setPromptOptionsEnabled(false, true, true);

    }


    private void initUrbanAirship() {

        // In-app messages wait 1000 ms before showing automatically, and user notifications are
        // switched on at every app start.
        UAirship.shared().getInAppMessageManager().setAutoDisplayDelay(1000l);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

    }

    private void initBranch() {
        Branch.getAutoInstance(this);
    }

    private void initHelpShift() {
        // Core.init must run before Core.install.
        Core.init(All.getInstance());
        InstallConfig installConfig = new InstallConfig.Builder()
                .setEnableInAppNotification(true)
                .build();
        try {
            Core.install(
                    this,
                    "YOUR_HELPSHIFT_API_KEY", //API Key
                    "YOUR-HELPSHIFT-DOMAIN.helpshift.com",
                    "YOUR-HELPSHIFT-APP-ID_platform_00000000000000000-000000000000000",
                    installConfig);
        } catch (InstallException e) {
            // An install failure is only logged, and startup continues without the support SDK.
            Log.e("Helpshift", "install call : ", e);
        }

    }

    private void initChuch() {
    }

    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        LogUtil.d("start session flurry");
                    }
                })
                .build(this,"YOUR_FLURRY_API_KEY");
        // The session is started here, against the application context, right after the agent is
        // built, so the listener's session-start log can fire during startup.
        FlurryAgent.onStartSession(this);
    }

    private void initInstaBug() {
        Instabug.Builder builder = new Instabug.Builder(this, "YOUR_INSTABUG_TOKEN")
                .setInvocationEvent(InstabugInvocationEvent.SHAKE)
                .setAttachmentTypesEnabled(true, true, true, false, true);

        builder.build();
    }


}
