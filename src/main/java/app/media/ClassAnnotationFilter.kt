package app.media

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * shouldSkipField() is true only for fields with FieldAnnotation, and shouldSkipClass() is always false.
 */
class ClassAnnotationFilter : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.getAnnotation(FieldAnnotation::class.java) != null
    }

    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
