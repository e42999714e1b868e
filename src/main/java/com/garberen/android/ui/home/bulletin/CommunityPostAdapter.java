/*
 * Shows a list of community posts and routes each row's taps to replying, conversation screens, a
 * full-screen photo or deletion. The owner passes three callbacks at construction and replaces the
 * whole list through setItems, which redraws every row; getItems exposes the current list. For
 * each post, onBindViewHolder decides which buttons appear and what they do from three things:
 * whether the post is the user's own, its main message id, and how many threads it has. Deletion
 * goes through a confirmation dialog and a server request. On success, the adapter rebuilds its
 * list without that post.
 */
package com.garberen.android.ui.home.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.model.messagable.CommunityPost;
import com.garberen.android.api.ApiRequest;
import com.garberen.android.network.requests.DeleteCommunityPostRequest;
import com.garberen.android.util.ImageLoaderKt;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class CommunityPostAdapter extends RecyclerView.Adapter<CommunityPostAdapter.CommunityPostViewHolder> {

  /**
   * Used only to load the reply button's drawables. Dialogs, toasts and activity launches use the
   * row view's or the dialog's context instead.
   */
  private final Context context;
  /**
   * Called when another user's post has no main message id or exactly one thread.
   */
  private final Function1<CommunityPost, Unit> onReplyClick;
  /**
   * Called when another user's post has a main message id and a thread count other than one.
   */
  private final Function1<CommunityPost, Unit> onConversationClick;
  /**
   * Called when the user's own post has exactly one thread.
   */
  private final Function1<CommunityPost, Unit> onConversationThreadClick;
  /**
   * Starts empty, so getItemCount is 0 until setItems is called. The list is replaced whole and is
   * never changed in place by this adapter.
   */
  private List<? extends CommunityPost> items = CollectionsKt.emptyList();

  /**
   * Holds no references of its own; the adapter looks up every view by id on each bind.
   */
  public static final class CommunityPostViewHolder extends RecyclerView.ViewHolder {
    public CommunityPostViewHolder(View itemView) {
      super(itemView);
      Intrinsics.checkNotNullParameter(itemView, "itemView");
    }
  }

  /**
   * All four arguments must be non-null or the checks throw. The casts only narrow the generic
   * types.
   */
  public CommunityPostAdapter(Context mContext,
      Function1<? super CommunityPost, Unit> onReplyClick,
      Function1<? super CommunityPost, Unit> onConversationClick,
      Function1<? super CommunityPost, Unit> onConversationThreadClick) {
    super();
    Intrinsics.checkNotNullParameter(mContext, "mContext");
    Intrinsics.checkNotNullParameter(onReplyClick, "onReplyClick");
    Intrinsics.checkNotNullParameter(onConversationClick, "onConversationClick");
    Intrinsics.checkNotNullParameter(onConversationThreadClick, "onConversationThreadClick");
    this.context = mContext;
    this.onReplyClick = (Function1<CommunityPost, Unit>) onReplyClick;
    this.onConversationClick = (Function1<CommunityPost, Unit>) onConversationClick;
    this.onConversationThreadClick = (Function1<CommunityPost, Unit>) onConversationThreadClick;
  }

  /**
   * position is the index captured when the row was bound. On success, the deleted post is removed
   * from the list current at that moment, wherever it now stands.
   */
  private final void showDeleteDialog(final Context context, final CommunityPost post, final int position) {
    // Cancel just closes the dialog. Delete runs DeleteConfirmation, which sends the request.
    MaterialDialog deleteDialog = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
    deleteDialog.message(R.string.bulletin_dialog_delete, null, null);
    deleteDialog.negativeButton(R.string.cancel, null, null);
    // Deletes the post on the server once the user confirms.
    final class DeleteConfirmation extends Lambda implements Function1 {
      DeleteConfirmation() {
        // The argument tells Kotlin's Lambda base class that this function takes one parameter,
        // matching Function1.
        super(1);
      }

      @Override // kotlin.jvm.functions.Function1
      public Object invoke(Object o) {
        // The dialog passes itself in; confirm uses it only for the null check.
        confirm((MaterialDialog) o);
        return Unit.INSTANCE;
      }

      public final void confirm(MaterialDialog receiver) {
        Intrinsics.checkNotNullParameter(receiver, "it");
        // execute sends the delete for this post's id, and exactly one of the two callbacks below
        // reports the outcome to the user.
        new DeleteCommunityPostRequest(post.getId(), new ApiRequest.RequestCallback() {
          @Override
          public void onSuccess(JSONObject jsonResult) {
            Intrinsics.checkNotNullParameter(jsonResult, "jsonResult");
            ViewUtilsKt.toast(context, R.string.message_community_post_delete_success, Toast.LENGTH_SHORT);
            CommunityPostAdapter communityPostAdapter = CommunityPostAdapter.this;
            // The list is read when the response arrives, not when the dialog opened, so any
            // setItems call made in between is kept.
            Iterable<CommunityPost> items = communityPostAdapter.getItems();
            ArrayList arrayList = new ArrayList();
            int index = 0;

            // Keep every post except the deleted one.
            for (Object item : items) {
              int nextIndex = index + 1;
              // The index is used only by this check, which throws if more than Integer.MAX_VALUE
              // items are iterated. It plays no part in deciding what is kept.
              if (index < 0) {
                CollectionsKt.throwIndexOverflow();
              }

              // Compared by identity, so only the exact instance that was bound is dropped. An
              // equal but different object, for example after the list was reloaded, stays in the
              // list.
              if (item != post) {
                arrayList.add(item);
              }

              index = nextIndex;
            }

            // With items [A, B, C] and B deleted, the new list is [A, C]; a post no longer in the
            // list removes nothing. setItems then redraws every row.
            communityPostAdapter.setItems(arrayList);
          }

          @Override
          public void onFailure(Integer code, String message, ApiRequest failedRequest, JSONObject response) {
            Intrinsics.checkNotNullParameter(failedRequest, "failedRequest");
            // On failure the list is left unchanged and only a toast is shown.
            ViewUtilsKt.toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT);
          }
        }).execute();
      }
    }
    deleteDialog.positiveButton(R.string.delete, null, new DeleteConfirmation());
    deleteDialog.show();
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public int getItemCount() {
    return this.items.size();
  }

  public final List<CommunityPost> getItems() {
    // The cast returns the adapter's own list object, not a copy.
    return (List<CommunityPost>) this.items;
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public void onBindViewHolder(CommunityPostViewHolder holder, int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    // The options button listener below also captures the row's position.
    CommunityPost communityPost = this.items.get(position);
    View itemView = holder.itemView;
    CircleImageView circleImageView = (CircleImageView) itemView.findViewById(R.id.communityPostUserAvatar);
    Intrinsics.checkNotNullExpressionValue(circleImageView, "communityPostUserAvatar");
    ImageLoaderKt.load(circleImageView, communityPost.getAvatarUrl());
    TextView fromText = (TextView) itemView.findViewById(R.id.communityPostFrom);
    Intrinsics.checkNotNullExpressionValue(fromText, "communityPostFrom");
    fromText.setText(communityPost.getSemiAnonymousName());
    TextView subjectText = (TextView) itemView.findViewById(R.id.communityPostSubject);
    Intrinsics.checkNotNullExpressionValue(subjectText, "communityPostSubject");
    subjectText.setText(communityPost.getSubject());
    TextView descriptionText = (TextView) itemView.findViewById(R.id.communityPostDescription);
    Intrinsics.checkNotNullExpressionValue(descriptionText, "communityPostDescription");
    descriptionText.setText(communityPost.getDescription());
    TextView createdAtText = (TextView) itemView.findViewById(R.id.communityPostCreatedAt);
    Intrinsics.checkNotNullExpressionValue(createdAtText, "communityPostCreatedAt");
    // The date text comes from the model's own formatting, not from this adapter.
    createdAtText.setText(communityPost.formatCreatedAt());
    // Without a photo the image is GONE so it takes no space. With one it is made VISIBLE
    // again, because a recycled row may still carry the earlier state.
    if (!communityPost.hasPhoto()) {
      ImageView communityPostImage = (ImageView) itemView.findViewById(R.id.communityPostImage);
      Intrinsics.checkNotNullExpressionValue(communityPostImage, "communityPostImage");
      communityPostImage.setVisibility(View.GONE);
    } else {
      ImageView communityPostImage2 = (ImageView) itemView.findViewById(R.id.communityPostImage);
      Intrinsics.checkNotNullExpressionValue(communityPostImage2, "communityPostImage");
      communityPostImage2.setVisibility(View.VISIBLE);
      ImageView communityPostImage3 = (ImageView) itemView.findViewById(R.id.communityPostImage);
      Intrinsics.checkNotNullExpressionValue(communityPostImage3, "communityPostImage");
      ImageLoaderKt.load(communityPostImage3, communityPost.getPhotoUrl());
      // Tapping the photo opens it full screen; tapping again closes it.
      ((ImageView) itemView.findViewById(R.id.communityPostImage)).setOnClickListener(
          new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
              // Built on the row's context with a black full-screen theme, so the photo covers the
              // whole screen.
              final Dialog dialog = new Dialog(itemView.getContext(),
                  android.R.style.Theme_Black_NoTitleBar_Fullscreen);
              // It must be requested before setContentView, or the window throws.
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              // Back presses do not close it; the only way out is tapping the image, whose
              // listener dismisses the dialog.
              dialog.setCancelable(false);
              dialog.setContentView(R.layout.fullscreen_image_view_layout);
              ImageView imageView = (ImageView) dialog.findViewById(R.id.fullscreenPhoto);
              Intrinsics.checkNotNullExpressionValue(imageView, "imageView");
              ImageLoaderKt.load(imageView, communityPost.getPhotoUrl());
              imageView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                  dialog.dismiss();
                }
              });
              dialog.show();
            }
          });
    }
    TextView optionsButton = (TextView) itemView.findViewById(R.id.communityPostOptionsButton);
    Intrinsics.checkNotNullExpressionValue(optionsButton, "communityPostOptionsButton");
    // Shown only for the user's own posts. The listener below is attached either way, but a hidden
    // button receives no taps.
    ViewUtilsKt.setVisible(optionsButton, communityPost.isOwn());
    ((TextView) itemView.findViewById(R.id.communityPostOptionsButton)).setOnClickListener(
        new View.OnClickListener() {
          @Override // android.view.View.OnClickListener
          public final void onClick(View view) {
            Context context2 = itemView.getContext();
            CommunityPostAdapter communityPostAdapter = CommunityPostAdapter.this;
            Intrinsics.checkNotNullExpressionValue(context2, "context");
            // The position captured at bind is passed along, but removal after deletion finds the
            // post by identity instead of by that index.
            communityPostAdapter.showDeleteDialog(context2, communityPost, position);
          }
        });
    // Another user's post always shows the reply button. Its label and its tap action use the same
    // test, negated, so they always agree.
    if (!communityPost.isOwn()) {
      Button button = (Button) itemView.findViewById(R.id.communityPostReplyButton);
      ViewUtilsKt.setVisible(button, true);
      // For example, a post with a main message id and three threads shows the show-comments label
      // and calls onConversationClick. A post with no main message id shows reply and calls
      // onReplyClick.
      if (communityPost.getMainMessageId() == null || communityPost.getMessageThreads().size() == 1) {
        button.setText(R.string.reply);
      } else {
        button.setText(R.string.show_comments);
      }
      button.setOnClickListener(new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
          if (communityPost.getMainMessageId() != null && communityPost.getMessageThreads().size() != 1) {
            CommunityPostAdapter.this.onConversationClick.invoke(communityPost);
          } else {
            CommunityPostAdapter.this.onReplyClick.invoke(communityPost);
          }
        }
      });
    } else if (communityPost.getMessageThreads() == null || communityPost.getMessageThreads().size() <= 0) {
      Button replyButton = (Button) itemView.findViewById(R.id.communityPostReplyButton);
      Intrinsics.checkNotNullExpressionValue(replyButton, "communityPostReplyButton");
      ViewUtilsKt.setVisible(replyButton, false);
    } else {
      // The user's own post with threads always reads show comments. A single thread goes to the
      // callback, while several open the conversation screen directly.
      Button commentsButton = (Button) itemView.findViewById(R.id.communityPostReplyButton);
      ViewUtilsKt.setVisible(commentsButton, true);
      commentsButton.setText(R.string.show_comments);
      commentsButton.setOnClickListener(new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
          // The thread count is read again at tap time, so threads added or removed after binding
          // change what the tap does.
          if (communityPost.getMessageThreads().size() == 1) {
            CommunityPostAdapter.this.onConversationThreadClick.invoke(communityPost);
          } else if (communityPost.getMessageThreads().size() > 1) {
            Context context2 = itemView.getContext();
            BulletinConversationActivity.Companion companion = BulletinConversationActivity.Companion;
            Context context3 = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context3, "context");
            context2.startActivity(companion.createIntent(context3, communityPost.getId()));
          }
        }
      });
    }
    // Tapping elsewhere on the row opens BulletinConversationActivity for this post's id.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override // android.view.View.OnClickListener
      public final void onClick(View view) {
        Context context2 = itemView.getContext();
        BulletinConversationActivity.Companion companion = BulletinConversationActivity.Companion;
        Context context3 = itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "context");
        context2.startActivity(companion.createIntent(context3, communityPost.getId()));
      }
    });
    // The icon is set even when the button is hidden, so it is correct whenever a later bind shows
    // the button. The unread variant replaces the default when the post has unread messages.
    Drawable drawable = AppCompatResources.getDrawable(this.context, R.drawable.ic_show_comments);
    if (communityPost.hasUnreadMessages()) {
      drawable = AppCompatResources.getDrawable(this.context, R.drawable.ic_show_comments_unread);
    }
    ((Button) itemView.findViewById(R.id.communityPostReplyButton)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public CommunityPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    // Only one view type exists, so viewType is ignored.
    return new CommunityPostViewHolder(ViewUtilsKt.inflate(parent, R.layout.row_community_post));
  }

  public final void setItems(List<? extends CommunityPost> value) {
    Intrinsics.checkNotNullParameter(value, "value");
    this.items = value;
    // Every visible row is rebound; no per-item change is reported, so there is no per-row
    // animation.
    notifyDataSetChanged();
  }
}
