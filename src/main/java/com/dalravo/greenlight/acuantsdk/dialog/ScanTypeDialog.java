/*
 * A full-width dialog with no title that asks the user to pick a document type in two steps and
 * reports the choice through ScanTypeSelectListener. onActivityCreated binds the views, shows the
 * pre-select layout and sends every click to onClick. onClick updates currentSelect and calls
 * updateSelect to restyle the two options. The first Continue tap switches to the selection
 * layout. A later tap with a choice made notifies the listener, if one is set, and dismisses; with
 * no listener set, the choice is dropped.
 */
package com.dalravo.greenlight.acuantsdk.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalravo.greenlight.R;

public class ScanTypeDialog extends DialogFragment implements View.OnClickListener {
    private TextView tvDriverAndId, tvPassport, btnContinue;
    private View layoutPreSelect, layoutSelect;

    /**
     * Index of the chosen option. It stays -1 until the user taps one, and while it is -1,
     * Continue in the selection stage does nothing.
     */
    private int currentSelect = -1; //0: Driver License & ID
                                    //1: Passport


    private ScanTypeSelectListener listener;
    public void setListener(ScanTypeSelectListener listener) {
        this.listener = listener;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the dialog to the screen width each time the fragment starts; the height still
        // wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window features must be requested before content is set. DialogFragment attaches the
        // inflated view to the dialog only later, so this request still takes effect.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //disable title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.acuantsdk_dialog_scan_type, container, false);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutPreSelect = getView().findViewById(R.id.layoutPreSelect);
        layoutSelect = getView().findViewById(R.id.layoutSelect);

        tvDriverAndId = (TextView) getView().findViewById(R.id.tvDriveLicenseID);
        tvPassport = (TextView) getView().findViewById(R.id.tvPassport);
        btnContinue = (TextView) getView().findViewById(R.id.btnContinue);

        // The dialog always opens on the pre-select stage, and onClick tests for layoutSelect
        // being GONE to know that the first Continue tap has not happened yet.
        layoutPreSelect.setVisibility(View.VISIBLE);
        layoutSelect.setVisibility(View.GONE);

        // Must run after the TextViews above are bound, because updateSelect styles them directly.
        updateSelect();

        tvDriverAndId.setOnClickListener(this);
        tvPassport.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        getView().findViewById(R.id.imgScanClose).setOnClickListener(this);

        btnContinue.setBackgroundResource(R.drawable.acuantsdk_button_rounded);
    }

    /**
     * Resets both options to light, regular text and the Continue button to its rounded
     * background, then bolds and recolors only the option matching currentSelect; with -1, nothing
     * is highlighted. Because it restores the rounded background, tapping an option in the
     * selection stage replaces the gray button shown after the first Continue tap.
     */
    public void updateSelect(){
        tvDriverAndId.setTextColor(getResources().getColor(R.color.textColorLight));
        tvPassport.setTextColor(getResources().getColor(R.color.textColorLight));
        btnContinue.setBackgroundResource(R.drawable.acuantsdk_button_rounded);

        tvDriverAndId.setTypeface(Typeface.DEFAULT);
        tvPassport.setTypeface(Typeface.DEFAULT);

        if(currentSelect == 0){
            // driver and license id
            tvDriverAndId.setTextColor(getResources().getColor(R.color.textColorHolo));
            tvDriverAndId.setTypeface(Typeface.DEFAULT_BOLD);
        }else if(currentSelect == 1){
            // passport
            tvPassport.setTextColor(getResources().getColor(R.color.textColorHolo));
            tvPassport.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvDriveLicenseID:
                currentSelect = 0;
                updateSelect();
                break;
            case R.id.tvPassport:
                currentSelect = 1;
                updateSelect();
                break;
            case R.id.btnContinue:
                // Example: on the first tap layoutSelect is GONE, so the stage switches and the
                // button turns gray. Tapping Passport sets 1 and restores the rounded button. The
                // next Continue calls onScanPassportSelected and dismisses.
                if(layoutSelect.getVisibility() == View.GONE){
                    layoutPreSelect.setVisibility(View.GONE);
                    layoutSelect.setVisibility(View.VISIBLE);
                    btnContinue.setBackgroundResource(R.drawable.acuantsdk_button_gray);
                }else if(currentSelect != -1){
                    if(listener != null){
                        if(currentSelect == 0){ // license
                            listener.onScanDriverAndIdSelected();
                        }else{  // passport
                            listener.onScanPassportSelected();
                        }
                    }
                    // Dismisses even when no listener is set.
                    dismiss();
                }
                break;
            case R.id.imgScanClose:
                dismiss();
                break;
        }
    }

    /**
     * Gets exactly one of these two calls per confirmed choice, made before the dialog is
     * dismissed.
     */
    public interface ScanTypeSelectListener{
        void onScanDriverAndIdSelected();
        void onScanPassportSelected();
    }
}
