/*
 * Callback interface with two hooks, one for confirming and one for retrying.
 */
package com.dalravo.greenlight.acuantsdk.util;

public interface ConfirmationListener {

    void confirmed();
    void retry();
}
