package app.quiz.answers;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import survey.screen.ScreenData;
import synevel.state.CycleState;

public abstract class BaseFetchHandler extends ScreenData
{
	public BaseFetchHandler(int index, boolean multi, SessionContext context, RequestConfig resources, CycleState cycleState,
		Question question, DataAccessManager dataAccess, ControllerStateSynevelQuestion state)
	{
		super(index, multi, context, resources, cycleState, question, dataAccess, state);
	}

	/** Whether the fetched item is typed in on the keyboard; the typed handler checks its answer. */
	public boolean isKeyboardType()
	{
		return false;
	}

	/** The second part of the stored value, where a handler keeps one. */
	public String getSecondaryValue()
	{
		return null;
	}

	/** Whether the handler holds a value to send. */
	public boolean hasValue()
	{
		return getAnswerCount() > 0;
	}

	/** The type of the stored value, where a handler keeps one. */
	public byte getValueType()
	{
		return 0;
	}
}
