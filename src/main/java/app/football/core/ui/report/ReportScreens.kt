package app.football.core.ui.report

/**
 * The report screens MainActivity's back rules name: a pending report's status screen, and a
 * submitted report's page and PDF, which go back to the list of submitted reports.
 */
typealias ReportStatus = app.report.ui.ReportDetailFragment
typealias ReportView = app.report.ui.WebReportFragment
typealias ReportPDF = app.report.ui.ReportDetailFragment2
typealias ReportListing = app.report.ui.ReportListFragment2
