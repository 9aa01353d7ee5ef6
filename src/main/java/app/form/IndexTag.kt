package app.form

class IndexTag {
    /**
     * -1 means no position has been set.
     */
    var position: Int = -1
    // The drill filter reads and writes the position under this name.
    var index: Int?
        get() = position
        set(value) { position = value ?: -1 }
    var value: Any? = null
}
