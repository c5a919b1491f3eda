/*
 * Shared base for screens that show an external document or media item, built on BaseFetchHandler.
 * The lifecycle hooks return fixed values: finished, single-screen, not initialized and no pending
 * sync. Answer changes, removals and splits go to the parent's helpers. Its main job is to turn
 * the first answer into a reference. For a type 41 answer, the description is resolved as a path
 * under external storage using the session's placeholders. For any other answer, part 0 of the
 * stored value is used, falling back to the description. The proxy getters read RouteInfo from the
 * request settings on every call.
 */
package app.proxy.fetch.core;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.error.CodedException;
import app.files.StorageUtil;
import app.path.PathResolver;
import app.quiz.answers.BaseFetchHandler;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import app.wire.stream.RouteInfo;
import app.wire.survey.AnswerResponse;
import image.header.StringUtils2;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.io.File;
import java.util.Enumeration;

public abstract class FetchHandlerBase extends BaseFetchHandler {

   public FetchHandlerBase(int id, boolean compressOnSend, SessionContext deviceContext,
                           RequestConfig settings, CycleState synevel, Question question, DataAccessManager dao,
                           ControllerStateSynevelQuestion stateDNS) {
      super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
   }

   @Override
   public void onScreenEnter() {

   }

   @Override
   public void initScreen() {

   }

   @Override
   public void onAnswerChanged(AnswerKey reply) {
      // Changes go through updateExistingAnswer, while applyAnswer below goes through
      // updateIfBound, which takes the answer together with its key.
      updateExistingAnswer(reply);
   }

   @Override
   public void applyAnswer(Answer answer, AnswerKey reply) {
      updateIfBound(answer, reply);
   }

   @Override
   public boolean isInitialized() {
      return false;
   }

   @Override
   public boolean validateAnswer(AnswerResponse request, Answer dnsAnswer) {
      return false;
   }

   @Override
   public void releaseResources() {
      updateAllAnswers(true, true);
   }

   @Override
   public boolean isFinished() {
      return true;
   }

   @Override
   public boolean isMultiScreen() {
      return false;
   }

   @Override
   public boolean hasPendingSync() {
      return false;
   }

   @Override
   public boolean hasUniqueAnswers() {
      return false;
   }

   @Override
   public AnswerKey buildAnswer(app.dns.reply.Answer answer) {
      return convertToReply(answer);
   }

   public RouteInfo getProxySettings() {
      return settings.getProxySettings();
   }

   // The proxy of the client settings, through which a remote document or video is downloaded.

   public boolean isUseProxy() {
      // A null RouteInfo, or one that is not usable, means no proxy. Every proxy getter below
      // checks this first, so none of them dereferences a missing RouteInfo.
      RouteInfo proxy = getProxySettings();
      return proxy != null && proxy.isUsable();
   }

   public String getProxyHost() {
      return isUseProxy() ? getProxySettings().host : null;
   }

   public String getProxyUser() {
      return isUseProxy() ? getProxySettings().user : null;
   }

   public boolean isProxyAuth() {
      return isUseProxy() && getProxySettings().isAuthenticationEnabled();
   }

   public boolean isProxyVerified() {
      return isUseProxy() && getProxySettings().verified;
   }

   public boolean isProxyCached() {
      return isUseProxy() && getProxySettings().cached;
   }

   public boolean isProxyLogged() {
      return isUseProxy() && getProxySettings().logged;
   }

   public app.layout.style.Orientation getLayoutOrientation() {
      return getOrientation();
   }

   // The document that the screen shows: a file reference (answer type 41) resolved against the
   // storage, else the stored address or the answer's description.

   public String getReference() {
      // Either branch can yield null or a blank string, for example when path resolution fails or
      // the answer carries no address.
      return isFileLink() ? resolveExternalLink() : resolveUrl();
   }

   public boolean isRemoteReference() {
      String ref = getReference();
      return ref != null && (ref.startsWith("http://") || ref.startsWith("https://"));
   }

   /** The style of the notices that the screen shows in place of the document. */
   public app.layout.style.Orientation getTextStyle() {
      return getQuestionStyle();
   }

   public app.layout.style.Orientation getLinkStyle() {
      return getSecondaryStyle();
   }

   /** The text of the link that opens the document: the first answer's label, else the reference. */
   public String getLinkText() {
      String label = getAnswerLabel(0);
      // A blank label falls back to the reference, which can itself be null.
      return StringUtils2.isBlank(label) ? getReference() : label;
   }

   @Override
   public Answer[][] splitAnswers(Enumeration answers) {
      return partitionAnswers(answers, null);
   }

   @Override
   public void removeAnswerInternal(short affectsQuestion, String value) throws Exception {
      removeAnswer2(affectsQuestion, value);
   }

   @Override
   public AnswerKey[] getAnswerHandles() {
      return getAnswerArray();
   }

   public boolean isAudioType() {
      // Types 40, 41 and 42 are tested on the first answer only, so later answers never change the
      // kind.
      return getAnswerType(0) == 42;
   }

   public boolean isBinaryType() {
      return getAnswerType(0) == 40;
   }

   @Override
   public Object getCurrentValue() {
      return getSelectedText();
   }

   @Override
   public Answer getCurrentAnswer() {
      return getFirstAnswer();
   }

   public boolean hasEntries() {
      return getAnswerCount() > 0;
   }

   @Override
   public void setAnswers(Answer[] answers) {
      addAnswers(answers);
   }

   public boolean isFileLink() {
      return getAnswerType(0) == 41;
   }

   public String resolveExternalLink() {
      String externalFile = getAnswerDescription(0);
      if (isFileLink()) {
         // A blank description, whether null or whitespace, is returned unchanged, with no
         // resolution and no error report.
         if (StringUtils2.isBlank(externalFile)) {
            return externalFile;
         }
         try {
            String separator = File.separator;
            String storageRoot = StorageUtil.getExternalStoragePath();
            String pathPrefix = "file://";
            String pathPrefix2 = "file:/";
            String pathPrefix3 = "file:";
            String path = StringUtils2.replaceAll(externalFile, pathPrefix, "");
            path = StringUtils2.replaceAll(path, pathPrefix2, "");
            path = StringUtils2.replaceAll(path, pathPrefix3, "");
            path = PathResolver.normalizeSeparators(path, separator);
            // A relative "docs/a.pdf" becomes "/docs/a.pdf", so resolvePath always receives a path
            // that starts with the separator.
            if (!path.startsWith(separator)) {
               // Missing separator, add it
               path = separator + path;
            }
            // Joins the path with the external storage root and fills in the push proxy's
            // placeholders. Any exception raised here or by the storage lookup lands in the catch.
            externalFile = PathResolver.resolvePath(path, storageRoot, deviceContext.pushProxy.getPlaceholders(), separator);
         } catch (Exception exception) {
            // Only question types 30 and 31 report, with codes 294 and 295; for any other type the
            // failure is silent. In every case the method then returns null.
            int errorCode = -1;
            if (questionType == 30) {
               errorCode = 294;
            } else if (questionType == 31) {
               errorCode = 295;
            }
            if (errorCode != -1) {
               String errorMessage = "Error on parsing the provided external document link (" + externalFile + ") Question: " + question;
               CodedException error = new CodedException((short) errorCode, errorMessage, null, (byte) 2);
               errorHandler.report(error);
            }
            externalFile = null;
         }
      }
      return externalFile;
   }

   public String resolveUrl() {
      // The first stored value is split into parts: part 0 holds the address, and
      // SettingsFetchHandler reads part 1 of the same value as a password. A blank part 0 falls
      // back to the first answer's description.
      String link = ByteUtils.getPart(0, answerTable.valueAt(0), valueMap);
      if (StringUtils2.isBlank(link)) {
         link = getAnswerDescription(0);
      }
      return link;
   }
}
