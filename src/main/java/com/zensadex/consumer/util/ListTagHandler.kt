package com.zensadex.consumer.util

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import android.util.Log
import java.util.Stack
import org.xml.sax.XMLReader

/**
 * Custom Bullet and Number List Types for Html textViews.
 */

class ListTagHandler : Html.TagHandler {
    companion object {
        const val BULLET_INDENT = 10
        const val INDENT_PER_LEVEL = 20

        private val defaultBulletSpan = BulletSpan(BULLET_INDENT)
    }

    private abstract class ListStyle {
        /**
         * Called when a list item should be printed.
         */
        open fun markItemStart(text: Editable) {
            // Each item starts on a fresh line, with a blank line separating it from preceding
            // unterminated text.
            if (text.isNotEmpty() && text.last() != '\n') {
                text.append("\n\n")
            }

            val listStart = text.length
            // Zero-length SPAN_MARK_MARK marker at the item start; finishItem reads its position
            // back as the span start.
            text.setSpan(this, listStart, listStart, Spannable.SPAN_MARK_MARK)
        }

        /**
         * Creates the spans that will be used for the (Bullet or Number) item
         * rendered by the [LeadingMarginSpan] types.
         *
         * @param text - string that will be updated to stitch all spans together
         * @param level - current indent level
         * @return - the array of spans
         */
        protected abstract fun createSpans(text: Editable, level: Int): Array<Any>

        /**
         * Finishes the last list item and creates the listing indentation
         * created by the [LeadingMarginSpan] types.
         */
        fun finishItem(text: Editable, level: Int) {
            if (text.isNotEmpty() && text.last() != '\n') {
                text.append("\n\n")
            }
            val newSpans = createSpans(text, level)

            val end = text.length
            val listItem = findLastListSpan(text)
            val listStart = text.getSpanStart(listItem)
            // Removing the marker means an enclosing item's marker is the one found when that item
            // finishes.
            text.removeSpan(listItem)

            // Empty items get no margin or bullet spans.
            if (listStart != end) {
                for (span in newSpans) {
                    text.setSpan(span, listStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        /**
         * Returns the most recently set list span in the text, or null if there is none.
         */
        private fun findLastListSpan(text: Spanned): ListStyle? {
            val listSpans = text.getSpans(0, text.length, ListStyle::class.java)
            return if (listSpans.isEmpty()) {
                null
            } else {
                listSpans[listSpans.size - 1]
            }
        }
    }

    /**
     * An &lt;ol&gt; tag.
     */
    private class OrderedList(private var itemNumber: Int = 1) : ListStyle() {
        override fun markItemStart(text: Editable) {
            super.markItemStart(text)
            // Add the prefix character for the specific list type:
            text.append((itemNumber++).toString()).append(". ")
        }

        /**
         * Sets the spans of the list...
         */
        override fun createSpans(text: Editable, level: Int): Array<Any> {
            // Level 1 gives 0; level 2 gives 20; level 3 gives 40 - 20 = 20; level 4 gives 60 - 40
            // = 20. Every level from 2 up ends at 20.
            val baseMargin = INDENT_PER_LEVEL * (level - 1)

            // How much indent is left over on this level
            val adjustedMargin = if (level > 2) baseMargin - INDENT_PER_LEVEL * (level - 2) else baseMargin

            return arrayOf(
                // Draw the margin for the levels indentation.
                LeadingMarginSpan.Standard(adjustedMargin),
            )
        }
    }

    /**
     * A &lt;ul&gt; tag.
     */
    private class UnorderedList : ListStyle() {
        /**
         * Sets the spans of the list...
         */
        override fun createSpans(text: Editable, level: Int): Array<Any> {
            // How much indent is left over on this level for a bullet span
            var bulletIndent = BULLET_INDENT
            if (level > 1) {
                // Deeper bullets subtract the default bullet's own margin, then 20 per level
                // beyond 2, from the 10-pixel gap. Level 3 also gets a 40 margin.
                bulletIndent -= defaultBulletSpan.getLeadingMargin(true)

                if (level > 2) {
                    bulletIndent -= (level - 2) * INDENT_PER_LEVEL
                }
            }
            val bullet = BulletSpan(bulletIndent)
            val adjustedMargin = INDENT_PER_LEVEL * (level - 1)

            // Add the margin then a bullet span
            return arrayOf(
                LeadingMarginSpan.Standard(adjustedMargin),
                bullet,
            )
        }
    }

    /**
     * Stack depth is the nesting level passed to finishItem.
     */
    private val listStack = Stack<ListStyle>()

    /**
     * Overridden from [android.text.Html.TagHandler.handleTag]
     */
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when {
            tag.equals("ul", ignoreCase = true) -> if (opening) {
                listStack.push(UnorderedList())
            } else {
                listStack.pop()
            }
            tag.equals("ol", ignoreCase = true) -> if (opening) {
                listStack.push(OrderedList())
            } else {
                listStack.pop()
            }
            tag.equals("li", ignoreCase = true) -> {
                if (opening) {
                    // An li outside any ul or ol makes peek throw EmptyStackException.
                    listStack.peek().markItemStart(output)
                } else {
                    listStack.peek().finishItem(output, listStack.size)
                }
            }
            else -> {
                // Other tags are only logged; their text is left to Html.
                Log.d("TagHandler", "Found an unsupported tag $tag")
            }
        }
    }
}
