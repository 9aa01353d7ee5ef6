package app.report.ui

import android.os.Bundle
import android.view.View
import app.form.MessageFragment
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Segment

/**
 * Slide that shows the definition of a four-corner or of a segment. Its title is in the header.
 */
class InformationFragment : MessageFragment() {
    var definition: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageView.text = definition
    }

    companion object {
        fun create(segment: Segment) = InformationFragment().apply {
            definition = segment.definition
        }

        fun create(fourCorner: FourCorner) = InformationFragment().apply {
            definition = fourCorner.definition
        }
    }
}
