/*
 * Keeps the app's packages, report reference data and drill theme data in memory as maps keyed by
 * pk, and answers lookups over them. onData parses one JSON document into Datas with Gson, adds
 * two locally built physio entries, then runs the three loaders in a fixed order. Each loader
 * clears its maps, refills them, and links every item to the objects its id fields name, so a
 * loader can only link to maps that earlier steps have already filled. The query methods then
 * filter drills, themes, phases, questions and flags by reading these shared maps, and they do not
 * reload anything.
 */
package app.football.data

import android.util.Log
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.BlueFlag
import com.qualelia.footballsession.model.Datas
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.DrillContent
import com.qualelia.footballsession.model.Filter
import com.qualelia.footballsession.model.FocusArea
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.KeyFactor
import com.qualelia.footballsession.model.LearningOutcome
import com.qualelia.footballsession.model.ListItem
import com.qualelia.footballsession.model.Matrix
import com.qualelia.footballsession.model.Package
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.PrimaryTheme
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Purpose
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.RedFlag
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.model.ReportTypeHint
import com.qualelia.footballsession.model.SecondaryTheme
import com.qualelia.footballsession.model.Segment
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.model.SubscriptionText
import com.qualelia.footballsession.view.App
import com.google.gson.GsonBuilder
import java.util.TreeMap
import java.util.TreeSet

/**
 * A singleton, so every caller shares these maps, and each load clears and refills them in place.
 */
object FootballManager: DataListener {
    private const val TAG = "--FootballManager"

    /**
     * The maps are TreeMaps, so values() iterates in ascending pk order, and any "first match"
     * search below returns the lowest-pk match.
     */
    var packages: MutableMap<Int, Package> = TreeMap()
    var subscriptionTexts: MutableMap<Int, SubscriptionText> = TreeMap()

    var fourCorners: MutableMap<Int, FourCorner> = TreeMap()
    var reportTypes: MutableMap<Int, ReportType> = TreeMap()
    var ageGroups: MutableMap<Int, AgeGroup> = TreeMap()
    var positions: MutableMap<Int, Position> = TreeMap()
    var segments: MutableMap<Int, Segment> = TreeMap()
    var matrices: MutableMap<Int, Matrix> = TreeMap()
    var redFlags: MutableMap<Int, RedFlag> = TreeMap()
    var blueFlags: MutableMap<Int, BlueFlag> = TreeMap()
    var questions: MutableMap<Int, Question> = TreeMap()
    var reportTypeHints: MutableMap<Int, ReportTypeHint> = TreeMap()

    var ageLevels: MutableMap<Int, AgeLevel> = TreeMap()
    var phases: MutableMap<Int, Phase> = TreeMap()
    var programmes: MutableMap<Int, Programme> = TreeMap()
    var purposes: MutableMap<Int, Purpose> = TreeMap()
    var primaryThemes: MutableMap<Int, PrimaryTheme> = TreeMap()
    var secondaryThemes: MutableMap<Int, SecondaryTheme> = TreeMap()
    var focusAreas: MutableMap<Int, FocusArea> = TreeMap()
    var keyFactors: MutableMap<Int, KeyFactor> = TreeMap()
    var learningOutcomes: MutableMap<Int, LearningOutcome> = TreeMap()
    var drills: MutableMap<Int, Drill> = TreeMap()

    /**
     * Keyed by code rather than pk, and filled only by the two entries onData builds, never from
     * the JSON.
     */
    var physiosByCode: MutableMap<String, Physio> = TreeMap()

    /**
     * Replaced as a whole on each theme load, and stays null until a load sets it.
     */
    var drillContent: DrillContent? = null

    /**
     * A drill counts only when its age_level and programmes arrays both contain the given pks; a
     * drill with either array null never counts. The result holds the distinct primary themes of
     * those drills, with an optional "Select all" entry placed first.
     */
    fun getPrimaryThemes(ageLevel: AgeLevel?, programme: Programme?, all: Boolean): List<PrimaryTheme> {
        // The TreeSet removes themes shared by several drills, using PrimaryTheme's own ordering.
        val themes = TreeSet<PrimaryTheme>()
        val allDrills = drills.values.toMutableList()
        // This local list shadows the drills property for the rest of the method, while allDrills
        // is a separate list built from the map's values.
        val drills = mutableListOf<Drill>()
        for (drill in allDrills) {
            val levels = drill.age_level
            val hasAgeLevel = levels?.contains(ageLevel?.pk) ?: false
            val programmes = drill.programmes
            val hasProgramme = programmes?.contains(programme?.pk) ?: false
            if (hasAgeLevel && hasProgramme) {
                drills.add(drill)
            }
        }
        drills.forEach { drill ->
            val theme = primaryThemes[drill.primary_theme]
            if (theme != null) {
                themes.add(theme)
            }
        }

        val list = themes.toMutableList()
        list.sort()
        if (all) {
            // The entry is a fresh PrimaryTheme with only its title set, and it is inserted after
            // sorting so it stays first; for example, themes A and B give ["Select all", A, B].
            val selectAll = PrimaryTheme()
            selectAll.title = "Select all"
            list.add(0, selectAll)
        }
        return list
    }

    /**
     * Keeps programmes whose code equals one of the two constants, compared case-sensitively
     * (ignoreCase is false), in ascending pk order.
     */
    fun getDevelopmentProgrammes(): List<Programme> {
        val list = mutableListOf<Programme>()
        programmes.values.forEach { p ->
            val code = p.code
            if (code.equals(Programme.COMMUNITY_DEVELOPMENT_PROGRAMME, false) ||
                    code.equals(Programme.ADVANCED_PROFESSIONAL_PATHWAY, false))
            {
                list.add(p)
            }
        }
        return list
    }

    /**
     * Passes each filter field through; a null field adds no restriction (see filterDrills).
     */
    fun getDrills(filter: Filter): List<Drill> {
        return filterDrills(filter.programme, filter.ageLevel, filter.theme, filter.phase)
    }

    /**
     * Collects the distinct age groups linked from the programme's age levels; ageLevels_ holds
     * only levels that loadThemeData found by pk. Duplicates are detected with equals through
     * contains, and the result is sorted by AgeGroup's natural order.
     */
    fun getAgeGroups(programme: Programme): List<AgeGroup> {
        val ages = mutableListOf<AgeGroup>()
        val existingAges = mutableListOf<AgeGroup>()
        programme.ageLevels_.forEach { ageLevel ->
            val item = ageLevel.ageGroup_
            if (item != null && !existingAges.contains(item)) {
                ages.add(item)
                existingAges.add(item)
            }
        }
        ages.sort()
        return ages
    }

    /**
     * Matches age groups by pk rather than by instance, and keeps the order of the programme's
     * ageLevels_ list without sorting.
     */
    fun getAgeLevels(ageGroup: AgeGroup, programme: Programme): List<AgeLevel> {
        val levels = mutableListOf<AgeLevel>()
        programme.ageLevels_.forEach { ageLevel ->
            val item = ageLevel.ageGroup_
            if (item != null && (item.pk == ageGroup.pk)) {
                levels.add(ageLevel)
            }
        }
        return levels
    }

    /**
     * Parsing and loading run inside one try block. If any step throws, the error is only logged,
     * and the later loaders are skipped. Maps cleared by a loader that had already started stay
     * partly filled, while maps of loaders that never ran keep their earlier contents.
     */
    override fun onData(json: String) {
        val gson = GsonBuilder().create()
        try {
            // Body shape and body height entries are built locally, not read from the data
            val shape = Physio()
            // Both entries are built before parsing, so they are present in physiosByCode even
            // when the JSON fails to parse; their titles are null if App.appContext is null.
            shape.pk = 0
            shape.title = App.appContext?.getString(R.string.bodyshape_title)
            shape.code = Physio.BODY_SHAPE
            val shapeOptions = arrayOfNulls<Physio.Option>(3)
            shapeOptions[0] = Physio.Option(0, App.appContext?.getString(R.string.ectomorph), shape.code)
            shapeOptions[1] = Physio.Option(1, App.appContext?.getString(R.string.mesomorph), shape.code)
            shapeOptions[2] = Physio.Option(2, App.appContext?.getString(R.string.endomorph), shape.code)
            // All three slots were just filled, so requireNoNulls only converts the array type
            // here.
            shape.options = shapeOptions.requireNoNulls()

            val height = Physio()
            height.pk = 1
            height.title = App.appContext?.getString(R.string.bodyheight_title)
            height.code = Physio.BODY_HEIGHT
            val heightOptions = arrayOfNulls<Physio.Option>(3)
            heightOptions[0] = Physio.Option(0, App.appContext?.getString(R.string.below_average_height), height.code)
            heightOptions[1] = Physio.Option(1, App.appContext?.getString(R.string.average_height), height.code)
            heightOptions[2] = Physio.Option(2, App.appContext?.getString(R.string.above_average_height), height.code)
            height.options = heightOptions.requireNoNulls()

            physiosByCode[shape.code] = shape
            physiosByCode[height.code] = height

            // Gson fills only the fields present in the JSON, so any list in Datas may be null;
            // every loader therefore iterates with ?.forEach.
            val datas = gson.fromJson(json, Datas::class.java) as Datas
            loadPackagesAndSubscriptions(datas)
            loadReferenceData(datas)
            loadThemeData(datas)
        } catch (e:Exception) {
            Log.d(TAG, "[[ Data Loading ERROR : ${e.localizedMessage}")
            e.printStackTrace()
        }
    }

    /**
     * Packages must be filled before subscription texts so that packageObject can be looked up; an
     * unknown packageId links null. When pks are duplicated, the later item replaces the earlier
     * one in the map.
     */
    fun loadPackagesAndSubscriptions(datas: Datas) {
        packages.clear()
        datas.packages?.forEach { item ->
            packages[item.pk] = item
        }
        subscriptionTexts.clear()
        datas.subscriptionTexts?.forEach { item ->
            subscriptionTexts[item.pk] = item
            item.packageObject = packages[item.packageId]
        }
    }

    /**
     * Four corners, age groups and positions are loaded first because every later list links to
     * them. Report types come before hints, matrices and flags, and matrices and segments come
     * before questions. Changing this order would link nulls.
     */
    fun loadReferenceData(datas: Datas) {
        fourCorners.clear()
        ageGroups.clear()
        positions.clear()

        segments.clear()
        reportTypes.clear()
        reportTypeHints.clear()
        matrices.clear()
        redFlags.clear()
        blueFlags.clear()
        questions.clear()

        datas.fourCorners?.forEach { item ->
            fourCorners[item.pk] = item
        }
        datas.ageGroups?.forEach { item ->
            ageGroups[item.pk] = item
        }
        datas.positions?.forEach { item ->
            positions[item.pk] = item
        }

        datas.segments?.forEach { item ->
            segments[item.pk] = item
            item.fourCorner_ = fourCorners[item.four_corner]
        }
        datas.reportTypes?.forEach { item ->
            reportTypes[item.pk] = item
            // An age group or position pk that is not found adds a null element to these lists,
            // whereas the hints below skip such pks.
            item.ageGroups?.forEach {ageGroup ->
                item.ageGroups_.add(ageGroups[ageGroup])
            }
            item.positions?.forEach { position ->
                item.positions_.add(positions[position])
            }
        }
        // Hints are keyed by their report_type instead of their own pk, so a later hint for the
        // same report type replaces an earlier one. Hints whose report_type is -1 are never
        // stored.
        datas.reportTypeHints?.forEach { item ->
            if (item.report_type != -1) {
                item.positions?.forEach { position ->
                    positions[position]?.let { pos ->
                        item.positions_.add(pos)
                    }
                }
                item.ageGroups?.forEach { ageGroup ->
                    ageGroups[ageGroup]?.let { group ->
                        item.ageGroups_.add(group)
                    }
                }
                item.reportType = reportTypes[item.report_type]
                reportTypeHints[item.report_type] = item
            }
        }
        // The source list is named matrixs. Each matrix links its report type, position and age
        // group, so findQuestions can compare whole objects.
        datas.matrixs?.forEach { item ->
            matrices[item.pk] = item
            item.reportType_ = reportTypes[item.reportType]
            item.position_ = positions[item.position]
            item.ageGroup_ = ageGroups[item.ageGroup]
        }
        datas.redFlags?.forEach { item ->
            redFlags[item.pk] = item
            item.fourCorner_ = fourCorners[item.four_corner]
            item.ageGroup_ = ageGroups[item.ageGroup]
            item.positions?.forEach { position ->
                item.positions_.add(positions[position])
            }
            item.reportTypes?.forEach { reportType ->
                item.reportTypes_.add(reportTypes[reportType])
            }
        }
        datas.blueFlags?.forEach { item ->
            blueFlags[item.pk] = item
            item.segment_ = segments[item.segment]
            item.ageGroup_ = ageGroups[item.ageGroup]
            item.positions?.forEach { position ->
                item.positions_.add(positions[position])
            }
            item.reportTypes?.forEach { reportType ->
                item.reportTypes_.add(reportTypes[reportType])
            }
        }
        // Matrix pks that are not found are skipped, so matrixs_ holds only matrices that exist.
        datas.questions?.forEach { item ->
            questions[item.pk] = item
            item.reportType_ = reportTypes[item.reportType]
            item.segment_ = segments[item.segment]
            item.matrix?.forEach { matrixPk ->
                val matrix = matrices[matrixPk]
                if (matrix != null) {
                    item.matrixs_.add(matrix)
                }
            }
        }

        // The counts come from the parsed lists, not from the maps, so duplicates are counted and
        // a missing list logs null.
        Log.d(TAG, "[ Data Four Corners : ${datas.fourCorners?.size}")
        Log.d(TAG, "[ Data ReportSource Type : ${datas.reportTypes?.size}")
        Log.d(TAG, "[ Data Age Group   : ${datas.ageGroups?.size}")
        Log.d(TAG, "[ Data Position    : ${datas.positions?.size}")

        Log.d(TAG, "[ Data Segments     : ${datas.segments?.size}")
        Log.d(TAG, "[ Data Matrixs     : ${datas.matrixs?.size}")
        Log.d(TAG, "[ Data Red Flags   : ${datas.redFlags?.size}")
        Log.d(TAG, "[ Data Blue Flags  : ${datas.blueFlags?.size}")
        Log.d(TAG, "[ Data Questions   : ${datas.questions?.size}")
        Log.d(TAG, "[ Data Report Type Hints   : ${datas.reportTypeHints?.size}")
    }

    /**
     * Uses ageGroups filled by loadReferenceData, so it must run after that method. Inside, age
     * levels load before programmes, primary themes before the four lists that link to them, and
     * programmes before drills.
     */
    fun loadThemeData(datas: Datas) {
        ageLevels.clear()

        datas.age_levels?.forEach { item ->
            ageLevels[item.pk] = item
            item.ageGroup_ = ageGroups[item.age_group]
        }
        phases.clear()
        programmes.clear()
        purposes.clear()
        primaryThemes.clear()
        datas.phases?.forEach { item ->
            phases[item.pk] = item
        }
        datas.programmes?.forEach { item ->
            programmes[item.pk] = item
            item.age_levels?.forEach { levelPk ->
                ageLevels[levelPk]?.let { level ->
                    item.ageLevels_.add(level)
                }
            }
        }
        datas.purposes?.forEach { item ->
            purposes[item.pk] = item
        }
        datas.primary_themes?.forEach { item ->
            primaryThemes[item.pk] = item
        }

        secondaryThemes.clear()
        focusAreas.clear()
        keyFactors.clear()
        learningOutcomes.clear()

        datas.secondary_themes?.forEach { item ->
            item.primary_theme_ = primaryThemes[item.primary_theme]
            secondaryThemes[item.pk] = item
        }
        datas.focus_areas?.forEach { item ->
            item.primary_theme_ = primaryThemes[item.primary_theme]
            focusAreas[item.pk] = item
        }
        datas.key_factors?.forEach { item ->
            item.primary_theme_ = primaryThemes[item.primary_theme]
            keyFactors[item.pk] = item
        }
        datas.learning_outcomes?.forEach { item ->
            item.primary_theme_ = primaryThemes[item.primary_theme]
            learningOutcomes[item.pk] = item
        }

        drills.clear()
        datas.drills?.forEach { item ->
            item.unlocked_ = item.unlocked
            drills[item.pk] = item
            item.programmes?.forEach { programmePk ->
                programmes[programmePk]?.let { programme ->
                    item.programmes_.add(programme)
                }
            }
        }

        drillContent = datas.drill_contents

        Log.d(TAG, "[ Data AgeLevels Theme : ${datas.age_levels?.size}")
        Log.d(TAG, "[ Data Phases Theme : ${datas.phases?.size}")
        Log.d(TAG, "[ Data Programmes Theme : ${datas.programmes?.size}")
        Log.d(TAG, "[ Data Purposes Theme : ${datas.purposes?.size}")
        Log.d(TAG, "[ Data PrimaryThemes Theme : ${datas.primary_themes?.size}")
        Log.d(TAG, "[ Data SecondaryThemes Theme : ${datas.secondary_themes?.size}")
        Log.d(TAG, "[ Data FocusAreas Theme : ${datas.focus_areas?.size}")
        Log.d(TAG, "[ Data KeyFactors Theme : ${datas.key_factors?.size}")
        Log.d(TAG, "[ Data LearningOutcomes Theme : ${datas.learning_outcomes?.size}")
        Log.d(TAG, "[ Data Drills Theme : ${datas.drills?.size}")
        Log.d(TAG, "[ Data Drills Variations : ${datas?.drill_contents?.variations?.size}")
    }

    /**
     * Stored questions that match are added as question.clone() instead of the stored instance,
     * which is why CloneNotSupportedException is declared.
     */
    @Throws(CloneNotSupportedException::class)
    fun findQuestions(reportSource: ReportSource): List<Question> {
        val qx = mutableListOf<Question>()
        questions.values.forEach { question ->
            val isSameReportType = question.reportType_?.equals(reportSource.reportType) ?: false
            var hasMatrix = false
            question.matrixs_.forEach { matrix ->
                val isSameAgeGroup = matrix.ageGroup_?.equals(reportSource.ageGroup) ?: false
                val isSamePosition = matrix.position_?.equals(reportSource.position) ?: false
                // Each question is added once, on its first matching matrix
                if (!hasMatrix && isSameReportType && isSameAgeGroup && isSamePosition) {
                    qx.add(question.clone())
                    hasMatrix = true
                }
            }
        }
        // The order comes from Question's natural ordering, not from pk order.
        qx.sort()
        return qx
    }

    /**
     * Looks up each pk in src and builds a string with one entry per pk, separated by blank lines,
     * with an optional "- " prefix. For example, pks [3, 5] with bullet true give "- A\n\n- B". A
     * pk missing from src appears as the text "null", and a null pks array gives "".
     */
    fun buildBulletList(pks: Array<Int>?, src: Map<Int, *>, bullet: Boolean): String {
        val list = mutableListOf<String>()
        pks?.forEach { pk ->
            list.add("${src[pk]}")
        }
        val sb = StringBuilder()
        list.forEachIndexed { index, elem ->
            val prefix = if (bullet) "- " else ""
            sb.append("${prefix}")
            sb.append("${elem}")
            if (index != list.size - 1) {
                sb.append("\n\n")
            }
        }
        return sb.toString()
    }

    /**
     * Returns the first red flag, in pk order, whose age group, four corner, position list and
     * report type list all match the report source; returns null if none match. Age group and four
     * corner are compared with ==, so a null fourCorner matches only flags with no linked four
     * corner.
     */
    fun findRedFlag(fourCorner: FourCorner?, reportSource: ReportSource): RedFlag? {
        val reportType = reportSource.reportType
        val ageGroup = reportSource.ageGroup
        val position = reportSource.position
        redFlags.values.forEach { flag ->
            val isSameAgeGroup = flag.ageGroup_ == ageGroup
            val isSamePosition = flag.positions_.contains(position)
            val isSameFourCorner = flag.fourCorner_ == fourCorner
            val isSameReport = flag.reportTypes_.contains(reportType)
            if (isSameAgeGroup && isSamePosition && isSameFourCorner && isSameReport) {
                return@findRedFlag flag
            }
        }
        return null
    }

    /**
     * Works like findRedFlag, but compares the flag's linked segment instead of its four corner.
     */
    fun findBlueFlag(segment: Segment, reportSource: ReportSource): BlueFlag? {
        val reportType = reportSource.reportType
        val ageGroup = reportSource.ageGroup
        val position = reportSource.position
        blueFlags.values.forEach { flag ->
            val isSameAgeGroup = flag.ageGroup_ == ageGroup
            val isSamePosition = flag.positions_.contains(position)
            val isSameSegment = flag.segment_ == segment
            val isSameReport = flag.reportTypes_.contains(reportType)
            if (isSameAgeGroup && isSamePosition && isSameSegment && isSameReport) {
                return@findBlueFlag flag
            }
        }
        return null
    }

    /**
     * Builds a flat list for display. For each phase that has drills, it adds a header item of
     * type 0, then one item of type 1 for each drill. For example, phases 1 and 2 with two session
     * drills in phase 2 give [header 2, drill, drill].
     */
    fun groupDrillsByPhase(session: Session): List<ListItem<Phase, Drill>> {
        val drills = session.drills
        // This sorts the session's own list in place, and that sorted order is the drill order
        // within each phase.
        drills.sort()

        val list = mutableListOf<Drill>()
        // Each session drill is replaced by the stored drill with the same pk; pks not found in
        // drills are dropped.
        drills.map { i -> i.pk }.forEach { pk ->
            val drill = this.drills[pk]
            if (drill != null) {
                list.add(drill)
            }
        }

        val map = TreeMap<Int, MutableList<Drill>>()
        val items = mutableListOf<ListItem<Phase, Drill>>()
        // Buckets are keyed by phase pk in a TreeMap, so phases appear in ascending pk order.
        // Drills whose phase is not in phases fall into no bucket and are left out.
        this.phases.values.forEach { ph ->
            val phaseDrills = mutableListOf<Drill>()
            map[ph.pk] = phaseDrills
            list.forEach { drill->
                if (drill.phase == ph.pk) {
                    phaseDrills.add(drill)
                }
            }
        }

        // A header item per non-empty phase, followed by its drills
        map.entries.forEach { (pk, phaseDrills) ->
            if (phaseDrills.isNotEmpty()) {
                items.add(ListItem(0, phases[pk]))
                phaseDrills.forEach { drill ->
                    items.add(ListItem(1, phases[pk], drill))
                }
            }

        }

        return items
    }

    /**
     * A null primaryTheme keeps every drill. The TreeSet removes repeated phases, and when
     * allPhases is true a "Select all" Phase is inserted first after sorting.
     */
    fun getPhasesForDrills(drills: List<Drill>, primaryTheme: PrimaryTheme?, allPhases: Boolean): List<Phase>  {
        val list = mutableListOf<Drill>()
        drills.forEach { drill ->
            if (primaryTheme == null || (drill.primary_theme == primaryTheme.pk)) {
                list.add(drill)
            }
        }
        val phases = TreeSet<Phase>()
        list.forEach { drill ->
            val phase = this.phases[drill.phase]
            if (phase != null) {
                phases.add(phase)
            }
        }
        val items = phases.toMutableList()
        items.sort()
        if (allPhases) {
            val selectAll = Phase()
            selectAll.title = "Select all"
            items.add(0, selectAll)
        }
        return items
    }

    /**
     * The phase is cleared on the copy from newFilter so that the drills, and therefore the phases
     * offered, are not narrowed to the currently chosen phase.
     */
    fun getPhases(filter: Filter, allPhases: Boolean):List<Phase> {
        val newFilter = filter.newFilter()
        newFilter.phase = null
        val p = getDrills(newFilter)
        return getPhasesForDrills(p, filter.theme, allPhases)
    }

    /**
     * Each criterion applies only when both the drill's field and the argument are non-null. For
     * example, with programme pk 4, a drill with programmes [2, 4] passes, a drill with null
     * programmes also passes, and a null ageLevel applies no age check. Results are sorted by
     * Drill's natural order.
     */
    fun filterDrills(programme: Programme?, ageLevel: AgeLevel?, primaryTheme: PrimaryTheme?, phase: Phase?): List<Drill> {
        val list = mutableListOf<Drill>()
        this.drills.values.forEach { drill ->
            var add = true
            val drillProgrammes = drill.programmes
            if (drillProgrammes != null && programme != null) {
                add = drillProgrammes.contains(programme.pk)
            }
            val levels = drill.age_level
            if (levels != null && ageLevel != null) {
                add = add && levels.contains(ageLevel.pk)
            }

            if (primaryTheme != null) {
                add = add && (drill.primary_theme == primaryTheme.pk)
            }
            if (phase != null) {
                add = add && (drill.phase == phase.pk)
            }
            if (add) {
                list.add(drill)
            }
        }
        list.sort()
        return list.toMutableList()
    }

    /**
     * A null report type returns a new, empty ReportTypeHint rather than null. A report type with
     * no stored hint returns null. The lookup uses reportType.pk because hints are keyed by
     * report_type.
     */
    fun getReportTypeHint(reportType: ReportType?): ReportTypeHint? {
        if (reportType == null) {
            return ReportTypeHint()
        }
        return reportTypeHints[reportType.pk]
    }
}
