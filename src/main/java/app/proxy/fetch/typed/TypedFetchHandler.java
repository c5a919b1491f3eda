package app.proxy.fetch.typed;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.OptionsHolder;
import app.proxy.fetch.core.FetchHandlerBase;
import app.session.SessionContext;
import image.header.StringUtils2;
import app.session.engine.RequestConfig;
import synevel.state.CycleState;

/**
 * Adds only the keyboard check. Everything else comes from FetchHandlerBase.
 */
public class TypedFetchHandler extends FetchHandlerBase implements OptionsHolder {

   public TypedFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext,
                            RequestConfig settings, CycleState synevel, Question question, DataAccessManager dao,
                            ControllerStateSynevelQuestion stateDNS) {
      super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
   }

   /**
    * Like the other type checks, this inspects only the answer at index 0.
    */
   @Override
   public boolean isKeyboardType() {
      return getAnswerType(0) == 43;
   }

   public boolean hasMedia() {
      return !StringUtils2.isBlank(getReference());
   }

   /** A content: or android.resource: address that the player opens itself. */
   public boolean isUriReference() {
      String ref = getReference();
      return ref != null && (ref.startsWith("content:") || ref.startsWith("android.resource:"));
   }

   /** A web address, which is downloaded before it plays. */
   public boolean isUrlReference() {
      return isRemoteReference();
   }

   public boolean isFileReference() {
      return isFileLink();
   }

   /** A stored document (binary answer, type 40). */
   public boolean isDocumentReference() {
      return isBinaryType();
   }

   /** What Enter does on the screen: the question's select mode. */
   public byte getAction() {
      return question.selectMode;
   }

}
