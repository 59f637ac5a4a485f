/*
 * Plain mutable model of one sort option: an id, a display name and a checked flag, each set
 * through its own setter and carrying no JSON mapping annotations.
 */
package com.dalravo.greenlight.objects;

public class ItemSort {
    private int id;
    private String name;
    private boolean isChecked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
