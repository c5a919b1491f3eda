package app.controller.state;

import android.widget.EditText;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The online sync from inside a form (mode 49): a form's script asks for it by setting its data's
 * range (DataAccessManager.setRange, which only a script calls; the script engine runs none), and
 * the next question's setup syncs, then shows that question.
 */
@RunWith(RobolectricTestRunner.class)
public class SynevelTransitionSetupStateTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void aRangeSetInAFormSyncsOnlineBeforeTheNextQuestion() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        int before = sync.requests.size();
        Start.tap(app, "Inspections");
        Start.tap(app, "Site check");
        EditText field = Start.field(Start.top(app.get()));
        field.requestFocus();
        field.setText("All fine");
        // as the question's script would
        ((SynevelState) app.get().session.manager.state).dataAccessManager.setRange(0, 1);
        Start.tap(app, "OK");
        for (int i = 0; i < 20 && !Start.shown(app).contains("How is the site?"); i++) {
            Start.wait(app, 500);
        }
        assertEquals(before + 1, sync.requests.size());
        String request = sync.requests.get(before);
        assertTrue(request, request.contains("mode 49,"));
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("How is the site?"));
    }
}
