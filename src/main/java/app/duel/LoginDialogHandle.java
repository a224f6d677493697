/*
 * Shows an account-and-password dialog on the thread of a given Handler and lets other code poll
 * the outcome through plain fields. The constructor posts dialog creation to the handler and
 * returns at once, so the handle's fields are set before the dialog exists; later posts from
 * dismiss3 queue behind it on the same handler. On submit the inner dialog writes the entered
 * values and the confirmed flag, and on any dismissal it clears the active flag, handing both
 * updates to b.a.a.f.a.a. A caller can wait for isActive to turn false, then check isConfirmed to
 * tell a submit from a cancel.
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

public class LoginDialogHandle implements LoginHandle {
    /**
     * Touched only inside runnables on the handler's thread: created by the constructor's post and
     * set back to null by dismiss3.
     */
    private LoginDialog dialog;
    private final Handler handler;
    /**
     * account and password start as the values passed to create and are replaced with the typed
     * text only when submit is pressed, so before confirmation getAccount and getPassword return
     * the initial values.
     */
    private String account;
    private String password;
    /**
     * True from construction; becomes false once the dialog is dismissed by any route, submit or
     * cancel.
     */
    private boolean active;
    /**
     * Set true only by the submit button; a back-key cancel leaves it false.
     */
    private boolean confirmed;

    private LoginDialogHandle(Handler handler, final Context context, final String account, final String password, final LoginOptions options) {
        this.handler = handler;
        // Only building and showing the dialog run on the handler's thread; the fields below are
        // written on the calling thread right after the post, possibly before the dialog exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new LoginDialog(context, account, password, options);
                dialog.show();
            }
        });
        this.account = account;
        this.password = password;
        this.active = true;
        this.confirmed = false;
    }

    @Override
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Posts to the same handler as the constructor, so the dismissal runs after the creation
     * runnable. Dismissing fires onDismiss, which clears active, and nulling dialog drops the
     * reference to the closed window.
     */
    @Override
    public void dismiss3() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Builds its view tree in code: an optional centred title, two label-and-input rows, a submit
     * button and an optional note, all in one TableLayout. It is both the button's click listener
     * and its own dismiss listener, and it writes results straight into the enclosing handle's
     * fields.
     */
    private class LoginDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
        private final EditText accountInput;
        private final EditText passwordInput;
        private final Button submitButton;

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at
         * density 1.5 gives 4.5 + 0.5 = 5 px, and at density 2.0 gives 6.5, truncated to 6 px.
         */
        private int dpToPx(float dp) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }

        /**
         * options must not be null, because its fields are read directly; the two-argument
         * createLogin in PlatformService passes an empty LoginOptions so every default applies.
         */
        public LoginDialog(Context context, String account, String password, LoginOptions options) {
            super(context);

            // Must come before setContentView, since Android rejects window feature requests once
            // content has been set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding_in_dp = 3;
            int padding_in_px = dpToPx(padding_in_dp);

            int padding5_in_dp = 6;
            int padding5_in_px = dpToPx(padding5_in_dp);

            TableLayout layout = new TableLayout(context);
            layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // Column 1 holds the inputs in both rows, so stretching it gives the fields the spare
            // width while the labels in column 0 keep their natural size.
            layout.setColumnStretchable(1, true);
            layout.setOrientation(TableLayout.VERTICAL);
            layout.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
            setContentView(layout);

            // Added straight to the table rather than to a row, so the title spans the full width;
            // it is skipped when null.
            if (options.title!=null) {
                TextView label = new TextView(context);
                label.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                label.setText(options.title);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                label.getPaint().setFakeBoldText(true);
                label.setGravity(Gravity.CENTER);
                label.setPadding(padding5_in_px, padding5_in_px, padding5_in_px, padding5_in_px);
                layout.addView(label);
            }

            {
                TableRow row1=new TableRow(context);
                row1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(row1);

                // A null accountLabel falls back to a built-in default, which is also reused in
                // the input hint.
                String accountLabel = options.accountLabel!=null?options.accountLabel:"账号";
                TextView label = new TextView(context);
                label.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                label.setText(accountLabel);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                label.setPadding(padding5_in_px, padding_in_px, padding5_in_px, padding_in_px);
                label.setGravity(Gravity.RIGHT);
                row1.addView(label);

                accountInput = new EditText(context);
                accountInput.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                accountInput.setSingleLine();
                // Caps the field at 15 characters; because setText runs after this filter, a
                // longer initial account is cut to 15.
                accountInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                accountInput.setEms(10);
                accountInput.setHint("请输入"+accountLabel);
                accountInput.setSelectAllOnFocus(true);
                accountInput.requestFocus();
                accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                accountInput.setPadding(padding5_in_px, padding_in_px, padding5_in_px, padding_in_px);
                accountInput.setText(account);
                row1.addView(accountInput);
            }

            {
                TableRow row1=new TableRow(context);
                // The TableRow constants hold the same WRAP_CONTENT value as the TableLayout ones
                // used for the first row.
                row1.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                layout.addView(row1);

                String passwordLabel = options.passwordLabel!=null?options.passwordLabel:"密码";
                TextView label = new TextView(context);
                label.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                label.setText(passwordLabel);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                label.setPadding(padding5_in_px, padding_in_px, padding5_in_px, padding_in_px);
                label.setGravity(Gravity.RIGHT);
                row1.addView(label);

                {
                    passwordInput = new EditText(context);
                    passwordInput.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    passwordInput.setSingleLine();
                    passwordInput.setHint("请输入"+passwordLabel);
                    // The password variation of the text class masks the typed characters; the
                    // 15-character limit matches the account field.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                    passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                    passwordInput.setPadding(padding5_in_px, padding_in_px, padding5_in_px, padding_in_px);
                    passwordInput.setText(password);
                    row1.addView(passwordInput);
                }
            }

            {
                submitButton = new Button(context);
                // A non-row child of the table, so the button takes its own full-width line below
                // the two rows.
                submitButton.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                submitButton.setText("进入");
                submitButton.setOnClickListener(this);
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                submitButton.setPadding(padding5_in_px, padding_in_px, padding5_in_px, padding_in_px);
                layout.addView(submitButton);
            }

            // When given, the note sits under the button in its own colour and a smaller 7 pt
            // size.
            if(options.note!=null) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                textView.setText(options.note);
                textView.setTextColor(0xffe0a060);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
                textView.setPadding(padding5_in_px, padding_in_px, padding5_in_px, padding_in_px);
                layout.addView(textView);
            }

            // Cancelable lets the back key close the dialog; that route also reaches onDismiss, so
            // active turns false while confirmed stays false.
            this.setCancelable(true);
            this.setOnDismissListener(this);
        }

        @Override
        public void onClick(View v) {
            // account and password here are the enclosing handle's fields. The update runnable is
            // handed to b.a.a.f.a.a before dismiss() fires onDismiss, so it is passed on ahead of
            // the runnable that clears active.
            if (v == submitButton) {
                b.a.a.f.a.a(new Runnable() {
                    @Override
                    public void run() {
                        account = accountInput.getText().toString();
                        password = passwordInput.getText().toString();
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
     * The only way to build a handle, since the constructor is private; the dialog appears on the
     * handler's thread some time after this returns.
     */
    public static LoginDialogHandle create(Handler handler, Context context, String account, String password, LoginOptions options) {
        LoginDialogHandle dialog = new LoginDialogHandle(handler, context, account, password, options);
        return dialog;
    }
}
