/*
 * Feeds a RecyclerView a list of building tiles, one row each, showing a title, a subtitle and a
 * remote image, with a click handler that receives the tile. setTiles swaps the whole list and
 * asks for a full rebind. getItemCount and onBindViewHolder then read that same list, so the list
 * passed in is the adapter's only data source. Rows are inflated from row_building_tile, and their
 * child views are looked up by id on every bind rather than kept in the holder.
 */
package com.garberen.android.ui.home.myunit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.ResourceIds;
import com.garberen.android.model.BuildingTile;
import com.garberen.android.util.ImageUrlLoader;
import com.garberen.android.util.TileClickListener;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BuildingTileAdapter extends RecyclerView.Adapter<BuildingTileAdapter.BuildingTileViewHolder> {

    /**
     * Starts empty, so getItemCount returns zero and no rows show until setTiles is first called.
     */
    private List<BuildingTile> tiles = CollectionsKt.emptyList();

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public void onBindViewHolder(BuildingTileAdapter.BuildingTileViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        BuildingTile buildingTile = tiles.get(position);
        View itemView = holder.itemView;
        Context context = itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The listener is rebuilt on every bind, so a recycled row never keeps the tile from its
        // previous position.
        itemView.setOnClickListener(new TileClickListener(context, buildingTile));

        TextView tileTitle = itemView.findViewById(ResourceIds.buildingTileTitle);
        Intrinsics.checkNotNullExpressionValue(tileTitle, "buildingTileTitle");
        tileTitle.setText(buildingTile.getTitle());
        TextView tileSubtitle = itemView.findViewById(ResourceIds.buildingTileSubtitle);
        Intrinsics.checkNotNullExpressionValue(tileSubtitle, "buildingTileSubtitle");
        tileSubtitle.setText(buildingTile.getSubtitle());
        ImageView tileImage = itemView.findViewById(ResourceIds.buildingTileImage);
        Intrinsics.checkNotNullExpressionValue(tileImage, "buildingTileImage");
        // Mask 6 leaves the two optional arguments at their defaults.
        ImageUrlLoader.loadUrlWithDefaults(tileImage, buildingTile.getImageUrl());
    }

    @Override
    public BuildingTileAdapter.BuildingTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return new BuildingTileAdapter.BuildingTileViewHolder(ViewUtilsKt.inflate(parent, R.layout.row_building_tile));
    }

    public static final class BuildingTileViewHolder extends RecyclerView.ViewHolder {

        public BuildingTileViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }

    public final void setTiles(List<BuildingTile> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // The given list is stored by reference. notifyDataSetChanged rebinds every visible row
        // because no per-item change is tracked.
        this.tiles = value;
        notifyDataSetChanged();
    }
}
