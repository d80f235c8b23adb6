/*
 * Feeds a RecyclerView with one switch row per folder plus a trailing confirm row, and reports
 * taps back through two listener interfaces. A row's switch is checked when the shared tag list in
 * the app data already holds the folder's device-specific channel id, so rebinding a row reflects
 * the stored subscriptions. Toggling a switch passes the folder's url id and new state to the
 * first listener, and tapping confirm calls the second. The list is used as given, so the caller
 * must append the confirm item last.
 */
package com.dorrolio.economics.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Translation;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_BUTTON = 2;

    private Context context;
    private ArrayList<BaseItem> baseItems;

    private OnNotificationClickedListener onNotificationClickedListener;
    private OnConfirmClickedListener onConfirmClickedListener;

    /**
     * Lists the folders with a notification switch each, followed by a confirm button
     */
    public NotificationAdapter(Context context, ArrayList<BaseItem> baseItems, OnNotificationClickedListener onNotificationClickedListener, OnConfirmClickedListener onConfirmClickedListener) {
        this.context = context;
        this.baseItems = baseItems;
        this.onNotificationClickedListener = onNotificationClickedListener;
        this.onConfirmClickedListener = onConfirmClickedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type comes from getItemViewType, and any type other than TYPE_FOLDER gets the button
        // layout.
        if (type == TYPE_FOLDER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_preference, parent, false);
            return new NotificationViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_button, parent, false);
            return new ButtonViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOLDER) {
            NotificationViewHolder folderHolder = (NotificationViewHolder) holder;
            folderHolder.notificationSwitch.setText(baseItems.get(position).getTitle());
            // Same format as NotificationsActivity.getChannelId: url id 12 on a phone gives
            // "phone_folder_12". If the two drift apart, the switches stop matching the saved
            // tags.
            String channelId = "";
            if (NScreenParameters.isTablet(context)) {
                channelId = "tablet_folder_[folderId]".replace("[folderId]", String.valueOf(baseItems.get(position).getUrlId()));
            } else {
                channelId = "phone_folder_[folderId]".replace("[folderId]", String.valueOf(baseItems.get(position).getUrlId()));
            }

            // Only the public tag decides the switch state; a private tag stored for a logged-in
            // user has no effect here.
            folderHolder.notificationSwitch.setChecked(App.getInstance().getData().getuAirshipTags().contains(channelId));

        } else {
            ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
            buttonHolder.confirmBtn.setText(Translation.notifications.confirm);
        }
    }

    @Override
    public int getItemCount() {
        return baseItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both conditions are needed. With three folders plus the confirm item, only position 3
        // becomes a button, and a folder titled "confirmBtn" anywhere else stays a switch row.
        if (position == getItemCount() - 1 && baseItems.get(position).getTitle().equals("confirmBtn")) {
            return TYPE_BUTTON;
        } else {
            return TYPE_FOLDER;
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat notificationSwitch;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            notificationSwitch = itemView.findViewById(R.id.notification_switch);
            notificationSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch has already flipped when onClick runs, so isChecked reads the
                    // state the user just chose.
                    boolean isSelected = notificationSwitch.isChecked();
                    // The position is read at click time rather than stored at bind time, so the
                    // url id matches the row even after rows move.
                    String urlId = String.valueOf(baseItems.get(getAdapterPosition()).getUrlId());
                    onNotificationClickedListener.onNotificationClicked(urlId, isSelected);
                }

            });
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView confirmBtn;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            confirmBtn = itemView.findViewById(R.id.confirm_tv);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onConfirmClickedListener.onConfirmationClicked();
                }
            });
        }
    }

    public interface OnNotificationClickedListener {
        void onNotificationClicked(String urlId, boolean isSelected);
    }

    public interface OnConfirmClickedListener {
        void onConfirmationClicked();
    }
}
