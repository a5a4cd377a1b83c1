/*
 * Maps the layout ids declared in BindingIds to this module's data binding classes. A static
 * SparseIntArray translates each of the six layout ids into a local constant. getDataBinder
 * switches on that constant, requires the root view's tag to equal the expected "layout/<name>_0"
 * string, and then builds the matching binding. collectDependencies supplies the base adapters
 * mapper, so the data binding library can consult it as well.
 */
package com.velsalin.fireworklibrary;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import resources.BindingIds;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * marks a layout that does not belong to this mapper.
     */
    private static final int LAYOUT_ACTIVITYWEBCLIENT = 1;

    private static final int LAYOUT_FRAGMENTDETAILINFO = 2;

    private static final int LAYOUT_FRAGMENTIMAVIEW = 3;

    private static final int LAYOUT_PLAYBACKITEM = 4;

    private static final int LAYOUT_PLAYBACKITEMVIDEOFIT = 5;

    private static final int LAYOUT_PLAYBACKITEMVIDEOFULLBLEED = 6;

    /**
     * The initial capacity of 6 matches the six entries added in the static block.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(6);

    static {
        layoutIds.put(BindingIds.fw_activity_web_client, LAYOUT_ACTIVITYWEBCLIENT);
        layoutIds.put(BindingIds.fw_fragment_detailinfo, LAYOUT_FRAGMENTDETAILINFO);
        layoutIds.put(BindingIds.fw_fragment_ima_view, LAYOUT_FRAGMENTIMAVIEW);
        layoutIds.put(BindingIds.fw_playback_item, LAYOUT_PLAYBACKITEM);
        layoutIds.put(BindingIds.fw_playback_item_video_fit, LAYOUT_PLAYBACKITEMVIDEOFIT);
        layoutIds.put(BindingIds.fw_playback_item_video_full_bleed, LAYOUT_PLAYBACKITEMVIDEOFULLBLEED);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        // An id not in the table maps to 0. That skips the switch and returns null, leaving the
        // lookup to other mappers.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A recognised layout whose root has no tag throws instead of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYWEBCLIENT: {
                // Only this exact tag string builds the binding. Any other tag throws
                // IllegalArgumentException naming the layout and the tag received.
                if ("layout/fw_activity_web_client_0".equals(tag)) {
                    return new bindings.WebClientActivityBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fw_activity_web_client is invalid. Received: " + tag);
            }
                case  LAYOUT_FRAGMENTDETAILINFO: {
                if ("layout/fw_fragment_detailinfo_0".equals(tag)) {
                    return new bindings.DetailInfoFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fw_fragment_detailinfo is invalid. Received: " + tag);
            }
                case  LAYOUT_FRAGMENTIMAVIEW: {
                if ("layout/fw_fragment_ima_view_0".equals(tag)) {
                    return new bindings.ImaViewFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fw_fragment_ima_view is invalid. Received: " + tag);
            }
                case  LAYOUT_PLAYBACKITEM: {
                if ("layout/fw_playback_item_0".equals(tag)) {
                    return new bindings.PlaybackItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fw_playback_item is invalid. Received: " + tag);
            }
                case  LAYOUT_PLAYBACKITEMVIDEOFIT: {
                if ("layout/fw_playback_item_video_fit_0".equals(tag)) {
                    return new bindings.PlaybackItemVideoFitBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fw_playback_item_video_fit is invalid. Received: " + tag);
            }
                case  LAYOUT_PLAYBACKITEMVIDEOFULLBLEED: {
                if ("layout/fw_playback_item_video_full_bleed_0".equals(tag)) {
                    return new bindings.PlaybackItemVideoFullBleedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fw_playback_item_video_full_bleed is invalid. Received: " + tag);
            }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        // A null or empty array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only the first view's tag is checked. No layout here has a multi-root binding, so even a
        // recognised, tagged layout falls through to null.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
