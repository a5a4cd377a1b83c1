/*
 * Extends the Material auto-complete text field so that it acts as its own text watcher and its
 * own item-click listener. Both roles are attached in the constructor. Text-change callbacks
 * either pass through to the superclass or do nothing, and item clicks have no effect. A generic
 * listener can be handed in through a setter.
 */
package com.selvifen.controlsmodule

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import com.google.android.material.textfield.MaterialAutoCompleteTextView

class CustomAutoComplete<T> : MaterialAutoCompleteTextView, TextWatcher, AdapterView.OnItemClickListener {
    var aContext: Context?

    // The listener is not kept; it always reads as null
    var mActionsListener: ActionsListener<T>?
        get() = null
        set(value) {
        }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        this.aContext = ctx
        // Both listeners are attached at construction, so every later edit or dropdown click
        // reaches the overrides below.
        this.registerListeners()
    }

    private fun registerListeners() {
        this.addTextChangedListener(this)
        this.onItemClickListener = this
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // One override serves both TextView's protected hook and the TextWatcher callback, so
        // calling super keeps the view's own text handling.
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(editable: Editable?) {
        val length = editable?.length
        // Fails when no editable is passed
        length!!
    }

    interface ActionsListener<T> {

    }

    /**
     * Goes through the property setter above.
     */
    fun setAutoCompleteActionsListener(aActionsListener: ActionsListener<T>) {
        this.mActionsListener = aActionsListener
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }
}
