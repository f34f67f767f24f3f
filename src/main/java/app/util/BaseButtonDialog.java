/*
 * Base for themed modal dialogs that wrap subclass content in a shared frame with a close control
 * and up to two text buttons. A subclass supplies its view through createContentView and fills it
 * in bindContent. show() inflates the frame, inserts that view, adds the button row chosen by the
 * configured string resources, calls bindContent, then dims the window before displaying it. Every
 * button, close included, reports its view id to the single listener and then dismisses the
 * dialog. Button resources and the listener must be set before show(), because only show() reads
 * them.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivo.princessdraw.R;

public abstract class BaseButtonDialog extends Dialog {
    
    /**
     * String resource ids for the button labels, where 0 means the button is absent. The negative
     * id only matters when the positive id is non-zero.
     */
    public int positiveButtonRes;
    public int negativeButtonRes;

    
    /**
     * Every subclass gets the R.style.Dialog theme through this constructor.
     */
    public BaseButtonDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int id);
    }

    public OnButtonClickListener listener;

    public void setPositiveButtonRes(int buttonRes) {
        this.positiveButtonRes = buttonRes;
    }
    
    /**
     * Returns this so the call can be chained after construction; a later call replaces the
     * previous listener.
     */
    public BaseButtonDialog setListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setNegativeButtonRes(int buttonRes) {
        this.negativeButtonRes = buttonRes;
    }
    
    public final void setFullScreen() {
        // FLAG_FULLSCREEN is only set from API 19 (KitKat) up; older devices keep the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void show() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The frame is inflated without a parent, so its root layout params are dropped and
        // replaced by the match-parent params below. Each call to show() inflates and adds a fresh
        // frame.
        View parent = inflater.inflate(R.layout.layout_dialog, null);
        addContentView(parent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The subclass view spans the content frame's width and takes its own height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        View view = createContentView(inflater);
        view.setLayoutParams(params);
        ((FrameLayout) parent.findViewById(com.cc.common.R.id.content)).addView(view);
        ButtonClickListener clickListener = new ButtonClickListener();
        parent.findViewById(R.id.close).setOnClickListener(clickListener);
        // A zero positive id means no button row at all. Otherwise the one-button layout is used
        // when no negative label is set, and the two-button layout when one is.
        if (positiveButtonRes != 0) {
            View buttons;
            if (negativeButtonRes == 0) {
                buttons = inflater.inflate(R.layout.dialog_button_1, null);
            } else {
                buttons = inflater.inflate(R.layout.dialog_button_2, null);
            }
            ((FrameLayout) parent.findViewById(R.id.buttons)).addView(buttons);
            parent.findViewById(R.id.dialog_positive).setOnClickListener(clickListener);
            ((TextView)parent.findViewById(R.id.dialog_positive)).setText(positiveButtonRes);
            if (negativeButtonRes != 0) {
                parent.findViewById(R.id.dialog_negative).setOnClickListener(clickListener);
                ((TextView)parent.findViewById(R.id.dialog_negative)).setText(negativeButtonRes);
            }
        }
        // Runs after the content view is attached, so subclasses can find their views with
        // findViewById on the dialog.
        bindContent();
        // Clearing the decor padding lets the frame reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 窗口属性
        // Assigning flags replaces the window's existing flags with dim-behind alone. The
        // fullscreen flag is added afterwards by onCreate, which Dialog.show() runs the first time
        // the dialog is shown.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // On a scale from 0 (no dimming) to 1 (fully dark), 0.9 makes what lies behind the dialog
        // almost black.
        p.dimAmount = .9f;
        getWindow().setAttributes(p);
        super.show();
    }

    /**
     * Called once per show(), before bindContent. The returned view must not already have a
     * parent, because it is added to the content frame.
     */
    public abstract View createContentView(LayoutInflater inflater);

    public abstract void bindContent();

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
    
    /**
     * Shared by the close, positive and negative views. The listener receives the clicked view's
     * id (R.id.close, R.id.dialog_positive or R.id.dialog_negative), and the dialog is dismissed
     * even when no listener is set.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onButtonClick(view.getId());
            dismiss();
        }
    }
}
