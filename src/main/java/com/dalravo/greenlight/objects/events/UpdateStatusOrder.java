/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.dalravo.greenlight.objects.events;

public class UpdateStatusOrder {
}
