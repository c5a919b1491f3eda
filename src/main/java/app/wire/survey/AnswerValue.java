package app.wire.survey;

/**
 * An answer that a screen hands on by its answer id and client key with the value it carries, such
 * as the calendar's event, create, back and action answers.
 */
public class AnswerValue extends AnswerResponse
{
  public AnswerValue(short answerId, String clientKey, String value)
  {
    super(answerId, clientKey, value);
  }
}
