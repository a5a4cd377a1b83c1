/*
 * Shows settings rows from a JSONArray in one of two forms chosen by the type string given at
 * construction. Types "59" and "60" use the level-menu layout bound by bindMptLevel, and every
 * other type uses the switch-row layout bound by bindSetting. The same type test appears in
 * onCreateViewHolder and onBindViewHolder, so each holder class always meets the binder written
 * for it. Rows carry their item JSONObject as tag, so the shared click listener and check listener
 * can read the tapped setting.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.MenuBinding;
import app.databinding.SwitchRowBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppStringsManager;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final View.OnClickListener clickListener;
    private JSONArray items;
    /**
     * Not fixed at construction; it is read during binding, so it must be set before rows are
     * bound to reach their toggles.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;
    private LayoutInflater inflater;
    /**
     * One type string decides the layout and binding rules for the whole list.
     */
    private final String type;

    public SettingsAdapter(Context context, View.OnClickListener clickListener, String type) {
        this.context = context;
        this.clickListener = clickListener;
        this.type = type;
    }

    public JSONArray getItems() {
        return items;
    }

    /**
     * A non-object element yields null from optJSONObject, and the exception that follows is
     * logged, leaving the row partly bound.
     */
    public void bindMptLevel(SettingsAdapter.MptViewHolder holder, int position) {
        try {
            JSONObject item = items.optJSONObject(position);
            boolean mpt_level_alert = item.optBoolean("mpt_level_alert");
            holder.binding.contentLayout.setTag(item);
            holder.binding.subtitleText.setText(item.optString("title"));
            ImageLoader.loadImageWithError(context, item.optString("imageicon"), holder.binding.iconImage, R.drawable.ic_placeholder);
            if (!TextUtils.isEmpty(item.optString("longtext"))) {
                holder.binding.titleText.setText(item.optString("longtext"));
                holder.binding.headerLayout.setVisibility(View.VISIBLE);
            } else {
                // An empty longtext hides the header as INVISIBLE, which keeps its space, while an
                // empty shorttext removes the footer entirely.
                holder.binding.headerLayout.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(item.optString("shorttext"))) {
                holder.binding.footerLayout.setVisibility(View.VISIBLE);
                holder.binding.valueText.setText(item.optString("shorttext"));
            } else {
                holder.binding.footerLayout.setVisibility(View.GONE);
            }
            // Opacity is reset on every bind so a recycled dimmed row returns to normal before the
            // level check.
            holder.binding.iconImage.setImageAlpha(255);
            holder.binding.subtitleText.setAlpha(1f);
            // The row stays normal unless all four hold: type "60", mpt_level_alert true, profile
            // status zero and current level below 3. For example, an alerted item at level 2 gets
            // its icon dimmed to 63 of 255 and its subtitle to 0.3, and the footer shows the
            // upgrade text instead of shorttext.
            if (!type.equalsIgnoreCase("60") || !mpt_level_alert || !AppUtils.isMptProfileStatusZero(context) || AppUtils.getCurrentLevel(context) >= 3) {
                return;
            }
            // Dim the entry and show the upgrade hint while the required level is not reached
            holder.binding.footerLayout.setVisibility(View.VISIBLE);
            holder.binding.iconImage.setImageAlpha(63);
            holder.binding.subtitleText.setAlpha(0.3f);
            holder.binding.valueText.setText(AppUtils.getUpgradeText(context));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.length();
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindSetting(SettingsAdapter.SettingViewHolder holder, int position) {
        try {
            JSONObject item = items.optJSONObject(position);
            holder.binding.rowLayout.setTag(item);
            holder.binding.titleText.setText(item.optString("title"));
            // A missing "enable" counts as enabled; a disabled row fades to 0.1 alpha, and neither
            // the row nor its toggle accept input.
            boolean enabled = item.optBoolean("enable", true);
            holder.binding.rowLayout.setEnabled(enabled);
            holder.binding.toggle.setEnabled(enabled);
            if (!enabled) {
                holder.binding.rowLayout.setAlpha(.1f);
            } else {
                holder.binding.rowLayout.setAlpha(1f);
            }
            // Under type "62" every row is a plain navigation entry: it takes the click listener,
            // the subtitle is cleared and hidden, and the icon replaces the toggle.
            if (type.equalsIgnoreCase("62")) {
                holder.binding.rowLayout.setOnClickListener(clickListener);
                holder.binding.subtitleText.setText("");
                holder.binding.subtitleText.setVisibility(View.GONE);
                holder.binding.toggle.setVisibility(View.GONE);
                holder.binding.icon.setVisibility(View.VISIBLE);
                holder.binding.rowLayout.setOnClickListener(clickListener);
            } else {
                holder.binding.subtitleText.setVisibility(View.VISIBLE);
                // A language row shows the current language: "1" selects the arabic string, and
                // any other value selects the managed "english" text with the resource as
                // fallback.
                if (item.optString("settingtype").equalsIgnoreCase("LANGUAGE")) {
                    holder.binding.rowLayout.setOnClickListener(clickListener);
                    if (item.optString("currentlanguage").equalsIgnoreCase("1")) {
                        holder.binding.subtitleText.setText(context.getString(R.string.arabic));
                    } else {
                        holder.binding.subtitleText.setText(AppStringsManager.getInstance().getStringOrResource(context, "english", R.string.english));
                    }
                    holder.binding.toggle.setVisibility(View.GONE);
                    holder.binding.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.toggle.setTag(item);
                    holder.binding.toggle.setButtonDrawable(R.drawable.mpt_check_box_drawable);
                    // The listener is removed before setChecked, so restoring the saved state on a
                    // recycled row does not report a change as if the user made one; it is
                    // reattached afterwards.
                    holder.binding.toggle.setOnCheckedChangeListener(null);
                    if (item.optBoolean("checked", false)) {
                        holder.binding.subtitleText.setText(context.getString(R.string.enabled));
                        holder.binding.toggle.setChecked(true);
                    } else {
                        holder.binding.subtitleText.setText(context.getString(R.string.disabled));
                        holder.binding.toggle.setChecked(false);
                    }
                    holder.binding.toggle.setOnCheckedChangeListener(checkListener);
                    holder.binding.toggle.setVisibility(View.VISIBLE);
                    holder.binding.icon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike setCheckListener, this redraws the list at once, so the check listener should already
     * be set.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder class chosen by the same type test in onCreateViewHolder.
        if (type.equalsIgnoreCase("59") || type.equalsIgnoreCase("60")) {
            bindMptLevel((SettingsAdapter.MptViewHolder) holder, position);
        } else {
            bindSetting((SettingsAdapter.SettingViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        if (type.equalsIgnoreCase("59") || type.equalsIgnoreCase("60")) {
            MenuBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_settings_pelnora_mpitesan, parent, false);
            // For level-menu rows the click listener is attached once at creation, whereas switch
            // rows get theirs per bind in bindSetting.
            binding.contentLayout.setOnClickListener(clickListener);
            return new MptViewHolder(binding);
        }
        final SwitchRowBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_settings_setting, parent, false);
        return new SettingViewHolder(binding);
    }

    private static class SettingViewHolder extends RecyclerView.ViewHolder {
        private final SwitchRowBinding binding;

        private SettingViewHolder(SwitchRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static class MptViewHolder extends RecyclerView.ViewHolder {
        private final MenuBinding binding;

        private MptViewHolder(MenuBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
