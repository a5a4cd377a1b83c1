/*
 * Rows are inflated from song_list_item, and every row shares one StatefulMediaPlayer, created on
 * the first playPreview. The screen marks a row with setPlayingPosition and starts its preview;
 * the prepared and completion callbacks refresh the list so the play and pause icons follow the
 * player. releasePlayer frees the player and forgets the row, and the next playPreview builds a
 * new one. None of the item setters notify.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The name tones a search found (NameTone's grid): each with its preview, which this adapter's own
 * player plays one at a time, and its buy button. A row's preview and buy views carry the tone
 * (with its "position") as their tag.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ToneHolder> {
    private final Context context;
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener;
    /**
     * null until the first playPreview and again after releasePlayer.
     */
    private StatefulMediaPlayer player;
    /**
     * -1 means no row; the screen sets it, and the adapter clears it only in resetItems and
     * releasePlayer.
     */
    private int playingPosition = -1;

    public SongListAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void clearItems() {
        // Unlike resetItems, this keeps playingPosition, so a row index from the previous list can
        // stay marked.
        items = new JSONArray();
    }

    /** Empties the list before new results; no row plays any more. */
    public void resetItems() {
        items = new JSONArray();
        playingPosition = -1;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public StatefulMediaPlayer.PlaybackState getPlayerState() {
        // Reports STOPPED when no player exists, so callers need no null check.
        return player == null ? StatefulMediaPlayer.PlaybackState.STOPPED : player.getState();
    }

    /** Plays a tone's preview from its URL, once prepared. */
    public void playPreview(String url) {
        try {
            if (player == null) {
                player = new StatefulMediaPlayer();
                // Both listeners are set once, when the player is created, and act on the field.
                // start waits for onPrepared because prepareAsync returns before the source is
                // ready; the refresh then switches the row to the pause icon.
                player.setOnPreparedListener(mp -> { player.start(); notifyDataSetChanged(); });
                // When a preview ends, reset makes isPlaying false, and the refresh puts the play
                // icon back on every row.
                player.setOnCompletionListener(mp -> { player.reset(); notifyDataSetChanged(); });
            }
            // Resetting first lets a player busy with another preview take the new source; any
            // failure (bad URL, wrong state) is logged and nothing plays.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** Pauses the playing preview, or resumes a paused one. */
    public void togglePlayback() {
        if (player == null) return;
        // Only a PAUSED player resumes; a stopped or preparing one is left as it is, though the
        // list still refreshes.
        if (player.isPlaying()) player.pause();
        else if (player.getState() == StatefulMediaPlayer.PlaybackState.PAUSED) player.start();
        notifyDataSetChanged();
    }

    public void stopPlayback() {
        // Does not refresh the list, so the caller updates the icons.
        if (player != null) player.reset();
    }

    public void releasePlayer() {
        if (player != null) player.release();
        // Clearing the field makes the next playPreview build a fresh player with its listeners.
        player = null;
        playingPosition = -1;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @NonNull
    @Override
    public ToneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToneHolder(LayoutInflater.from(context).inflate(R.layout.song_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToneHolder holder, int position) {
        try {
            JSONObject tone = items.getJSONObject(position);
            // Writes the position as text, for example "3", into the tone object itself, so a
            // click handler reading the tag learns the row.
            tone.put("position", String.valueOf(position));
            holder.title.setText(tone.optString("title"));
            holder.price.setText(tone.optString("amount"));
            // All three conditions must hold. While the preview is still preparing, the row keeps
            // the play icon until onPrepared refreshes the list.
            boolean playing = position == playingPosition && player != null && player.isPlaying();
            holder.play.setImageResource(playing ? R.drawable.pause : R.drawable.play);
            holder.play.setTag(tone);
            holder.buy.setTag(tone);
            holder.play.setOnClickListener(clickListener);
            holder.buy.setOnClickListener(clickListener);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    static class ToneHolder extends RecyclerView.ViewHolder {
        final ImageView play;
        final TextView title;
        final TextView price;
        final View buy;

        ToneHolder(View view) {
            super(view);
            play = view.findViewById(R.id.img_song);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.tvPrice);
            buy = view.findViewById(R.id.btn_buyNow);
        }
    }
}
