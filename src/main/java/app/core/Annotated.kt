/*
 * Declares a type that exposes a list of Java annotations.
 */
package app.core

import java.lang.annotation.Annotation

interface Annotated {
    public val annotations: List<Annotation>
}
