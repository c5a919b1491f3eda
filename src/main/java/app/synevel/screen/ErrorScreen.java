/*
 * Renders an error report as one plain text block in the error layout, and wires an OK button that
 * sends an action and then finishes the activity. onResponse must run before onClick can match
 * anything, because onResponse is the only place okButton is assigned. The other screen callbacks
 * do nothing, isComplete always returns true, and the back key is reported as handled.
 */
package app.synevel.screen;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlaro.client.android.muve.street.app.R;

import app.camera3.ClientProxy;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.layout.style.Orientation;
import app.layout.view.ErrorReport;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

/**
 * Displays an error report with an OK button that finishes the activity
 */
public class ErrorScreen extends AbstractScreen implements View.OnClickListener {

    public ErrorScreen(RequestConfig bar, StartupDelegate context) {
        super(R.layout.error_screen, bar, context, null);
    }


    @Override
    public void onResponse(final SyncEventHandler screenData) {
        // The cast throws ClassCastException when the handler is not an ErrorReport, since nothing
        // checks the type first.
        final ErrorReport report = (ErrorReport) screenData;
        LinearLayout container = findView(R.id.ErrorScreenContentLayout, LinearLayout.class);
        StringBuilder msg = new StringBuilder();
        // Detail and hint are concatenated as they are, so a null field prints the text "null".
        msg.append(report.detail+"\n");
        msg.append(report.hint+"\n\n");
        String code = report.message;
        // A missing code falls back to the fixed placeholder and a missing cause to "no msg"; for
        // example, a null code and a null cause give "Code: NON000" followed by "no msg".
        msg.append("Code: " + (code==null?"NON000":code)+"\n");
        msg.append((report.cause!=null?report.cause:"no msg")+"\n\n");
        String str;
        // Each error entry is cast to String and written on its own line; a null list adds no
        // lines.
        for(int i = 0; i< (report.errors!=null?report.errors.size():0); i++) {
            str = (report.errors!=null && report.errors.size()>i?(String) report.errors.elementAt(i):"no info");
            msg.append(str+"\n");
        }
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(ViewFactory.getColor(getContext(), android.R.color.white));
        ViewStyles.styleTextColor(textView, Orientation.START, ViewFactory.getColor(getContext(), android.R.color.black));
        textView.setText(msg.toString());
        container.addView(textView);
        // The button is looked up and labelled only here, so the identity check in onClick depends
        // on a response having arrived.
        okButton = findView(R.id.ErrorScreenOkButton, Button.class);
        okButton.setText(ClientProxy.getInstance().translator.getText("command-ok"));
        okButton.setOnClickListener(this);
    }

    public Button okButton;

    @Override
    public void onClick(View button) {
        if (button==okButton) {
            button.requestFocus();
            button.requestFocusFromTouch();
            sendAction(252);
            ClientProxy.getInstance().activity.finish();
        }
    }

    @Override
    public void updateHeader() {

    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setSynevelData(Size2 synevelData) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports BACK as handled and every other key as not handled.
        return keyCode==KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void loadQuestion(ActionRequest screenData, SessionController restartableCallback) {

    }
}
