/*
 * A screen with no view of its own that shows a survey question in a non-cancelable action dialog
 * as wide as the screen. onResponse posts dialog creation to a Handler, so the dialog appears only
 * after the current message finishes. showDialog then makes this screen the dialog's listener and
 * posts a KeyListenerPoster 200 ms later. dismissDialog closes the dialog and sends action 241,
 * and updateHeader cancels a showing dialog on the main thread. Any response that is not a
 * question throws.
 */
package app.synevel.screen;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.camera3.ClientProxy;
import app.ui.form.group.ActionDialog;
import app.ui.form.group.KeyListenerPoster;
import app.ui.input.Size2;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.wire.survey.SurveyQuestion;
import app.session.engine.RequestConfig;
import app.session.engine.SessionController;
import app.session.engine.StartupDelegate;

/**
 * Shows the screen data in an action dialog
 */
public class ProgressScreen extends AbstractScreen implements ActionDialog.Listener {

    public ActionDialog dialog;

    public ProgressScreen(RequestConfig bar, StartupDelegate context) {
        super(-1, bar, context, null);
    }


    @Override
    public void onResponse(final SyncEventHandler screenData) {
        if (screenData instanceof SurveyQuestion) {
            final SurveyQuestion question = (SurveyQuestion) screenData;
            final String label = question.getButtonText();
            final String description = question.getStatusText();
            int position = question.getPosition();
            if (position!=1) {
                // new Handler() binds to the calling thread's Looper, so onResponse must run on a
                // thread that has one; the dialog is created and shown on a later turn of that
                // loop.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // show
                        dialog = new ActionDialog(question.getPosition(), question.getTitle(), question.getSubtitle(), label, description, question);
                        ProgressScreen.showDialog(ProgressScreen.this);
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // show
                        dialog = new ActionDialog(question.getPosition(), question.getTitle(), question.getSubtitle(), label, description, question);
                        ProgressScreen.showDialog(ProgressScreen.this);
                    }
                });
            }

        } else {
            // A null or non-question handler is reported with its class name, or "null", as the
            // message of the cause.
            String msg = screenData==null?"null":screenData.getClass().getName();
            throw new RuntimeException("Invalid Screen Data", new Exception(msg));
        }
    }

    public static void showDialog(final ProgressScreen screen) {
        // Does nothing until the runnable posted by onResponse has created the dialog.
        if (screen.dialog!=null) {
            screen.dialog.listener = screen;
            // The window gets the proxy's screen size as its width and wraps its content in
            // height; the layout is set before show().
            screen.dialog.getWindow().setLayout(ClientProxy.getInstance().getScreenSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
            screen.dialog.setCancelable(false);
            screen.dialog.show();;
            ActionDialog shown = screen.dialog;
            // The poster gets this exact dialog instance and runs 200 ms after show, on the
            // calling thread's Looper.
            new Handler().postDelayed(new KeyListenerPoster(shown), 200L);
        }
    }

    @SuppressWarnings("unused")
    public void dismissDialog() {
        // Assumes a dialog exists; calling this before one is created throws NullPointerException.
        dialog.dismiss();
        sendAction(241);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void loadQuestion(ActionRequest screenData, SessionController restartableCallback) {

    }

    @Override
    public void updateHeader() {
        // The null and isShowing checks run on the calling thread, while cancel is posted to the
        // main Looper and so runs after this method returns.
        if ((dialog!=null) && dialog.isShowing()) {
            // cancel the open dialog on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.cancel();
                }
            });
        }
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

}
