/*
 * Mutable holder for a list of ObjectTimePickUp entries; the getter returns the stored list
 * itself, which stays null until set.
 */
package com.dalravo.greenlight.objects;

import java.util.ArrayList;

public class ArrayObjectTimePickUp {

    private ArrayList<ObjectTimePickUp> objectTimePickUps;

    public ArrayList<ObjectTimePickUp> getObjectTimePickUps() {
        return objectTimePickUps;
    }

    public void setObjectTimePickUps(ArrayList<ObjectTimePickUp> objectTimePickUps) {
        this.objectTimePickUps = objectTimePickUps;
    }
}
