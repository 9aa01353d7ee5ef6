package app.media

object VisitorAcceptor : m.a.a.g_2.b_2<k.b.b.t> {
    /**
     * The visitor must be an h_2, or the cast throws ClassCastException.
     */
    override fun a(visitor: m.a.a.g_2, element: k.b.b.t) {
        (visitor as m.a.a.h_2).b()
    }
}
