package app.storage

import android.content.Context
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.data.model.RewardSlot
import java.util.Random

/**
 * Random numbers of the ads layer. randomInt, randomInRange, randomBetween and nextInt are one
 * random between min and max, both included; pick orders ad types at random, weighted by their
 * remaining quota.
 */
class RandomUtil {
    companion object AdOrderProvider {
        private val random = Random()

        @JvmStatic
        fun randomBetween(min: Int, max: Int): Int =
            if (max <= min) min else min + random.nextInt(max - min + 1)

        @JvmStatic
        fun randomInt(min: Int, max: Int): Int = randomBetween(min, max)

        @JvmStatic
        fun randomInRange(min: Int, max: Int): Int = randomBetween(min, max)

        @JvmStatic
        fun nextInt(min: Int, max: Int): Int = randomBetween(min, max)

        /**
         * The types of the slots with quota left, in a random order where a slot comes earlier the
         * more it has left: each place is drawn among the slots not yet placed with a chance of
         * remaining / total remaining. Slots with nothing left are not in the order.
         */
        @JvmStatic
        fun pick(slots: List<RewardSlot>?): List<AdType> {
            val pool = slots.orEmpty().filter { it.remaining > 0 }.toMutableList()
            val order = ArrayList<AdType>()
            while (pool.isNotEmpty()) {
                var draw = random.nextInt(pool.sumOf { it.remaining })
                val chosen = pool.first { slot -> (draw < slot.remaining).also { draw -= slot.remaining } }
                pool.remove(chosen)
                order.add(chosen.type)
            }
            return order
        }

        /**
         * The order in which the interstitial networks are tried: the networks of the stored
         * AppAmong with a share, at random weighted by their shares; null without a stored AppAmong.
         */
        @JvmStatic
        fun getAdOrder(context: Context): List<AdType>? {
            val among = DataCenter.obtain(context)!!.appAmongConfig ?: return null
            return pick(listOf(
                RewardSlot(AdType.TYPE_GG, among.gg, 0),
                RewardSlot(AdType.TYPE_UNITY, among.unity, 0),
                RewardSlot(AdType.TYPE_MOPUB, among.mopub, 0),
                RewardSlot(AdType.TYPE_OWNER, among.owner, 0)
            ))
        }
    }
}
