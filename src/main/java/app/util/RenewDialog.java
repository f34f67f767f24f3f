/*
 * Shows a full-window, dimmed dialog built from new_or_edit_layout, with continue and renew
 * controls. Its Builder takes a context and an optional DialogInterface listener, and each
 * buildAndShow call creates and shows a new dialog. A click passes the dialog and the clicked
 * view's id to that listener, which is left to dismiss it.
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

public class RenewDialog extends Dialog {

    public RenewDialog(Context context) {
        super(context, R.style.Dialog);
    }
    
    public static class Builder {

        public Context context;
        /**
         * Read only when buildAndShow runs; setting it later does not wire up controls that were
         * already built.
         */
        public DialogInterface.OnClickListener clickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public void setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public final void buildAndShow() {
            final RenewDialog dialog = new RenewDialog(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.new_or_edit_layout, null);
            if (clickListener != null) {
                RenewClickListener listener = new RenewClickListener(dialog);
                view.findViewById(R.id.continue_).setOnClickListener
                        (listener);
                view.findViewById(R.id.renew).setOnClickListener(listener);
            }
            // The content fills the window in both directions.
            dialog.addContentView(view, new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.show();
        }

        public class RenewClickListener implements View.OnClickListener {
            public final Dialog dialog;

            public RenewClickListener(Dialog dialog) {
                super();
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                // R.id.continue_ or R.id.renew arrives as the 'which' argument.
                clickListener.onClick(dialog, view.getId());
            }
        }
    }

    public final void applyFullScreen() {
        // FLAG_FULLSCREEN is only set on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyFullScreen();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Assigning flags drops whatever flags the window had and keeps only dim-behind; onCreate
        // adds fullscreen when the first show creates the dialog.
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 窗口属性
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = .9f;
        getWindow().setAttributes(p);
        super.show();
    }
}
