// Stand-in for the ID SDK's TaskState, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

/** Progress of one SDK task (validation, activation, cropping, card processing). */
public enum TaskState {
    NEVER_STARTED,
    RUNNING,
    FINISHED,
    CANCELED
}
