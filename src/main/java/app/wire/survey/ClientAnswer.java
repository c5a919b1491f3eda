/*
 * Holds one answer as the client shows it, with selected and pending state; resolve() turns a
 * pending answer into a selected one.
 */
package app.wire.survey;

import app.list.sort.Orderable;
import image.header.StringUtils2;

public class ClientAnswer implements Orderable
{
  public final String answerId;
  public final String answerText;
  public final int clientKey;
  public boolean selected;
  public boolean pending;

  public final String altText;
  public final boolean enabled;

  public ClientAnswer(String answerId, String answerText, int clientKey)
  {
    // The short form starts unselected, not pending and disabled, with null alt text, so getText
    // returns null for it.
    this(answerId, answerText, clientKey, false, false, null, false);
  }

  public ClientAnswer(String answerId, String answerText, int clientKey, boolean selected,
      boolean pending, String altText, boolean enabled)
  {

    this.answerId = answerId;
    this.answerText = answerText;
    this.clientKey = clientKey;
    this.selected = selected;
    this.pending = pending;
    this.altText = altText;
    this.enabled = enabled;
  }

  public String getText()
  {
    // Disabled answers show the alternative text instead of the answer text.
    return this.enabled ? this.answerText : this.altText;
  }

  /**
   * Settles a pending answer: it becomes selected and is no longer pending.
   */
  public void resolve()
  {
    if (this.pending)
    {
      this.selected = true;
      this.pending = false;
    }
  }

  public int compareTo(Object compObj)
  {
    if (compObj == null || !(compObj instanceof ClientAnswer))
      return 0;
    ClientAnswer compAnswer = (ClientAnswer)compObj;

    // Only this object's pending flag picks the field: pending answers compare by id, all others
    // by text, and the other answer's flag is not consulted.
    if (this.pending)
      return StringUtils2.compareSafe(this.answerId, compAnswer.answerId);
    else
      return StringUtils2.compareSafe(this.answerText, compAnswer.answerText);
  }

}
