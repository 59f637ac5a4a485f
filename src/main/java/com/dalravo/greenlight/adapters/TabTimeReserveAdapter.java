/*
 * Declares an empty class with no fields or behaviour.
 */
package com.dalravo.greenlight.adapters;

public class TabTimeReserveAdapter {}
