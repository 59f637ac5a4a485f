/*
 * Declares only a private static instance field; the class has no methods.
 */
package com.dalravo.greenlight.manager;

public class RxBus {
  private static RxBus instance;
}
