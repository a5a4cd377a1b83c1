/*
 * Lists playable items from a JSON array and marks one row as active with a play or pause icon and
 * a loading spinner. The caller names the active row with setActivePosition and reports player
 * state changes. bindItem remembers the active row's icon and spinner views, so later state
 * updates change them directly without rebinding. A state received while the active row is not
 * bound is kept as a number and applied when that row is next bound.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerListAdapter  extends RecyclerView.Adapter<PlayerListAdapter.PlayerViewHolder> {
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener;
    private final Context context;
    // 0 playing, 1 paused, 2 stopped, 3 preparing
    private int playbackState = -1;
    /**
     * Only read by bindItem. Changing it rebinds no rows, so the new active row picks up its icon
     * and spinner only when the list refreshes it.
     */
    private int activePosition = -1;

    /**
     * Views of the row last bound at activePosition, or null when none is bound. A recycled holder
     * drops them when it is rebound to another position.
     */
    private ImageView activeIcon = null;
    private ProgressBar activeProgress = null;

    public PlayerListAdapter(Context activity) {
        this.context = activity;
    }

    @Override
    public long getItemId(int position) {
        return position+1L;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.player_item, parent, false);
        ProgressBar progressBar = root.findViewById(R.id.progress);
        // Tints the spinner's indeterminate drawable white, keeping the drawable's shape through
        // SRC_ATOP.
        progressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.WHITE, BlendModeCompat.SRC_ATOP));

        TextView titleView = root.findViewById(R.id.desc);
        titleView.setTypeface(TypefaceCache.getInstance(context).getRegularFont());
        return new PlayerViewHolder(root);
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public JSONArray getItems() {
        return items;
    }


    /**
     * Records the state for later binds and updates the active row's views if one is bound.
     * PREPARING only shows the spinner and leaves the icon, while PLAYING and PAUSED leave the
     * spinner as it is.
     */
    public void updatePlaybackState(StatefulMediaPlayer.PlaybackState state){
        switch (state) {
            case PLAYING:
                playbackState = 0;
                if(null != activeIcon){
                    activeIcon.setImageResource(R.drawable.pause);
                }
              break;
            case PAUSED:
                playbackState = 1;
                if(null != activeIcon){
                    activeIcon.setImageResource(R.drawable.play);
                }
                break;
            case STOPPED:
                playbackState = 2;
                if(null != activeIcon){
                    activeIcon.setImageResource(R.drawable.play);
                }
                setProgressVisible(false);
                 break;
            case PREPARING:
                playbackState = 3;
                setProgressVisible(true);
                break;
        }
    }
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public int getItemCount() {
        return items.length();
    }

    public void setActivePosition(int activePosition) {
        this.activePosition = activePosition;
    }
    public int getActivePosition() {
        return  activePosition;
    }


    public void setProgressVisible(boolean visible){
        if(null != activeProgress){
            activeProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike updatePlaybackState, this shows the play icon for PLAYING and the pause icon for
     * PAUSED, and it does not record the state.
     */
    public void updateActiveIcon(StatefulMediaPlayer.PlaybackState state){

        switch (state){
            case PLAYING:
                if(null != activeIcon){
                    activeIcon.setImageResource(R.drawable.play);
                }
                break;
            case PAUSED:
                if(null != activeIcon){
                    activeIcon.setImageResource(R.drawable.pause);
                }
                break;
        }
    }

    public void bindItem(PlayerViewHolder holder, int position) {
        try {
            JSONObject obj = items.getJSONObject(position);
            holder.descView.setText(obj.optString("desc"));
            String logoUrl = obj.optString("logo").trim();
            // Only absolute http(s) logos are loaded, with spaces encoded as %20. Otherwise the
            // default logo is shown.
            if(logoUrl.startsWith("http://") || logoUrl.startsWith("https://")){
                ImageLoader.loadImageWithError(context,logoUrl.replace(" ","%20"),holder.logoView,R.drawable.play_button_large);
            } else {
                holder.logoView.setImageResource(R.drawable.play_button_large);
            }
            // Writes the row index into the item itself, so the objects returned by getItems carry
            // their current position.
            obj.put("position",position);
            holder.playButton.setTag(position);
            holder.playButton.setOnClickListener(clickListener);
            // Defaults are reset on each bind because a recycled row may have been the active one.
            holder.progressBar.setVisibility(View.GONE);
            holder.playButton.setImageResource(R.drawable.play);

            if(position == activePosition){
                activeIcon = holder.playButton;
                activeProgress = holder.progressBar;
                // State 0 (playing) shows pause, 2 and 3 keep play, and 3 (preparing) also shows
                // the spinner. State 1 keeps the play icon set above.
                if(playbackState  == 0){
                    activeIcon.setImageResource(R.drawable.pause);
                }
                if(playbackState  == 2  || playbackState == 3){
                    holder.playButton.setImageResource(R.drawable.play);
                }
                if(playbackState == 3){
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            } else if(activeIcon == holder.playButton){
                activeIcon = null;
                activeProgress = null;
            }
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }

    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        protected TextView descView;
        protected ImageView logoView;
        ImageView playButton;
        ProgressBar progressBar;

        PlayerViewHolder(View tileVIew) {
            super(tileVIew);
            descView = tileVIew.findViewById(R.id.desc);
            logoView = tileVIew.findViewById(R.id.logo);
            playButton = tileVIew.findViewById(R.id.playButton);
            progressBar = tileVIew.findViewById(R.id.progress);
        }
    }
}
