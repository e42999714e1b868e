/*
 * Drives a RecyclerView that shows reservable spaces first, then rentables, then one shared footer
 * row. The footer row exists only when at least one space reports that it requires a footer.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all rely on the same position layout:
 * view type 0 for the space block, 1 for the rentable block and 2 for whatever follows.
 * updateReservables swaps both lists and triggers a full rebind. Space rows forward taps to the
 * click callback, and for users whose status is "future" they also show section headers where
 * before/after move-in availability changes. Rentable rows only display text.
 */
package com.garberen.android.ui.reservations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.Application;
import com.garberen.android.model.Rentable;
import com.garberen.android.model.ReservableSpace;
import com.garberen.android.ui.sharedcomponents.SharedViewHolderFactory;
import com.garberen.android.util.ImageUrlLoader;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import java.text.DecimalFormat;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ReservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the space bound to whichever space row the user taps; it is never called for
     * rentable or footer rows.
     */
    private final Function1<? super ReservableSpace, Unit> onReservableSpaceClick;
    private List<ReservableSpace> reservableSpaces;
    private List<Rentable> rentables;

    public ReservationsAdapter(Function1<? super ReservableSpace, Unit> onReservableSpaceClick) {
        this.onReservableSpaceClick = onReservableSpaceClick;

        // Starting with empty lists lets the count and view-type logic run safely before the first
        // updateReservables call, producing zero rows.
        this.reservableSpaces = CollectionsKt.emptyList();
        this.rentables = CollectionsKt.emptyList();
    }

    @Override
    public int getItemCount() {
        // One extra row for the shared footer when any space requires it
        boolean hasFooter = false;
        for (ReservableSpace reservableSpace : reservableSpaces) {
            if (reservableSpace.requiresFooter()) {
                hasFooter = true;
                break;
            }
        }
        // For example, 3 spaces and 2 rentables, where any one space requires a footer, give 3 + 2
        // + 1 = 6 rows, with the footer at position 5.
        return reservableSpaces.size() + rentables.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 spaces and 2 rentables, positions 0-2 map to type 0, positions 3-4 map to type 1,
        // and position 5 maps to type 2. Any position past the two lists is treated as the footer.
        if (position < reservableSpaces.size()) {
            return 0;
        }
        if (position < (reservableSpaces.size() + rentables.size())) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders match neither branch, so they receive no binding here.
        if (holder instanceof ReservableSpaceViewHolder) {
            // Each branch cross-checks the holder type against the position range, so a mismatch
            // between view type and position fails loudly instead of reading the wrong list.
            if (!(position < reservableSpaces.size())) {
                throw new IllegalArgumentException("Position is not within expected bounds");
            }
            ReservableSpace reservableSpace = reservableSpaces.get(position);
            ((ReservableSpaceViewHolder) holder).bindReservableSpace(reservableSpace, position);
        } else if (holder instanceof RentableViewHolder) {
            if (!(position >= reservableSpaces.size())) {
                throw new IllegalArgumentException("Position is not within expected bounds");
            }
            // Rentable positions are offset by the space count; for example, position 4 with 3
            // spaces reads rentables[1].
            int rentableIndex = position - reservableSpaces.size();
            Rentable rentable = rentables.get(rentableIndex);
            ((RentableViewHolder) holder).bindRentable(rentable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These cases must stay in step with the numbers returned by getItemViewType.
        switch (viewType) {
            case 0: {
                View itemView = ViewUtilsKt.inflate(parent, R.layout.row_reservable_space);
                return new ReservableSpaceViewHolder(itemView);
            }
            case 1: {
                View itemView = ViewUtilsKt.inflate(parent, R.layout.row_rentable);
                return new RentableViewHolder(itemView);
            }
            case 2:
                // The footer holder comes from the shared factory rather than from a layout
                // inflated here.
                return SharedViewHolderFactory.create(parent);
            default:
                throw new IllegalArgumentException("Unknown view type " + viewType);
        }
    }

    public final void updateReservables(List<ReservableSpace> reservableSpaces, List<Rentable> rentables) {
        // Both lists are kept by reference, so callers should hand in new lists rather than mutate
        // the ones already passed.
        this.reservableSpaces = reservableSpaces;
        this.rentables = rentables;
        // A full data-set change is used because the row count, including whether the footer
        // exists, can change with any update.
        this.notifyDataSetChanged();
    }

    public final class ReservableSpaceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind and read when the row is clicked; it stays null until the first bind,
         * and a tap in that state does nothing.
         */
        private ReservableSpace reservableSpace;

        public ReservableSpaceViewHolder(View itemView) {
            super(itemView);

            // The listener is registered once per holder but reads the field at click time, so a
            // recycled holder reports the space it is currently bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ReservableSpace reservableSpace = ReservableSpaceViewHolder.this.reservableSpace;
                    if (reservableSpace != null) {
                        onReservableSpaceClick.invoke(reservableSpace);
                    }
                }
            });
        }

        public final void bindReservableSpace(ReservableSpace reservableSpace, int position) {
            this.reservableSpace = reservableSpace;

            // Section headers are handled only when the current user's status equals "future".
            if (Intrinsics.areEqual(Application.getInstance().getCurrentUser().getStatus(), "future")) {
                // The first space row always gets a header naming its availability group.
                if (position == 0) {
                    TextView rowTypeOfReservableSpaceTv = itemView.findViewById(R.id.rowTypeOfReservableSpaceTv);
                    rowTypeOfReservableSpaceTv.setVisibility(View.VISIBLE);
                    String typeOfSpace;
                    if (reservableSpace.isAvailableBeforeMoveIn()) {
                        typeOfSpace = this.itemView.getContext().getString(R.string.label_available_before_move_in_date);
                    } else {
                        typeOfSpace = this.itemView.getContext().getString(R.string.label_available_after_move_in_date);
                    }
                    rowTypeOfReservableSpaceTv.setText(typeOfSpace);
                } else {
                    // A later row shows a header only when its before-move-in flag differs from
                    // the previous space's flag. For example, flags true, true, false put headers
                    // on rows 0 and 2. The adapter position is used to index the outer list.
                    if (reservableSpace.isAvailableBeforeMoveIn() != reservableSpaces.get(position - 1).isAvailableBeforeMoveIn()) {
                        TextView rowTypeOfReservableSpaceTv = itemView.findViewById(R.id.rowTypeOfReservableSpaceTv);
                        rowTypeOfReservableSpaceTv.setVisibility(View.VISIBLE);
                        String typeOfSpace;
                        if (reservableSpace.isAvailableBeforeMoveIn()) {
                            typeOfSpace = this.itemView.getContext().getString(R.string.label_available_before_move_in_date);
                        } else {
                            typeOfSpace = this.itemView.getContext().getString(R.string.label_available_after_move_in_date);
                        }
                        rowTypeOfReservableSpaceTv.setText(typeOfSpace);
                    } else {
                        TextView rowTypeOfReservableSpaceTv = itemView.findViewById(R.id.rowTypeOfReservableSpaceTv);
                        rowTypeOfReservableSpaceTv.setVisibility(View.GONE);
                    }
                }
            }

            TextView rowReservableSpaceName = itemView.findViewById(R.id.rowReservableSpaceName);
            rowReservableSpaceName.setText(reservableSpace.getName());

            ImageView rowReservableSpaceImage = itemView.findViewById(R.id.rowReservableSpaceImage);
            // Rows are recycled, so every branch below resets its views explicitly.
            // setImageResource(0) clears an image left over from a previous binding.
            rowReservableSpaceImage.setVisibility(reservableSpace.getImageUrl() != null ? View.VISIBLE : View.GONE);
            if (reservableSpace.getImageUrl() != null) {
                ImageUrlLoader.loadImage(rowReservableSpaceImage, reservableSpace.getImageUrl());
            } else {
                rowReservableSpaceImage.setImageResource(0);
            }

            TextView rowReservableSpaceDescription = itemView.findViewById(R.id.rowReservableSpaceDescription);
            // The description view is shown only for non-null, non-blank text, but the text is
            // assigned in every case.
            rowReservableSpaceDescription.setVisibility(reservableSpace.getDescription() != null && !StringsKt.isBlank(reservableSpace.getDescription()) ? View.VISIBLE : View.GONE);
            rowReservableSpaceDescription.setText(reservableSpace.getDescription());

            Group rowReservableSpaceMaximumReservationTimeGroup = itemView.findViewById(R.id.rowReservableSpaceMaximumReservationTimeGroup);
            rowReservableSpaceMaximumReservationTimeGroup.setVisibility(reservableSpace.getMaximumReservationTimeHours() != null ? View.VISIBLE : View.GONE);

            if (reservableSpace.getMaximumReservationTimeHours() != null) {
                // The default pattern drops trailing zero fractions; for example, 2.0 becomes "2"
                // and 1.5 becomes "1.5" in a locale that uses a dot as the decimal separator.
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalSeparatorAlwaysShown(false);
                String formattedTime = decimalFormat.format(reservableSpace.getMaximumReservationTimeHours().doubleValue());

                // The formatted number is inserted into a localized string resource rather than
                // concatenated.
                String formattedTextForLabel = itemView.getContext().getString(R.string.formatted_maximum_reservation_time_hours, formattedTime);

                TextView rowReservableSpaceMaximumReservationTime = itemView.findViewById(R.id.rowReservableSpaceMaximumReservationTime);
                rowReservableSpaceMaximumReservationTime.setText(formattedTextForLabel);

            }
            // Spaces that require contacting staff show a phone icon and contact text. Others show
            // a chevron, and each branch updates the icon's content description to match for
            // accessibility.
            if (reservableSpace.requiresContactingStaff()) {
                ImageView rowReservableSpaceSelectIcon = itemView.findViewById(R.id.rowReservableSpaceSelectIcon);
                rowReservableSpaceSelectIcon.setImageResource(R.drawable.md_phone);
                rowReservableSpaceSelectIcon.setContentDescription(itemView.getContext().getString(R.string.content_description_reservable_space_call_staff_icon));

                TextView rowReservableSpaceContactStaffText = itemView.findViewById(R.id.rowReservableSpaceContactStaffText);
                rowReservableSpaceContactStaffText.setVisibility(View.VISIBLE);
            } else {
                ImageView rowReservableSpaceSelectIcon = itemView.findViewById(R.id.rowReservableSpaceSelectIcon);
                rowReservableSpaceSelectIcon.setImageResource(R.drawable.md_angle_right);
                rowReservableSpaceSelectIcon.setContentDescription(itemView.getContext().getString(R.string.content_description_reservable_space_select_this_icon));

                TextView rowReservableSpaceContactStaffText = itemView.findViewById(R.id.rowReservableSpaceContactStaffText);
                rowReservableSpaceContactStaffText.setVisibility(View.GONE);
            }

            ImageView rowReservableSpaceViewBillableIcon = itemView.findViewById(R.id.rowReservableSpaceViewBillableIcon);
            // The billable marker depends only on the space's billable flag.
            rowReservableSpaceViewBillableIcon.setVisibility(reservableSpace.isBillable() ? View.VISIBLE : View.GONE);

            // Virtual appointments get a label and a light blue background. Other rows are reset
            // to white so a recycled row does not keep the blue.
            if (reservableSpace.isVirtualAppointment()) {
                TextView rowReservableSpaceVirtualAppt = itemView.findViewById(R.id.rowReservableSpaceVirtualAppt);
                rowReservableSpaceVirtualAppt.setVisibility(View.VISIBLE);

                ConstraintLayout rowReservableSpaceContainer = itemView.findViewById(R.id.rowReservableSpaceContainer);
                rowReservableSpaceContainer.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lightBlue));
            } else {
                TextView rowReservableSpaceVirtualAppt = itemView.findViewById(R.id.rowReservableSpaceVirtualAppt);
                rowReservableSpaceVirtualAppt.setVisibility(View.GONE);

                ConstraintLayout rowReservableSpaceContainer = itemView.findViewById(R.id.rowReservableSpaceContainer);
                rowReservableSpaceContainer.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            }
        }
    }

    public final class RentableViewHolder extends RecyclerView.ViewHolder {
        public RentableViewHolder(View itemView) {
            super(itemView);
        }

        public final void bindRentable(Rentable rentable) {
            // All four text views are overwritten on every bind, so recycled rentable rows carry
            // no stale text.
            TextView rowRentableName = itemView.findViewById(R.id.rowRentableName);
            rowRentableName.setText(rentable.getName());

            TextView rowRentableDescription = itemView.findViewById(R.id.rowRentableDescription);
            rowRentableDescription.setText(rentable.getDescription());

            TextView rowRentableInstructions = itemView.findViewById(R.id.rowRentableInstructions);
            rowRentableInstructions.setText(rentable.getInstructions());

            TextView rowRentableAvailability = itemView.findViewById(R.id.rowRentableAvailability);
            String format = "%d of %d available for rental.";
            // For example, 3 available of 10 total produces "3 of 10 available for rental."
            String formattedText = String.format(format, rentable.getAvailableCount(), rentable.getTotalCount());
            rowRentableAvailability.setText(formattedText);
        }
    }
}
