// Stands in for the app's backend: the media it serves under /media/ - the gzipped data file and
// resource list (raw gzip bytes, no Content-Encoding), the resources' PDFs, and images.
package backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPOutputStream
import javax.imageio.ImageIO

class Resource(val pk: Int, val title: String, val description: String, val packages: List<Int>, val apps: List<Int> = listOf(1)) {
    val path get() = "/media/resources/resource-$pk.pdf"
}

object Media {
    private var datasFile = File("")
    private var datas: ByteArray? = null
    private var datasModified = Date()

    /** Applications 1 "Coach" and 2 "Player"; packages 1 "Free", 2 "Comprehensive", 3 "Optimum". */
    val resources = listOf(
        Resource(1, "Getting started", "How to plan sessions and use the drill library.", listOf(1)),
        Resource(2, "Session planning guide", "Building a session from the development programmes.", listOf(2, 3)),
        Resource(3, "Four corner assessment", "Reading the four corner scores of a player report.", listOf(2, 3)),
        Resource(4, "Advanced player pathway", "Planning the long-term development of a player.", listOf(3)),
        Resource(5, "Player's own guide", "For the player's application.", listOf(1), listOf(2))
    )

    fun load(file: File) {
        datasFile = file
        datas = if (file.isFile) gzip(file.readBytes()) else null
        datasModified = Date(file.lastModified())
        if (datas == null) println("[backend] ${file.path} not found: /media/datas_v002.json.gz answers 404 until it exists")
    }

    fun get(r: Req): Reply {
        val path = r.path
        BackendServer.files[path]?.let { return Reply(200, it, type(path)) }
        if (path == "/media/datas_v002.json.gz") {
            if (datas == null) load(datasFile)
            val gz = datas ?: return detail(404, "Not found.")
            val etag = "\"" + MessageDigest.getInstance("MD5").digest(gz).joinToString("") { "%02x".format(it) } + "\""
            val modified = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(datasModified)
            return Reply(200, gz, "application/gzip", mapOf("ETag" to etag, "Last-Modified" to modified))
        }
        if (path == "/media/res_en_v001.json.gz") return Reply(200, gzip(gson.toJson(resourceList(r.host)).toByteArray()), "application/gzip")
        resources.find { it.path == path }?.let { res ->
            val bytes = Reports.pdf(res.title, listOf("About" to res.description,
                "Packages" to res.packages.joinToString { listOf("Free", "Comprehensive", "Optimum")[it - 1] }))
            return Reply(200, bytes.also { BackendServer.files[path] = it }, "application/pdf")
        }
        if (path.substringAfterLast('.').lowercase() in listOf("png", "jpg", "jpeg", "gif", "webp")) return Reply(200, image(path), "image/png")
        return detail(404, "Not found.")
    }

    private fun resourceList(host: String) = obj(
        "mobile_applications" to listOf(obj("pk" to 1, "title" to "Coach"), obj("pk" to 2, "title" to "Player")),
        "packages" to listOf("Free", "Comprehensive", "Optimum").mapIndexed { i, t -> obj("pk" to i + 1, "title" to t) },
        "resources" to resources.map {
            obj("pk" to it.pk, "title" to it.title, "description" to it.description, "file" to "http://$host${it.path}",
                "unlocked" to (1 in it.packages), "packages" to it.packages, "mobile_applications" to it.apps)
        }
    )

    private fun type(path: String) = when (path.substringAfterLast('.')) {
        "pdf" -> "application/pdf"
        "html" -> "text/html; charset=utf-8"
        else -> "image/jpeg"
    }

    private fun gzip(bytes: ByteArray) = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(bytes) } }.toByteArray()

    /** A plain picture for a path: one solid shape whose colour and form follow from the path. */
    private fun image(path: String): ByteArray {
        val h = path.hashCode()
        val img = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(235, 240, 235)
        g.fillRect(0, 0, 320, 240)
        g.color = Color.getHSBColor((h and 0xff) / 255f, 0.6f, 0.75f)
        when (Math.floorMod(h, 3)) {
            0 -> g.fillOval(80, 40, 160, 160)
            1 -> g.fillRect(80, 40, 160, 160)
            else -> g.fillPolygon(intArrayOf(160, 250, 70), intArrayOf(30, 210, 210), 3)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
