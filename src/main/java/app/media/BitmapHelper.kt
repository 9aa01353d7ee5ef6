package app.media

/**
 * PhotoDialogHelper under the name the guidance page uses for its zoomed images.
 */
typealias BitmapHelper = PhotoDialogHelper
