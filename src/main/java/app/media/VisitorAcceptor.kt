/*
 * Markdown node visitor that turns each soft line break into a forced new line.
 */
package app.media

import org.commonmark.node.SoftLineBreak
import ru.noties.markwon.MarkwonVisitor

object VisitorAcceptor : MarkwonVisitor.NodeVisitor<SoftLineBreak> {
    override fun visit(visitor: MarkwonVisitor, element: SoftLineBreak) {
        visitor.forceNewLine()
    }
}
