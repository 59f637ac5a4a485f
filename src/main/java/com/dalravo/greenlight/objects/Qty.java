/*
 * Plain mutable model pairing a whole quantity with its price, held as a float, plus a checked
 * flag written through setChecked.
 */
package com.dalravo.greenlight.objects;

public class Qty {
    private int qty;
    private float price;
    private boolean isChecked;

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
