package app.football.core.ui.practice

/**
 * The practice screen MainActivity's back rules name.
 */
typealias PracticeListing = app.drill.list.PracticeListFragment
