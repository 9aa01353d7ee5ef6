// Stands in for the app's backend (https://backend.example): accounts, devices, profile, clubs,
// favourites, sessions, reports, subscriptions and media, kept in memory while it runs.
// Start it standalone (from the project folder; the port is the argument, 0 = any free port):
//   mvn -q test-compile exec:java -Dexec.args=8080
// In tests: val baseUrl = BackendServer.start(0) ... BackendServer.stop()
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.Executors

class User(val id: Int, val email: String) {
    val profile = obj(
        "name" to "", "email" to email, "telephone" to "", "termsPolicyAgree" to false, "qualification" to "",
        "marketingOptIn" to false, "main_club" to "", "photo" to "", "photo_url" to "/media/photos/user$id.png",
        "goal" to "", "fav_team" to "", "cur_club" to "", "preferred_position" to "", "free_user_package" to ""
    )
    val clubs = TreeMap<Int, JsonObject>()
    val favourites = TreeMap<Int, JsonObject>()
    val sessions = TreeMap<Int, JsonObject>()
    val reports = LinkedHashMap<String, Report>()
    var subscription: JsonObject? = null
}

class Device(val user: User, val appId: String, var title: String, var updated: Date) {
    var loggedOut = false
}

class Req(ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path: String = ex.requestURI.rawPath
    val query = parseForm(ex.requestURI.rawQuery)
    val form = parseForm(ex.requestBody.readBytes().toString(Charsets.UTF_8))
    val token: String? = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Token")?.trim()
    val host: String = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${BackendServer.port}"
    operator fun get(name: String) = form[name] ?: query[name]
}

class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8",
            val headers: Map<String, String> = emptyMap())

val gson = GsonBuilder().disableHtmlEscaping().create()

fun parseForm(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    fun dec(t: String) = URLDecoder.decode(t, "UTF-8")
    if (i < 0) dec(it) to "" else dec(it.substring(0, i)) to dec(it.substring(i + 1))
}

fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Date -> JsonPrimitive(iso(v))
    is Iterable<*> -> JsonArray().apply { v.forEach { add(el(it)) } }
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, el(v)) } }
fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.num(k: String): Float = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toFloatOrNull() ?: 0f
fun JsonObject.objOrNull(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
fun jsonArray(s: String?): List<JsonObject> =
    JsonParser.parseString(s ?: "[]").takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

fun json(code: Int, vararg pairs: Pair<String, Any?>, headers: Map<String, String> = emptyMap()) =
    Reply(code, gson.toJson(obj(*pairs)).toByteArray(), headers = headers)
fun detail(code: Int, message: Any?) = json(code, "detail" to message)

/** Dates go out as ISO-8601 in UTC, to the second. */
fun iso(d: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(d)

/** Reads the forms the app writes dates in: "MMM d, yyyy hh:mm:ss aaa", plain Gson's, ISO-8601 or epoch ms. */
fun parseDate(e: JsonElement?): Date {
    val s = e?.takeIf { it.isJsonPrimitive }?.asString?.replace('\u202F', ' ')?.replace('\u00A0', ' ') ?: return Date()
    for (p in listOf("MMM d, yyyy hh:mm:ss aaa", "MMM d, yyyy, h:mm:ss a", "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd")) {
        try { return SimpleDateFormat(p, Locale.US).parse(s) } catch (_: Exception) { }
    }
    return s.toLongOrNull()?.let { Date(it) } ?: Date()
}

object BackendServer {
    private var server: HttpServer? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"

    private val users = HashMap<String, User>()
    private val pins = HashMap<String, User>()
    private val tokens = HashMap<String, Device>()
    private val devices = ArrayList<Device>()
    private var nextId = 1
    /** Files kept by path: uploaded photos and logos, report PDFs and pages. */
    val files = HashMap<String, ByteArray>()

    /** Listens on 127.0.0.1:[port] (0 = any free port) and returns the base URL. */
    fun start(port: Int, datas: File = File("src/main/assets/datas_v002.json")): String {
        System.setProperty("java.awt.headless", "true")
        Media.load(datas)
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        this.port = s.address.port
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Test hook: gives a user a free package ("subs_optimum_yearly", "subs_comprehensive_yearly" or ""). */
    fun setFreeUserPackage(email: String, pkg: String) = synchronized(this) {
        users.getValue(email.lowercase()).profile.addProperty("free_user_package", pkg)
    }

    /** Test hook: the PIN last issued for an email, as printed on the console. */
    fun pinFor(email: String): String? = synchronized(this) { pins.entries.lastOrNull { it.value.email.equals(email, true) }?.key }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = Req(ex)
            synchronized(this) { route(req) }
        } catch (e: Exception) {
            e.printStackTrace()
            detail(500, "Server error: ${e.message}")
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(r: Req): Reply {
        if (r.path.startsWith("/media/")) return Media.get(r)
        val call = r.method + " " + r.path
        when (call) {
            "GET /api/rv2/user/" -> return user(r)
            "POST /api/rv2/login/" -> return register(r)
            "GET /api/rv2/login/" -> return login(r)
        }
        val d = tokens[r.token]?.takeIf { !it.loggedOut } ?: return detail(401, "Invalid token.")
        val u = d.user
        return when {
            call == "GET /api/rv2/ping/" -> detail(200, "Token is valid.")
            call == "PUT /api/rv2/devices/" -> { d.updated = Date(); detail(200, "Device updated.") }
            call == "GET /api/rv2/devices/" -> json(200, "devices" to devices.filter { it.user === u && !it.loggedOut }
                .map { obj("app_id" to it.appId, "title" to it.title, "updated_at" to it.updated) }, "detail" to "Devices listed.")
            call == "POST /api/rv2/devices/" -> logoutDevice(u, r["app_id"])
            call == "GET /api/rv2/player_profile/" -> json(200, "profile" to u.profile, "detail" to "Profile loaded.")
            call == "PUT /api/rv2/player_profile/" -> updateProfile(u, r)
            call == "GET /api/rv2/club/" -> json(200, "club_list" to u.clubs.values, "detail" to "Clubs listed.")
            call == "POST /api/rv2/club/" -> saveClub(u, r)
            call == "DELETE /api/rv2/club/" -> if (r["pk"]?.toIntOrNull()?.let { u.clubs.remove(it) } != null) detail(200, "Club deleted.") else detail(404, "Club not found.")
            call == "GET /api/rv2/favourite/" -> json(200, "fav_drill_list" to u.favourites.values, "detail" to "Favourites listed.")
            call == "POST /api/rv2/favourite/" -> syncFavourites(u, r)
            call == "GET /api/rv2/session/" -> json(200, "session_list" to u.sessions.values.map {
                obj("pk" to it["pk"], "date" to it["updatedDate"], "delete" to false) }, "detail" to "Sessions listed.")
            call == "POST /api/rv2/session/" -> syncSessions(u, r)
            call == "POST /api/rv2/report/" -> Reports.submit(u, r)
            call == "PUT /api/rv2/report_index/" -> Reports.assign(u, r)
            call == "GET /api/rv2/report_index/" -> json(200, "report_list" to u.reports.values.filter { it.submitted }.map { it.record() },
                "detail" to "Reports listed.")
            r.method == "GET" && r.path.startsWith(Reports.SOURCE_PATH) ->
                u.reports[r.path.removePrefix(Reports.SOURCE_PATH).trim('/')]?.let { Reply(200, gson.toJson(it.source).toByteArray()) }
                    ?: detail(404, "Report not found.")
            call == "PUT /api/rv2/subscription/" -> { u.subscription = obj(*r.form.toList().toTypedArray()); detail(200, "Subscription saved.") }
            call == "DELETE /api/rv2/subscription/" -> { u.subscription = null; detail(200, "Subscription removed.") }
            else -> detail(404, "Not found.")
        }
    }

    /**
     * Now, to the second, or a second earlier while another of the user's sessions holds it: the app keeps
     * a user's sessions in a TreeSet ordered by updatedDate, and no stamp runs ahead of the clock.
     */
    private fun stamp(u: User, pk: Int): Date {
        val taken = u.sessions.filterKeys { it != pk }.values.mapNotNull { it.str("updatedDate") }.toSet()
        var t = System.currentTimeMillis() / 1000 * 1000
        while (iso(Date(t)) in taken) t -= 1000
        return Date(t)
    }

    private fun user(r: Req): Reply {
        val u = users[r["email"].orEmpty().trim().lowercase()] ?: return detail(404, "User not found.")
        return json(200, "terms_read" to u.profile["termsPolicyAgree"], "detail" to "User found.")
    }

    /** Signs a user up (or in again) and issues a PIN; the console stands in for the e-mail. */
    private fun register(r: Req): Reply {
        val email = r["email"]?.trim()
        if (email.isNullOrEmpty() || !email.contains('@')) return detail(400, "A valid email is required.")
        val u = users.getOrPut(email.lowercase()) { User(nextId++, email) }
        r["name"]?.takeIf { it.isNotBlank() }?.let { u.profile.addProperty("name", it) }
        if (r["terms_policy_agree"] == "true") u.profile.addProperty("termsPolicyAgree", true)
        r["marketing_opt_in"]?.let { u.profile.addProperty("marketingOptIn", it == "true") }
        pins.values.removeIf { it === u }
        var pin: String
        do pin = (100000..999999).random().toString() while (pin in pins)
        pins[pin] = u
        println("[backend] PIN for ${u.email}: $pin")
        return detail(200, "A PIN has been sent to ${u.email}.")
    }

    private fun login(r: Req): Reply {
        val u = pins.remove(r["pin"].orEmpty().trim()) ?: return detail(401, "Invalid PIN.")
        val appId = r["app_id"].orEmpty()
        val d = devices.find { it.user === u && it.appId == appId } ?: Device(u, appId, appId, Date()).also { devices.add(it) }
        d.title = r["device"]?.takeIf { it.isNotBlank() } ?: appId
        d.updated = Date()
        d.loggedOut = false
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = d
        return json(200, "token" to token, "player_email" to u.email, "detail" to "Signed in as ${u.email}.")
    }

    private fun logoutDevice(u: User, appId: String?): Reply {
        val d = devices.find { it.user === u && it.appId == appId && !it.loggedOut } ?: return detail(404, "Device not found.")
        d.loggedOut = true
        tokens.values.removeIf { it === d }
        return detail(200, "Device logged out.")
    }

    /** Keeps a Base64 image under a new path, so a changed picture gets a new URL. */
    private fun keepImage(base64: String, folder: String): String {
        val path = "/media/$folder/${UUID.randomUUID().toString().take(8)}.jpg"
        files[path] = Base64.getMimeDecoder().decode(base64)
        return path
    }

    private fun updateProfile(u: User, r: Req): Reply {
        for (k in listOf("name", "dob", "main_club", "qualification", "goal", "telephone", "fav_team", "cur_club", "preferred_position")) {
            r.form[k]?.let { u.profile.addProperty(k, it) }
        }
        r.form["photo"]?.takeIf { it.isNotBlank() }?.let { u.profile.addProperty("photo_url", keepImage(it, "photos")) }
        return json(200, "profile" to u.profile, "detail" to "Profile updated.")
    }

    private fun saveClub(u: User, r: Req): Reply {
        val club = r["pk"]?.toIntOrNull()?.let { u.clubs[it] } ?: obj("pk" to nextId++, "color" to "#607D8B").also { u.clubs[it["pk"].asInt] = it }
        val pk = club["pk"].asInt
        for (k in listOf("title", "email", "color")) r.form[k]?.let { club.addProperty(k, it) }
        val logo = r["logo"].orEmpty()
        club.addProperty("logo", when {
            logo.startsWith("/media/") -> logo
            logo.isNotBlank() -> keepImage(logo, "clubs")
            else -> club.str("logo") ?: "/media/clubs/club$pk.png"
        })
        return json(200, "club_pk" to pk, "detail" to "Club saved.")
    }

    /** Uploaded favourites replace older ones (a deleted one is removed); the reply holds those and the asked-for ones. */
    private fun syncFavourites(u: User, r: Req): Reply {
        val reply = LinkedHashMap<Int, JsonObject>()
        for (up in jsonArray(r["uploaded_ids"])) {
            val pk = up["drill_pk"]?.asInt ?: continue
            val date = parseDate(up["date"])
            val old = u.favourites[pk]
            if (up.str("delete") == "true") u.favourites.remove(pk)
            else if (old == null || !parseDate(old["date"]).after(date)) u.favourites[pk] = obj("drill_pk" to pk, "date" to date, "delete" to false, "new" to false)
            u.favourites[pk]?.let { reply[pk] = it }
        }
        for (down in jsonArray(r["download_ids"])) {
            val pk = down["drill_pk"]?.asInt ?: continue
            u.favourites[pk]?.let { reply[pk] = it }
        }
        return json(200, "detail" to reply.values)
    }

    /**
     * New sessions (pk -1) get a pk, deleted ones are dropped; a new or changed upload is stamped now, one that
     * changes nothing (its dates aside) keeps the stored updatedDate.
     */
    private fun syncSessions(u: User, r: Req): Reply {
        val reply = LinkedHashMap<Int, JsonObject>()
        for (s in jsonArray(r["uploaded_sessions"])) {
            var pk = s["pk"]?.asInt ?: -1
            if (s.str("delete") == "true") { u.sessions.remove(pk); continue }
            if (pk == -1) pk = nextId++ else if (pk !in u.sessions) continue
            s.addProperty("pk", pk)
            s.addProperty("createdDate", iso(parseDate(s["createdDate"])))
            val old = u.sessions[pk]
            fun content(o: JsonObject) = o.deepCopy().apply { remove("createdDate"); remove("updatedDate") }
            s.addProperty("updatedDate", if (old != null && content(old) == content(s)) old.str("updatedDate") else iso(stamp(u, pk)))
            u.sessions[pk] = s
            reply[pk] = s
        }
        for (down in jsonArray(r["download_ids"])) {
            val pk = down["pk"]?.asInt ?: continue
            u.sessions[pk]?.let { reply[pk] = it }
        }
        return json(200, "detail" to reply.values)
    }
}

fun main(args: Array<String>) {
    val url = BackendServer.start(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "src/main/assets/datas_v002.json"))
    println("[backend] listening on $url")
    Thread.currentThread().join()
}
