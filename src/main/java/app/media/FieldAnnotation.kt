/*
 * Marks a field with an annotation kept at runtime, so reflection can read it.
 */
package app.media

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class FieldAnnotation()
