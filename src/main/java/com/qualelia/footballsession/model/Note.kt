package com.qualelia.footballsession.model

/**
 * Text with an optional hint and a title that defaults to empty.
 */
data class Note(var text: String? = null, var hint: String? = null, var title: String = "")
