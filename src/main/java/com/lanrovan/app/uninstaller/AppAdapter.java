/*
 * Shows installed apps as checkable cards from two lists: the full list given to the constructor
 * and the list currently shown, which sorting reorders in place and filtering replaces. Ticking or
 * unticking a card updates the item's flag, a list of ticked package names and a running count,
 * then reports the count through OnRowListener. Tapping a card reports its package name.
 * MainActivity reads the ticked names through getCheckedPackages. setOnRowListener must be called
 * before rows are tapped, because both row handlers call the listener directly.
 */
package com.lanrovan.app.uninstaller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder> implements Filterable {

    /**
     * Sort codes for sort(); a value other than 1, 2 or 3 falls through to size descending.
     */
    public static int SORT_NAME = 1;
    public static int SORT_NAME_DESC = 2;
    public static int SORT_SIZE = 3;
    public static int SORT_SIZE_DESC = 4;

    /**
     * Full list; every filter pass starts from it.
     */
    private List<AppItem> dataSet;
    /**
     * Shown list. It starts as the same object as dataSet, so sorting it also reorders dataSet
     * until a non-empty query swaps in a new list.
     */
    private List<AppItem> dataSetFiltered;
    /**
     * Package names in the order they were ticked; getCheckedPackages hands out this same list,
     * not a copy.
     */
    private ArrayList<String> checkedPackages;
    private OnRowListener onRowListener = null;

    /**
     * Raised on each tick and lowered on each untick, then passed to onStateChanged.
     */
    private int checkedItemsNum = 0;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView, sizeTextView, descTextView, systemAppTextView;
        public ImageView logoImageView;
        public CheckBox removeCheckBox;
        public CardView cardLayout;

        public MyViewHolder(CardView cardView) {
            super(cardView);
            nameTextView = cardView.findViewById(R.id.nameTextView);
            sizeTextView = cardView.findViewById(R.id.sizeTextView);
            descTextView = cardView.findViewById(R.id.descTextView);
            logoImageView = cardView.findViewById(R.id.logoImageView);
            removeCheckBox = cardView.findViewById(R.id.removeCheckBox);
            systemAppTextView = cardView.findViewById(R.id.systemAppTextView);
            cardLayout = cardView;
        }
    }

    public AppAdapter(List<AppItem> dataSet) {
        this.dataSet = dataSet;
        this.dataSetFiltered = dataSet;
        // Shown and full lists are one object here, so the name sort also orders dataSet, and
        // later filter results follow that order.
        sort(SORT_NAME);
        this.checkedPackages = new ArrayList<>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_app, parent, false);
        return new MyViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Positions index the shown list, not dataSet.
        final AppItem appItem = dataSetFiltered.get(position);

        holder.nameTextView.setText(appItem.getAppName());
        holder.sizeTextView.setText(appItem.getSizeText());
        holder.descTextView.setText(appItem.getDescText());
        holder.logoImageView.setImageDrawable(appItem.getAppIcon());

        // A box shows ticked only when the item flag and the package list agree. It is set both
        // ways so a reused view never keeps an old state, and with no listener, so that binding
        // never counts as a tick.
        holder.removeCheckBox.setOnCheckedChangeListener(null);
        if (appItem.isChecked() && checkedPackages.contains(appItem.getPackageName())) {
            holder.removeCheckBox.setChecked(true);
        } else {
            holder.removeCheckBox.setChecked(false);
        }

        holder.removeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The handler finds the row through the position captured at bind time and looks
                // it up in whichever list is shown when the box changes.
                dataSetFiltered.get(position).setChecked(isChecked);

                if (isChecked) {
                    checkedPackages.add(dataSetFiltered.get(position).getPackageName());
                    checkedItemsNum ++;
                } else {
                    // Removes only the first matching name, since the list can hold a name once
                    // per tick.
                    checkedPackages.remove(dataSetFiltered.get(position).getPackageName());
                    checkedItemsNum --;
                }

                // Reports the counter, while MainActivity's label shows the list size.
                onRowListener.onStateChanged(checkedItemsNum);
            }
        });

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowListener.onItemClicked(appItem.getPackageName());
            }
        });

        // Set both ways: after a filter a position, and so its holder, can show another app.
        if (appItem.isSystemApp()) {
            holder.systemAppTextView.setVisibility(View.VISIBLE);
        } else {
            holder.systemAppTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return dataSetFiltered.size();
    }

    public void setOnRowListener(OnRowListener onRowListener) {
        this.onRowListener = onRowListener;
    }

    public ArrayList<String> getCheckedPackages() {
        return checkedPackages;
    }

    /**
     * Sorts the shown list in place and redraws. For example, names "beta" and "Alpha" under
     * SORT_NAME give Alpha then beta, because case is ignored. Sizes are compared as longs, so
     * SORT_SIZE puts the smallest APK first.
     */
    public void sort(final int SORT_TYPE) {
        Collections.sort(dataSetFiltered, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                if (SORT_TYPE == SORT_NAME) {
                    return o1.getAppName().compareToIgnoreCase(o2.getAppName());
                } else if (SORT_TYPE == SORT_NAME_DESC) {
                    return o2.getAppName().compareToIgnoreCase(o1.getAppName());
                } else if (SORT_TYPE == SORT_SIZE) {
                    return Long.compare(o1.getSize(), o2.getSize());
                } else {
                    return Long.compare(o2.getSize(), o1.getSize());
                }
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the lowercased text and the raw constraint are used in the match below.
                String charString = constraint.toString();
                // This runs on the filter's own thread, so it builds the result apart; only
                // publishResults changes the shown list.
                List<AppItem> result;

                if (charString.isEmpty()) {

                    // An empty query shows the whole list again, as the very same object.
                    result = dataSet;
                } else {
                    List<AppItem> filteredList = new ArrayList<>();
                    // Matches keep dataSet's order, so "chr" picks out "Chrome" through the
                    // lowercased test without re-sorting.
                    for (AppItem row : dataSet) {

                        // match the app name, case-insensitively or as typed
                        if (row.getAppName().toLowerCase().contains(charString.toLowerCase())
                                || row.getAppName().contains(constraint)) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only this step, run after filtering, changes what getItemCount and binding see.
                dataSetFiltered = (ArrayList<AppItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView gives a holder back only to the
        // position it was created for.
        return position;
    }

}
