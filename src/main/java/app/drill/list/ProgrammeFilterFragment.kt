/*
 * Reuses the programme picker list as the first step of drill filtering. Tapping a programme
 * replaces the shared filter with one that holds only that programme, then opens
 * PracticeFilterFragment. DrillAdapter later reads that same filter when it binds the lock state.
 */
package app.drill.list

import android.os.Bundle
import android.view.View
import app.football.data.PracticeRecordManager
import app.form.ItemAdapter
import app.media.FragmentNavigator
import app.session.detail.ProgrammePickerFragment
import app.session.detail.ProgrammeAdapter
import com.qualelia.footballsession.model.Filter
import com.qualelia.footballsession.model.Programme

class ProgrammeFilterFragment : ProgrammePickerFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (adapter as ProgrammeAdapter).onItemClickListener = object : ItemAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val programme = adapter?.items?.get(position) as Programme
                val hostActivity = activity!!
                val filterFragment = PracticeFilterFragment()
                // Only programme field is filled.
                PracticeRecordManager.filter = Filter(programme = programme)
                FragmentNavigator.showFragment(hostActivity, filterFragment)
            }
        }
    }
}
