package app.media

/**
 * FragmentNavigator under the name the sign-in screens use.
 */
typealias FragmentNav = FragmentNavigator
