package app.proxy.fetch.web;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.model.element.NamedHolder;
import app.proxy.fetch.core.FetchHandlerBase;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import image.header.StringUtils2;
import synevel.state.CycleState;

/**
 * The model of the web page screen (question type 12): the page address is the first stored value
 * or, when that is blank, the first answer's description, as for the other fetch handlers.
 */
public class WebFetchHandler extends FetchHandlerBase implements NamedHolder {

   public WebFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext,
                          RequestConfig settings, CycleState synevel, Question question, DataAccessManager dao,
                          ControllerStateSynevelQuestion stateDNS) {
      super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
   }

   public String getUrl() {
      return resolveUrl();
   }

   public boolean hasUrl() {
      return !StringUtils2.isBlank(getUrl());
   }

   /** The style of the notice and link texts that the screen shows instead of the page. */
   public Orientation getTextStyle() {
      return getQuestionStyle();
   }

   /** The margins around the web view. */
   public Insets getScreenStyle() {
      return getInnerInsets();
   }

   /** The page shows a progress bar while it loads. */
   public boolean shouldShowProgress() {
      return true;
   }

   public boolean isLoadingDialogEnabled() {
      return shouldShowProgress();
   }
}
