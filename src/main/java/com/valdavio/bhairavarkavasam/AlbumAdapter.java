/*
 * RecyclerView adapter that shows one view_selection row per song, labelled either by album or by
 * singer. The caller gives the click listener at construction, then passes the data and a mode
 * string through changeData, which redraws every row. Binding picks the text and image from the
 * mode and loads the image with Fresco. It also keeps the bound model and mode in the holder, so a
 * tap on the row reports them back through the listener.
 */
package com.valdavio.bhairavarkavasam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.holder> {

    private List<SongsModel> albumList;
    Context context;
    private String type;
    InterfacesforSelection.onItemClickListener listener;

    public AlbumAdapter(Context context,InterfacesforSelection.onItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the list and mode together. The mode is compared with equals during binding, so it
     * must be non-null whenever the list has items.
     */
    public void changeData(List<SongsModel> albumList,String type){
        this.albumList = albumList;
        this.type = type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_selection, parent, false);
        return new holder(view,listener);
    }

    @Override
    public void onBindViewHolder(holder holder, int position) {
        SongsModel model = albumList.get(position);
        // Only the exact string album shows the album name and album image; any other mode shows
        // the singer name and singer image. Both branches fall back to the defsinger drawable when
        // the URL is null or empty, or when Fresco reports a load failure.
        if (type.equals("album")) {
            holder.albumName.setText(model.getAlbum());
            if (model.getAlbumImage() != null && !model.getAlbumImage().isEmpty()) {
                holder.albumImage.setController(Fresco.newDraweeControllerBuilder().setUri(model.getAlbumImage())
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        holder.albumImage.setImageResource(R.drawable.defsinger);
                    }
                }).build());
            }
            else {
                holder.albumImage.setImageResource(R.drawable.defsinger);
            }
        }
        else {
            holder.albumName.setText(model.getSinger());
            if (model.getSingerImage() != null && !model.getSingerImage().isEmpty()) {
                holder.albumImage.setController(Fresco.newDraweeControllerBuilder().setUri(model.getSingerImage())
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        holder.albumImage.setImageResource(R.drawable.defsinger);
                    }
                }).build());
            } else {
                holder.albumImage.setImageResource(R.drawable.defsinger);
            }
        }
        // Stored after the view is filled, so a later click reports the item this recycled holder
        // shows now, not one it showed before.
        holder.currentAlbum = model;
        holder.type = type;
    }

    @Override
    public int getItemCount() {
        // Zero until changeData is first called, so no row is bound before the list exists.
        if (albumList != null) {
            return albumList.size();
        }
        return 0;
    }

    /**
     * Holds one row's views plus the model and mode last bound to it. The whole row, found by id
     * root, is the click target.
     */
    static class holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView albumName;
        SimpleDraweeView albumImage;
        SongsModel currentAlbum;
        String type;
        InterfacesforSelection.onItemClickListener listener;
        ConstraintLayout root;

        public holder(@NonNull View itemView,InterfacesforSelection.onItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            albumName = itemView.findViewById(R.id.album);
            albumImage = itemView.findViewById(R.id.image);
            root = itemView.findViewById(R.id.root);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With a null listener, taps do nothing.
            if (listener != null) {
                listener.onItemClicked(currentAlbum,type);
            }
        }
    }

}
