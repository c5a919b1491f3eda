/*
 * Builds a themed dialog with a circular progress indicator, a title and an optional cancel
 * button, all inflated from one layout and wrapped in a FixedWidthLinearLayout sized from the
 * screen. createAndShow is the intended entry: it runs the constructor, makes the window wrap its
 * content, makes the dialog cancelable only when a cancel listener was given, and shows it. With a
 * listener, a tap on the button goes through onClick to cancel(), which reaches the listener
 * registered in the constructor. updateTitle can later replace and restyle the title.
 */
package app.ui.form.group;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zenlaro.client.android.muve.street.app.R;

import app.layout.view.CellData;
import app.layout.style.Orientation;
import app.layout.style.Sizes;
import app.layout.style.Theme;
import app.camera3.ClientProxy;
import app.ui.input.ViewStyles;
import app.ui.dialog.FixedWidthLinearLayout;
import app.ui.dialog.ThemedDialog;

public class ProgressDialog extends ThemedDialog implements View.OnClickListener {

    /**
     * Stays assigned even when it was removed from the layout because no cancel listener was
     * given.
     */
    public final Button cancelButton;
    public final TextView       titleView;

    public ProgressDialog(String title,
                          String cancelButtonTitle,
                          DialogInterface.OnCancelListener onCancelListener,
                          Theme theme) {
        // The dialog's context is the activity held by the ClientProxy singleton, so that activity
        // must be set before construction.
        super(ClientProxy.getInstance().activity);

        Sizes sizes = theme.getSizes();

        View contentView = ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.custom_progress_dialog,
                                                                                 null);
        contentView.setBackgroundColor(theme.getSizes().getBaseline());

        cancelButton = contentView.findViewById(R.id.CustomProgressDialogCancelButton);
        // A null listener removes the button; this cast requires the root of the inflated layout
        // to be a LinearLayout.
        if (onCancelListener != null) {
            setOnCancelListener(onCancelListener);
            CellData  cellData = theme.getPanelData();
            ViewStyles.styleDefaultButton(cancelButton,
                    cellData.kind,
                    cellData.values,
                    cellData.style,
                    (byte) 2,
                    cellData.count);
            // The label comes from StringUtils2.valueOrEmptyCase, which also takes the theme's
            // isTwoSided flag.
            cancelButton.setText(image.header.StringUtils2.valueOrEmptyCase(cancelButtonTitle,
                                                                                theme.isTwoSided()));
            // This class handles the click itself in onClick.
            cancelButton.setOnClickListener(this);
        } else {
            ((LinearLayout) contentView).removeView(cancelButton);
        }

        CircularProgressView progressBar = contentView.findViewById(R.id.progress_view);
        // The spinner takes its color from the theme sizes' getExtentY value.
        progressBar.setColor(sizes.getExtentY());

        titleView = contentView.findViewById(R.id.CustomProgressDialogTitle);
        titleView.setText(title);
        // Long titles wrap to at most 10 lines; anything beyond ends with an ellipsis.
        titleView.setMaxLines(10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        ViewStyles.styleTextView(titleView,
                                 theme.getTertiary());

        LinearLayout layout = new FixedWidthLinearLayout(getContext(),
                                 ClientProxy.getInstance().getScreenSize());
        layout.addView(contentView);

        setContentView(layout);
        // Touches are discarded while another window obscures this one.
        layout.setFilterTouchesWhenObscured(true);
    }


    public static ProgressDialog createAndShow(String title,
                                               String cancelButtonTitle,
                                               DialogInterface.OnCancelListener onCancelListener,
                                               Theme theme) {
        ProgressDialog dialog = new ProgressDialog(title,
                                                   cancelButtonTitle,
                                                   onCancelListener,
                                                   theme);
        // The window only exists after construction, so its size is set here rather than in the
        // constructor.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        // Without a listener, back press and outside taps cannot dismiss it.
        dialog.setCancelable(onCancelListener != null);
        dialog.show();
        return dialog;
    }


    public void updateTitle(String title,
                            Theme theme) {
        titleView.setText(title);
        // With a null theme or a null tertiary orientation, only the text changes and the previous
        // styling stays.
        if (theme != null) {
            Orientation panelDataOrientation = theme.getTertiary();
            if (panelDataOrientation != null) {
                ViewStyles.styleText(titleView,
                                     panelDataOrientation,
                                     (byte) 0,
                                     panelDataOrientation.color);
            }
        }
        titleView.invalidate();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View view) {
        if (view != null) {
            // Only the cancel button triggers cancel(); clicks from any other view are ignored.
            if (view.equals(cancelButton)) {
                cancel();
            }
        }
    }
}
