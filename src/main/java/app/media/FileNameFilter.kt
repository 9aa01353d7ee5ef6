/*
 * Accepts only files whose name equals the owning task's current filename.
 */
package app.media

import java.io.File
import java.io.FileFilter

class FileNameFilter(private val owner: PdfDownloadTask) : FileFilter {
    override fun accept(pathname: File): Boolean = pathname.name == owner.filename
}
