/*
 * Binds a list of FormItem rows into a RecyclerView form, building either a photo row or a
 * label-and-field row from each item's type, and writes user edits back into the items. Edits from
 * text watchers, the options dialog and the date picker all reach FormListener as onOptionChanged
 * followed by onValidityChanged(allRequiredFilled()). The editable flag and each item's disabled
 * flag decide whether a field takes input and gets a click listener. During binding, disabled is
 * recomputed from the parent row whose label matches parentTitle. A bitmap set on photo replaces
 * loading the item's photoUrl.
 */
package app.form

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.football.data.ApiClient
import app.progress.EmptyTextWatcher
import app.util.capitalized
import app.util.toEditable
import com.qualelia.footballsession.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FormAdapter(
    context: Context,
    items: MutableList<FormItem>,
    var formListener: FormListener,
    var editable: Boolean
) : ItemAdapter<FormItem>(context, items), SelectionCallback {

    /**
     * When non-null, this bitmap is shown instead of loading the item's photoUrl;
     * PhotoLoadCallback assigns it after a picked image loads.
     */
    var photo: Bitmap? = null
    /**
     * Items with a non-blank parentTitle, collected once in init; items added to the list later
     * are not included.
     */
    private val requiredItems = mutableListOf<FormItem>()

    override fun getLabel(indexTag: IndexTag): String? {
        return formListener.labelFor(indexTag)
    }

    /**
     * Reports the chosen option, then validity, then closes the dialog through onBackPressed, then
     * rebinds every row so dependent disabled states refresh; the cast requires the context to be
     * a FragmentActivity.
     */
    override fun select(indexTag: IndexTag) {
        formListener.onOptionChanged(indexTag)
        formListener.onValidityChanged(allRequiredFilled())
        (context as FragmentActivity).onBackPressed()
        notifyDataSetChanged()
    }

    /**
     * Kotlin runs initializers in textual order, so requiredItems above is already created when
     * this block fills it.
     */
    init {
        for (i in items) {
            if (!i.parentTitle.isNullOrBlank()) {
                requiredItems.add(i)
            }
        }
    }

    /**
     * The item's type is the view type; onCreateViewHolder maps it to a layout and holder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A dependent item is disabled while this row's field is blank: "" or "  " disables it,
        // but a null field gives null == true, which is false, so it stays enabled. The dependent
        // row only shows the change when it is rebound, as after select.
        for (i in requiredItems) {
            if (i.parentTitle == item.label) {
                i.disabled = item.field?.isBlank() == true
            }
        }
        if (holder is PhotoViewHolder) {
            // With no picked bitmap and a null photoUrl, the image view is left as it is.
            if (photo == null) {
                item.photoUrl?.let {
                    val req = Picasso.get()
                        .load(ApiClient.buildUrl(it))
                        .placeholder(R.drawable.ic_profile_photo)
                    req.into(holder.photo)
                }
            } else {
                holder.photo.setImageBitmap(photo)
            }
            if (editable) {
                holder.instruction.visibility = View.VISIBLE
                holder.photo.setOnClickListener(ItemCallbackClickListener(item, this, holder))
            } else {
                // INVISIBLE keeps the instruction's layout space, so the photo does not shift
                // between modes.
                holder.instruction.visibility = View.INVISIBLE
                holder.photo.setOnClickListener(null)
            }
        }
        if (holder is FieldViewHolder) {
            // The watcher of the holder's earlier item goes first, so text set below stays here.
            holder.watcher?.let { holder.field.removeTextChangedListener(it) }

            // Required labels get " *" with only the asterisk styled bold in colorAccent: "Name"
            // becomes "Name *" (length 6), and the span covers 5 to 6. color!! throws if context
            // is null.
            val label = if (item.required) {
                val pre = item.label
                if (pre == null)
                    null
                else {
                    val post = "$pre *"
                    val span = SpannableString(post)
                    val color = context?.let { ContextCompat.getColor(it, R.color.colorAccent) }
                    val textAppearance = TextAppearanceSpan(
                        null, Typeface.BOLD, -1, ColorStateList.valueOf(color!!),
                        null
                    )
                    span.setSpan(
                        textAppearance, span.length - 1, span.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    span
                }
            } else {
                item.label
            }
            holder.label.text = label
            val field = item.field
            // The previous watcher was already removed, so this text is not reported as an edit.
            holder.field.setText(field?.let { it.toEditable() })
            holder.field.hint = if (editable) item.hint else ""
            if (editable && !item.disabled) {
                context?.let {
                    ContextCompat.getColor(
                        it,
                        R.color.colorTitleText
                    )
                }?.let { holder.label.setTextColor(it) }
                holder.field.isEnabled = true
                holder.field.setTextColor(
                    context?.getColor(
                        R.color.colorTitleText
                    )!!
                )
            } else {
                context?.let {
                    ContextCompat.getColor(
                        it,
                        R.color.light_blue_grey
                    )
                }?.let { holder.label.setTextColor(it) }
                holder.field.isEnabled = false
                holder.field.inputType = InputType.TYPE_NULL
                holder.field.setTextColor(
                    context?.getColor(
                        R.color.light_blue_grey
                    )!!
                )
            }
            // Type 6 gets a phone keyboard; every other type gets word-capitalized name input.
            if (item.type == 6) {
                holder.field.inputType = InputType.TYPE_CLASS_PHONE
            } else {
                holder.field.inputType =
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            }
            // Type 3 rows show the note's text rather than field, wrapping over up to five lines.
            if (item.type == 3) {
                holder.field.setText(
                    item.note?.text?.let {
                        it.toEditable()
                    }
                )
                holder.field.canScrollHorizontally(0)
                holder.field.isSingleLine = false
                holder.field.maxLines = 5
            }
            // Only types 0 and 6 are typed into directly. Each change stores the capitalized text
            // in item.field, reports an IndexTag that carries only that value, then rechecks
            // validity. The watcher is kept on the holder so the next bind can detach it.
            if (item.type == 0 || item.type == 6) {
                holder.watcher = object : EmptyTextWatcher() {
                    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                        item.field = holder.field.text.toString().capitalized()
                        formListener.onOptionChanged(
                            IndexTag().apply {
                                value = item.field
                            }
                        )
                        formListener.onValidityChanged(allRequiredFilled())
                    }
                }.also { holder.field.addTextChangedListener(it) }
                holder.field.onFocusChangeListener = EditFocusListener(holder, item)
            }
            // Type 7 rows are headings that show the field text in the label; the else branch
            // resets visibility and typeface because a holder that showed a heading can be
            // recycled for another type using the same layout.
            if (item.type == 7) {
                holder.field.visibility = View.GONE
                holder.label.setTextColor(context!!.getColor(R.color.colorTitleText))
                holder.label.text = item.field
                holder.label.typeface = Typeface.DEFAULT_BOLD
            } else {
                holder.field.visibility = View.VISIBLE
                holder.label.typeface = Typeface.DEFAULT
            }
            // Click handlers are attached only in editable mode and only for types 1 to 4; in
            // every other case the listener is cleared, so a recycled holder loses an older one.
            if (!editable ||
                !(item.type == 4 || item.type == 1 || item.type == 2 || item.type == 3)
            ) {
                holder.field.setOnClickListener(null)
            } else if (item.type == 1 || item.type == 2 || item.type == 3 || item.type == 4) {
                if (item.type == 1) {
                    // The row position is passed as the dialog's selectedIndex, and this adapter
                    // is the callback, so a choice ends in select.
                    holder.field.setOnClickListener(
                        OptionsClickListener(
                            context as FragmentActivity, position, item.title,
                            item.helpText.orEmpty(), item.options?.toMutableList(), this
                        )
                    )
                }
                if (item.type == 2) {
                    holder.field.setOnClickListener(ItemFragmentClickListener(item, position, this))
                }
                if (item.type == 3) {
                    holder.field.setOnClickListener(NoteOpenClickListener(this, item))
                }
                if (item.type == 4) {
                    holder.field.setOnClickListener(
                        DatePickerClickListener(item, holder.field)
                    )
                }
            }
        }
    }

    /**
     * Types 0 and 6 get the editable text layout, 5 the photo layout, and every other type the
     * plain text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.t_textfield_editable
            5 -> R.layout.t_photo
            6 -> R.layout.t_textfield_editable
            else -> R.layout.t_textfield
        }
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return if (viewType == 5) {
            PhotoViewHolder(view)
        } else {
            FieldViewHolder(view)
        }
    }

    /**
     * Returns the first item whose label matches, or null when none does.
     */
    fun findItem(label: String): FormItem? {
        for (i in items) {
            if (i.label == label) {
                return i
            }
        }
        return null
    }

    /**
     * False when any required item has a null, empty or whitespace field.
     */
    fun allRequiredFilled(): Boolean {
        // The return inside forEach leaves the function at the first match; with no required
        // items, or an empty list, the result is true.
        items
            .filter { it.required && it.field.isNullOrBlank() }
            .forEach { _ -> return false }
        return true
    }

    /**
     * Both text layouts must contain label and field ids, or the !! throws while the holder is
     * created.
     */
    inner class FieldViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val label = v.findViewById<TextView>(R.id.label)!!
        val field = v.findViewById<EditText>(R.id.field)!!
        var watcher: TextWatcher? = null
    }

    inner class PhotoViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val photo = v.findViewById<CircleImageView>(R.id.civ_user_photo)!!
        val instruction = v.findViewById<TextView>(R.id.tv_instruction)!!
    }

    /**
     * Each tap builds a new OptionsDialogFragment and hands it to FormListener to show.
     */
    private inner class OptionsClickListener(
        activity: FragmentActivity, private val position: Int, private val label: String?, private val helpText: String,
        private val options: Collection<*>?, private val listener: SelectionCallback
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val fragment = OptionsDialogFragment()
            fragment.title = label
            fragment.helpText = helpText
            fragment.selectedIndex = position
            fragment.options = options
            fragment.listener = listener
            formListener.showDialog(fragment)
        }
    }

    /**
     * A new instance is made on every bind, so init parses the item's current field each time. The
     * date is read with the same FULL UK format that DateSetListener writes, so a picked date
     * round-trips. A blank or unparseable field is caught as ParseException, which leaves the
     * calendar at now and date null.
     */
    private inner class DatePickerClickListener(
        private val item: FormItem,
        private val editText: EditText
    ) : View.OnClickListener {

        private var calendar = Calendar.getInstance()
        private var date: Date? = null

        init {
            try {
                val format = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                date = format.parse(item.field.orEmpty())
                calendar.time = date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        override fun onClick(v: View?) {
            // With no parsed date the picker opens twenty years before today's year, on today's
            // month and day; with a parsed date it opens on that date.
            val year = calendar[Calendar.YEAR] - if (date == null) 20 else 0
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]
            val dialog = context?.let {
                DatePickerDialog(
                    it, DateSetListener(calendar),
                    year, month, day
                )
            }
            // Dates after the current moment cannot be chosen.
            dialog?.datePicker?.maxDate = Date().time
            dialog?.show()
        }

        /**
         * Writes into the same calendar used by onClick, so reopening the picker shows the last
         * choice. Setting date also stops the twenty-year offset on later opens.
         */
        private inner class DateSetListener(private val calendar: Calendar) : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                // This calls Calendar.set(year, month, day); the picker's month is zero-based,
                // like Calendar's.
                calendar[year, month] = dayOfMonth
                date = calendar.time
                val dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                editText.setText(dateFormat.format(calendar.time).toEditable())
                item.field = dateFormat.format(calendar.time)
                formListener.onOptionChanged(IndexTag().apply { value = item.field })
                formListener.onValidityChanged(allRequiredFilled())
            }
        }
    }
}
