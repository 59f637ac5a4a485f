// Stand-in for Instabug (bug reporting), which no registry serves: only the members GreenLight calls.
package com.instabug.library;

import android.app.Application;

import com.instabug.library.invocation.InstabugInvocationEvent;

/**
 * Keeps the settings GreenLight gives it so the app runs; it reports nothing, opens no screen and
 * uses no network.
 */
public class Instabug {

    private static boolean promptBug, promptFeedback, promptChat;

    private final Application application;
    private final String token;
    private final InstabugInvocationEvent invocationEvent;
    private final boolean[] attachmentTypes;

    private Instabug(Builder builder) {
        application = builder.application;
        token = builder.token;
        invocationEvent = builder.invocationEvent;
        attachmentTypes = builder.attachmentTypes.clone();
    }

    /** Which options (bug, feedback, chat) the prompt would offer. */
    public static void setPromptOptionsEnabled(boolean bug, boolean feedback, boolean chat) {
        promptBug = bug;
        promptFeedback = feedback;
        promptChat = chat;
    }

    public static class Builder {
        private final Application application;
        private final String token;
        private InstabugInvocationEvent invocationEvent = InstabugInvocationEvent.SHAKE;
        private final boolean[] attachmentTypes = {true, true, true, true, true};

        public Builder(Application application, String token) {
            this.application = application;
            this.token = token;
        }

        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            invocationEvent = event;
            return this;
        }

        /** Five switches for the attachment kinds a report may carry, in the caller's order. */
        public Builder setAttachmentTypesEnabled(boolean a, boolean b, boolean c, boolean d, boolean e) {
            attachmentTypes[0] = a;
            attachmentTypes[1] = b;
            attachmentTypes[2] = c;
            attachmentTypes[3] = d;
            attachmentTypes[4] = e;
            return this;
        }

        public Instabug build() {
            return new Instabug(this);
        }
    }
}
