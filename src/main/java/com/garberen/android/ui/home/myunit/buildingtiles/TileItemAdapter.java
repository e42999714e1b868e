/*
 * Shows a list of tile items in a RecyclerView and acts on taps according to each item's type
 * string. onBindViewHolder hands the item at a position to the holder's bind, which sets the
 * title, the subtitle and the arrow visibility. The holder's onClick looks the item up again by
 * adapter position. It then opens an HTML screen, a custom tab or an attachment link, or does
 * nothing. The activity is kept for starting those screens. items is a public field read by both
 * binding and clicking, so replacing it needs a notify call before the rows match.
 */
package com.garberen.android.ui.home.myunit.buildingtiles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.model.TileItem;
import com.garberen.android.util.DateFormats;
import com.garberen.android.util.LinkOpener;
import com.garberen.android.util.Logger;
import com.garberen.thefranklinjohnstongroup.R;

import java.util.List;

class TileItemAdapter extends RecyclerView.Adapter<TileItemAdapter.TileItemViewHolder> {

    private final Activity activity;
    public List<TileItem> items;

    TileItemAdapter(Activity activity, List<TileItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TileItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public TileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_item_list_row, parent, false);
        return new TileItemViewHolder(itemView);
    }

    class TileItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View itemView;
        final TextView title;
        final TextView subtitle;
        final ImageView arrow;

        TileItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.title = itemView.findViewById(R.id.tile_item_title);
            this.subtitle = itemView.findViewById(R.id.tile_item_subtitle);
            this.arrow = itemView.findViewById(R.id.tile_item_row_arrow);
            // The click listener is set once per holder, not per bind, which is why onClick must
            // find the current item by position.
            itemView.setOnClickListener(this);
        }

        void bind(TileItem tileItem) {
            String titleString = tileItem.getTitle();
            // TextUtils.isEmpty treats null and an empty string alike, so a missing title
            // collapses the title view instead of leaving a blank line.
            if (!TextUtils.isEmpty(titleString)) {
                title.setText(titleString);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            // Inline items show their HTML content as the subtitle, which stays visible even when
            // empty. Other types use the plain subtitle, hidden when it is null or empty. The type
            // must be non-null here because equals is called on it.
            if (tileItem.getType().equals("inline")) {
                CharSequence spannedString = DateFormats.fromHtmlTrimmed(tileItem.getContent());
                subtitle.setText(spannedString);
                subtitle.setVisibility(View.VISIBLE);
            } else {
                subtitle.setText(tileItem.getSubtitle());
                if (TextUtils.isEmpty(tileItem.getSubtitle())) {
                    subtitle.setVisibility(View.GONE);
                } else {
                    subtitle.setVisibility(View.VISIBLE);
                }
            }

            // Only tiles that open something show the arrow.
            if (!(tileItem.getType().equals("basic") || tileItem.getType().equals("inline"))) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so text lines up across rows
                // with and without an arrow.
                arrow.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Read at tap time, so the item is the one currently in this row even after recycling.
            int position = getAdapterPosition();
            TileItem tileItem = items.get(position);
            switch (tileItem.getType()) {
                case "html":
                    Intent intent = TileItemActivity.createIntent(activity, tileItem.getType(), tileItem.getContent(), tileItem.getTitle());
                    activity.startActivity(intent);
                    break;
                case "web":
                    LinkOpener.openCustomTab(tileItem.getContent(), activity);
                    break;
                case "attachment":
                    String url = tileItem.getAttachmentUrl();
                    // Only http and https addresses are opened with ACTION_VIEW. Any other scheme
                    // is ignored without feedback.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Intent attachmentIntent = new Intent(Intent.ACTION_VIEW);
                        attachmentIntent.setData(Uri.parse(url));
                        activity.startActivity(attachmentIntent);
                    }
                    break;
                // inline and basic are listed so they do nothing silently instead of reaching the
                // unknown-type warning.
                case "inline":
                case "basic":
                    break;
                default:
                    Logger.logWarning("Unknown tile type: " + tileItem.getType());
                    break;
            }
        }
    }
}
