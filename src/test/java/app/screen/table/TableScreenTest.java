package app.screen.table;

import android.view.View;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.calendar.view.TableScreenView;
import app.camera3.ClientProxy;
import app.dataaccess.DataAccessManager;
import app.screen.base.DefaultContentViewFactory;
import app.session.SessionContext;
import app.table.field.TableCheckField;
import app.table.field.TableDropdownField;
import app.ui.input.Size2;
import image.header.view.ViewFactory;
import stubs.sync.SyncServer;
import survey.screen.ScreenData;
import synevel.state.AnswerKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Synced table questions (types 36 and 9): the model has a cell per answer, and the screen shows the cells. */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {

    @Test
    public void tableQuestionShowsItsCells() throws Exception {
        SyncServer sync = null;
        // The port is shared with other runs on this machine: wait for it.
        for (int i = 0; sync == null; i++) {
            try {
                sync = new SyncServer(SyncServer.PORT, new File("src/test/resources/app/screen/table/sync-data.txt")).start();
            } catch (IOException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        try {
            ActivityController<LauncherActivity> controller = Start.launch();
            Start.wait(controller, 3000);
            Start.find(Start.top(controller.get()), "English").performClick();
            Start.wait(controller, 6000);
            LauncherActivity activity = controller.get();
            SessionContext context = activity.session.managerFactory;
            DataAccessManager data = new DataAccessManager(context, 100, 100, 0, new byte[0][]);

            for (short number = 0; number < 2; number++) {
                ScreenData model = ScreenData.create(0, false, context, activity.settings, null, number, data, null);
                assertTrue(model instanceof TableScreen);
                TableScreen table = (TableScreen) model;
                assertEquals(2, table.getColumnCount());
                assertEquals(2, table.getRowCount());
                table.onAnswerChanged(new AnswerKey((short) 2, "r2", "7", null));
                table.onAnswerChanged(new AnswerKey((short) 1, "r3", "Nuts", null));
                assertEquals(3, table.getRowCount());
                assertEquals("7", table.getCellValue(1, 1));
                assertEquals(3, table.getKeyTable().getSize());

                // As the app's screens join them: the screen layout holds the bars, the view is made in it.
                View screen = ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.synevel_screen, null);
                View view = new DefaultContentViewFactory().createView(screen, table, true,
                        activity.session, activity.settings, null, null, new Size2(720, 1280), null, null);
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 720, 1280);
                List<String> texts = new ArrayList<>();
                Start.texts(view, texts);
                assertTrue(texts.toString(), texts.contains("Item") && texts.contains("Count"));
                // Cells that can be typed in show as fields ([7]), the others as text.
                String shown = texts.toString().replace("[", "").replace("]", "");
                assertTrue(shown, shown.contains(", 7,") && shown.endsWith("Nuts"));

                // A typed cell is kept only when valid: a whole number in a number column (2), and an
                // editable cell is not left empty; the table's OK refuses the kept invalid ones.
                if (number == 0) {
                    TableScreenView cells = (TableScreenView) view;
                    table.columns[1].attributeType = 2;
                    assertFalse(cells.validateCell(1, 1, "many"));
                    assertEquals("many", cells.editedValues.get(ViewFactory.cellKey(1, 1)));
                    assertFalse(cells.validateCell(1, 1, ""));
                    assertTrue(cells.validateCell(1, 1, "12"));
                    assertEquals(null, cells.editedValues.get(ViewFactory.cellKey(1, 1)));
                    assertTrue(cells.validateCell(1, 0, "Bolts"));
                    table.columns[1].attributeType = 0;
                }

                // Cells get the widget of their column's field type: a drop-down (6), a check box (11).
                table.columns[0].attributeType = 6;
                table.columns[1].attributeType = 11;
                View typed = new DefaultContentViewFactory().createView(screen, table, true,
                        activity.session, activity.settings, null, null, new Size2(720, 1280), null, null);
                typed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                typed.layout(0, 0, 720, 1280);
                assertEquals(3, Start.views(typed, TableDropdownField.class).size());
                assertEquals(3, Start.views(typed, TableCheckField.class).size());

                // The search and sort that the question controller hands on.
                table.onKeysChanged(new String[] {"nut", null});
                assertEquals(1, table.getKeyTable().getSize());
                assertEquals(2, table.getKeyTable().flags[0]);
                table.onKeysChanged(null);
                table.onIndexChanged(1);
                assertEquals(1, table.getKeyTable().flags[0]);
                table.onIndexChanged(1);
                assertEquals(1, table.getKeyTable().flags[2]);

                // Removing a row above the selected one keeps that row selected.
                table.selectRow(2);
                table.removeRow(0);
                assertEquals(2, table.getRowCount());
                assertEquals(1, table.getSelectedRow());
            }
        } finally {
            sync.server.stop(0);
        }
    }
}
