package app.storage

import org.telegram.messenger.Prefs

object ServerConfig {
    /**
     * These are vars, so reads see whatever value was last assigned.
     */
    var moreUrl: String = "http://api.promo.example/more"

    var gameUrl: String = "http://api.promo.example/game"

     var signKey = "YOUR_SIGN_KEY"

    fun setReserved(s: String){
        //do nothing
    }

    /**
     * The url on the server that the Prefs setting "server_address" (e.g. "http://127.0.0.1:8765")
     * names, keeping the url's path and query; the url unchanged when the setting is empty.
     */
    @JvmStatic
    fun address(url: String?): String {
        val server = Prefs.getValue("server_address", "") as? String
        if (server.isNullOrEmpty()) return url ?: ""
        val u = url ?: ""
        val hostAt = u.indexOf("://")
        val pathAt = if (hostAt < 0) -1 else u.indexOf('/', hostAt + 3)
        return server.trimEnd('/') + if (pathAt < 0) "" else u.substring(pathAt)
    }

}
