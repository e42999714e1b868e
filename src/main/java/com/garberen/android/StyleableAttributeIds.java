package com.garberen.android;

/*
* Arrays of raw attribute resource ids.
* */
public final class StyleableAttributeIds {
    /**
     * Position within each array is significant; secondAttrIds keeps ascending order.
     */
    public static final int[] firstAttrIds = {2130968615};
    public static final int[] secondAttrIds = {2130968850, 2130968851};
    public static final int[] thirdAttrIds = {2130969090};
}
