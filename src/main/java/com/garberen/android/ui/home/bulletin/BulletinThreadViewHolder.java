/*
 * Binds one message thread to a row of the bulletin list and keeps that row's selection check and
 * swipe behaviour in step with an outside selection mode. bindMessageThread records the thread id
 * that getId returns. It then fills the subject, a relative time, an icon or avatar and the unread
 * dot, and wires two click listeners. The mark-unread button shows the dot on screen only, while
 * tapping the top area calls the supplied callback and marks the thread read. setSelectedState and
 * setSwipeState only touch views, and getId returns null until the first bind. Every view is
 * looked up by id on each use rather than cached.
 */
package com.garberen.android.ui.home.bulletin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.garberen.android.model.MessageThread;
import com.garberen.android.util.ImageLoaderKt;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.android.util.selection.Identifiable;
import com.garberen.thefranklinjohnstongroup.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BulletinThreadViewHolder extends RecyclerView.ViewHolder implements Identifiable<String> {

  /**
   * Called with the bound thread when the row's top area is tapped. It is set once here and reused
   * across every bind of this holder.
   */
  private final Function1<MessageThread, Unit> onMessageThreadClicked;

  /**
   * Id of the thread most recently bound. It is null before the first bind and replaced on each
   * bind, so a recycled holder reports its new thread.
   */
  private String threadId;

  @Override
  public String getId() {
    return this.threadId;
  }

  /**
   * Both arguments must be non-null or the checks throw. The cast only narrows the generic type;
   * the callback is only ever invoked with MessageThread values.
   */
  public BulletinThreadViewHolder(View itemView,
      Function1<? super MessageThread, Unit> onMessageThreadClicked) {
    super(itemView);
    Intrinsics.checkNotNullParameter(itemView, "itemView");
    Intrinsics.checkNotNullParameter(onMessageThreadClicked, "onMessageThreadClicked");
    this.onMessageThreadClicked = (Function1<MessageThread, Unit>) onMessageThreadClicked;
  }

  // Community posts and threads without a type get no icon; all others use the messages icon.
  @SuppressLint("RestrictedApi")
  private final Drawable resolveIcon(Context context, String messagableType) {
    // The null test must come first because equals is called on messagableType itself.
    if (messagableType == null || messagableType.equals("CommunityPost")) {
      return null;
    }
    // The drawable is fetched on each call, so each bind that needs an icon asks the manager
    // again.
    return AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_messages);
  }

  @Override
  public void setSelectedState(boolean selected) {
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    ImageView imageView = (ImageView) this.itemView
        .findViewById(R.id.bulletinConversationRowSelectedIcon);
    Intrinsics.checkNotNullExpressionValue(imageView, "itemView.bulletinConversationRowSelectedIcon");
    // The check icon shows only while the row is selected.
    imageView.setVisibility(selected ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setSwipeState(boolean selecting) {
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    SwipeLayout swipeLayout = (SwipeLayout) this.itemView
        .findViewById(R.id.bulletinConversationRowSwipeLayout);
    Intrinsics.checkNotNullExpressionValue(swipeLayout, "itemView.bulletinConversationRowSwipeLayout");
    // Swiping stays enabled only while selecting is false.
    swipeLayout.setSwipeEnabled(!selecting);
    // Besides disabling swipe, entering selection closes a row that a swipe left open, so no
    // hidden actions stay exposed while selecting.
    if (selecting) {
      Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
      ((SwipeLayout) this.itemView.findViewById(R.id.bulletinConversationRowSwipeLayout)).close(true);
    }
  }

  @SuppressLint("SetTextI18n")
  public final void bindMessageThread(MessageThread messageThread) {
    Intrinsics.checkNotNullParameter(messageThread, "messageThread");
    // Stored before anything else, so getId matches the thread whose data the row is about to
    // show.
    this.threadId = messageThread.getId();
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    FrameLayout frameLayout = (FrameLayout) this.itemView
        .findViewById(R.id.bulletinConversationMarkUnreadButtonContainer);
    Intrinsics.checkNotNullExpressionValue(frameLayout, "itemView.bulletinConvers\u2026MarkUnreadButtonContainer");
    // Read later as the unread dot's visibility. It stays VISIBLE unless the thread is read, and
    // then it becomes GONE.
    int unreadDotVisibility = View.VISIBLE;
    // The container shows only for read threads, the ones that can be marked unread.
    frameLayout.setVisibility(messageThread.isRead() ? View.VISIBLE : View.GONE);
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    ((FrameLayout) this.itemView
        .findViewById(R.id.bulletinConversationMarkUnreadButtonContainer))
        .setOnClickListener(new View.OnClickListener() {
          @Override // android.view.View.OnClickListener
          public final void onClick(View view) {
            // Closes the swipe and shows the dot, but never changes the thread's read flag. A
            // later bind reads isRead again and hides the dot once more unless the model was
            // updated elsewhere.
            View itemView = BulletinThreadViewHolder.this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            ((SwipeLayout) itemView.findViewById(R.id.bulletinConversationRowSwipeLayout)).close(true);
            ImageView imageView = (ImageView) itemView
                .findViewById(R.id.bulletinConversationRowUnreadDotImage);
            Intrinsics.checkNotNullExpressionValue(imageView, "itemView.bulletinConversationRowUnreadDotImage");
            ViewUtilsKt.setVisible(imageView, true);
          }
        });
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    TextView subjectText = (TextView) this.itemView
        .findViewById(R.id.bulletinConversationRowSubjectText);
    Intrinsics.checkNotNullExpressionValue(subjectText, "itemView.bulletinConversationRowSubjectText");
    subjectText.setText(messageThread.getSubject());
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    TextView previewText = (TextView) this.itemView
        .findViewById(R.id.bulletinConversationLatestMessagePreviewText);
    Intrinsics.checkNotNullExpressionValue(previewText, "itemView.bulletinConvers\u2026nLatestMessagePreviewText");
    // Measured from the thread's creation time to now, rounded to whole minutes and shown in
    // abbreviated relative form after the fixed label.
    previewText.setText("Last Comment: " + DateUtils
        .getRelativeTimeSpanString(messageThread.getCreatedAt().getTime(), new Date().getTime(),
            DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    Context context = this.itemView.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
    // An icon takes precedence. The avatar is only considered when resolveIcon returns null, that
    // is, for community posts or threads with no type.
    Drawable resolveIcon = resolveIcon(context, messageThread.getMessagableType());
    // Shows the icon and hides the avatar, so a recycled row that last showed an avatar never
    // shows both.
    if (resolveIcon != null) {
      Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
      ((ImageView) this.itemView.findViewById(R.id.bulletinConversationRowIconImage))
          .setImageDrawable(resolveIcon);
      Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
      ImageView imageView = (ImageView) this.itemView
          .findViewById(R.id.bulletinConversationRowIconImage);
      Intrinsics.checkNotNullExpressionValue(imageView, "itemView.bulletinConversationRowIconImage");
      ViewUtilsKt.setVisible(imageView, true);
      Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
      CircleImageView circleImageView = (CircleImageView) this.itemView
          .findViewById(R.id.bulletinConversationRowAvatarImage);
      Intrinsics.checkNotNullExpressionValue(circleImageView, "itemView.bulletinConversationRowAvatarImage");
      ViewUtilsKt.setVisible(circleImageView, false);
    } else if (!TextUtils.isEmpty(messageThread.getAvatarUrl())) {
      // This branch runs only when no icon applies and the avatar URL is non-empty. If neither
      // holds, both image views are hidden so a recycled row shows nothing of an earlier bind.
      Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
      ImageView iconImage = (ImageView) this.itemView
          .findViewById(R.id.bulletinConversationRowIconImage);
      Intrinsics.checkNotNullExpressionValue(iconImage, "itemView.bulletinConversationRowIconImage");
      ViewUtilsKt.setVisible(iconImage, false);
      Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
      CircleImageView avatarImage = (CircleImageView) this.itemView
          .findViewById(R.id.bulletinConversationRowAvatarImage);
      Intrinsics.checkNotNullExpressionValue(avatarImage, "itemView.bulletinConversationRowAvatarImage");
      ViewUtilsKt.setVisible(avatarImage, true);
      // The avatar is hidden before this point only in the other branches; here it is made visible
      // first and then loaded from the URL.
      ImageLoaderKt.load(avatarImage, messageThread.getAvatarUrl());
    } else {
      ViewUtilsKt.setVisible(this.itemView.findViewById(R.id.bulletinConversationRowIconImage), false);
      ViewUtilsKt.setVisible(this.itemView.findViewById(R.id.bulletinConversationRowAvatarImage), false);
    }
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    ImageView unreadDot = (ImageView) this.itemView
        .findViewById(R.id.bulletinConversationRowUnreadDotImage);
    Intrinsics.checkNotNullExpressionValue(unreadDot, "itemView.bulletinConversationRowUnreadDotImage");
    // For example, a read thread turns VISIBLE into GONE here, the comparison below yields false,
    // and the dot is hidden. An unread thread keeps VISIBLE and the dot shows.
    if (messageThread.isRead()) {
      unreadDotVisibility = View.GONE;
    }
    ViewUtilsKt.setVisible(unreadDot, unreadDotVisibility == View.VISIBLE);
    Intrinsics.checkNotNullExpressionValue(this.itemView, "itemView");
    ((CardView) this.itemView.findViewById(R.id.bulletinConversationRowTopArea))
        .setOnClickListener(new View.OnClickListener() {
          @Override // android.view.View.OnClickListener
          public final void onClick(View view) {
            // The callback runs before setRead, so it receives the thread with its read flag still
            // as it was before the tap. The dot is then hidden directly, without a rebind. The
            // mark-unread container keeps the visibility set at bind time until the next bind.
            onMessageThreadClicked.invoke(messageThread);
            messageThread.setRead(true);
            View itemView = BulletinThreadViewHolder.this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            ImageView unreadDotImage = (ImageView) itemView
                .findViewById(R.id.bulletinConversationRowUnreadDotImage);
            Intrinsics.checkNotNullExpressionValue(unreadDotImage, "itemView.bulletinConversationRowUnreadDotImage");
            ViewUtilsKt.setVisible(unreadDotImage, false);
          }
        });
  }
}
