/*
 * Shows a one-field text prompt on a Handler's thread and exposes the result through fields that
 * other code polls, as the login handle does. Creation, message changes, dismissal and re-showing
 * are all posted to the one handler, so they run in the order posted, after the dialog is built.
 * On submit the inner dialog stores the entered text and sets confirmed, and every dismissal
 * clears active, each through a runnable given to b.a.a.f.a.a. show can bring the same dialog
 * back, resetting both flags first.
 */
package app.duel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class PromptDialogHandle implements PromptHandle {
    private PromptDialog dialog;
    private final Handler handler;
    /**
     * Holds the initial text until a submit replaces it with the input's contents.
     */
    private String text;
    private boolean active;
    private boolean confirmed;

    private PromptDialogHandle(Handler handler, final Context context, final String text, final String message, final int maxInt) {
        this.handler = handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new PromptDialog(context, text, message, maxInt);
                dialog.show();
            }
        });
        this.text = text;
        this.active = true;
        this.confirmed = false;
    }

    @Override
    public void setMessage(final String message) {
        // Runs on the handler's thread, where the label view was created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
            }
        });
    }

    @Override
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void dismiss() {
        // The null check makes repeated dismiss calls harmless: only the first closes the dialog
        // and drops the reference.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void show() {
        active = true;
        confirmed = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                dialog.show();
            }
        });
    }

    /**
     * Lays out a bold centred message, one input and a submit button in a TableLayout, and acts as
     * its own click and dismiss listener.
     */
    private class PromptDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
        private final TextView label;
        private final EditText input;
        private final Button submitButton;

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 6 dp at
         * density 1.5 gives 9.5, stored as 9.
         */
        private int dpToPx(float dp) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }

        public PromptDialog(Context context, String text, String message, int maxInt) {
            super(context);

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding_in_dp = 3;
            int padding_in_px = dpToPx(padding_in_dp);

            int widePadding_in_dp = 6;
            int widePadding_in_px = dpToPx(widePadding_in_dp);

            TableLayout layout = new TableLayout(context);
            layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            layout.setColumnStretchable(1, true);
            layout.setOrientation(TableLayout.VERTICAL);
            layout.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
            setContentView(layout);

            {
                // Kept as a field so setMessage can change the message after construction.
                label = new TextView(context);
                label.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                label.setText(message);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                label.getPaint().setFakeBoldText(true);
                label.setGravity(Gravity.CENTER);
                label.setPadding(widePadding_in_px, widePadding_in_px, widePadding_in_px, widePadding_in_px);
                layout.addView(label);
            }

            {
                input = new EditText(context);
                input.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                input.setSingleLine();
                input.setEms(10);
                input.setSelectAllOnFocus(true);
                input.requestFocus();
                input.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
                input.setPadding(widePadding_in_px, padding_in_px, widePadding_in_px, padding_in_px);
                // maxInt sets both the keyboard and the length limit: 0 or more switches to
                // numeric input, and a positive value caps the length, otherwise the cap is 50. So
                // -1 gives free text up to 50 characters, 0 gives digits up to 50, and 4 gives
                // digits up to 4.
                if (maxInt>=0) {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxInt>0?maxInt:50)});
                // Set after the filter, so initial text longer than the limit is cut to it.
                input.setText(text);
                layout.addView(input);
            }

            {
                submitButton = new Button(context);
                submitButton.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                submitButton.setText("提交");
                submitButton.setOnClickListener(this);
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                submitButton.setPadding(widePadding_in_px, padding_in_px, widePadding_in_px, padding_in_px);
                layout.addView(submitButton);
            }

            // The back key can close the prompt, which reaches onDismiss with confirmed still
            // false.
            this.setCancelable(true);
            this.setOnDismissListener(this);
        }

        public void setMessage(final String message) {
            label.setText(message);
        }

        @Override
        public void onClick(View v) {
            // text and confirmed are the enclosing handle's fields. They are handed over before
            // dismiss() fires onDismiss, so confirmation is passed on ahead of the runnable that
            // clears active.
            if (v == submitButton) {
                b.a.a.f.a.a(new Runnable() {
                    @Override
                    public void run() {
                        text = input.getText().toString();
                        confirmed = true;
                    }
                });
                dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            b.a.a.f.a.a(new Runnable() {
                @Override
                public void run() {
                    active = false;
                }
            });
        }
    }

    /**
     * Passes -1, which keeps the input as free text with the 50-character limit.
     */
    public static PromptDialogHandle create(Handler handler, Context context, String text, String message) {
        return new PromptDialogHandle(handler, context, text, message, -1);
    }

    public static PromptDialogHandle create(Handler handler, Context context, String text, String message, int maxInt) {
        return new PromptDialogHandle(handler, context, text, message, maxInt);
    }
}
