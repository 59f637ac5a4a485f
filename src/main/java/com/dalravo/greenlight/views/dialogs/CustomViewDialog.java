/*
 * Wraps a caller-supplied Dialog around one layout and wires it for one of several uses: a
 * phone-input continue button, a note editor, a two-step confirm or cancel-with-reason prompt, or
 * a list for choosing a variant or quantity of a cart item. The constructor styles the window as a
 * full-width bottom sheet with a dimmed background. The caller then picks the setAction or
 * initData method that matches the layout, registers the matching listener through its setter, and
 * calls show. Each wired button forwards to a listener field that must be set before the user
 * taps, because the handlers call it directly. dialog and dialogView hold the same Dialog object.
 */
package com.dalravo.greenlight.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.adapters.RecyclerItemAmountAdapter;
import com.dalravo.greenlight.adapters.RecyclerItemChooseAdapter;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.Qty;
import com.dalravo.greenlight.objects.Variant;

import java.util.ArrayList;

public class CustomViewDialog {
    Dialog dialog;
    /**
     * Window attributes built in the constructor and reused by both setGravity overloads, so each
     * call edits this copy rather than re-reading the window.
     */
    WindowManager.LayoutParams params;
    private OnClickChoose onClickChoose;
    private OnClickDialogNewCart clickDialogNewCart;
    private OnClickDoneNote onClickDoneNote;
    private OnClickInputPhone onClickInputPhone;
    /**
     * Same object as dialog; initDataDialogChooseValue, setGravity, show and dismiss go through
     * this field.
     */
    private Dialog dialogView;
    EditText note;
    /**
     * Reason picked in the cancel list; it stays empty until a checkbox reports one, and it is
     * what onClickSubmit receives.
     */
    String reason = "";

    public CustomViewDialog(Dialog dialog, @LayoutRes int layoutResID) {
        this.dialog = dialog;
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResID);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so only the fields set below change.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;
        // A transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setAttributes(params);
        // Written straight into the live window attributes after setAttributes; setAnimationUpDown
        // overwrites this same field.
        dialog.getWindow().getAttributes().windowAnimations = R.style.ShowDialogAnimation;

        dialogView = dialog;
    }

    public void setAnimationUpDown() {
        getDialogView().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
    }

    /**
     * Dismisses before notifying, so onClickInputPhone runs with the dialog already closing.
     */
    public void setActionInputPhone() {
        dialog.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickInputPhone.onClickInputPhone();
            }
        });
    }

    /**
     * Keeps the EditText in note so getNote and both handlers below read the same view.
     */
    public void setActionNoteDone() {
        note = (EditText) dialog.findViewById(R.id.edtNote);
        dialog.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also triggers the dismiss listener below, so the listener
                // receives onClickDone and onDismissDialog, both with the same text.
                dialog.dismiss();
                onClickDoneNote.onClickDone(note.getText().toString());
            }
        });

        // Runs on every dismissal, including back press and touch outside, because the constructor
        // left the dialog cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onClickDoneNote.onDismissDialog(note.getText().toString());
            }
        });
    }

    public EditText getNote() {
        return note;
    }

    /**
     * Fills the title, body and both buttons from the given strings. When idDialog is 2, continue
     * takes two taps: the first hides the body text, shows the reason list and relabels the
     * button; the second submits the stored reason. Any other idDialog sends onClickContinue on
     * the first tap.
     */
    public void setActionNewCartDialog(String title, String content, String cancel, String btSubmit, final int idDialog) {
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerViewReason);
        final RecyclerItemAmountAdapter adapter = new RecyclerItemAmountAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        if (dialog != null) {
            if (idDialog == 2) {
                adapter.setTypeView(Constants.REASON_TYPE);
                // The reason list is filled from the reason_cancel string array.
                adapter.setStringsReason(dialog.getContext().getResources().getStringArray(R.array.reason_cancel));
                adapter.setOnCheckBoxAction(new RecyclerItemAmountAdapter.OnCheckBoxAction() {
                    @Override
                    public void onCheckBoxAction(String reason) {
                        // Each checkbox change stores the reason; the continue text turns red
                        // while a non-empty reason is held and black when it is empty.
                        CustomViewDialog.this.reason = reason;
                        int color = TextUtils.isEmpty(CustomViewDialog.this.reason) ? dialog.getContext().getResources().getColor(R.color.black) : dialog.getContext().getResources().getColor(R.color.red);
                        ((TextView) dialog.findViewById(R.id.btnContinue)).setTextColor(color);
                    }

                    @Override
                    public void onCheckBoxAction() {
                    }
                });
                // Only this branch attaches the adapter, so for any other idDialog the list has no
                // adapter.
                recyclerView.setAdapter(adapter);

            }
            ((TextView) dialog.findViewById(R.id.titleDialog)).setText(title);
            ((TextView) dialog.findViewById(R.id.contentDialog)).setText(content);
            ((TextView) dialog.findViewById(R.id.btnCancel)).setText(cancel);
            ((TextView) dialog.findViewById(R.id.btnContinue)).setText(btSubmit);

            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickDialogNewCart.onClickCancel();
                }
            });
            dialog.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (idDialog == 2) {
                        // A list that is still INVISIBLE marks the first tap; once it is VISIBLE,
                        // later taps go to the submit branch.
                        if (recyclerView.getVisibility() == View.INVISIBLE) {
                            dialog.findViewById(R.id.contentDialog).setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            ((TextView) dialog.findViewById(R.id.titleDialog)).setText(dialog.getContext().getString(R.string.select_cancel));
                            ((TextView) dialog.findViewById(R.id.btnContinue)).setText("cancel");
                        } else {
                            // reason is passed as it stands, which is an empty string if no
                            // checkbox was ever chosen.
                            clickDialogNewCart.onClickSubmit(reason);
                        }
                    } else {
                        clickDialogNewCart.onClickContinue();
                    }
                }
            });
        }

    }

    // quantities from 1 up to the stock left, at most 10
    private ArrayList<Qty> getListQtyToChoose(ItemInCart inCart) {
        ArrayList<Qty> qtys = new ArrayList<>();
        int order_limit = 10;
        // Left stock is rounded first: a left of 3.6 rounds to 4 and gives quantities 1 to 4,
        // priced at 1 to 4 times the item price, while a left of 25 stops after 10 through the
        // break. A left of 0 or below gives an empty list.
        for (int i = 1; i <= Math.round(inCart.getLeft_qty()); i++) {
            Qty qty = new Qty();
            if (i <= order_limit) {
                qty.setQty(i);
                qty.setPrice(i * inCart.getPrice());
            } else {
                break;
            }
            qtys.add(qty);
        }
        return qtys;
    }

    /**
     * Builds the choice list for one cart item: for cat_type 1 it lists the product's variants
     * along with the current variant id; otherwise it lists quantities from getListQtyToChoose.
     * Remove, item or quantity taps each forward to onClickChoose and then close the dialog.
     */
    public void initDataDialogChooseValue(ItemInCart inCart) {

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(dialogView.getContext(), LinearLayoutManager.VERTICAL, false));

        RecyclerItemChooseAdapter adapter = null;
        if (inCart.getCategory().getCat_type() == 1) {
            try {
                adapter = new RecyclerItemChooseAdapter();
                adapter.setVariants(inCart.getVariant().getProduct().getVariants(), inCart.getVariant().getVariantId());
            } catch (Exception ignored) {

            }
        } else {
            adapter = new RecyclerItemChooseAdapter();
            // The item's qty, rounded to a whole number, is passed with the list.
            adapter.setQtys(getListQtyToChoose(inCart), Math.round(inCart.getQty()));
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        adapter.setOnClickDialogChooseListener(new RecyclerItemChooseAdapter.onClickDialogChoose() {
            @Override
            public void onClickRemove() {
                onClickChoose.onCLickDelete();
                dialogView.dismiss();
            }

            @Override
            public void onClickItem(Variant variant) {
                // Marks the tapped variant checked before handing it on; onClickQty below does the
                // same for a Qty.
                variant.setCheck(true);
                onClickChoose.onClickChoose(variant);
                dialogView.dismiss();
            }

            @Override
            public void onClickQty(Qty qty) {
                qty.setChecked(true);
                onClickChoose.onClickQty(qty);
                dialogView.dismiss();
            }
        });

        // btCancel only closes the dialog; no listener is told.
        dialogView.findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
    }


    /**
     * Both overloads overwrite the shared params, so any field not set here keeps its value from
     * the constructor or an earlier call. windowAnimations is copied from the live window first;
     * params was copied before the animation style was written, so setAttributes would otherwise
     * replace the style.
     */
    public void setGravity(int gravity, int x, int y) {
        params.gravity = gravity;
        params.width = x;
        params.height = y;
        params.windowAnimations = dialogView.getWindow().getAttributes().windowAnimations;
        dialogView.getWindow().setAttributes(params);
    }

    /**
     * Same as the three-argument form, but it also replaces dimAmount, which the constructor set
     * to 0.5.
     */
    public void setGravity(int gravity, int x, int y, float dimAmoun) {
        params.gravity = gravity;
        params.width = x;
        params.height = y;
        params.dimAmount = dimAmoun;
        params.windowAnimations = dialogView.getWindow().getAttributes().windowAnimations;
        dialogView.getWindow().setAttributes(params);
    }

    public Dialog getDialogView() {
        return dialogView;
    }

    public void show() {
        if (dialogView != null) {
            dialogView.show();
        }
    }

    /**
     * Skips a dialog that is not showing, so calling dismiss twice does nothing the second time.
     */
    public void dismiss() {
        if (dialogView != null && dialogView.isShowing()) {
            dialogView.dismiss();
        }
    }

    public void setOnClickChoose(OnClickChoose onClickChoose) {
        this.onClickChoose = onClickChoose;
    }

    public void setClickDialogNewCart(OnClickDialogNewCart clickDialogNewCart) {
        this.clickDialogNewCart = clickDialogNewCart;
    }

    public void setOnClickDoneNote(OnClickDoneNote onClickDoneNote) {
        this.onClickDoneNote = onClickDoneNote;
    }

    public void setOnClickInputPhone(OnClickInputPhone onClickInputPhone) {
        this.onClickInputPhone = onClickInputPhone;
    }

    public interface OnClickChoose {
        void onCLickDelete();

        void onClickChoose(Variant variant);

        void onClickQty(Qty qty);
    }

    /**
     * onClickContinue serves every idDialog except 2; onClickSubmit is the second continue tap
     * when idDialog is 2.
     */
    public interface OnClickDialogNewCart {
        void onClickCancel();

        void onClickContinue();

        void onClickSubmit(String reason);
    }

    /**
     * onClickDone fires for the done button and onDismissDialog for any dismissal, each given the
     * note text at that moment.
     */
    public interface OnClickDoneNote {
        void onClickDone(String note);

        void onDismissDialog(String note);
    }

    public interface OnClickInputPhone {
        void onClickInputPhone();
    }
}
