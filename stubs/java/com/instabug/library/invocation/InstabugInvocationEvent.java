// Stand-in for Instabug (bug reporting), which no registry serves: only the members GreenLight calls.
package com.instabug.library.invocation;

/** How the bug-report screen would be opened. GreenLight only uses SHAKE. */
public enum InstabugInvocationEvent {
    SHAKE
}
