package app.football.data.api

/**
 * The profile reply handler under the name HomeFragment uses.
 */
typealias ProfileResponseHandler = app.api.ProfileGetCallback
