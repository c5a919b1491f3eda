package app.variables;

import app.dns.reply.Question;
import app.dns.reply.Synevel;
import app.session.engine.StartupDelegate;

/**
 * Runs the script parts of one question (its conditions, value expressions and texts) through the
 * session client of its Synevel. Script code that the client cannot run fails there, and the
 * caller reports the failure through errorHandler.
 */
public class MelQuestionRunner {

	public final AbstractSessionClient runtime;
	public final Question questionInfo;
	public final Synevel keyInfo;
	public final StartupDelegate errorHandler;

	public MelQuestionRunner(AbstractSessionClient runtime, Question questionInfo, StartupDelegate errorHandler) {
		super();
		this.runtime = runtime;
		this.questionInfo = questionInfo;
		this.keyInfo = runtime.getKeyInfo();
		this.errorHandler = errorHandler;
	}

	/**
	 * Whether a question part holds script code at all.
	 */
	public static boolean hasData(byte[] code) {
		return code != null && code.length > 0;
	}

	/**
	 * The text that the script code gives.
	 */
	public String decodeText(byte[] code) throws Exception {
		Object value = runtime.execute(code, new Object[0]);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Runs the script code for its effect on the variables.
	 */
	public void applyExpression(byte[] code) throws Exception {
		runtime.execute(code, new Object[0]);
	}

	/**
	 * Whether the script condition holds; empty code holds.
	 */
	public boolean evaluateCondition(byte[] code) throws Exception {
		if (!hasData(code)) {
			return true;
		}
		return Boolean.TRUE.equals(runtime.execute(code, new Object[0]));
	}

	/**
	 * Ends the question's run.
	 */
	public void finish() {
		runtime.releaseResources();
	}
}
