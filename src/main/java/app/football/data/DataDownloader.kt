/*
 * Fetches a gzip-compressed data file from the server's media path, decompresses it to text, keeps
 * a copy in the app cache directory and hands the text to a DataListener when the server's ETag
 * differs from the one last stored. The Retrofit instance and its HTTP cache are set up once, on
 * first use of the object, and this needs App.appContext to be set by then. download() starts an
 * asynchronous call, and DataCallback, run on the main thread, decides whether the data is new. It
 * then writes the file and records the ETag and Last-Modified date in UserManager before calling
 * the listener.
 */
package app.football.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.view.App
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.zip.GZIPInputStream
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

object DataDownloader {
    val retrofit: Retrofit

    init {

        val gson = GsonBuilder()
            .setLenient()
            .create()

        // 2 * 1024 * 1024 = 2,097,152 bytes for OkHttp's response cache.
        val cacheSize = 2 * 1024 * 1024L

        // The !! throws a NullPointerException if App.appContext or its cacheDir is null, which
        // makes initialisation of the whole object fail.
        val okHttpClient = OkHttpClient().newBuilder()
            .cache(Cache(App.appContext?.cacheDir!!, cacheSize))
            .build()

        // MediaService never uses this lenient Gson, because Retrofit returns a ResponseBody
        // through its built-in converter.
        retrofit = Retrofit.Builder()
            .baseUrl(ApiClient.API_LIVE_ADDRESS)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .client(okHttpClient)
            .build()
    }

    interface MediaService {
        @GET("media/{filename}")
        fun fetchMedia(@Path("filename") filename: String): Call<ResponseBody>
    }

    fun download(fileName: String, listener: DataListener, force: Boolean) {

        val downloadService = retrofit.create(MediaService::class.java)
        // Requests "<fileName>.gz" and returns at once; the result arrives through DataCallback.
        downloadService.fetchMedia("$fileName.gz").enqueue(DataCallback(force, fileName, listener) )
    }

    class DataCallback(
        private val force: Boolean,
        private val fileName: String,
        private val listener: DataListener
        ) : Callback<ResponseBody> {

        /**
         * Data is taken when the response is 2xx and one of three things holds: force is set, the
         * server sends no ETag, or the ETag differs from UserManager.dataName. For example, stored
         * "a1" and received "a1" without force leaves everything untouched.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            Log.d("-----", "Data Status " + response.code())
            Log.d("-----", "Data Status " + response.isSuccessful)

            // OkHttp matches header names regardless of case. getDate gives null when
            // Last-Modified is missing or cannot be parsed as a date.
            val etag = response.headers().get("ETAG")
            val date = response.headers().getDate("Last-Modified")

            if (response.isSuccessful) {
                Log.d("-----", "Data Ok " + response.headers())
                if (force || etag == null || UserManager.dataName != etag) {
                    Log.d("-----", "New data available " + response)
                    val body = response.body()!!

                    val jsonString = try {
                        val sb = StringBuilder()
                        val file = File(App.appContext?.cacheDir, fileName)
                        // use closes the file and the streams when a read fails too.
                        BufferedWriter(OutputStreamWriter(FileOutputStream(file))).use { writer ->
                            val inputStream = GZIPInputStream(ByteArrayInputStream(body.bytes()))
                            // readLine drops line endings, so both the text and the cached file
                            // hold the lines joined together: "{\n"a":1\n}" becomes "{"a":1}".
                            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                                var line: String? = reader.readLine()
                                while (line != null) {
                                    sb.append(line)
                                    writer.write(line)
                                    line = reader.readLine()
                                }
                            }
                        }
                        sb.toString()
                    } catch (e: Exception) {
                        // A failed read reaches no listener and stores no ETag, so the next download
                        // takes the data again; until then a start reads the bundled copy.
                        e.printStackTrace()
                        File(App.appContext?.cacheDir, fileName).delete()
                        return
                    }
                    // The ETag is saved before the listener runs, so an exception thrown in onData
                    // still leaves this version marked as received.
                    UserManager.dataDate = date
                    UserManager.dataName = etag
                    UserManager.saveToPreferences()

                    listener.onData(jsonString)

                    return
                } else {
                    Log.d("-----", "NO new data available")
                }
            } else {
                // Non-2xx responses, such as 404 or 500, are only logged and reach no listener.
                Log.d("-----", "NO new data available")
            }

        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            // Network or I/O failures are only logged; the listener is not called and the stored
            // ETag stays as it was.
            Log.d("-----", "Download NOT Ok:  ${t.localizedMessage ?: "Download failed."}")
            t.printStackTrace()
        }

    }
}
