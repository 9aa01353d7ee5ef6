package app.football.data

interface DataListener {
    /**
     * data is the decompressed JSON text; a failed read or decompression calls no listener.
     */
    fun onData(data: String)
}
