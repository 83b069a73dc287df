/*
 * Lifts and enlarges whichever card is centred in a ViewPager, using the cards tracked by
 * CardPagerAdapter. The listener registers itself on the pager when it is built. On every scroll
 * step it blends the two visible cards between a base elevation and eight times that elevation.
 * While expanded it also blends their scale between 1 and 1.1. setExpanded animates only the
 * current card, and transformPage does nothing.
 */
package ixbezo.cucumbering.ui.widget.cards

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardPageListener(
    private val pager: ViewPager,
    private val adapter: CardPagerAdapter
) : ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /**
     * Offset from the previous scroll callback; it is compared with the new offset to tell the
     * scroll direction.
     */
    private var lastOffset = 0f
    private var expanded = false

    init {
        pager.addOnPageChangeListener(this)
    }

    fun setExpanded(expand: Boolean) {
        if (expanded && !expand) {
            adapter.getCardView(pager.currentItem)?.let { card ->
                card.animate().scaleY(1f)
                card.animate().scaleX(1f)
            }
        } else if (!expanded && expand) {
            adapter.getCardView(pager.currentItem)?.let { card ->
                card.animate().scaleY(1.1f)
                card.animate().scaleX(1.1f)
            }
        }
        expanded = expand
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        val base = adapter.baseElevation
        var realOffset = offset
        var realPos = position
        var nextPos = position

        // scrolling back swaps the roles of the two visible cards
        if (lastOffset > offset) {
            // Going back, position is the page being entered, so the card losing focus is
            // position+1; 1-offset measures how far that card has left. For example, offset 0.8
            // gives realOffset 0.2, so page position+1 stays near full height.
            realPos++
            realOffset = 1 - offset
        } else {
            nextPos++
        }

        // On the last page, nextPos equals count and has no card slot, so the step is skipped.
        if (nextPos > adapter.count - 1 || realPos > adapter.count - 1) return

        adapter.getCardView(realPos)?.let { card ->
            if (expanded) {
                val scale = (1 + 0.1 * (1 - realOffset)).toFloat()
                card.scaleX = scale
                card.scaleY = scale
            }
            // With base 2 and realOffset 0.25, this gives 2+14·0.75=12.5 and the incoming card
            // gets 2+14·0.25=5.5. At offset 0 the focused card reaches 8·base, which matches
            // maxCardElevation in the adapter.
            card.cardElevation = base + base * 7 * (1 - realOffset)
        }

        adapter.getCardView(nextPos)?.let { card ->
            if (expanded) {
                val scale = (1 + 0.1 * realOffset).toFloat()
                card.scaleX = scale
                card.scaleY = scale
            }
            card.cardElevation = base + base * 7 * realOffset
        }

        lastOffset = offset
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun transformPage(page: View, position: Float) {}
}
