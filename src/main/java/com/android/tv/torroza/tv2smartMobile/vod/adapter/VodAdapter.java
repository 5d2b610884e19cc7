/*
 * RecyclerView adapter that shows movie cards as a poster and a title, filters them by title and
 * opens MobileVodActivity for a tapped card. It keeps two lists: itemList, which is displayed and
 * rewritten by each filter pass, and itemListFull, a snapshot taken at construction that every
 * pass reads from. A filter pass runs performFiltering, then publishResults swaps the matches into
 * itemList and rebinds all rows.
 */
package com.android.tv.torroza.tv2smartMobile.vod.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.vod.activity.MobileVodActivity;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.ViewHolder> implements Filterable {
    /**
     * This is the caller's own list object, so filtering clears and refills the list the caller
     * passed in.
     */
    List<MovieCard> itemList;
    List<MovieCard> itemListFull;
    int itemLayoutId;
    Context context;

    public VodAdapter(List<MovieCard> itemList, int itemLayoutId, Context context) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        // The snapshot lets a filter narrow the list and later restore it. With 10 movies, the
        // query "star" leaves 2 in itemList, and clearing the query refills all 10 from this copy.
        itemListFull = new ArrayList<>(itemList);
    }

    private final Filter itemLists = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<MovieCard> filterList = new ArrayList<>();
            // A null or empty query matches every movie.
            if(constraint == null || constraint.length() == 0){
                filterList.addAll(itemListFull);
            }
            else{
                // Matching is a case-insensitive substring test against the title, using English
                // lower-casing and a trimmed pattern. The query " Star " therefore matches "Lone
                // STAR Rider".
                String filterPattern = constraint.toString().toLowerCase(Locale.ENGLISH).trim();
                for(MovieCard item: itemListFull){
                    if(item.getTitle().toLowerCase(Locale.ENGLISH).contains(filterPattern)){
                        filterList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and then re-adding keeps the same list instance that onBindViewHolder and
            // getItemCount read.
            itemList.clear();
            itemList.addAll((List)results.values);
            // Matches can leave or return at any position, so every row is rebound rather than
            // only the changed ones.
            notifyDataSetChanged();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMovie;
        TextView txtMovie;
        public ViewHolder(View itemView) {
            super(itemView);
            imgMovie = (ImageView) itemView.findViewById(R.id.imgMovie);
            txtMovie = (TextView) itemView.findViewById(R.id.txtMovie);
        }

        public void bindData(final MovieCard item) {
            // The placeholder is shown while the poster loads.
            Glide.with(context)
                    .load(item.getPoster())
                    .fitCenter()
                    .placeholder(R.drawable.mobile_default_movie_card)
                    .into(imgMovie);

            txtMovie.setText(item.getTitle());
            // The listener is set again on each bind, so a recycled row opens the movie bound now,
            // not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MobileVodActivity.class);
                    // MobileVodActivity reads the card back as a parcelable under this same key.
                    intent.putExtra("MovieCard", item);
                    context.startActivity(intent);
                }
            });

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The caller's item layout must contain the imgMovie and txtMovie views that ViewHolder
        // looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the filtered itemList, not the full snapshot.
        MovieCard movieCard = itemList.get(position);
        holder.bindData(movieCard);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public Filter getFilter() {
        // Every call returns the same Filter instance, which always filters from itemListFull.
        return itemLists;
    }
}
