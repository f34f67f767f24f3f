/*
 * Fills the shared button-dialog frame with a title and a message taken from string resources.
 * Both ids must be set before show(), because bindContent reads them once, after createContentView
 * has attached layout_text_dialog.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvivo.princessdraw.R;

public class TextDialog extends BaseButtonDialog {

    public int titleRes;
    public int messageRes;

    public TextDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_text_dialog, null);
    }

    @Override
    public void bindContent() {
        // A zero title id leaves the title view as the layout defines it; a non-zero id makes it
        // visible and sets its text. Likewise, the message keeps the layout's text when messageRes
        // is 0.
        if (titleRes != 0) {
            findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.title)).setText(titleRes);
        }
        if (messageRes != 0)
            ((TextView)findViewById(com.cc.common.R.id.message)).setText(messageRes);
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
