/*
 * Shows a list of strings as single-choice rows and highlights the row at selectedPosition. A tap
 * on a row's container records the new position and redraws the old and new rows so their
 * highlight changes. It then passes the item text and position to the Kotlin listener, if one is
 * set. Every fourth row and the last row hide their badge view.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;

import app.core.TypefaceCache;

import androidx.core.content.ContextCompat;
import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class SelectableListAdapter extends RecyclerView.Adapter {

   private final Pelnora context;
   private final List items;
   private Function2<String, Integer, Unit> listener;
   /**
    * Defaults to 0, so the first row starts highlighted before any tap.
    */
   private int selectedPosition;
   
   
   public SelectableListAdapter(Pelnora context, List items) {
      this.context = context;
      this.items = items;
      
   }
   
   /**
    * Redraws the old row first, then the new one; tapping the selected row again keeps it selected
    * and redraws it twice.
    */
   private static final void selectItem(SelectableListAdapter adapter, int position, String item, View view) {
      int previousPosition = adapter.selectedPosition;
      adapter.selectedPosition = position;
      adapter.notifyItemChanged(previousPosition);
      adapter.notifyItemChanged(adapter.selectedPosition);
      
      Function2<String, Integer, Unit> currentListener = adapter.listener;
      if (currentListener != null) {
         currentListener.invoke(item, position);
      }
   }
   
   public final int getSelectedPosition() {
      return this.selectedPosition;
   }
   
   public void bindItem(final SelectableListAdapter.ItemHolder holder, final int position) {
      // Items are cast to CharSequence here and to String in the tap handler, so the list must
      // hold strings.
      Object item = this.items.get(position);
      holder.getTitleView().setText(StringsKt.trim((CharSequence) item).toString());
      holder.getContainer().setOnClickListener((v) -> {
         selectItem(this, position, (String) item, v);
      });
      // The badge is hidden after every fourth item and after the last one.
      byte visibility;
      // Visibility 0 is VISIBLE and 8 is GONE. Example with 10 items: positions 3 and 7 (the
      // fourth and eighth rows) and position 9 (the last row) hide the badge, and all others show
      // it.
      if ((position + 1) % 4 != 0 && position != this.items.size() - 1) {
         visibility = 0;
      } else {
         visibility = 8;
      }
      
      holder.getBadgeView().setVisibility(visibility);
      if (position == this.selectedPosition) {
         holder.getTitleView().setBackgroundResource(R.drawable.bg_number_selected);
         holder.getTitleView().setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
         // The next line replaces the language font, so a selected row ends up in the bold default
         // typeface.
         holder.getTitleView().setTypeface(TypefaceCache.getInstance(this.context).getDefaultFontForLanguage());
         holder.getTitleView().setTypeface(Typeface.defaultFromStyle(1));
      } else {
         // Each unselected row resets its background, color and font, since a recycled holder may
         // still carry the selected style.
         holder.getTitleView().setBackground(null);
         holder.getTitleView().setTextColor(ContextCompat.getColor(this.context, R.color.label_color));
         holder.getTitleView().setTypeface(TypefaceCache.getInstance(this.context).getDefaultFontForLanguage());
      }
      
   }
   
   public int getItemCount() {
      return this.items.size();
   }
   
   public SelectableListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflates with the adapter's context rather than the parent's.
      View view = LayoutInflater.from(this.context).inflate(R.layout.layout_select_item, parent, false);
      return new SelectableListAdapter.ItemHolder(view);
   }
   
   public final void setListener(Function2<String, Integer, Unit> listener) {
      this.listener = listener;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((SelectableListAdapter.ItemHolder) holder, position);
   }
   
   public final class ItemHolder extends RecyclerView.ViewHolder {
      private final TextView titleView;
      private final TextView badgeView;
      private final LinearLayout container;
      
      public ItemHolder(View itemView) {
         super(itemView);
         View view = itemView.findViewById(R.id.tvTitle);
         this.titleView = (TextView)view;
         view = itemView.findViewById(R.id.tvBadge);
         this.badgeView = (TextView)view;
         view = itemView.findViewById(R.id.llContainer);
         this.container = (LinearLayout)view;
      }
      
      public final TextView getTitleView() {
         return this.titleView;
      }
      
      public final TextView getBadgeView() {
         return this.badgeView;
      }
      
      public final LinearLayout getContainer() {
         return this.container;
      }
   }
}
