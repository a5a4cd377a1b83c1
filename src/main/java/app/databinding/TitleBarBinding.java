/*
 * Holds a separator view and two CustomTextView fields, title and subtitle, for a title bar. A
 * subclass passes them to the constructor, which stores each once.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TitleBarBinding extends ViewDataBinding {
  public final View separator;

  public final CustomTextView titleText;

  public final CustomTextView subtitleText;

  protected TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View separator, CustomTextView titleText, CustomTextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.separator = separator;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
}
