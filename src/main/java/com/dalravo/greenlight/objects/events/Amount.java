/*
 * Holds a key and a cost, both as text, plus a checked flag that callers can toggle through
 * setCheck.
 */
package com.dalravo.greenlight.objects.events;

public class Amount {
    private String amount_key;
    private String amount_cost;
    private boolean check;

    /**
     * The two-argument constructor leaves check at Java's default of false, so an Amount built
     * this way starts unchecked.
     */
    public Amount(String amount_key, String amount_cost){
        this.amount_key = amount_key;
        this.amount_cost = amount_cost;
    }

    public Amount(String amount_key, String amount_cost, boolean check){
        this.amount_key = amount_key;
        this.amount_cost = amount_cost;
        this.check = check;
    }

    public boolean isChecked() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getAmount_key() {
        return amount_key;
    }

    public void setAmount_key(String amount_key) {
        this.amount_key = amount_key;
    }

    public String getAmount_cost() {
        return amount_cost;
    }

    public void setAmount_cost(String amount_cost) {
        this.amount_cost = amount_cost;
    }
}
