/*
 * Generic row holding an int type tag and up to two optional values.
 */
package com.qualelia.footballsession.model

data class ListItem<T, U>(var type: Int = 0, var obj: T? = null, var obj2: U? = null)
