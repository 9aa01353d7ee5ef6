package app.football.core.data

import app.football.data.ApiClient

// Drill screens name ApiClient.buildUrl here.
object UrlBuilder {
    fun buildUrl(endPoint: String?) = ApiClient.buildUrl(endPoint)
}
