/*
 * Binds each Pet of a ListAdapter list to a row. Submitted lists are diffed with DIFF, which
 * matches rows by pet id and redraws a row only when the new Pet no longer equals the old one.
 * EmptyRegisterAdapter reuses these view holders and this binding.
 */
package com.garberen.android.ui.pets.list

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Pet
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImage
import com.garberen.thefranklinjohnstongroup.R

/** One row per pet: photo, name and kind; a tap hands the pet's id to [onEditClick]. */
class PetsAdapter(private val onEditClick: (String) -> Unit) : ListAdapter<Pet, PetsAdapter.PetViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PetViewHolder(parent.inflate(R.layout.row_pet))

    override fun onBindViewHolder(holder: PetViewHolder, position: Int) = holder.bind(getItem(position))

    inner class PetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pet: Pet) {
            itemView.findViewById<TextView>(R.id.rowPetName).text = pet.name
            // otherType wins when set; otherwise the species gets a capital first letter, so "cat"
            // shows as "Cat".
            itemView.findViewById<TextView>(R.id.rowPetSpecies).text = pet.otherType ?: pet.species.replaceFirstChar { it.uppercase() }
            itemView.findViewById<ImageView>(R.id.rowPetImage).loadImage(pet.imageUrl)
            // Set on every bind, so a recycled row opens the pet it now shows.
            itemView.setOnClickListener { onEditClick(pet.id) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Pet>() {
            override fun areItemsTheSame(oldItem: Pet, newItem: Pet) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Pet, newItem: Pet) = oldItem == newItem
        }
    }
}
