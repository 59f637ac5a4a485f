/*
 * Plain holder for a list of Dispensary objects, with no JSON annotations.
 */
package com.dalravo.greenlight.objects;

import java.util.ArrayList;

public class ObjectDispensaries {
    /**
     * Package-private, so classes in this package can reach it without the accessors.
     */
    ArrayList<Dispensary> dispensaries;

    public ArrayList<Dispensary> getDispensaries() {
        return dispensaries;
    }

    public void setDispensaries(ArrayList<Dispensary> dispensaries) {
        this.dispensaries = dispensaries;
    }
}
