/*
 * Runs a view screen whose answers are grouped around type 31 answers, with the question type
 * forced to 0 after the parent constructor has run.
 */
package survey.ui.pin;

import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import app.session.engine.RequestConfig;
import synevel.state.Answer;
import synevel.state.CycleState;
import app.dns.reply.Question;
import app.controller.state.ControllerStateSynevelQuestion;
import screen.metaio.view.MetaioViewScreen;

import java.util.Enumeration;

public class PinScreen extends MetaioViewScreen {

	public PinScreen(final int id, final boolean repeatable, final SessionContext context, final RequestConfig config, final CycleState cycle, final Question child, final DataAccessManager access, final ControllerStateSynevelQuestion warn) {
		super(id, repeatable, context, config, cycle, child, access, warn);
		// This assignment comes after super, so it overrides whatever value the parent constructor
		// set.
		this.questionType = 0;
	}
	
	@Override
	public Answer[][] splitAnswers(final Enumeration answers) {
		// The type 31 answers are passed to partitionAnswers as the only partition type.
		return this.partitionAnswers(answers, new short[]{31});
	}
}
