/*
 * Turns a question's valid answers into at most five MetaioObjects, and otherwise acts as an
 * answer list that is never finished and exposes no answer handles. splitAnswers takes the valid
 * bucket from partitionAnswers and substitutes values into each answer's trigger and value text.
 * It resolves placeholder links to local paths through resolveDocumentLink. An answer is kept only
 * if it validates, its trigger and replacement id are unique, its local files exist and its
 * trigger mode matches the first kept answer. objects is cleared at the start of each split, while
 * triggerMode is set by the first kept answer and is not reset there.
 */
package app.core.client.main.session.screen.types.list.metaio;

import app.session.engine.RequestConfig;
import app.dns.reply.Question;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import app.quiz.answers.AnswerList;
import app.controller.state.ControllerStateSynevelQuestion;
import app.error.CodedException;
import app.path.PathResolver;
import app.wire.survey.ScreenGroup;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.files.StorageUtil;
import app.connect.ArchiveFileStore;
import app.connect.ServiceRegistry;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetaioObjectLoader extends AnswerList implements ScreenGroup {
	// MetaioObjects parsed from the valid answers
	public Vector objects = new Vector();
	/**
	 * Null until an answer is kept; then 0 when that trigger contains ':' (location) and 1
	 * otherwise (image). splitAnswers never resets it, so a later split is compared against the
	 * mode fixed by an earlier one.
	 */
	public Byte triggerMode = null;
	
	public MetaioObjectLoader(int screenGroupId, boolean createFresh, SessionContext sctx, RequestConfig reqConfig, CycleState cycleState, Question question, DataAccessManager dam, ControllerStateSynevelQuestion stateMachineContext) {
		super(screenGroupId, createFresh, sctx, reqConfig, cycleState, question, dam, stateMachineContext);
	}
	
	@Override
	public AnswerKey buildAnswer(app.dns.reply.Answer editItem) {
		// The key carries the answer's predefined value rather than its answer text.
		return new AnswerKey(editItem.answerId, editItem.clientKey, editItem.predefinedValue, null);
	}
	
	@Override
	public Answer[][] splitAnswers(Enumeration answers) {
		// filters out invalid answers
		// if valid, triggerValue-replacement pairs are parsed and added to objects
		objects.clear();
		Hashtable triggers = new Hashtable();
		Hashtable replaceIds = new Hashtable();
		
		Answer answer;
		// partitionAnswers gives three buckets; only bucket 1 is filtered below, and buckets 0 and
		// 2 are returned unchanged.
		Answer[][] buckets = partitionAnswers(answers, null);
		Answer[] validAnswers = buckets[1];
		int len = validAnswers.length;
		Vector filteredAnswers = new Vector();
		
		for (int i=0; i<len; i++) {
			// The limit is checked before each candidate, so it is reported only when a sixth
			// candidate remains after five were kept, and the remaining candidates are then
			// skipped; five candidates that are all kept report nothing.
			if (filteredAnswers.size() == 5) {
				CodedException exc = new CodedException((short) 278,
				"The MetaioScreen currently supports a maximum of 5 MetaioObjects per question.", null, (byte) 2);
				errorHandler.report(exc);
				break;
			}
			answer = validAnswers[i];
			byte type = answer.type;
			String triggerValue = StringUtils2.substituteValues(valueMap, answer.triggerTemplate);
			String replacement = StringUtils2.substituteValues(valueMap, answer.getValueText());
			// A non-null status is the validator's error text, and the answer is reported and
			// dropped.
			String status = ViewFactory.validateValue(questionType, type, triggerValue, replacement, null, false, false, true);
			if (status != null) {
				CodedException exc = new CodedException((short) 278, "The answer with answerId=" + answer.answerId + ", clientKey=" + answer.clientKey + " does not define a valid MetaioObject error=" + status, null, (byte) 2);
				errorHandler.report(exc);
			} else {
				// valid
				// is the filename a full path or do we have to create one?
				boolean isURL = triggerValue.contains(":");
				// Any ':' marks the trigger as a URL, including a 'file:' link, so only triggers
				// without one are resolved here and later checked on disk.
				if (!isURL) {
					try {
						// converts a placeholder link into a local file path
						triggerValue = resolveDocumentLink(triggerValue);
					} catch (Exception ioe) {
						// On failure the unresolved trigger is kept and processing goes on, so the
						// file check below decides whether the answer survives.
						CodedException exc = new CodedException((short) 278, "Error on parsing the provided replacement document link (" + triggerValue + ") Question: " + question, null, (byte) 2);
						errorHandler.report(exc);
					}
				}
				// the replacement holds content, scale and replacement id
				String[] tempDatas = StringUtils2.split(replacement, "\u00a4");
				String cont = tempDatas[0];
				
				// Image (55) and video (57) content names a media file and is resolved like the
				// trigger; text (56) content is used as is.
				if (type == 55 || type == 57) {
					try {
						cont = resolveDocumentLink(tempDatas[0]);
					} catch (Exception ioe) {
						CodedException exc = new CodedException((short) 278, "Error on parsing the provided replacement document link (" + tempDatas[0] + ")", null, (byte) 2);
						errorHandler.report(exc);
					}
				}
				String id = tempDatas[2];
				
				// Only kept answers are recorded in these tables, so of two answers with the same
				// trigger or id the first kept one wins.
				if (triggers.containsKey(triggerValue)) {
					CodedException exc = new CodedException((short) 278, "There is already an answer with triggerValue=" + triggerValue + ". The answer (answerId= " + answer.answerId + ", clientKey=" + answer.clientKey + ") is filtered out.", null, (byte) 2);
					errorHandler.report(exc);
				} else if (replaceIds.containsKey(id)) {
					CodedException exc = new CodedException((short) 278, "There is already an answer with replacement id=" + id + ". The answer (answerId= " + answer.answerId + ", clientKey=" + answer.clientKey + ") is filtered out.", null, (byte) 2);
					errorHandler.report(exc);
				} else {
					// valid
					String sca = tempDatas[1];
					MetaioObject mo = null;
					// Double.valueOf and Integer.valueOf throw NumberFormatException for
					// non-numeric scale or id text, and nothing in this method catches it.
					mo = new MetaioObject(type, triggerValue, cont, Double.valueOf(sca).doubleValue(), Integer.valueOf(id).intValue());
					// parsed and loaded, check diff. cases
					ArchiveFileStore pushState = ((ServiceRegistry) deviceContext.spiFactory).scheduler;
					boolean exists = false;
					Exception statusE = null;
					// Only non-URL triggers are looked up on disk; a lookup exception becomes the
					// cause of the report and the answer is dropped.
					if (!isURL) {
						try {
							exists = pushState.fileExists(triggerValue);
						} catch (Exception ioe) {
							statusE = ioe;
						}
						if (!exists) {
							CodedException exc = new CodedException((short) 278, "The trigger image file (" + triggerValue + ") for the answer with answerId=" + answer.answerId + ", clientKey=" + answer.clientKey + " does not exist, answer is filtered out.", statusE, (byte) 2);
							errorHandler.report(exc);
							continue;
						}
					}
					
					// Media content is checked even when its link could not be resolved above, so
					// an unresolved link is dropped here if no such file exists.
					if (mo.type == 57 || mo.type == 55) {
						// test if the media files exist locally
						String url = mo.content;
						exists = false;
						statusE = null;
						try {
							exists = pushState.fileExists(url);
						} catch (Exception ioe) {
							statusE = ioe;
						}
						if (!exists) {
							CodedException exc = new CodedException((short) 278, "The replacement media file (" + url + ") for the answer with answerId=" + answer.answerId + ", clientKey=" + answer.clientKey + " does not exist, answer is filtered out.", statusE, (byte) 2);
							errorHandler.report(exc);
							continue;
						}
					}
					
					// handle the case that the tracking method is different than the type of the first answer one
					// i.e. the first answer defines image-based tracking as default mode but the current is based on geopoints
					int trigMode = isURL?0:1; // 0: LOCATION_TRIGGER, 1: IMAGE_TRIGGER
					// The first answer to get this far fixes the mode; e.g. if it has a local
					// image trigger (mode 1), a later trigger containing ':' (mode 0) is reported
					// and dropped.
					if (triggerMode == null) {
						triggerMode = new Byte((byte)trigMode);
					} else if (trigMode != triggerMode.byteValue()) {
						String triggerMsgType = triggerMode.byteValue() == 0 ? "LOCATION_TRIGGER" : "IMAGE_TRIGGER";
						CodedException exc = new CodedException((short) 278, "The first answer defined the MetaioScreen to be used in mode " + triggerMsgType + ". The answer with answerId=" + answer.answerId + ", clientKey=" + answer.clientKey + " is not of this type and is filtered out.", null, (byte) 2);
						errorHandler.report(exc);
						continue;
					}
					
					// fill the objects and add to valid answers
					objects.add(mo);
					filteredAnswers.add(answer);
					triggers.put(triggerValue, triggerValue);
					replaceIds.put(id, id);
				}
			}
		}
		
		// An empty result is reported but still returned, leaving bucket 1 empty.
		if (filteredAnswers.size() == 0) {
			CodedException exc = new CodedException((short) 278, "MetaioScreen cannot be executed. At least one valid MetaioObject is required.", null, (byte) 2);
			errorHandler.report(exc);
		}
		
		validAnswers = Answer.fromVector(filteredAnswers);

		return new Answer[][] { buckets[0], validAnswers, buckets[2] };
	}
	
	@Override
	public void removeAnswerInternal(short answerId, String clientKey) throws Exception {
		removeAnswer2(answerId, clientKey);
	}
	
	/**
	 * Returns filename unchanged unless it contains any key of the proxy's placeholder table. If
	 * it does, the file protocol is stripped, separators are normalized, a leading separator is
	 * ensured and PathResolver resolves it against the external storage path.
	 */
	public final String resolveDocumentLink(String filename) throws Exception {
		// a link containing one of the placeholders is converted into a local file path
		Hashtable altLinks = deviceContext.pushProxy.getPlaceholders();
		boolean docLinkValid = false;
		Enumeration links = altLinks.keys();
		String link;
		while (links.hasMoreElements()) {
			link = (String)links.nextElement();
			int pos = filename.indexOf(link);
			if (pos != -1) { // is link
				docLinkValid = true;
				break; 
			}
		}
		
		if (docLinkValid) {
			// parse filename
			String separator = File.separator;
			String rootDirURL = StorageUtil.getExternalStoragePath();
			filename = StringUtils2.replaceAll(filename, "file://", ""); // remove file protocol but preserve the path
			filename = StringUtils2.replaceAll(filename, "file:/", ""); // remove file protocol but preserve the path
			filename = StringUtils2.replaceAll(filename, "file:", ""); // remove file protocol but preserve the path
			filename = PathResolver.normalizeSeparators(filename, separator);
			// Guarantees one leading separator before resolving; e.g. 'docs/a.png' becomes
			// '/docs/a.png' where the separator is '/'.
			if (!filename.startsWith(separator)) {
				filename = separator + filename;
			}
			filename = PathResolver.resolvePath(filename, rootDirURL, deviceContext.pushProxy.getPlaceholders() , separator);
		}
		return filename;
	}
	
	@Override
	public AnswerKey[] getAnswerHandles() {
		return new AnswerKey[0];
	}
	
	@Override
	public Answer getCurrentAnswer() {
		return getFirstAnswer();
	}
	
	@Override
	public String getQuestionText() {
		// With no kept answers on a supported screen, the question text is replaced by the
		// 'screen-metaio-no-valid-objects' resource text.
		if (getAnswerCount() == 0 && isSupported) {
			return ((ServiceRegistry) deviceContext.spiFactory).resources.getText("screen-metaio-no-valid-objects");
		}
		return super.getQuestionText();
	}

	@Override
	public void setAnswers(app.dns.reply.Answer[] answers) {
		addAnswers(answers);
	}

	@Override
	public void updateAnswer(AnswerKey key) {
		updateExistingAnswer(key);
	}

	@Override
	public void applyAnswer(Answer answer, AnswerKey key) {
		updateIfBound(answer, key);
	}

	@Override
	public void releaseResources() {
		updateAllAnswers(true, true);
	}

	@Override
	public void onScreenEnter() {}

	@Override
	public void initScreen() {}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public boolean isFinished() {
		return false;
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
	public boolean isSyncEnabled() {
		return false;
	}
}
