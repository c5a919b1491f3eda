/*
 * Walks the screens of a transition in order and, for each one, fixes the next question number,
 * builds or reuses a child cycle state keyed by the answered parameters, saves the reply into the
 * cycle's reply index and advances the counters. After processMovelets, subclasses read newQNum,
 * oCount, nextState and hasNext to build the following state. Only the setup pass applies
 * restrictions, runs question value expressions and queues pending actions.
 */
package app.controller.state;

import app.connect.ServiceRegistry;
import app.dns.reply.Answer;
import app.dns.reply.Question;
import app.dns.reply.QuestionRestriction;
import app.dns.reply.Reply;
import app.dns.reply.ReplyItem;
import app.error.CodedException;
import app.util.ByteUtils;
import app.variables.MelQuestionRunner;
import image.header.StringUtils2;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import synevel.state.AnswerGroup;
import synevel.state.AnswerItem;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import synevel.state.SynevelState;
import synevel.state.PendingAction;
import synevel.state.ReplyIndex;
import survey.screen.ScreenData;

/**
 * The direction is 0 for setup, 1 for forward resume and 2 for commit. The counters and start
 * state are copied from the synevel state when the object is built, and the counters advance once
 * per processed synevel.
 */
public abstract class SynevelTransitionState extends ControllerState {
	/**
	 * Until processMovelets runs, nextState is null, hasNext is false and newQNum is 0; the screen
	 * array is kept as given.
	 */
	public SynevelTransitionState(SynevelState state1, ScreenData[] screens, byte direction) {
		super(state1);
		this.qCount = state1.qCountAbs;
		this.pCount = state1.qCountNorm;
		this.oCount = state1.previousQNum;
		this.startState = state1.cycleState;
		this.nextState = null;
		hasNext = false;
		newQNum = 0;
		this.movelets = screens;
		this.direction = direction;
	}

	@Override
	public Boolean getNextSessionFlag() {return Boolean.TRUE;}
	@Override
	public Boolean getSessionFlag() {return null;}

	public final ScreenData movelets[];
	public short qCount, pCount, oCount;
	public final CycleState startState;

	public final byte direction;
	public CycleState nextState;
	public boolean hasNext;
	public short newQNum;

	/**
	 * An empty screen array leaves every counter and result field at its constructor value.
	 */
	public void processMovelets() {
		final int len = movelets.length;
		boolean first = (direction == 0);
		ScreenData synevel;
		for (int i = 0; i < len; i++) {
			synevel = movelets[i];

			Answer answer = synevel.getNextQuestion();
			Question question = synevel.question;
			MelQuestionRunner sender1 = synevel.serverSender;
			final short newQNum1 = answer.nextQuestionNo;
			// Non-setup passes skip restrictions. They also leave the whole method at the first
			// question with a nonzero bit mask, before anything is saved for that synevel.
			if (direction != 0) {
				newQNum = newQNum1;
				if (question.getBitMask() != 0) return;
			} else {
				QuestionRestriction[] restrictions = sender1.questionInfo.getRestrictions();
				short restrictedQNum = newQNum1;
				if (restrictions != null) {
					// Restrictions are sorted over their whole range before evaluation, so which
					// one matches first depends on that order; with no restrictions, newQNum is
					// the answer's next question.
					ByteUtils.sortRange(restrictions, 0, restrictions.length - 1, null);
					for (int i1 = 0, len1 = restrictions.length; i1 < len1; i1++) {
						QuestionRestriction restr = restrictions[i1];
						byte[] condition = restr.condition;
						try {
							boolean matches;
							try {
								matches = sender1.evaluateCondition(condition);
							} catch (Exception ex) {
								throw new CodedException((short) 365, StringUtils2.toPrintString(condition),
									ex, (byte) 2, new Integer(sender1.runtime.getKeyInfo().id));
							}
							if (!matches) continue;
							byte[] expression = restr.expression;
							try {
								sender1.applyExpression(expression);
							} catch (Exception ex) {
								throw new CodedException((short) 366, StringUtils2.toPrintString(expression),
									ex, (byte) 2, new Integer(sender1.runtime.getKeyInfo().id));
							}
							// the first matching restriction decides; position -2 keeps the answer's next question
							if (restr.position != -2) restrictedQNum = restr.position;
							break;
						} catch (Exception ex) {
							sender1.errorHandler.reportException(new CodedException((short) 364,
								"m=" + sender1.runtime + "q=" + sender1.questionInfo +
								"; i=" + i1 + "; newQNum=" + newQNum1,
								ex, (byte) 2, new Integer(sender1.keyInfo.id)));
						}
					}
				}
				newQNum = restrictedQNum;
			}

			// build cycle state and identify next question:
			CycleState newCycleState = startState;
			AnswerGroup answerGroup = synevel.buildAnswerGroup();
			final long answerMask = question.getBitMask();
			if (answerMask != 0) {
				// The answer value depends on the part type: 0 gives the answer id, 1 the current
				// time in milliseconds, 3 the decoded settings text if there is any, 4 the answer
				// group label, and any other type an empty string.
				String answerValue = "";
				final byte partType = question.partType;
				switch(partType) {
					case 0: {
						answerValue = String.valueOf(answer.answerId);
						break;
					}
					case 1: {
						answerValue = String.valueOf(System.currentTimeMillis());
						break;
					}
					case 3: {
						byte[] qData = sender1.questionInfo.settings;
						try {
							if (MelQuestionRunner.hasData(qData)) answerValue = sender1.decodeText(qData);
						} catch (Exception ex6) {
							sender1.errorHandler.reportException(new CodedException((short) 362, sender1.runtime + "/" + sender1.questionInfo,
								ex6, (byte) 2, new Integer(sender1.keyInfo.id)));
						}
						break;
					}
					case 4: {
						answerValue = answerGroup.getLabel();
						break;
					}
				}

				short pNum = oCount;
				short qNum = pCount;
				byte[] answerBytes;

				// Part type 0 is stored as UTF-8 bytes; every other type is encrypted with a key
				// derived from the data access key.
				if (partType == 0) answerBytes = StringUtils2.toUtf8Bytes(answerValue);
				else {
					byte[] keyBytes = ByteUtils.deriveKey(dataAccessManager.keyBytes, (byte) 112);
					answerBytes = dataAccessManager.replyCipher.encrypt(answerValue, keyBytes);
				}
				// the new answer replaces every parameter whose bit is set in the mask
				byte[][] values = new byte[64][];
				long bit = 1L;
				for (int bitIndex = 0; bitIndex < 64; bitIndex++, bit <<= 1) {
					if ((answerMask & bit) != 0L) values[bitIndex] = answerBytes;
					else values[bitIndex] = newCycleState.paramValues[bitIndex];
				}
				CycleState addedState;
				try {
					long combinedMask = newCycleState.paramMask | answerMask;
					// A child with the same combined mask and values is reused; otherwise a new
					// cycle takes the question number, oCount as its previous number and pCount as
					// its count.
					CycleState existing = newCycleState.findChild(combinedMask, values);
					if (existing != null) {
						addedState = new CycleState(existing, existing.parent, newCycleState.replyContext);
					} else {
						addedState = new CycleState(newCycleState.owner, question.number, pNum, qNum,
							newCycleState, values, combinedMask, newCycleState.replyContext);
					}
				}
				catch (Exception e) {
					throw new CodedException((short) 230, newCycleState.toString() + "/" + question.number + "/" + pNum + "/" + answerMask + "/",
						e, (byte) 3, new Integer(newCycleState.owner.getKeyInfo().id));
				}
				// The child stays a working child of the start cycle until commitWorkingChild runs
				// on the resolved next state.
				newCycleState.workingChild = addedState;
				newCycleState = addedState;
			}
			if (dirty && !first && newCycleState != startState) {
				throw new IllegalStateException();
			}
			// execute variables for new question
			if (first) {
				// Progress is 14 while the setup pass applies the question's value expression, and
				// 30 once the screen is ready to be saved.
				synevel.state.progress = 14;
				byte[] questionValue = sender1.questionInfo.values;
				if (MelQuestionRunner.hasData(questionValue)) {
					try {
						sender1.applyExpression(questionValue);
					} catch (Exception e) {
						sender1.errorHandler.reportException(new CodedException((short) 361, sender1.runtime + "/" + sender1.questionInfo,
							e, (byte) 2, new Integer(sender1.keyInfo.id)));
					}
				}
			}
			synevel.state.progress = 30;

			// save answer (even if answerMask==0)
			short prevQNum1 = oCount, newPrevQNum = newQNum;
			int qCount1 = qCount, pCount1 = pCount;
			AnswerGroup answerGroup2 = synevel.buildAnswerGroup();
			try {
				ReplyIndex index;
				Date recordTime = resources.now();
				short questionNum = question.number;
				Vector vector = new Vector();
				dataAccessManager.ensureRecord(false);
				// The key for reply items mixes the data access key and the question salt with the
				// two low bytes of qCount, high byte first: qCount 300 gives {1, 44}.
				byte[] mask = new byte[] {
					(byte) (qCount1 >> 8), (byte) (qCount1 >> 0)
				};

				byte[] answerDecKey = ByteUtils.mixWithSalt(dataAccessManager.keyBytes, question.salt, mask);
				Answer replyAnswer;
				for (Enumeration enumeration = answerGroup2.answers.elements(); enumeration.hasMoreElements();) {
					AnswerKey ans = (AnswerKey)enumeration.nextElement();
					replyAnswer = question.findAnswer(ans.answerId);
					// Group answers that the question does not know are skipped; items of kind 7
					// get empty text, and all others have substitutions applied.
					if (replyAnswer == null) continue;
					String text1;
					if (
						!(ans instanceof AnswerItem) ||
						((AnswerItem)ans).kind != 7
					) {
						text1 = StringUtils2.substituteValues(answerGroup2.substitutions, ans.getText());
					} else text1 = "";

					vector.addElement(new ReplyItem(replyAnswer, ans.getName(),
						text1,
						ans.extra,
						dataAccessManager.replyCipher, answerDecKey
					));
				}
				byte[][] target = newCycleState.paramValues;
				Reply reply1 = new Reply(
					(short)pCount1,
					(short)qCount1,
					questionNum,
					prevQNum1,
					newPrevQNum,
					recordTime,
					target,
					(ReplyItem[])vector.toArray(new ReplyItem[vector.size()]),
					((ServiceRegistry)sessionStore).fileLogger
				);
				index = newCycleState.replyState;
				// The reply is registered in the cycle's index and stored under its question
				// number, so a later reply for the same question replaces it in the map.
				index.register(index.build(reply1.questionNum, newCycleState.paramValues, true));
				// save answer in cyclestate
				index = newCycleState.replyState;
				index.replies.put(new Short(reply1.questionNum), reply1);
			}
			catch (Exception e) {
				throw new CodedException((short) 603, newCycleState, e);
			}


			this.qCount++;
			pCount++;
			// A real next question picks its cycle from the question's used mask, narrowed by its
			// usable bits. oCount takes that cycle's previous number only when the next state is
			// shallower than the start, and otherwise this question's number.
			if (newQNum > -1) {
				Question question1 = dataAccessManager.loadItem(new Short(newQNum));
				CycleState cycle = newCycleState.findStateForMask(question1.usedMask);
				nextState = cycle.findStateForMask(question1.getUsableBits());
				if (nextState.depth() < startState.depth()) oCount = cycle.prevQNum;
				else oCount = question.number;
				// hasNext is true only when the next state is the start cycle and either
				// defaultShift is negative or the next question differs from this one.
				hasNext = (startState != nextState ? false : (question.defaultShift >= 0? !(newQNum == question.number): true));
			} else {
				// A negative next question resolves to the cycle for mask 0 and never has a next
				// question.
				nextState = newCycleState.findStateForMask(0L);
				oCount = question.number;
				hasNext = false;
			}
			// Non-setup passes stop at the first synevel that leaves the start state, before
			// committing its working child.
			if (!first && nextState != startState) break;
			nextState.commitWorkingChild();
			// An answer action above 0 is queued only on the setup pass, and only when no
			// restriction changed the next question; it is chained onto the existing pending
			// actions.
			if (newQNum1 == newQNum && first) {
				byte action = answer.action;
				if (action > 0) {
					state.pendingActions = new PendingAction(state.pendingActions, action, answer.predefinedValue, answer.answerId);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "ControllerStateSynevelTransitionForwardResume";
	}
}
