package com.dalravo.greenlight;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import greenlight.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: starts the backend replacement and points the app's clients at it,
 * runs the main looper until the app's network callbacks have arrived, and reads what a screen
 * shows.
 */
public final class AppHost {

    public static Backend startBackend() {
        Backend backend = Backend.start(0);
        System.setProperty("greenlight.api_url", backend.apiUrl());
        System.setProperty("greenlight.google_api", backend.googleUrl());
        return backend;
    }

    /**
     * Runs the main looper until the condition holds, for 10 seconds at the most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /**
     * The texts of the text views a person sees on the activity's screen, top to bottom.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
