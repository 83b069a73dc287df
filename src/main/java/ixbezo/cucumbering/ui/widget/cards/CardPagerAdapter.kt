/*
 * Builds one card page per model, with a title, description, image, rating and a button that has a
 * randomly tinted background. A click on the button or on the card opens the model's link in the
 * browser. The adapter keeps a slot for each position that holds that page's CardView while it
 * exists. instantiateItem fills the slot and destroyItem clears it, so CardPageListener can change
 * elevation and scale on live cards only. The first inflated card fixes baseElevation for every
 * card.
 */
package ixbezo.cucumbering.ui.widget.cards

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import app.data.remote.util.AdConstants
import app.storage.AppUtils
import app.storage.RandomUtil
import ixbezo.cucumbering.data.model.DudeModel
import ixbezo.cucumbering.ui.screen.owner.HostActivity
import ixbezo.cucumbering.view.R

class CardPagerAdapter(
    private val context: Context,
    private val models: List<DudeModel>?
) : PagerAdapter(), StartupGate {

    /**
     * Indexed by page position. A slot is null while that page is not instantiated.
     */
    private val cardViews = ArrayList<CardView?>()

    var baseElevation: Float = 0f
        private set

    init {
        // Pre-filling with nulls lets instantiateItem assign by index. With null or empty models
        // the list stays empty.
        if (models != null && models.isNotEmpty()) {
            repeat(models.size) { cardViews.add(null) }
        }
    }

    // shows loading on the host, fills in the link's placeholders and opens it
    private fun openUrl(url: String?) {
        if (context is HostActivity) {
            context.setLoading(true)
        }

        // url must be non-null. {SOURCE} always becomes "1", so "…?s={SOURCE}" turns into "…?s=1".
        val processed = url!!
            .replace("{SOURCE}", "1")
            .replace("{ADS_TYPE}", AdConstants.ADS_TYPE)

        AppUtils.openInBrowser(context, processed)
    }

    private fun bindView(model: DudeModel, view: View) {
        val titleTxt = view.findViewById<TextView>(R.id.titleTextView)
        val contentTxt = view.findViewById<TextView>(R.id.contentTextView)
        val actionBtn = view.findViewById<Button>(R.id.actionButton)
        actionBtn.text = model.buttonText

        val imageView = view.findViewById<ImageView>(R.id.adImage)
        Picasso.get()
            .load(model.imageUrl)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .into(imageView)

        titleTxt.text = model.title
        contentTxt.text = model.description

        actionBtn.setOnClickListener { openUrl(model.url) }

        // button background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A colour index is drawn separately on each bind, so the same model can get a
            // different colour after its page is recreated.
            actionBtn.background.setTint(
                ContextCompat.getColor(
                    context,
                    AdConstants.buttonColors[
                            RandomUtil.AdOrderProvider.randomBetween(
                                0,
                                AdConstants.buttonColors.size - 1
                            )
                    ]
                )
            )
        } else {
            // setTint is only available from Lollipop, so older devices tint through a SRC_IN
            // colour filter instead.
            actionBtn.background.setColorFilter(
                ContextCompat.getColor(
                    context,
                    AdConstants.buttonColors[
                            RandomUtil.AdOrderProvider.randomBetween(
                                0,
                                AdConstants.buttonColors.size - 1
                            )
                    ]
                ),
                PorterDuff.Mode.SRC_IN
            )
        }

        // also open when card is clicked
        view.findViewById<View>(R.id.cardView).setOnClickListener {
            openUrl(model.url)
        }

        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        ratingBar.rating = model.rating
    }

    fun getCardView(position: Int): CardView? = cardViews[position]

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // Clearing the slot makes getCardView return null, and the listener skips null cards
        // through ?.let.
        cardViews[position] = null
    }

    /**
     * models must be non-null here and in instantiateItem, or the !! throws.
     */
    override fun getCount(): Int = models!!.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.card_layout, container, false)
        container.addView(view)

        val model = models!![position]
        bindView(model, view)

        val card = view.findViewById<CardView>(R.id.cardView)
        // Only the first inflated card sets the base. Every later card is measured against that
        // same value.
        if (baseElevation == 0f) baseElevation = card.cardElevation
        // Eight times the base leaves room for the listener's peak of base+7·base, so the shadow
        // is not clipped.
        card.maxCardElevation = baseElevation * 8
        cardViews[position] = card

        return view
    }

    /**
     * A match is found by identity, because instantiateItem returns the inflated view itself as
     * the page key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
