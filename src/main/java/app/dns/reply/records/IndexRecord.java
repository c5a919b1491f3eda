package app.dns.reply.records;

import app.dns.reply.ReplySet;

/**
 * ReplySet of one ReplySynevel row; passes arguments to ReplySet in the same order.
 */
public class IndexRecord extends ReplySet {

	public IndexRecord(ReplySet replySet) { super(replySet); }

	public IndexRecord(int messageId, int messageCount, short questionNum, short partNum, short questionCountN, short questionCountA, short hostId, byte flags, byte[] payload) {

		super(messageId, messageCount, questionNum, partNum, questionCountN, questionCountA, hostId, flags, payload);
	}
}
