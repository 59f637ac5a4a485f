// Stand-in for the ID SDK's Card, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk;

/** Common type of the processing results (licence, passport, medical card, facial match). */
public interface Card {
}
