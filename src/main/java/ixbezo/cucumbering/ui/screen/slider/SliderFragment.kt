/*
 * Shows a batch of entries as cards in a ViewPager over a blurred copy of the current card's
 * image. onCreateView wraps the content in a FrameLayout so rebuildView can swap in a freshly
 * inflated layout, for example after a configuration change. rebuildView binds the new views, then
 * calls loadItems at once if the base already holds data, or calls requestData, whose observer
 * calls loadItems later. loadItems fills items once and builds the pager, and each page selection
 * loads that card's image through Picasso into a kept Target. That Target sets the plain bitmap as
 * the layout background and a blurred, tinted copy into the image view.
 */
package ixbezo.cucumbering.ui.screen.slider

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.storage.RandomUtil
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import jp.wasabeef.blurry.Blurry
import ixbezo.cucumbering.data.model.DudeModel
import ixbezo.cucumbering.ui.widget.cards.CardPageListener
import ixbezo.cucumbering.ui.widget.cards.CardPagerAdapter
import ixbezo.cucumbering.view.R

class SliderFragment : BaseFragment(), View.OnClickListener {

    private var pager: ViewPager? = null
    private var background: ImageView? = null
    private var backgroundLayout: RelativeLayout? = null

    /**
     * Filled only while empty, so a rebuild after rotation keeps the same cards.
     */
    private var items: MutableList<DudeModel> = ArrayList()

    private var cache: HashMap<Int, View>? = null

    /**
     * Index of the card whose image is used as the background; it is reset to 0 whenever a new
     * pager is bound or set up.
     */
    private var position = 0

    private var adapter: CardPagerAdapter? = null

    private var indicator: CardPageListener? = null

    private var scroller: CardPageListener? = null

    /**
     * Picasso holds its targets weakly, so the pending background target is kept here.
     */
    private var backgroundTarget: Target? = null

    /**
     * Largest number of entries shown at once.
     */
    private val batchSize = 6

    private fun bindViews(resultView: View) {
        pager = resultView.findViewById(R.id.viewPager)
        background = resultView.findViewById(R.id.blurImage)
        backgroundLayout = resultView.findViewById(R.id.rootLayout)
        resultView.findViewById<View>(R.id.backButton).setOnClickListener(this)
        position = 0
    }

    private fun rebuildView() {

        getContainer()!!.removeAllViews()
        // Inflated with no parent and added to the container only after the data step, so
        // loadItems may run on views not yet attached.
        val resultView: View = getInflater()!!.inflate(R.layout.fragment_slider, null, false)

        bindViews(resultView)

        if (getDudeList() != null && getDudeList()?.dudes?.isNotEmpty() == true) {
            loadItems()
        } else requestData()

        getContainer()!!.addView(resultView)
    }

    override fun loadItems() {
        if (items.isEmpty()) {
            // The window start runs from 0 to size minus batchSize. With 10 entries the start is 0
            // to 4, and a start of 4 takes indices 4 to 9, the last six.
            if (getDudeList()!!.dudes!!.size > batchSize) {
                // Take a random window of batchSize consecutive entries
                val startAt = RandomUtil.randomBetween(
                    0,
                    getDudeList()!!.dudes!!.size - batchSize
                )
                for (i in startAt until (batchSize + startAt)) {
                    items.add(getDudeList()!!.dudes!![i])
                }
            } else {
                // Lists of six or fewer entries are taken whole.
                if (getDudeList()!!.dudes!!.size == 0) getHostActivity()!!.onBackPressed()
                items.addAll(getDudeList()!!.dudes!!)
            }
        }
        setupPager()
    }

    override fun clearCache() {
        cache?.clear()
    }

    private fun setupPager() {
        adapter = CardPagerAdapter(requireActivity(), items)
        pager!!.adapter = adapter

        indicator = CardPageListener(pager!!, adapter!!)
        scroller = CardPageListener(pager!!, adapter!!)
        indicator!!.setExpanded(true)
        scroller!!.setExpanded(true)
        // false keeps the normal drawing order, and scroller transforms each page as it scrolls.
        pager!!.setPageTransformer(false, scroller)
        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(selected: Int) {
                position = selected
                loadBackground()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        position = 0

        // onPageSelected does not fire for the page shown first, so the first background is loaded
        // here directly.
        loadBackground()
    }

    private fun loadBackground() {
        // A new target replaces the stored one on every page change, so only the latest load stays
        // strongly referenced.
        backgroundTarget = object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable) {
                backgroundLayout!!.background = placeHolderDrawable
            }

            override fun onBitmapLoaded(
                bitmap: Bitmap,
                from: Picasso.LoadedFrom,
            ) {
                // A recycled bitmap cannot be drawn, and a fragment that has left its screen has
                // no context to draw with, so both are ignored.
                if (!bitmap.isRecycled && isAdded) {
                    backgroundLayout!!.background = BitmapDrawable(this@SliderFragment.resources, bitmap)

                    // Blurs with radius 10 on a bitmap downsampled by 8, off the main thread,
                    // tinted with blurOverlay and faded in.
                    val builder = Blurry.with(requireContext())

                    builder.radius(10)

                    builder.sampling(8)

                    builder.async()
                    builder.color(ContextCompat.getColor(requireContext(), R.color.blurOverlay))
                    builder.animate()

                    builder.from(bitmap)
                        .into(background)
                }
            }

            override fun onBitmapFailed(
                e: Exception,
                errorDrawable: Drawable,
            ) {}
        }

        // The placeholder reaches onPrepareLoad; on failure the error drawable goes to
        // onBitmapFailed, which ignores it, so the placeholder stays as the background.
        Picasso.get().load(items[position].imageUrl).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(backgroundTarget!!)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.backButton)
            // Throws if the fragment is no longer attached when the click arrives.
            activity!!.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds from the kept items, so the cards stay the same but the view returns to the
        // first page.
        rebuildView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept as the one view returned to the fragment, so later rebuilds only swap its children.
        setContainer(FrameLayout(activity!!))
        setInflater(inflater)
        rebuildView()

        return getContainer()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs after BaseFragment's onDestroyView, which has already called clearCache.
        clearCache()
    }
}
