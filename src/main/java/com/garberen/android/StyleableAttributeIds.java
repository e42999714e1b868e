package com.garberen.android;

import com.garberen.thefranklinjohnstongroup.R;

/*
* Arrays of raw attribute resource ids.
* */
public final class StyleableAttributeIds {
    /**
     * Position within each array is significant; datePickerView keeps ascending order.
     */
    public static final int[] addPhotoView = {R.attr.addPhotoLabel};
    public static final int[] datePickerView = {R.attr.datePickerLabel, R.attr.datePickerMode};
    public static final int[] iWantToActionView = {R.attr.iwtAction};
}
