/*
 * Shows the user's own favourite group names as a list, each row with edit and delete buttons that
 * open confirmation dialogs. A rename writes the new name to the database first and only then
 * changes the list entry. A delete takes the row out of the list, animates it away and then
 * deletes the group in the database. The adapter edits the list it was handed, so the caller's
 * list stays in step with what is shown. Dialogs and toasts are built on the editor activity's
 * static context.
 */
package com.android.tv.torroza.tv2smartMobile.settings.fav.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.MobileFavEditorActivity;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.util.List;

public class FavGroupsAdapter extends RecyclerView.Adapter<FavGroupsAdapter.ViewHolder> {

    private static final String TAG = FavGroupsAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Held by reference, not copied, so rename and delete change the caller's list directly.
     */
    List<String> itemList;
    int itemLayoutId;
    /**
     * Set in onCreateViewHolder, so it is ready before any row's click listener can run.
     */
    private ChannelsAndProgramsDBHandler dbHandler;
    String newGroupName;

    public FavGroupsAdapter(List<String> items, int layoutID) {
        this.itemList = items;
        this.itemLayoutId = layoutID;
    }

    @Override
    public FavGroupsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every call returns the same shared handler. Fetching it here guarantees it exists before
        // the first row is bound.
        dbHandler = ChannelsAndProgramsDBHandler.getInstance();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);
        return new ViewHolder(itemView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtGroupName;
        ImageView imgEditFavGroup, imgDeleteFavGroup;

        public ViewHolder(View itemView) {
            super(itemView);

            txtGroupName = itemView.findViewById(R.id.txtGroupName);
            imgEditFavGroup = itemView.findViewById(R.id.imgEditFavGroup);
            imgDeleteFavGroup = itemView.findViewById(R.id.imgDeleteFavGroup);

        }

        /**
         * Both lambdas keep the position from bind time. They stay correct only because a delete
         * triggers a rebind of the rows that follow it.
         */
        public void bindData(final String groupName, int position) {

            txtGroupName.setText(groupName);
            txtGroupName.setSelected(true);

            imgEditFavGroup.setOnClickListener(v -> {
                Log("EditGroup: " + groupName);
                displayRenameAlert(groupName,position);
            });

            imgDeleteFavGroup.setOnClickListener(v -> {
                Log("DeleteGroup: " + groupName);
                displayDeleteAlert(groupName,position);
            });

        }
    }

    @Override
    public void onBindViewHolder(FavGroupsAdapter.ViewHolder holder, int position) {
        holder.bindData(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * The text box starts with the current name. The new name is stored in the newGroupName field
     * and is not passed along as a parameter.
     */
    private void displayRenameAlert(final String favGroupName, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MobileFavEditorActivity.favEditorCtx);
        builder.setTitle(R.string.string_app_fav_editor_edit_txt_title);
        builder.setMessage(R.string.string_app_fav_group_adapter_rename_alert_message);

        final EditText renameGroup = new EditText(MobileFavEditorActivity.favEditorCtx);
        renameGroup.setInputType(InputType.TYPE_CLASS_TEXT);
        renameGroup.setText(favGroupName);
        builder.setView(renameGroup);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                newGroupName = renameGroup.getText().toString();
                Log("NewGroupName: " + renameGroup.getText().toString());
                // Only names longer than four characters reach the database. For example, "Kids"
                // (4) gets the hint toast and "Music" (5) is saved.
                if (newGroupName.length() > 4) {
                    // The list entry is replaced only when the database reports success, so a
                    // failed rename leaves the row as it was and shows a toast.
                    if (dbHandler.updateFavGroup(favGroupName, newGroupName)){
                        Log("GroupNameChanged");
                        itemList.set(position, newGroupName);
                        FavGroupsAdapter.this.notifyDataSetChanged();
                    } else {
                        Log("GroupNameCouldntChanged");
                        Toast.makeText(MobileFavEditorActivity.favEditorCtx,
                                R.string.string_app_fav_group_adapter_rename_alert_toast1,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(MobileFavEditorActivity.favEditorCtx,
                            R.string.string_app_fav_editor_create_new_fav_group_frag_hint1,
                            Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, so the dialog closes whether the name was accepted or
                // rejected.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.string_app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        }

    private void displayDeleteAlert(final String currentGroupName, final int position) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(MobileFavEditorActivity.favEditorCtx);
        builder.setTitle(R.string.string_app_fav_group_adapter_del_alert_title);
        builder.setMessage(R.string.string_app_fav_group_adapter_del_alert_message);
        builder.setPositiveButton(MobileFavEditorActivity.favEditorCtx.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list entry must be removed before the notify calls so the
                                // counts match. notifyItemRangeChanged rebinds the rows that
                                // follow, so their listeners take the shifted positions: deleting
                                // index 1 of four rows makes the old index 2 bind as 1.
                                itemList.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, itemList.size());
                                // The database delete runs after the list and view are updated,
                                // keyed by the name captured at bind time.
                                dbHandler.deleteFavGroup(currentGroupName);
                            }
                        });
        builder.setNegativeButton(MobileFavEditorActivity.favEditorCtx.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
        }

    /**
     * DEBUG is a compile-time false, so nothing is logged unless it is changed.
     */
    private void Log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }
}
