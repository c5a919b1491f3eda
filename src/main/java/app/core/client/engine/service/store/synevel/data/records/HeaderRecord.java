/*
 * Adds no fields to ReplySet: one constructor copies an existing ReplySet through the superclass,
 * and the other forwards nine header values to it unchanged and in the same order.
 */
package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.ReplySet;

public class HeaderRecord extends ReplySet {

	public HeaderRecord(ReplySet replySet) { super(replySet); }

	public HeaderRecord(int messageNumber, int questionSet, short responseNumber, short questionNumber, short pageNumber, short pageCount, short count, byte snews, byte[] messageKey) {

		super(messageNumber, questionSet, responseNumber, questionNumber, pageNumber, pageCount, count, snews, messageKey);
	}
}
