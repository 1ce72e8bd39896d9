/*
 * Shows a fixed list of countries, and each row reports its country to onSelected when tapped. The
 * list is given at construction and is never changed here.
 */
package auth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import common.CountryFlags
import model.CountryInfo

class CountryAdapter(
    private val countries: List<CountryInfo>,
    private val onSelected: (CountryInfo) -> Unit
) : RecyclerView.Adapter<CountryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val country = countries[position]
        with(holder.itemView) {
            // Shows the name followed by the phone code with a plus added here; for example, code
            // 44 is shown as "... +44".
            findViewById<TextView>(R.id.itemCountryNameTextView).text = "${country.name} +${country.phoneCode}"
            // Flags are looked up by the lowercased ISO code. When no flag is found, the image
            // view is left untouched.
            CountryFlags.getFlagResId(country.isoCode.lowercase())
                ?.let { findViewById<ImageView>(R.id.itemCountryFlagImageView).setImageResource(it) }
            setOnClickListener { onSelected(country) }
        }
    }

    override fun getItemCount() = countries.size
}
