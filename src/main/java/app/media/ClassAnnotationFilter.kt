package app.media

/**
 * b() is true only for fields with FieldAnnotation, and a() is always false.
 */
class ClassAnnotationFilter : d.c.e.b_2 {
    override fun b(f: d.c.e.c_2): Boolean {
        return f.a.getAnnotation(FieldAnnotation::class.java) != null
    }

    override fun a(clazz: Class<*>): Boolean {
        return false
    }
}
