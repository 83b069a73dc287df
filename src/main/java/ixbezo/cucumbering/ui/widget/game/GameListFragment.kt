/*
 * Shows a list of games in a RecyclerView built in code. onCreateView takes the list from
 * DataCenter.gameDataHeader when that is not empty. Otherwise a main-thread coroutine asks
 * MoreFuncRepository, decodes the answer with UrlSafeCodec and sets the adapter when the answer
 * arrives. Both paths run the JSON through parseGames, and the Builder supplies the item layout
 * and placeholder that the adapter reads from the arguments.
 */
package ixbezo.cucumbering.ui.widget.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.remote.UrlSafeCodec
import app.repository.MoreFuncRepository
import app.storage.DataCenter
import com.squareup.picasso.Picasso
import ixbezo.cucumbering.ui.widget.game.model.GameItem
import ixbezo.cucumbering.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Lists the games (icon and title, in the builder's item layout) of the game list that the config
 * sync stored, or else of the one the remote service gives now. A tap is handed to the listener.
 */
class GameListFragment : Fragment() {
    private var listener: OnGameClickListener? = null
    /**
     * Cancelled in onDestroyView, so a remote load still running does not touch the list after the
     * view is gone.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    interface OnGameClickListener {
        fun onGameClick(item: GameItem)
    }

    fun setOnGameClickListener(listener: OnGameClickListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws when the fragment was not made through Builder, since Builder is the code that
        // sets these arguments.
        val args = requireArguments()
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val stored = DataCenter.obtain(requireContext())!!.gameDataHeader
        if (!stored.isNullOrEmpty()) {
            recyclerView.adapter = GameAdapter(parseGames(stored), args.getInt(ARG_ITEM_LAYOUT), args.getInt(ARG_PLACEHOLDER))
        } else {
            // Without a stored list, the view starts empty and gets an adapter only if the load
            // returns non-empty data. An empty answer or any exception leaves it with no rows.
            val app = requireActivity().application
            scope.launch {
                try {
                    val data = MoreFuncRepository(app).loadMoreData(true)?.data
                    if (!data.isNullOrEmpty()) {
                        val games = parseGames(UrlSafeCodec.decodeUrlSafe(data))
                        recyclerView.adapter = GameAdapter(games, args.getInt(ARG_ITEM_LAYOUT), args.getInt(ARG_PLACEHOLDER))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return recyclerView
    }

    override fun onDestroyView() {
        scope.cancel()
        super.onDestroyView()
    }

    /**
     * An inner class, so each click reads the fragment's current listener, and a listener set
     * after the list is built still gets taps.
     */
    private inner class GameAdapter(
        private val games: List<GameItem>,
        private val itemLayout: Int,
        private val placeholder: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val game = games[position]
            // The item layout must contain gameIcon and gameTitle, or the !! throws.
            val icon = holder.itemView.findViewById<ImageView>(R.id.gameIcon)!!
            holder.itemView.findViewById<TextView>(R.id.gameTitle)!!.text = game.title
            // parseGames turns a missing icon into an empty string, so this check is what shows
            // the placeholder for such a game.
            if (game.icon.isNullOrEmpty()) icon.setImageResource(placeholder)
            else Picasso.get().load(game.icon).placeholder(placeholder).error(placeholder).into(icon)
            holder.itemView.setOnClickListener { listener?.onGameClick(game) }
        }
    }

    /** Gives the fragment its placeholder image and item layout (with gameIcon and gameTitle). */
    class Builder {
        private var placeholder = 0
        private var itemLayout = R.layout.item_game_item_custom

        fun setPlaceholder(placeholder: Int): Builder {
            this.placeholder = placeholder
            return this
        }

        fun setItemLayout(itemLayout: Int): Builder {
            this.itemLayout = itemLayout
            return this
        }

        /**
         * Keeps the choices in the arguments rather than in fields, so they survive the system
         * recreating the fragment.
         */
        fun build(): GameListFragment {
            val fragment = GameListFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_PLACEHOLDER, placeholder)
                putInt(ARG_ITEM_LAYOUT, itemLayout)
            }
            return fragment
        }
    }

    companion object {
        private const val ARG_PLACEHOLDER = "placeholder"
        private const val ARG_ITEM_LAYOUT = "item_layout"

        /** The games of a list {"list_game": [{"url", "title", "rotate", "icon"}, ...]}. */
        private fun parseGames(json: String): List<GameItem> {
            // A missing or non-array list_game gives an empty list, and mapNotNull drops entries
            // that are not objects. Missing fields come out as empty strings and rotate as 0: for
            // example {"title": "A"} gives url "", title "A", rotate 0 and icon "".
            val list = JSONObject(json).optJSONArray("list_game") ?: return emptyList()
            return (0 until list.length()).mapNotNull { list.optJSONObject(it) }.map {
                GameItem().apply {
                    url = it.optString("url")
                    title = it.optString("title")
                    rotate = it.optInt("rotate")
                    icon = it.optString("icon")
                }
            }
        }
    }
}
