package app.storage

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

}
