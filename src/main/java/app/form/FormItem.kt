/*
 * Holds the settings of one form entry as a mutable data class, so equality and copy cover every
 * field, and defaults let callers set only what they need.
 */
package app.form

import app.media.ImagePicker
import com.qualelia.footballsession.model.Note

data class FormItem(

    var type: Int = 0,
    var title: String? = "",
    var label: String? = "LABEL",
    var required: Boolean = true,
    var field: String? = "",
    var hint: String? = "",
    var options: List<*>? = null,
    var helpText: String? = "",
    var destination: SelectionListener? = null,
    var disabled: Boolean = false,
    var parentTitle: String? = "",
    var imagePicker: ImagePicker? = null,
    var photoUrl: String? = null,
    var note: Note? = null

)
