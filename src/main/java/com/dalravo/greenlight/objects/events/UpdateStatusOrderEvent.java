/*
 * Bundles an Order with a removal flag; isRemove starts false and order starts null until the
 * setters run.
 */
package com.dalravo.greenlight.objects.events;

import com.dalravo.greenlight.objects.Order;

public class UpdateStatusOrderEvent {
    private boolean isRemove;
    private Order order;

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
