/*
 * Carries one in-house campaign entry and lets it travel in a Parcel, for example inside an Intent
 * or a Bundle. The parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them, and CREATOR is what Android looks up to rebuild instances.
 */
package ixbezo.cucumbering.data.model

import android.os.Parcel
import android.os.Parcelable

/** One entry of the in-house campaign (an app or page it promotes). */
class DudeModel() : Parcelable {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var iconUrl: String? = null
    var imageUrl: String? = null
    /** The link, with the {SOURCE} and {ADS_TYPE} placeholders its openers fill. */
    var url: String? = null
    var buttonText: String? = null
    var rating: Float = 0f

    /**
     * The read order here must match writeToParcel one to one, so a new field has to go at the
     * same position in both.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        iconUrl = parcel.readString()
        imageUrl = parcel.readString()
        url = parcel.readString()
        buttonText = parcel.readString()
        rating = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(iconUrl)
        parcel.writeString(imageUrl)
        parcel.writeString(url)
        parcel.writeString(buttonText)
        parcel.writeFloat(rating)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which the Parcelable lookup requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DudeModel> {
            override fun createFromParcel(parcel: Parcel) = DudeModel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DudeModel>(size)
        }
    }
}
