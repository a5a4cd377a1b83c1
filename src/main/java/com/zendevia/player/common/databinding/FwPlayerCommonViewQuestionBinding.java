/*
 * Binds a question layout with a text answer field and a send button. The FrameLayout root holds
 * two ConstraintLayouts (container and questionContainer), a prompt TextView, an answer EditText,
 * a send AppCompatButton and a titleBarrier Barrier. inflate creates the root, attaches it to
 * parent only on request, and passes it to bind, which resolves all six children by ID and fails
 * on the first absent one.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewQuestionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText answer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView prompt;

  @NonNull
  public final ConstraintLayout questionContainer;

  @NonNull
  public final AppCompatButton send;

  /**
   * A Barrier is a ConstraintLayout helper that positions itself from the views it references; it
   * is bound like the other views and must exist in the layout.
   */
  @NonNull
  public final Barrier titleBarrier;

  private FwPlayerCommonViewQuestionBinding(@NonNull FrameLayout rootView,
      @NonNull EditText answer, @NonNull ConstraintLayout container, @NonNull TextView prompt,
      @NonNull ConstraintLayout questionContainer, @NonNull AppCompatButton send,
      @NonNull Barrier titleBarrier) {
    this.rootView = rootView;
    this.answer = answer;
    this.container = container;
    this.prompt = prompt;
    this.questionContainer = questionContainer;
    this.send = send;
    this.titleBarrier = titleBarrier;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflation never attaches; addView below does that, and it needs a non-null parent.
      View view = inflater.inflate(R.layout.fw_player_common__view_question, parent, false);
    if (attachToParent) {
        parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionBinding bind(@NonNull View rootView) {
    int id;
      // Six lookups run in order answer, container, prompt, questionContainer, send, titleBarrier;
      // id is reassigned before each, so the throw names the first ID whose lookup returned null,
      // e.g. R.id.send when the first four exist but send does not.
      id = R.id.answer;
      EditText answer = ViewBindings.findChildViewById(rootView, id);
      if (answer != null) {
          id = R.id.container;
        ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
            id = R.id.prompt;
          TextView prompt = ViewBindings.findChildViewById(rootView, id);
          if (prompt != null) {
              id = R.id.questionContainer;
            ConstraintLayout questionContainer = ViewBindings.findChildViewById(rootView, id);
            if (questionContainer != null) {
                id = R.id.send;
              AppCompatButton send = ViewBindings.findChildViewById(rootView, id);
              if (send != null) {
                  id = R.id.titleBarrier;
                Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
                if (titleBarrier != null) {
                  return new FwPlayerCommonViewQuestionBinding((FrameLayout) rootView, answer,
                    container, prompt, questionContainer, send, titleBarrier);
                }
              }
            }
          }
        }
      }
      // getResourceName turns the numeric ID into its resource name for the exception message.
      String missingResourceId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceId));
  }
}
