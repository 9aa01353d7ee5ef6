// Stands in for the app's backend: scores the player reports the app submits, writes their PDFs,
// keeps the report index and the sources the reports were made from.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lowagie.text.Document
import com.lowagie.text.Font
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.pdf.PdfWriter
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class Report(val uuid: String, val key: String) {
    val created = Date()
    var updated = created
    var submitted = false
    var source = JsonObject()
    var result = JsonObject()
    var playerEmail = ""

    val pdfPath get() = "/media/reports/$uuid.pdf"
    val pagePath get() = "/media/reports/$uuid.html"

    fun record(): JsonObject {
        val p = result.objOrNull("profile") ?: JsonObject()
        return obj("uuid" to uuid, "created_date" to created, "updated_date" to updated, "source_url" to Reports.SOURCE_PATH + uuid + "/",
            "player_name" to p["player_name"], "player_email" to playerEmail, "player_photo" to "/media/photos/player-$uuid.png",
            "url" to pagePath, "report_type" to p["report_type"], "age_group" to p["age_group"], "position" to p["position"],
            "report_link" to pagePath, "report_link_pdf" to pdfPath)
    }
}

object Reports {
    const val SOURCE_PATH = "/api/rv2/report_source/"
    /** Reports a user without a subscription or free package may keep. */
    const val FREE_REPORTS = 3

    private fun subscribed(u: User): Boolean {
        if (!u.profile.str("free_user_package").isNullOrEmpty()) return true
        val end = u.subscription?.str("end_date") ?: return false
        return try { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).parse(end).after(Date()) } catch (e: Exception) { false }
    }

    /** POST report: one report per source (created date, player, type); sending it again rescored it. */
    fun submit(u: User, r: Req): Reply {
        val source = JsonParser.parseString(r["report_source"] ?: "{}").asJsonObject
        val questions = jsonArray(r["questions"])
        val key = listOf(source["createdDate"], source["player"], source.objOrNull("reportType")?.get("pk")).toString()
        val report = u.reports.values.find { it.key == key } ?: run {
            if (!subscribed(u) && u.reports.size >= FREE_REPORTS) {
                val msg = "Free accounts can keep $FREE_REPORTS reports. Subscribe to create more."
                return json(401, "detail" to msg, headers = mapOf("Report-Warning" to msg))
            }
            Report(UUID.randomUUID().toString(), key).also { u.reports[it.uuid] = it }
        }
        report.result = score(report, source, questions, r)
        report.updated = Date()
        report.submitted = report.submitted || source.str("submitted") == "true"
        if (report.playerEmail.isEmpty()) report.playerEmail = r["player_email"]?.takeIf { it != "-" }.orEmpty()
        source.add("question_records", el(questions))
        source.addProperty("result_uuid", report.uuid)
        report.source = source
        val res = report.result
        val blocks = mutableListOf("About" to res.str("about"), "Strengths" to res.str("important"), "To work on" to res.str("further"))
        for (c in res["summary"].asJsonArray.map { it.asJsonObject }) {
            val lines = listOfNotNull(c.str("text")) + c["segments"].asJsonArray.map { it.asJsonObject.let { g -> "${g.str("title")}: ${pct(g.num("score"))}" } }
            blocks.add("${c.str("body_start_header")}: ${c.str("diagram_text")}" to lines.joinToString("\n"))
        }
        blocks.add("Coach's comment" to res.str("comment"))
        BackendServer.files[report.pdfPath] = pdf("Player report: " + report.result["profile"].asJsonObject.str("player_name"), blocks)
        BackendServer.files[report.pagePath] = ("<html><body><h1>Player report</h1>" +
            blocks.joinToString("") { "<h2>${html(it.first)}</h2><p>${html(it.second).replace("\n", "<br>")}</p>" } + "</body></html>").toByteArray()
        return Reply(200, gson.toJson(report.result.deepCopy().apply {
            add("report_result", report.result)
            addProperty("detail", "Report ready.")
        }).toByteArray())
    }

    private fun html(s: String?) = s.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun pct(f: Float) = String.format(Locale.US, "%.1f%%", f)

    /**
     * Scores as ReportSource does: a segment is the weighted mean of its questions' scores, a four corner the
     * mean of its segments, the overall score the mean of the corners.
     */
    private fun score(report: Report, source: JsonObject, questions: List<JsonObject>, r: Req): JsonObject {
        val segments = LinkedHashMap<Int, JsonObject>()
        val sums = HashMap<Int, FloatArray>()
        for (q in questions) {
            val seg = q.objOrNull("segment_") ?: continue
            val pk = seg["pk"].asInt
            segments.getOrPut(pk) { seg.deepCopy() }
            val w = q.num("weight")
            sums.getOrPut(pk) { FloatArray(2) }.let { it[0] += q.num("score") * w; it[1] += w }
        }
        segments.forEach { (pk, s) -> sums.getValue(pk).let { s.addProperty("score", if (it[1] > 0) it[0] / it[1] else 0f) } }
        val known = source["fourCorners"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty().associateBy { it["pk"].asInt }
        val corners = segments.values.groupBy { it["four_corner"]?.takeIf { e -> !e.isJsonNull }?.asInt ?: 0 }.map { (pk, segs) ->
            val c = known[pk]?.deepCopy() ?: obj("pk" to pk, "title" to "Corner $pk", "order" to pk)
            c.addProperty("score", segs.map { it.num("score") }.average().toFloat())
            c to segs.sortedBy { it.num("order") }
        }.sortedBy { it.first.num("order") }
        val overall = if (corners.isEmpty()) 0f else corners.map { it.first.num("score") }.average().toFloat()

        fun title(form: String, key: String) = r[form]?.takeIf { it.isNotBlank() } ?: source.objOrNull(key)?.str("title")
        val player = source.objOrNull("player")
        val name = r["player_name"] ?: player?.str("player_name") ?: "The player"
        val type = title("report_type", "reportType")
        val physio = source.objOrNull("playerPhysio")
        val ranked = segments.values.sortedByDescending { it.num("score") }
        val strong = ranked.filter { it.num("score") >= 50 }.take(3)
        val weak = ranked.reversed().filter { it.num("score") < 50 }.take(3)
        return obj(
            "uuid" to report.uuid, "created_at" to report.created,
            "about" to "$name was assessed in the ${type.orEmpty()} report (position ${title("position", "position").orEmpty()}, " +
                "age group ${title("age_group", "ageGroup").orEmpty()}" + (source.objOrNull("club")?.str("title")?.let { ", club $it" } ?: "") +
                "). Overall score: ${pct(overall)}.",
            "important" to (strong.joinToString("\n") { "${it.str("title")} (${pct(it.num("score"))})" + (it.str("highscore_text")?.let { t -> ": $t" } ?: "") }
                .ifEmpty { "No area scored 50% or more yet." }),
            "further" to (weak.joinToString("\n") { "${it.str("title")} (${pct(it.num("score"))})" }.ifEmpty { "Every area scored 50% or more." }),
            "comment" to source.objOrNull("comment")?.str("text").orEmpty(),
            "fc_model" to corners.joinToString(" | ") { "${it.first.str("title")} ${pct(it.first.num("score"))}" },
            "summary" to corners.map { (c, segs) ->
                obj("text" to c.str("definition").orEmpty(), "body_start_header" to c.str("title"), "diagram_text" to pct(c.num("score")),
                    "fourCorner" to c, "segments" to segs)
            },
            "profile" to obj("player_name" to name, "overall_score" to overall, "player_email" to (player?.str("player_email") ?: r["player_email"]),
                "age_group" to title("age_group", "ageGroup"), "position" to title("position", "position"), "report_type" to type,
                "body_shape" to physio?.str("BODY_SHAPE"), "body_height" to physio?.str("BODY_HEIGHT")),
            "report_link_pdf" to report.pdfPath, "report_link" to report.pagePath
        )
    }

    /** PUT report_index: sends the report to the player; the console stands in for the e-mail. */
    fun assign(u: User, r: Req): Reply {
        val report = u.reports[r["uuid"]] ?: return detail(404, "Report not found.")
        val email = r["player_email"]?.trim()
        if (email.isNullOrEmpty() || !email.contains('@')) return detail(400, "A valid player email is required.")
        report.playerEmail = email
        report.updated = Date()
        println("[backend] Report ${report.uuid} e-mailed to $email: http://${r.host}${report.pdfPath}")
        return json(200, "record" to report.record(), "detail" to "Report sent to $email.")
    }

    fun pdf(title: String, blocks: List<Pair<String, String?>>): ByteArray {
        val out = ByteArrayOutputStream()
        val doc = Document(PageSize.A4)
        PdfWriter.getInstance(doc, out)
        doc.open()
        doc.add(Paragraph(title, Font(Font.HELVETICA, 18f, Font.BOLD)))
        for ((head, text) in blocks) {
            doc.add(Paragraph(head, Font(Font.HELVETICA, 13f, Font.BOLD)).apply { spacingBefore = 10f })
            doc.add(Paragraph(text.orEmpty(), Font(Font.HELVETICA, 11f)))
        }
        doc.close()
        return out.toByteArray()
    }
}
