package app.proxy.fetch.web;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.masterdata.SyncManager;
import app.model.element.ProjectContext;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.Serializer;
import synevel.state.CycleState;

/**
 * The model of the web app screens (question types 32 and 34): the page as for the web page screen,
 * and the script session that the app's page reaches through its web view: the variables of the
 * synevel, the masterdata and the session's sync.
 */
public class WebAppFetchHandler extends WebFetchHandler implements ProjectContext {

   public final Serializer projectModel;

   public WebAppFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext,
                             RequestConfig settings, CycleState synevel, Question question, DataAccessManager dao,
                             ControllerStateSynevelQuestion stateDNS) {
      super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
      projectModel = new Serializer(dao.melDataAccess, dao.storage.getMasterdata(), dao.environment, dao.decoder);
      projectModel.properties = dao;
   }

   public SyncManager getSyncManager() {
      return context.getSyncManager();
   }

   public Serializer getProjectModel() {
      return projectModel;
   }
}
