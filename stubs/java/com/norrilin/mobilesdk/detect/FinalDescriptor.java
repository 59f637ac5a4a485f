// Stand-in for the ID SDK's FinalDescriptor, which is not served anywhere: only the members GreenLight's code calls.
package com.norrilin.mobilesdk.detect;

/** Layout resource shown as the final ("hold steady") message of the camera screens. */
public class FinalDescriptor {

    private Integer idLayout;

    public Integer getIdLayout() {
        return idLayout;
    }

    public void setIdLayout(Integer idLayout) {
        this.idLayout = idLayout;
    }
}
