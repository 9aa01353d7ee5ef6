/*
 * Keeps report sources in memory and mirrors each one to its own file,
 * reportSource-<diskUUID>.json, in the diskPath folder under the app's files directory. Changes
 * are marked on the source objects. delete flags a source, and save stamps the current source's
 * updatedDate and starts a background CallbackTask whose ReportWriter does the disk work. The
 * writer first removes flagged sources from the folder and the list. It then rewrites each
 * remaining source whose fileDate is earlier than its updatedDate.
 */
package app.football.data

import android.util.Log
import app.media.DateTypeAdapter
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.App
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.UUID

object ReportManager {

    var cacheDir: File? = null
    var diskPath: String = ""

    var currentSource: ReportSource = ReportSource()
    var sources: MutableList<ReportSource> = mutableListOf()

    val store = FileStore<ReportSource>("ReportManager")

    /**
     * Sorts the shared list in place and returns that same list, so a caller that changes the
     * result also changes sources.
     */
    fun getSortedSources(): MutableList<ReportSource> {
        sources.sort()
        return sources
    }

    /**
     * The flag is only read later by ReportWriter, which removes the file and the list entry on
     * the background thread.
     */
    fun delete(reportSource: ReportSource) {
        reportSource.delete = true
        currentSource = reportSource
        save()
    }

    fun save() {
        currentSource.updatedDate = Calendar.getInstance().time
        FileStore.CallbackTask(ReportWriter()).execute()
    }

    class ReportWriter : FileStore.CallbackTask.Listener {
        override fun onComplete() {

            val deletes: MutableList<ReportSource> = mutableListOf()

            // deleting files

            for (source in getSortedSources()) {
                if (source.delete) {
                    deletes.add(source)


                    val file = File(App.appContext?.filesDir?.path, diskPath)
                    val name = "reportSource-" + source.diskUUID+".json"

                    // A folder holds at most one file with this name, so the scan stops after the
                    // first match.
                    var found = false
                    file.listFiles()?.let {
                        for (f in it) {
                            if (f.name == name) {
                                try {
                                    Log.d("DELETE-0", "DELETING... " + f.name)
                                    found = true
                                    f.delete()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            if (found) break
                        }
                    }

                }
            }

            // Removal waits until after the loop because sources cannot be changed while it is
            // being iterated.
            getSortedSources().removeAll(deletes)

            // writing files

            for (source in getSortedSources()) {

                val fileDate = source.fileDate
                // For example, a source updated at 10:05 whose file was written at 10:00 is
                // rewritten. Its fileDate becomes the write time, so later passes skip it until it
                // is updated again.
                if (fileDate < source.updatedDate) {
                    source.fileDate = Calendar.getInstance().time
                    if (source.diskUUID.isBlank()) {
                        source.diskUUID = UUID.randomUUID().toString().subSequence(0,6).toString()
                    }

                    val name = "reportSource-" + source.diskUUID

                    val file = File(App.appContext?.filesDir?.path, diskPath)

                    if (!file.exists()) {
                        file.mkdirs().also {
                            Log.d(store.logTag, "writeDataToCache: Data cache directory made? $it")  }
                    }

                    val nameFile = File(file, "$name.json")

                    val bufferedWriter = BufferedWriter(FileWriter(nameFile))
                    try {
                        val builder = GsonBuilder()
                        builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
                        val gson = builder.create()
                        gson.toJson(source, bufferedWriter)
                        Log.d(store.logTag, "~~$name saving Ok")

                    } catch (e: IOException) {
                        e.printStackTrace()
                        Log.d(store.logTag, "~~$name saving NOT Ok")

                    } finally {
                        bufferedWriter.flush()
                        bufferedWriter.close()

                    }
                }
            }

        }

    }

}
