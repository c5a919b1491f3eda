package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;
import com.zenlaro.client.android.muve.street.app.SyncTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Color;

import java.util.Vector;

import app.wire.survey.AnswerResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The signature screen (type 11): what the user draws is the answer, a PNG named by the time. */
@RunWith(RobolectricTestRunner.class)
public class SignatureScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void drawingGivesAPngAnswer() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Sign off", "Please sign here");
        SignatureScreenView screen = MediaForms.view(controller, SignatureScreenView.class);
        assertNull(((Vector<AnswerResponse>) screen.getEventData()).lastElement().extra);

        Start.stroke(controller, "20,20 80,60 140,30");
        AnswerResponse signature = ((Vector<AnswerResponse>) screen.getEventData()).lastElement();
        assertTrue(signature.answerText, signature.answerText.matches("\\d+\\.png"));
        assertEquals("\u0089PNG", new String(signature.extra, 0, 4, "ISO-8859-1"));
        // the pen draws dark on the white pad (no customized pen colour: the app's own)
        int pen = screen.signatureView.pathPaint.getColor();
        assertTrue(Integer.toHexString(pen), Color.red(pen) + Color.green(pen) + Color.blue(pen) < 384);

        MainMenuTest.tap(controller, "OK", "Sign off");
        // the drawing is the uploaded answer
        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String uploaded = sync.requests.toString();
        assertTrue(uploaded, uploaded.contains("signature=\"\uFFFDPNG"));
    }
}
