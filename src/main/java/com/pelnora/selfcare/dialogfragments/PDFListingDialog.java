/*
 * Lets the user pick a PDF from external storage and hands its path to the rest of the app through
 * a local broadcast. onCreateView starts a background thread that walks the storage tree, then
 * posts back to the main thread to add one numbered row and a divider per file. Tapping a row
 * checks the file size: files over 100000 bytes trigger an error message, and smaller ones are
 * broadcast with an attachment slot taken from the static sequence. Back and outside taps are
 * disabled, so a successful pick is the only path here that dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.io.File;
import java.util.Vector;

import androidx.core.content.ContextCompat;
public class PDFListingDialog extends DialogFragment {

    /**
     * Host activity, cast in onAttach; used to inflate rows, resolve colors, show errors and send
     * the broadcast.
     */
    private Pelnora activity;
    /**
     * A value of 2 switches the texts to the pdf_br_* strings; any other value keeps the default
     * strings. It is static and starts at 1.
     */
    private static int languageMode = 1;

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);

        activity = (Pelnora) c;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);
        try {


            // If any of these window calls throws, the catch skips everything after it, including
            // the file scan.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);

            final TextView statusText = view.findViewById(R.id.pdfStatus);
            if (languageMode == 2) {
                TextView text = view.findViewById(R.id.pdfTitle);
                text.setText(R.string.pdf_br_loading);
                statusText.setText(R.string.pdf_br_searching);
            }

            // Scan storage off the main thread, then build the list on the main thread
            new Thread(() -> {
                // Only the worker thread fills this list, and the UI reads it only inside the
                // posted runnable, so the scan has finished before the list is read.
                final Vector pdfFiles = new Vector();
                // Searches the whole external storage root recursively.
                collectPdfFiles(Environment.getExternalStorageDirectory(), pdfFiles);

                new Handler(Looper.getMainLooper()).post(() -> {
                    LinearLayout linearLayout = view.findViewById(R.id.list);
                    if (pdfFiles.isEmpty()) {
                        if (languageMode == 2) {
                            statusText.setText(R.string.pdf_br_not_found);
                        } else {
                            statusText.setText(R.string.pdf_not_found);
                        }
                    } else {
                        statusText.setVisibility(View.GONE);
                        for (int i = 0; i < pdfFiles.size(); i++) {
                            View itemView = View.inflate(activity, R.layout.item_pdf, null);
                            // The row index is stored as a string tag and parsed back on click to
                            // find its file. For example, the third row has tag "2" and label "3.
                            // name.pdf".
                            itemView.setTag("" + i);
                            TextView textView = (TextView) itemView;
                            // Because + evaluates left to right, i + 1 is added as numbers before
                            // the string join, so i = 0 shows "1. ".
                            textView.setText(i + 1 + ". " + ((File) pdfFiles.get(i)).getName());
                            itemView.setOnClickListener(v -> {
                                File file = (File) pdfFiles.get(Integer.parseInt(v.getTag().toString()));
                                sendPdfFile(statusText, file);
                            });
                            View frontPhotorDivider = new View(activity);
                            // The divider is a full-width view one pixel high.
                            frontPhotorDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            frontPhotorDivider.setBackgroundColor(ContextCompat.getColor(activity, R.color.dividerColor));
                            linearLayout.addView(itemView);
                            linearLayout.addView(frontPhotorDivider);
                        }

                    }

                });
            }).start();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Depth-first: each subfolder is searched fully before later entries of its parent, and order
     * within a folder follows listFiles, which does not sort. A null from listFiles, such as for
     * an unreadable folder, skips that folder. An exception ends the loop only at the level where
     * it is caught.
     */
    private void collectPdfFiles(File root, Vector pdfFiles) {
        try {
            File[] listFile = root.listFiles();
            if (listFile != null)
                for (int i = 0; i < listFile.length; i++) {

                    if (listFile[i].isDirectory()) {
                        collectPdfFiles(listFile[i], pdfFiles);
                    } else {
                        // The match is case-sensitive on the full path, so "report.PDF" is not
                        // listed.
                        if (listFile[i].getAbsolutePath().endsWith(".pdf")) {
                            pdfFiles.add(listFile[i]);
                        }
                    }
                }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void sendPdfFile(TextView statusText, File file) {
        if (file.exists()) {
            // A 100000-byte file is sent; a 100001-byte file shows the size error and the dialog
            // stays open.
            if (file.length() > 100000) {
                if (languageMode == 2) {
                    statusText.setText(R.string.pdf_br_not_found);
                }
                activity.showTitledMessage(getString(languageMode == 2 ? R.string.pdf_br_error : R.string.pdf_error),
                        getString(languageMode == 2 ? R.string.pdf_br_size_exceed : R.string.pdf_size_exceed));
            } else {
                Intent intent = new Intent();
                // Receivers get the file path, the MIME type, the display name and a
                // "Temp_"-prefixed attachment name.
                intent.setAction("com.pelnora.selfcare.regpdf");
                intent.putExtra("data", file.toString());
                intent.putExtra("mimetype", "application/pdf");
                intent.putExtra("displayname", file.getName());
                intent.putExtra("attachname", "Temp_" + file.getName());
                // Map the request code to the attachment slot
                if (sequence == 2802) {
                    intent.putExtra("seq", "1");
                } else if (sequence == 2803) {
                    intent.putExtra("seq", "2");
                } else if (sequence == 3803) {
                    intent.putExtra("seq", "3");
                } else if (sequence == 4803) {
                    intent.putExtra("seq", "4");
                } else if (sequence == 5803) {
                    intent.putExtra("seq", "5");
                }
                // Sent through LocalBroadcastManager, so only receivers registered in this app's
                // process get the intent.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                dismiss();

            }
        }
    }

    /**
     * Static, so it is shared across instances and kept between dialogs. It is read when a file is
     * tapped, so callers set it through setSequence before showing.
     */
    private static int sequence;

    public static void setSequence(int sequence) {
        PDFListingDialog.sequence = sequence;
    }

}
