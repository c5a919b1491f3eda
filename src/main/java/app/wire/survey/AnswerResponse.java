/*
 * Builds an AnswerKey from an answer id, text and client key, with extra bytes left null by the
 * short constructor, and prints those three fields on one line.
 */
package app.wire.survey;

import synevel.state.AnswerKey;

public class AnswerResponse extends AnswerKey
{
  public AnswerResponse(short answerId, String text, String clientKey)
  {
    super(answerId, text, clientKey, null);
  }

  public AnswerResponse(short answerId, String text, String clientKey, byte[] extra)
  {
    super(answerId, text, clientKey, extra);
  }

  public String toString()
  {
    return new StringBuffer().append("answerId=")
        .append(answerId).append("; clientKey=")
        .append(this.clientKey).append("; answerText=").append(answerText).toString();
  }

}
