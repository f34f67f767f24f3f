/*
 * Shows a dimmed dialog built from the dialog_setting layout, with policy, terms and cancel
 * controls. The nested Builder collects a context and an optional DialogInterface listener, then
 * builds and shows a new dialog in one step. Each control click passes the dialog and the clicked
 * view's id to that listener. Nothing here dismisses the dialog, so the listener has to.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torvivo.princessdraw.R;

public class PolicyDialog extends Dialog {

    public PolicyDialog(Context context) {
        super(context, R.style.Dialog);
    }
    
    public static class Builder {

        public Context context;
        /**
         * Must be set before buildAndShow; if it is missing, the three controls get no click
         * handling at all.
         */
        public DialogInterface.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public final void buildAndShow() {
            final PolicyDialog dialog = new PolicyDialog(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_setting, null);
            if (clickListener != null) {
                PolicyClickListener listener = new PolicyClickListener(
                        dialog);
                view.findViewById(R.id.policy).setOnClickListener(listener);
                view.findViewById(R.id.terms).setOnClickListener(listener);
                view.findViewById(R.id.cancel).setOnClickListener(listener);
            }
            // The width is 300 times the rounded pixel size of dimen_1dp. If that dimension
            // resolves to 3 px, the dialog is 900 px wide. Because rounding happens before
            // multiplying, the result can differ from 300 unrounded units by up to 150 px.
            dialog.addContentView(
                    view,
                    new ViewGroup.LayoutParams(context.getResources()
                            .getDimensionPixelSize(R.dimen.dimen_1dp) * 300,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.show();
        }

        /**
         * The view id is passed as the 'which' argument, so the listener tells the controls apart
         * by R.id.policy, R.id.terms or R.id.cancel.
         */
        public class PolicyClickListener implements View.OnClickListener {
            public final Dialog dialog;

            public PolicyClickListener(Dialog dialog) {
                super();
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                clickListener.onClick(dialog, view.getId());
            }
        }
    }

    public final void applyFullScreenFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyFullScreenFlag();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Window attributes are applied on every show. Assigning flags replaces the existing ones,
        // and onCreate, which the first Dialog.show() runs, adds the fullscreen flag afterwards.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 窗口属性
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = .9f;
        getWindow().setAttributes(p);
        super.show();

    }
}
