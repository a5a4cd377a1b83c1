/*
 * Collects a person's name and a document number in a dialog that cannot be cancelled. The details
 * JSON chooses between two layouts: a composite one made of three pickers plus a number field, and
 * a plain one with a single document number field. Each picker dismisses the dialog, hands its
 * target view and option array to the Search singleton and asks the activity for the search
 * dialog; the resultListener registered with Search then shows this dialog again and writes the
 * chosen text. setDetails must be called before the view is created. Pressing update validates the
 * fields and sends the result as a local broadcast whose action is the "tag" argument.
 */
package com.pelnora.selfcare.dialogfragments;

import callbacks.ActivityResultListener;

import app.core.AppStringsManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Search;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentDetailsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The Dialog returned by getDialog. Pickers hide it with dialog.dismiss(), and the search
     * callback brings it back with show() instead of recreating the fragment.
     */
    private Dialog dialog;
    private EditText numberInput;
    private EditText nameInput;
    private EditText docNoInput;
    private TextView firstOption;
    private TextView secondOption;
    private TextView thirdOption;
    private LinearLayout simLayout;
    private LinearLayout otherLayout;
    /**
     * The details "type" value; 1 selects the composite layout in bindResponse and enableEditing.
     */
    private int docType;
    private JSONObject details;
    private Bundle arguments;
    private ActivityResultListener resultListener;
    private Pelnora activity;
    /**
     * Maps the first picker's text to the JSONArray of options for the second picker; it is read
     * from details "citiesMap".
     */
    private HashMap cities;
    private JSONArray typeOptions;
    private JSONArray valueOptions;

    /**
     * Only ETSecondInput is handled; any other EditText gets a watcher that does nothing.
     */
    private void attachTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                try {
                    switch (editText.getId()) {
                        case R.id.ETSecondInput:
                            if (editText.getText().toString().length() > 0) {
                                // Detach while rewriting the text so the change does not re-trigger this watcher
                                editText.removeTextChangedListener(this);
                                // Converts the whole text through activity.toMyanmarDigits, then
                                // moves the cursor to the end because setText resets the
                                // selection. attachTextWatcher adds a fresh watcher, so exactly
                                // one stays attached.
                                editText.setText(activity.toMyanmarDigits(editText.getText().toString()));
                                editText.setSelection(editText.getText().length());
                                attachTextWatcher(editText);
                            }
                            break;
                    }

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    public static DocumentDetailsDialog newInstance(Bundle parameters) {
        DocumentDetailsDialog dialogFragment = new DocumentDetailsDialog();
        dialogFragment.setArguments(parameters);
        return dialogFragment;
    }

    private void configureDialog() {
        // Must run before the dialog's content is set, since requestFeature fails after that;
        // onCreateView calls it before returning the view.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // Consumes every back key event, so with setCancelable(false) the dialog closes only
            // from its own click handlers.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }


    /**
     * First picker: its options come from details "valuedropdown1", and the text chosen here later
     * keys the cities map for the second picker.
     */
    private void applySelection() {

        try {
            dialog.dismiss();
            Search.getInstance().setTargetView(firstOption);
            Search.getInstance().setItems(valueOptions);
            activity.showSearchDialog();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.TVSimDocType:
                    applySelection();
                    break;
                case R.id.TVCityName:
                    // The second picker opens only when cities has an entry for the first picker's
                    // current text, so it does nothing until a first value with a known list is
                    // chosen.
                    if (cities.get(firstOption.getText().toString()) != null) {
                        dialog.dismiss();
                        Search.getInstance().setTargetView(secondOption);
                        Search.getInstance().setItems((JSONArray) cities.get(firstOption.getText().toString()));
                        activity.showSearchDialog();
                    }
                    break;
                case R.id.TVDocType:
                    dialog.dismiss();
                    Search.getInstance().setTargetView(thirdOption);
                    Search.getInstance().setItems(typeOptions);
                    activity.showSearchDialog();
                    break;
                case R.id.IVCloseDocument:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;

                // The edit link; bindResponse makes it invisible when resCode is 400.
                case R.id.TVTitle:
                    enableEditing();
                    break;
                case R.id.TVUpdate:
                    // Validation runs in a fixed order. First the name must be non-empty, then the
                    // document number if the plain layout is shown, then all four composite fields
                    // if the composite layout is shown. The first failure shows an alert and
                    // leaves the dialog open.
                    if (nameInput == null) {
                        break;
                    }
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        activity.showAlertDialog(activity.getString(R.string.message), activity.getString(R.string.inputNameError), "");
                        return;
                    }

                    String documentNumber = docNoInput.getText().toString().trim();

                    if (otherLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(documentNumber)) {
                        activity.showAlertDialog(activity.getString(R.string.message), activity.getString(R.string.selectNRCFrom), "");
                        return;
                    }
                    if (simLayout.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(firstOption.getText().toString()) || TextUtils.isEmpty(secondOption.getText().toString()) || TextUtils.isEmpty(thirdOption.getText().toString()) || TextUtils.isEmpty(numberInput.getText().toString())) {
                            activity.showAlertDialog(activity.getString(R.string.message), activity.getString(R.string.completeDocumentDetails), "");
                            return;
                        } else {
                            // Builds the composite number: first "12", second "ABC", third "N" and
                            // number "123456" give "12/ABC(N)123456".
                            documentNumber = firstOption.getText().toString() + "/" + secondOption.getText().toString() + "(" + thirdOption.getText().toString() + ")" + numberInput.getText().toString();
                        }
                    }
                    Intent selfIntent = new Intent();
                    selfIntent.setAction(arguments.getString("tag"));
                    selfIntent.putExtra("name", name);
                    selfIntent.putExtra("docno", documentNumber);

                    // "checked" means both values equal the prefilled ones ignoring case, so
                    // nothing was changed; any difference gives "unchecked".
                    if (details.optString("name").equalsIgnoreCase(name) && details.optString("docno").equalsIgnoreCase(documentNumber)) {
                        selfIntent.putExtra("editStatus", "checked");
                    } else {
                        selfIntent.putExtra("editStatus", "unchecked");
                    }
                    dialog.dismiss();
                    // Cleared before the broadcast so that a late Search callback fails its
                    // resultListener check and cannot show the dismissed dialog again.
                    resultListener = null;
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(selfIntent);
                    break;
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * As passed by onCreateView, the views are the title, the message, the NRN number label, the
     * two composite number labels and the other-area layout. Missing numbers in details read as 0
     * through optInt.
     */
    private void bindResponse(View view, TextView first, TextView second, TextView nrnNo, TextView nrnForth, TextView nrnFifth, LinearLayout nrnLayout) {

        try {
            int certType = details.optInt("certtype");
            docType = details.optInt("type");

            // For "sim" sources the composite layout needs resCode 400, certtype 2 and type 1
            // together, and its number field gets the digit-converting watcher. Every other
            // combination uses the plain layout with the alternate labels.
            if ("sim".equalsIgnoreCase(details.optString("from"))) {
                if (details.optInt("resCode") == 400 && certType == 2 && docType == 1) {
                    simLayout.setVisibility(View.VISIBLE);
                    otherLayout.setVisibility(View.GONE);
                    nameInput.setEnabled(true);
                    docNoInput.setEnabled(true);
                    attachTextWatcher(numberInput);

                    first.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "end", R.string.end));
                    nrnNo.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "fnin", R.string.fnin));
                    nrnForth.setText(getString(R.string.number));
                    nrnFifth.setText(getString(R.string.number));
                    second.setVisibility(View.GONE);
                } else {
                    otherLayout.setVisibility(View.VISIBLE);
                    simLayout.setVisibility(View.GONE);
                    first.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "epd", R.string.epd));
                    nrnNo.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "fnip", R.string.fnip));
                    nrnForth.setText(getString(R.string.nrnNumber));
                    nrnFifth.setText(getString(R.string.nrnNumber));
                    second.setVisibility(View.GONE);
                }

            } else {

                // Other sources need only resCode 400 and type 1 for the composite layout, whose
                // number field then accepts only the digits 0 to 9.
                if (details.optInt("resCode") == 400 && docType == 1) {
                    simLayout.setVisibility(View.VISIBLE);
                    otherLayout.setVisibility(View.GONE);
                    numberInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    nameInput.setEnabled(true);
                    docNoInput.setEnabled(true);

                } else {
                    otherLayout.setVisibility(View.VISIBLE);
                    simLayout.setVisibility(View.GONE);
                }
            }

            nrnLayout.invalidate();

            // At resCode 400 the fields are already editable, so the edit link is hidden.
            if (details.optInt("resCode") == 400) {
                view.findViewById(R.id.TVTitle).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.TVTitle).setVisibility(View.VISIBLE);
            }
            // Option sources for the three pickers. The citiesMap value must be a HashMap, or the
            // cast throws and the exception is logged.
            valueOptions = details.optJSONArray("valuedropdown1");
            typeOptions = details.optJSONArray("typesArray");
            cities = (HashMap) details.opt("citiesMap");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Used by the edit link. For type 1 it switches to the composite layout and leaves the
     * document number field as it was; otherwise it unlocks that field.
     */
    private void enableEditing() {
        if (nameInput == null) {
            return;
        }

        nameInput.setEnabled(true);
        if (docType == 1) {
            simLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
        } else {
            docNoInput.setEnabled(true);
        }
        nameInput.requestFocus();
    }

    // Rejects input contained in the list of disallowed symbols and emoticons
    // (a letter, such as the emoticons' D and O, passes)
    private final InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
        // Returning "" drops the typed text, and null keeps it. "a" passes as a letter, "5" passes
        // because no digit is listed, and "#" or "€" is dropped. An empty source, as in a
        // deletion, is contained too, and the empty result changes nothing.
        if (source != null && !source.toString().matches("\\p{L}") && "+~#^|$&.%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O".contains("" + source)) {
            return "";
        }
        return null;
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation) without its details, the dialog closes.
        if (details == null) {
            dismiss();
            return null;
        }
        arguments = getArguments();
        View view = inflater.inflate(R.layout.dialogfragment_document_details, container, false);
        configureDialog();
        dialog = getDialog();
        docNoInput = view.findViewById(R.id.ETNumber);
        // Allows at most 21 characters for the document number and 36 for the name, both also
        // passed through inputFilter.
        docNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21), inputFilter});

        nameInput = view.findViewById(R.id.ETNameInput);
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36), inputFilter});

        TextView label = view.findViewById(R.id.TVDocDetails);
        label.setVisibility(View.GONE);

        // The three pickers and the number field of the composite layout; simLayout and
        // otherLayout are the two alternatives that bindResponse switches between.
        firstOption = view.findViewById(R.id.TVSimDocType);
        secondOption = view.findViewById(R.id.TVCityName);
        thirdOption = view.findViewById(R.id.TVDocType);
        numberInput = view.findViewById(R.id.ETSecondInput);
        simLayout = view.findViewById(R.id.LLDSim);
        otherLayout = view.findViewById(R.id.LLNormal);

        ImageView closeImage = view.findViewById(R.id.IVCloseDocument);

        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        TextView title = view.findViewById(R.id.TextVDialogTitle);
        TextView message = view.findViewById(R.id.TVMessage);
        TextView nrnNumberLabel = view.findViewById(R.id.textViewNrnNumber);
        TextView simNrnType1 = view.findViewById(R.id.TVSimNRNNumber);
        TextView simNrnType5 = view.findViewById(R.id.TVSimNRNNumber5);
        LinearLayout otherArea = view.findViewById(R.id.LLOtherArea);
        bindResponse(view, title, message, nrnNumberLabel, simNrnType1, simNrnType5, otherArea);

        // Prefilled, non-blank values are locked (left open with resCode 400, whose edit link is
        // hidden); blank ones stay editable.
        if (TextUtils.isEmpty(details.optString("docno")) || TextUtils.isEmpty(details.optString("docno").trim())) {
            docNoInput.setEnabled(true);

        } else {
            docNoInput.setText(details.optString("docno"));
            docNoInput.setEnabled(details.optInt("resCode") == 400);
        }

        if (TextUtils.isEmpty(details.optString("name")) || TextUtils.isEmpty(details.optString("name").trim())) {
            nameInput.setEnabled(true);
        } else {
            nameInput.setText(details.optString("name"));
            nameInput.setEnabled(details.optInt("resCode") == 400);
        }

        (view.findViewById(R.id.TVTitle)).setOnClickListener(this);

        (view.findViewById(R.id.TVUpdate)).setOnClickListener(this);

        // Called by Search with the chosen text and the view given to setTargetView. It shows this
        // dialog again and keeps the previous text when the selection is empty.
        resultListener = (selectedItem, position, target) -> {
            try {
                if (dialog != null && resultListener != null) {
                    dialog.show();
                    if (!TextUtils.isEmpty(selectedItem)) {
                        target.setText(selectedItem);
                    }
                }
                closeImage.bringToFront();
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        };

        // Registered on every view creation, so Search reports back to this instance.
        Search.getInstance().setListener(resultListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BaseDialogFragmentAnimation;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void show(FragmentManager manager, String loginSelector) {

        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, loginSelector);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


}
