/*
 * Binds package rows in a RecyclerView from a list whose items may be PlainRecord or PackageEntry,
 * each checked one by one as it is bound. Every bound item is turned into a PackageEntry; its icon
 * bytes are decoded to a bitmap, and its label and package name fill the row's text views. A tap
 * on a row starts PackageDetailDialogActivity with the package name and label as extras.
 * updateList swaps the whole backing list and redraws every row.
 */
package com.briterex.batteryaddon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.detailview.PackageDetailDialogActivity;
import com.briterex.batteryaddon.model.PackageEntry;
import com.briterex.batteryaddon.model2.PlainRecord;

import java.util.List;

/**
 * Package rows (icon, label, package name) for a list of PlainRecord or of PackageEntry items.
 * A tap opens the package detail dialog.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private List<?> apps;
    private final Context context;

    /**
     * The list holds PlainRecord items (a RealmResults is one) or PackageEntry items.
     */
    public AppListAdapter(List<?> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    public void updateList(List<?> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_package, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A PlainRecord is wrapped in a fresh PackageEntry on every bind; any other item must
        // already be a PackageEntry for the cast to hold.
        Object item = apps.get(position);
        final PackageEntry entry = item instanceof PlainRecord
                ? new PackageEntry((PlainRecord) item) : (PackageEntry) item;
        byte[] icon = entry.getIcon();
        // A null icon clears the image, so a recycled holder does not keep the previous row's
        // icon.
        holder.icon.setImageBitmap(icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
        holder.label.setText(entry.getAppLabel());
        holder.packageName.setText(entry.getPackageName());
        // entry is final so the listener captures this bind's entry; the listener is set again on
        // each bind, replacing the one from the holder's earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PackageDetailDialogActivity.class);
                // The keys "packagename" and "name" are the only data handed to the detail screen.
                intent.putExtra("packagename", entry.getPackageName());
                intent.putExtra("name", entry.getAppLabel());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final TextView packageName;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.row_icon);
            label = (TextView) view.findViewById(R.id.row_label);
            packageName = (TextView) view.findViewById(R.id.row_package);
        }
    }
}
