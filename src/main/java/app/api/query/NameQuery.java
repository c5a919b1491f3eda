package app.api.query;

import app.wire.survey.ClientAnswer;

/**
 * Returns a per-index name with a caller-supplied fallback, plus that index's ClientAnswer array.
 */
public interface NameQuery {
	String getNameOr(int index, String fallback);
	ClientAnswer[] getAnswers(int index);
}
