package app.proxy.fetch.settings;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.SettingsHolder;
import app.proxy.fetch.core.FetchHandlerBase;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.layout.style.Settings2;
import app.util.ByteUtils;
import image.header.StringUtils2;
import synevel.state.CycleState;

/**
 * Differs from the base only in these two members. Initialization follows the question's
 * searchable flag instead of always being false.
 */
public class SettingsFetchHandler extends FetchHandlerBase implements SettingsHolder {

   public SettingsFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext,
                               RequestConfig settings, CycleState synevel, Question question, DataAccessManager dao,
                               ControllerStateSynevelQuestion stateDNS) {
      super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
   }

   @Override
   public boolean isInitialized() {
      return question.isSearchable();
   }

   /**
    * Reads part 1 of the first stored value. Part 0 of the same value is what resolveUrl returns.
    */
   @Override
   public String getSecondaryValue() {
      return ByteUtils.getPart(1, answerTable.valueAt(0), valueMap);
   }

   /** The document's password: part 1 of the stored value. */
   public String getPassword() {
      return getSecondaryValue();
   }

   public boolean hasDocument() {
      return !StringUtils2.isBlank(getReference());
   }

   public boolean isRemote() {
      return isRemoteReference();
   }

   public boolean isLocalFile() {
      return isFileLink();
   }

   /** An encrypted file (".enc") is opened from a decrypted copy. */
   public boolean isCopyRequired() {
      String ref = getReference();
      return isLocalFile() && ref != null && ref.endsWith(".enc");
   }

   /** The search toolbar shows for a searchable question. */
   public boolean isToolbarVisible() {
      return question.isSearchable();
   }

   /** The search field takes the focus unless flag 0 (hide the keyboard) is set. */
   public boolean isAutoFocus() {
      return !((Boolean) getFlag(0)).booleanValue();
   }

   /** Item 7 of the document screen is the switch of its e-mail button: flag 7 of the question. */
   @Override
   public Object getItem(int i) {
      return i == 7 ? getFlag(7) : super.getItem(i);
   }

   public Settings2 getIconSet() {
      return getDimensions();
   }

}
