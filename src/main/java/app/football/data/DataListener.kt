package app.football.data

interface DataListener {
    /**
     * data is decompressed JSON text, or "{}" if reading or decompression failed.
     */
    fun onData(data: String)
}
