package com.garberen.android;

import com.garberen.thefranklinjohnstongroup.R;

/*
* Arrays of raw attribute resource ids.
* */
public final class StyleableAttributeIds {
    /**
     * Position within each array is significant; secondAttrIds keeps ascending order.
     */
    public static final int[] firstAttrIds = {R.attr.addPhotoLabel};
    public static final int[] secondAttrIds = {R.attr.datePickerLabel, R.attr.datePickerMode};
    public static final int[] thirdAttrIds = {R.attr.iwtAction};
}
