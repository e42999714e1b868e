/*
 * Wraps PetsAdapter and adds one register row after its pets. The extra row is last, so each pet
 * keeps the same position in both adapters. That lets view types, holders, binding and change
 * notifications pass to and from the pets adapter unchanged, with only the final position handled
 * here. With no pets the list shows just the register row.
 */
package com.garberen.android.ui.pets.list

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R

/**
 * Shows the pets of [petsAdapter] followed by one row with a button to register another pet.
 */
class EmptyRegisterAdapter(
    private val petsAdapter: PetsAdapter,
    private val onRegisterClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // The pets adapter's changes are passed on as changes of this adapter's rows.
        petsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyItemRangeChanged(positionStart, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = notifyItemRangeChanged(positionStart, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // A moved range is passed on one item at a time: moving 2 items from 0 to 5 sends
                // 0→5, then 1→6.
                for (i in 0 until itemCount) notifyItemMoved(fromPosition + i, toPosition + i)
            }
        })
    }

    /**
     * Pets plus the register row: 3 pets give 4 rows, and the register row sits at position 3.
     */
    override fun getItemCount() = petsAdapter.itemCount + 1

    override fun getItemViewType(position: Int) = if (position < petsAdapter.itemCount) TYPE_PET else TYPE_REGISTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_PET) petsAdapter.onCreateViewHolder(parent, viewType) else RegisterViewHolder(parent.inflate(R.layout.row_pet_register))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The register row has nothing to bind; its click listener is set when its holder is
        // created.
        if (holder is PetsAdapter.PetViewHolder) petsAdapter.onBindViewHolder(holder, position)
    }

    private inner class RegisterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<Button>(R.id.rowPetRegisterButton).setOnClickListener { onRegisterClick() }
        }
    }

    private companion object {
        const val TYPE_PET = 0
        const val TYPE_REGISTER = 1
    }
}
