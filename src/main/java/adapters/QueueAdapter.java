package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.MusicPlayer;

import app.core.HeaderMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The music player's queue: a row per track with its title and artist, a play button (a pause
 * sign on the track that plays), its caller tune and share buttons. The row and its buttons carry
 * the row's position as their tag for the click listener.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {

    private final Context context;
    private List items = new ArrayList();
    private View.OnClickListener clickListener;
    private String playingId = "";

    public QueueAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items == null ? new ArrayList() : items;
    }

    public List getItems() {
        return items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** The service's track and its state: while it plays, its row shows the pause sign. */
    public void updatePlayState(HeaderMap track, MusicPlayer.PlayerState2 state) {
        playingId = track != null && state == MusicPlayer.PlayerState2.PLAYING ? track.getString("ContentID") : "";
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HeaderMap track = (HeaderMap) items.get(position);
        holder.title.setText(track.getString("Title"));
        holder.artist.setText(track.getString("artistName"));
        holder.play.setImageResource(playingId.equalsIgnoreCase(track.getString("ContentID")) ? R.drawable.ic_max_player_pause : R.drawable.ic_max_player_play);
        for (View view : new View[] {holder.itemView, holder.play, holder.setRbt, holder.share}) {
            view.setTag(position);
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final ImageView play;
        final View setRbt;
        final View share;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            artist = itemView.findViewById(R.id.tv_artist);
            play = itemView.findViewById(R.id.iv_play);
            setRbt = itemView.findViewById(R.id.tv_setRBT);
            share = itemView.findViewById(R.id.iv_share);
        }
    }
}
