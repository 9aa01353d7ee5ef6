/*
 * Persists a list of records as one JSON array in a file under the app's files directory, using
 * Gson with a registered Date adapter so dates load the way they were saved. load turns an
 * unreadable file or bad JSON syntax into an empty list instead of throwing. CallbackTask runs a
 * listener's onComplete on an AsyncTask worker thread, and ReportManager uses it to do its disk
 * work there.
 */
package app.football.data

import android.os.AsyncTask
import android.util.Log
import app.media.DateTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.view.App
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Date

class FileStore<T> (val tag: String) {

    val logTag = "--DiskManager"
    /**
     * clazz must be the array class of T, since Gson cannot see T through the erased generic.
     */
    fun load(clazz: Class<Array<T>>, diskPath: String): List<T> {
        var list : List<T> = mutableListOf<T>()

        var bufferedReader : BufferedReader? = null
        try {
            val file = File(App.appContext?.filesDir?.path, diskPath)

            bufferedReader = BufferedReader(FileReader(file))
            val builder = GsonBuilder()
            builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
            val gson = builder.create()
            // An empty file reads as null and leaves the empty list.
            list = gson.fromJson(bufferedReader, clazz)?.toMutableList() ?: list
            Log.d(logTag, "~~$tag loading Ok - $list")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(logTag, "~~$tag loading NOT Ok")

        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Log.d(logTag, "~~$tag loading NOT Ok")

        } finally {
            bufferedReader?.close()
        }

        return list
    }

    fun save(records: List<T>?, diskPath: String) {

        // A null list writes nothing, so the old file keeps its contents.
        if (records ==  null) return


        val file = File(App.appContext?.filesDir?.path, diskPath)

        // Creating the writer already truncates the file, before any JSON is written.
        val bufferedWriter = BufferedWriter(FileWriter(file))
        try {
            val builder = GsonBuilder()
            builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
            val gson = builder.create()
            gson.toJson(records.toMutableList(), bufferedWriter)
            Log.d(logTag, "~~$tag saving Ok")

        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(logTag, "~~$tag saving NOT Ok")

        } finally {
            bufferedWriter.flush()
            bufferedWriter.close()

        }
    }

    class CallbackTask(val listener: Listener) : AsyncTask<Void, Void, String>() {

        interface Listener {

            fun onComplete()

        }

        /**
         * Runs on the worker thread, and the empty result string is not used here.
         */
        override fun doInBackground(vararg params: Void?): String {

            if (!isCancelled) {
                listener.onComplete()
            }
            return ""
        }



    }

}
