// Stand-in for MaterialIntroView (co.mobiwise), which no registry serves: only the members
// GreenLight calls.
package co.mobiwise.materialintro.shape;

/** Where in the target the highlight is centred. GreenLight only uses CENTER. */
public enum FocusGravity {
    CENTER
}
