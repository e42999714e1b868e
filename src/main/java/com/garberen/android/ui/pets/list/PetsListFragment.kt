/*
 * Shows the pet list, switching between a spinner, the list and an empty view according to
 * PetsListViewModel states, and sends users to the add or edit screens. The list ViewModel is
 * built with the repository held by the activity-scoped PetsViewModel, so both use the same data.
 * The view is inflated in onCreateView, and state observation starts in onActivityCreated once the
 * view exists. Every navigation goes through a check that the controller is still on the list
 * destination.
 */
package com.garberen.android.ui.pets.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.ResourceIds
import com.garberen.android.ui.pets.PetsViewModel
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R

class PetsListFragment : BaseFragment() {
    override val title = "Pets List"
    override val screenName: String
        get() = title

    /**
     * Created with the fragment rather than with its view, so the same adapter and its submitted
     * list outlive view recreation; row edit clicks call onPetEditClick.
     */
    private val adapter = PetsAdapter(::onPetEditClick)
    /**
     * Stays true only until the first Loaded state, so an empty list redirects to add-pet once per
     * fragment instance, and later empty results just show the empty view.
     */
    private var initialLoad = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // We retrieve the parent view model in order to share the repository.
        // Thus, this view model will hold the same repository as the parent.
        val parentViewModel = ViewModelProviders.of(requireActivity()).get(PetsViewModel::class.java)
        val viewModel = ViewModelProviders.of(this, PetsListViewModelFactory(parentViewModel.repository)).get(PetsListViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView lookups below only run while a view exists.
        viewModel.petsState.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer

            val loading = requireView().findViewById<ProgressBar>(ResourceIds.petsListLoading)
            // The spinner is visible only for Loading; Loaded and Error both hide it.
            loading.visibility = when (it) {
                PetsListState.Loading -> View.VISIBLE
                else -> View.GONE
            }

            when (it) {
                is PetsListState.Loaded -> {
                    val pets = it.pets
                    adapter.submitList(pets)

                    // If the pets list if empty, go to the add pet prompt
                    if (pets.isEmpty() && initialLoad) {
                        navigateToAddPet()
                    }

                    // Set the initial load toggle that no longer requires navigating to add pet on empty
                    initialLoad = false

                    // The empty view and the recycler are never shown together: zero pets shows
                    // the empty view, and any other count shows the list.
                    val emptyView = requireView().findViewById<ConstraintLayout>(ResourceIds.petsListEmptyView)
                    emptyView.visibility = when {
                        pets.isEmpty() -> View.VISIBLE
                        else -> View.GONE
                    }

                    val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.petsListRecycler)
                    recyclerView.visibility = when {
                        pets.isEmpty() -> View.GONE
                        else -> View.VISIBLE
                    }
                }
                is PetsListState.Error -> {
                    showSnackbar(requireView(), it.message)
                }
                // Loading needs nothing beyond the spinner handled above.
                PetsListState.Loading -> Unit
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pets_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(ResourceIds.petsListRecycler)
        // The list adapter is wrapped in EmptyRegisterAdapter, which is given the add-pet
        // navigation as a lambda.
        recyclerView.adapter = EmptyRegisterAdapter(adapter) { navigateToAddPet() }

        val button = view.findViewById<Button>(ResourceIds.petsListEmptyRegisterButton)
        button.setOnClickListener(
            AddPetClickListener(500, 500, this)
        )

        return view
    }

    private fun navigateToAddPet() {
        val currentDestination = NavHostFragment.findNavController(this).currentDestination
        // Navigating only from the list destination ignores repeated triggers, such as the
        // automatic redirect followed by a tap, once the controller has moved on; the list's
        // action would throw if called from another destination.
        if (currentDestination != null && currentDestination.id == R.id.petsListFragment) {
            val action = PetsListFragmentDirections.actionPetsListFragmentToAddPet()
            NavHostFragment.findNavController(this).navigate(action)
        }
    }

    private fun onPetEditClick(petId: String) {
        val currentDestination = NavHostFragment.findNavController(this).currentDestination
        if (currentDestination != null && currentDestination.id == R.id.petsListFragment) {
            val action = PetsListFragmentDirections.actionPetsListFragmentToEditPet(petId)
            NavHostFragment.findNavController(this).navigate(action)
        }
    }

    /**
     * Passes clickDelay to DebouncedClickListener and sends each click it lets through to the
     * guarded navigateToAddPet.
     */
    private class AddPetClickListener(
        firstClickDelay: Long,
        clickDelay: Long,
        private val fragment: PetsListFragment
    ) : DebouncedClickListener(clickDelay) {
        override fun onDebouncedClick(v: View) {
            fragment.navigateToAddPet()
        }
    }
}
