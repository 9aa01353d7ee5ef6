package app.football.core.ui.session

/**
 * The session screens MainActivity's back rules name.
 */
typealias SessionDetail = app.session.detail.SessionDetailFragment
typealias SessionSearch = app.session.detail.SessionSearchFragment
