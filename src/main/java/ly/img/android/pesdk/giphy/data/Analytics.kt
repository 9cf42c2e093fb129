/*
 * Gson model holding optional onclick, onload and onsent entries, kept from code shrinking so
 * reflection still finds its fields.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Analytics(
    @field:SerializedName("onclick") val onclick: Onclick?,
    @field:SerializedName("onload") val onload: Onload?,
    @field:SerializedName("onsent") val onsent: Onsent?
)
