// Stand-in for MaterialIntroView (co.mobiwise), which no registry serves: only the members
// GreenLight calls.
package co.mobiwise.materialintro.shape;

/** The highlight's shape: a circle around the target, or a rounded rectangle around it. */
public enum ShapeType {
    CIRCLE,
    ROUND
}
