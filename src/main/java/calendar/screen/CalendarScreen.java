/*
 * Presents a calendar screen in month, day or week view and turns its answers into the data the
 * calendar pages read. splitAnswers is the central step. It partitions the incoming answers and
 * reads an optional date range (type 69) and a stored selection with a mode suffix (type 70). From
 * these it settles viewMode and selectedDate, clamps the date into the range and rebuilds the
 * appointment index from the event answers. Most getters serve the state that split left behind,
 * so they reflect the last call to splitAnswers. With state retention on, the selected date plus a
 * D, W or M suffix is written back into the type 70 answer, in the same format splitAnswers
 * decodes on the next pass.
 */
package calendar.screen;

import app.session.ClientSettings;
import app.connect.Localizer;
import app.controller.state.ControllerStateSynevelQuestion;
import app.customization.IconLayoutSettings;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.error.CodedException;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.model.element.TextElement;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import image.header.StringUtils2;
import image.header.ValueChecks;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import synevel.state.NavigationAnswer;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

public class CalendarScreen extends AnswerList implements TextElement {
   /**
    * Current view: 0 is month, 1 is day and 2 is week, matching the M, D and W suffixes written by
    * appendModeSuffix.
    */
   public byte viewMode = 0;
   /**
    * Selected day; splitAnswers sets it to a padded yyyy-MM-dd string, or to today's date for any
    * value it cannot parse.
    */
   public String selectedDate = null;
   /**
    * Bounds of the allowed range, read from attributes 0 and 1 of the type 69 answer; both are
    * null when that range fails isDateRangeValid.
    */
   public String beginDate = null;
   public String endDate = null;
   /**
    * Appointments built by the last splitAnswers; each split replaces the instance rather than
    * clearing it, and the three index getters hand out this same object.
    */
   public EventIndex appointments = null;
   /**
    * Session localizer, used for the time and day texts of each appointment.
    */
   public Localizer formatter = null;
   /** The appointment answers of the last split; an event's index is its place here. */
   public Answer[] events = new Answer[0];
   /** A help text that takes priority over the caption of answer 72. */
   public String helpText = null;

   @Override
   public boolean hasActionButton() {
      Answer answer = this.answerTable.findByType((byte)71);
      return answer != null;
   }

   @Override
   public boolean hasPendingSync() {
      return false;
   }

   @Override
   public boolean isMultiScreen() {
      return true;
   }

   @Override
   public boolean isSyncEnabled() {
      return false;
   }

   @Override
   public boolean hasUniqueAnswers() {
      return false;
   }

   /**
    * Starts with an empty index, so the appointment getters return a non-null value before the
    * first split.
    */
   public CalendarScreen(int id, boolean active, SessionContext session, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccess, ControllerStateSynevelQuestion controllerState) {
      super(id, active, session, requestConfig, cycleState, question, dataAccess, controllerState);
      this.formatter = session.localizer;
      this.appointments = new EventIndex();
   }

   @Override
   public AnswerKey buildAnswer(app.dns.reply.Answer answer) {
      return this.convertToReply(answer);
   }

   @Override
   public boolean isInitialized() {
      return false;
   }

   @Override
   public void resetAnswerState(boolean force) {
      // Only fills a missing link, so an existing selection is kept even with force set; the
      // default points at the create answer (type 72) when there is one.
      if (this.selectedLink == null) {
         Answer answer = this.answerTable.findByType((byte)72);
         if (answer != null) {
            this.selectedLink = new NavigationAnswer(answer, false);
         }
      }

   }

   @Override
   public String getHint() {
      String text = null;
      Answer answer = this.answerTable.findByType((byte)72);
      // A non-null helpText wins; otherwise the create answer's caption is used, and without that
      // answer the settings' default caption. Value placeholders are substituted in whichever text
      // was chosen.
      text = this.helpText;
      if (text == null) {
         text = answer != null ? answer.caption : this.settings.defaultCaption;
      }

      text = StringUtils2.substituteValues(this.valueMap, text);
      return text;
   }

   @Override
   public void initScreen() {
   }

   @Override
   public Orientation getDateRange() {
      return new Orientation((byte)1, (byte)0, this.context.stateManager.styleDefaults.getLimit(29));
   }

   @Override
   public Answer[][] splitAnswers(Enumeration enumeration) {
      // Splits the answers by the four types this screen knows; the groups are returned unchanged
      // at the end, and the second group is used below as the appointment entries.
      Answer[][] answers = this.partitionAnswers(enumeration, new short[] {69, 70, 71, 72});
      // An invalid range clears both bounds, so getMinDate and getMaxDate return null.
      if (!this.isDateRangeValid()) {
         this.beginDate = null;
         this.endDate = null;
      } else {
         Answer rangeAnswer = this.answerTable.findByType((byte)69);
         this.beginDate = ByteUtils.getAnswerText(0, rangeAnswer, this.valueMap);
         this.endDate = ByteUtils.getAnswerText(1, rangeAnswer, this.valueMap);
      }

      Answer dateAnswer = this.answerTable.findByType((byte)70);
      String value = null;
      if (dateAnswer != null) {
         // The stored selection may carry a time zone; stripZone drops it so only the date and the
         // mode suffix are decoded.
         value = this.stripZone(dateAnswer.getValue());
      }

      // Decoding order: blank gives today in month view; a single letter D or W picks day or week
      // view for today, and any other letter month; a date, optionally ending in D, gives day
      // view; a date ending in W gives week view; a year-month, or a date ending in M, gives month
      // view; anything else falls back to today in month view.
      if (StringUtils2.isBlank(value)) {
         this.selectedDate = this.getTodayDate();
         this.viewMode = 0;
      } else if (value.length() == 1) {
         if (value.endsWith("D")) {
            this.viewMode = 1;
         } else if (value.endsWith("W")) {
            this.viewMode = 2;
         } else {
            this.viewMode = 0;
         }

         this.selectedDate = this.getTodayDate();
      } else if (this.parseDayOrWeek(value)) {
         this.viewMode = 1;
      } else {
         boolean weekParsed = false;
         // Only a two-dash value ending in W reaches the week case; with the W removed,
         // parseDayOrWeek accepts any two-dash string and falls back to today if it is not a real
         // date.
         if (!StringUtils2.isBlank(value) && StringUtils2.countChar(value, '-') == 2 && value.endsWith("W")) {
            weekParsed = this.parseDayOrWeek(value.substring(0, value.length() - 1));
         }

         if (weekParsed) {
            this.viewMode = 2;
         } else {
            int dashCount = StringUtils2.countChar(value, '-');
            boolean monthParsed = false;
            // Month form: one dash (year-month) or a trailing M, and never a trailing D or W. A
            // value failing this test ends in the fallback to today below.
            if (!StringUtils2.isBlank(value) && (dashCount == 1 || dashCount == 2 && value.endsWith("M") || value.endsWith("M")) && !value.endsWith("D") && !value.endsWith("W")) {
               monthParsed = true;
               if (value.endsWith("M")) {
                  value = value.substring(0, value.length() - 1);
               }

               switch (dashCount) {
                  case 1:
                     try {
                        int year = Integer.parseInt(StringUtils2.substringBefore(value, "-"));
                        int month = Integer.parseInt(StringUtils2.substringAfter(value, "-"));
                        // A year-month pair becomes the first day of that month: month 3 gives the
                        // year padded to four digits, then -03-01. If a number does not parse or
                        // the result is not a valid date, today is used.
                        StringBuffer buffer = (new StringBuffer()).append(StringUtils2.padLeft(4, String.valueOf(year))).append("-").append(StringUtils2.padLeft(2, String.valueOf(month))).append("-").append(StringUtils2.padLeft(2, String.valueOf(1)));
                        String monthStart = buffer.toString();
                        ValueChecks.parseDate(monthStart, true);
                        this.selectedDate = monthStart;
                     } catch (Exception e) {
                        this.selectedDate = this.getTodayDate();
                     }
                     break;
                  case 2:
                     // A full date with an M suffix selects the month containing that day;
                     // normalizeDate returns null for invalid dates, hence the fallback to today.
                     String normalized = this.normalizeDate(value);
                     this.selectedDate = normalized == null ? this.getTodayDate() : normalized;
                     break;
                  default:
                     this.selectedDate = this.getTodayDate();
               }
            }

            // A value that matched no form still ends in month view, with selectedDate reset to
            // today.
            if (monthParsed) {
               this.viewMode = 0;
            } else {
               this.selectedDate = this.getTodayDate();
               this.viewMode = 0;
            }
         }
      }

      // The decoded mode may be disabled in the settings; nextViewMode then moves on to the next
      // enabled mode in the cycle month, day, week. Month is the default branch, so any unexpected
      // mode value is checked against the month setting.
      switch (this.viewMode) {
         default:
            if (!this.settings.calendarScreenMonthViewEnabled) {
               this.viewMode = this.nextViewMode((byte)0);
            }
            break;
         case 1:
            if (!this.settings.calendarScreenDayViewEnabled) {
               this.viewMode = this.nextViewMode((byte)1);
            }
            break;
         case 2:
            if (!this.settings.calendarScreenWeekViewEnabled) {
               this.viewMode = this.nextViewMode((byte)2);
            }
      }

      // Clamping into the range: a selection outside it moves to today when today lies inside, and
      // otherwise to the range's first day. Any exception while parsing here resets the selection
      // to today.
      if (this.isDateRangeValid() && (this.beginDate != null || this.endDate != null)) {
         try {
            Date selected = ValueChecks.parseDate(this.selectedDate, true);
            Date begin = ValueChecks.parseDate(this.beginDate, true);
            Date end = ValueChecks.parseDate(this.endDate, true);
            if (selected.getTime() < begin.getTime() || selected.getTime() > end.getTime()) {
               boolean outOfRange = false;
               Calendar calendar = Calendar.getInstance();
               // Today truncated to local midnight (fields 11 to 14 are hour of day, minute,
               // second and millisecond) before it is compared with the bounds.
               calendar.set(11, 0);
               calendar.set(12, 0);
               calendar.set(13, 0);
               calendar.set(14, 0);
               Date today = calendar.getTime();
               outOfRange = today.getTime() < begin.getTime() || today.getTime() > end.getTime();
               if (outOfRange) {
                  // The begin day is formatted in UTC and its zone part stripped, giving a plain
                  // date string again.
                  this.selectedDate = this.stripZone(ValueChecks.formatDate(begin, TimeZone.getTimeZone("UTC"), true));
               } else {
                  this.selectedDate = this.getTodayDate();
               }
            }
         } catch (Exception e) {
            this.selectedDate = this.getTodayDate();
         }
      }

      AnswerKey retainKey;
      // With state retention on, the settled date and mode are written back into the type 70
      // answer, in the same suffixed form decoded above.
      if (this.settings.calendarScreenRetainState && (retainKey = this.answerTable.findByType((byte)70)) != null) {
         retainKey.answerText = this.appendModeSuffix(this.selectedDate);
      }

      Answer[] entries = answers[1];
      // events keeps every entry of the group, including the ones skipped or rejected below, so an
      // appointment's index always points back to its own answer.
      this.events = entries;
      this.appointments = new EventIndex();
      Date rangeBegin = null;
      Date rangeEnd = null;
      // Bounds as Date objects for the filter below; they stay null when there is no valid range,
      // and the filter is skipped then.
      if (this.isDateRangeValid()) {
         rangeBegin = ValueChecks.parseDate(this.beginDate, true);
         rangeEnd = ValueChecks.parseDate(this.endDate, true);
      }

      for(int index = 0; index < entries.length; ++index) {
         Answer entry = entries[index];
         // Only entries with status 0 become appointments; the others keep their slot in events
         // but get no appointment.
         if (entry.status == 0) {
            // Every validation failure throws inside this try, so one bad entry is reported and
            // skipped while the loop goes on with the next.
            try {
               String date = ByteUtils.getAnswerText(0, entry, this.valueMap);
               if (!ValueChecks.isDate(date)) {
                  throw new Exception("Invalid appointment date: " + date + ". Must be defined in format YYYY-MM-DD");
               }

               // Times are optional but must be HH:MM when present; the attribute order is date,
               // begin time, end time, text, size.
               String beginTime = ByteUtils.getAnswerText(1, entry, this.valueMap);
               if (!StringUtils2.isBlank(beginTime) && !ValueChecks.isTime(beginTime)) {
                  throw new Exception("Invalid appointment beginTime: " + beginTime + ". Must be defined in format HH:MM");
               }

               String endTime = ByteUtils.getAnswerText(2, entry, this.valueMap);
               if (!StringUtils2.isBlank(endTime) && !ValueChecks.isTime(endTime)) {
                  throw new Exception("Invalid appointment endTime: " + endTime + ". Must be defined in format HH:MM");
               }

               String day = null;
               String[] dateParts = ValueChecks.splitDate(date);
               if (dateParts == null) {
                  day = null;
               } else {
                  day = (new StringBuffer()).append(dateParts[0]).append("-").append(dateParts[1]).append("-").append(dateParts[2]).toString();
               }

               beginTime = ValueChecks.normalizeTime(beginTime);
               endTime = ValueChecks.normalizeTime(endTime);
               String text = ByteUtils.getAnswerText(3, entry, this.valueMap);
               text = StringUtils2.substituteValues(this.valueMap, text);
               String sizeValue = ByteUtils.getAnswerText(4, entry, this.valueMap);
               // An appointment is either all-day, with neither time, or timed, with both; a
               // single time alone is rejected.
               if (StringUtils2.isBlank(beginTime) != StringUtils2.isBlank(endTime)) {
                  throw new Exception("Both, begin and end time of an appointment have to be set or null.");
               }

               Date dayDate = ValueChecks.parseDate(day, true);
               String formattedDay = ValueChecks.formatDate(dayDate, null, true);
               Date beginDateTime = StringUtils2.isBlank(beginTime) ? null : ValueChecks.parseDateTime(formattedDay + "T" + beginTime, true);
               Date endDateTime = StringUtils2.isBlank(endTime) ? null : ValueChecks.parseDateTime(formattedDay + "T" + endTime, true);
               // an end time of midnight means the end of the day
               if (endDateTime != null && StringUtils2.equalsSafe(endTime, "00:00") && !StringUtils2.equalsSafe(beginTime, "00:00")) {
                  // 86400000 ms is 24 hours, so an entry from 22:00 to 00:00 ends at the following
                  // midnight instead of before its start. When begin is also 00:00 the end is left
                  // alone, so 00:00 to 00:00 stays a zero-length entry.
                  endDateTime = new Date(endDateTime.getTime() + 86400000L);
               }

               // Equal begin and end pass; only an end strictly before the begin is an error.
               if (beginDateTime != null && endDateTime != null && endDateTime.before(beginDateTime)) {
                  throw new Exception("Invalid appointment endTime: " + endTime + ". Must be before beginTime: " + beginTime);
               }

               Orientation orientation = ByteUtils.getOrientation(entry, this.settings, this.context.stateManager, this.settings.options);
               byte kind = ByteUtils.getKind(entry, this.settings);
               Insets margins = ByteUtils.getMargins(entry, this.settings);
               Insets paddings = ByteUtils.getPaddings(entry, this.settings);
               IconLayoutSettings iconLayout = this.context.stateManager.iconLayout;
               int attributeValue = ByteUtils.getIntAttribute(sizeValue, iconLayout.getLayoutValue(11));
               attributeValue = ByteUtils.resolveValue(attributeValue);
               // An all-day entry gets null begin and end texts; the day text is always formatted.
               String beginText = StringUtils2.isBlank(beginTime) ? null : this.formatter.formatTime(beginTime);
               String endText = StringUtils2.isBlank(endTime) ? null : this.formatter.formatTime(endTime);
               String dayText = this.formatter.formatDate(day, (byte)0);
               boolean flagged = entry.flagged;
               // index is the entry's place in events, which getEventId and the other event
               // getters use to reach its answer.
               AppointmentEntry appointment = new AppointmentEntry(index, dayDate, beginDateTime, endDateTime, text, orientation, kind, attributeValue, beginText, endText, dayText, margins, paddings, flagged);
               // Entries dated outside the range are dropped without an error report; with no
               // valid range nothing is filtered.
               if (this.isDateRangeValid()) {
                  if (!this.isDateRangeValid()) {
                     continue;
                  }

                  if (appointment.entryDate.before(rangeBegin)) {
                     continue;
                  }

                  if (appointment.entryDate.after(rangeEnd)) {
                     continue;
                  }
               }

               this.appointments.add(appointment);
            } catch (Exception e) {
               String message = e.getMessage();
               Integer status = new Integer(this.getQuestionNumber());
               // Each rejected entry is reported separately under code 277, with the entry's
               // exception message and the question number.
               CodedException error = new CodedException((short)277, message, (byte)2, status);
               this.errorHandler.report(error);
            }
         }
      }

      return answers;
   }

   @Override
   public EventIndex getAppointmentSource() {
      return this.appointments;
   }

   /** The week page reads the same appointment index under this name. */
   public EventIndex getEntries() {
      return this.appointments;
   }

   /** Tapping a day can create an event when the create answer (72) exists. */
   public boolean isCreateEnabled() {
      return this.answerTable.findByType((byte)72) != null;
   }

   @Override
   public String getMinDate() {
      return this.beginDate;
   }

   @Override
   public String getActionAnswerLabel() {
      AnswerKey key = null;
      String text = null;
      key = this.answerTable.findByType((byte)71);
      if (key != null) {
         text = key.clientKey;
      }

      return text;
   }

   @Override
   public boolean areMarkersHidden() {
      // events counts every appointment answer, not only the ones that passed validation, so a
      // single rejected entry still keeps the markers shown.
      return this.settings.calendarScreenMonthViewNoAppointmentsMode && this.events.length == 0;
   }

   @Override
   public void removeAnswerInternal(short type, String text) throws Exception {
      this.removeAnswer2(type, text);
   }

   @Override
   public String getCreateAnswerLabel() {
      AnswerKey key = this.answerTable.findByType((byte)72);
      return key != null ? key.clientKey : null;
   }

   @Override
   public short getActionAnswerId() {
      AnswerKey key = this.answerTable.findByType((byte)71);
      // -1 stands for no answer of that type; the create and back ids follow the same convention.
      return key != null ? key.answerId : -1;
   }

   @Override
   public short getCreateAnswerId() {
      AnswerKey key = this.answerTable.findByType((byte)72);
      return key != null ? key.answerId : -1;
   }

   @Override
   public AnswerKey[] getAnswerHandles() {
      AnswerKey dateKey = this.answerTable.findByType((byte)70);
      // The extra handle is added only when retention is on, the date answer exists and
      // selectedDate is a valid date; it carries the date with the mode suffix, so day view gives
      // the date followed by D.
      if (this.settings.calendarScreenRetainState && dateKey != null && this.normalizeDate(this.selectedDate) != null) {
         AnswerKey[] selectedKeys = this.getSelectedKeys();
         // One slot longer than the selected keys, so the date handle always comes last.
         AnswerKey[] handles = new AnswerKey[selectedKeys.length + 1];

         for(int index = 0; index < selectedKeys.length; ++index) {
            handles[index] = selectedKeys[index];
         }

         handles[handles.length - 1] = new AnswerKey(dateKey.answerId, dateKey.clientKey, this.appendModeSuffix(this.selectedDate), null);
         return handles;
      } else {
         return this.getSelectedKeys();
      }
   }

   // the stored date carries the view mode as suffix: D for day, W for week, M for month
   public final String appendModeSuffix(String date) {
      // Any mode other than 1 or 2 is written as M, the same default that splitAnswers uses when
      // decoding.
      switch (this.viewMode) {
         case 1:
            return date.concat("D");
         case 2:
            return date.concat("W");
         default:
            return date.concat("M");
      }
   }

   public final String getTodayDate() {
      // Uses the default time zone. Calendar months are zero-based, hence the plus one; the year
      // is not padded, unlike in normalizeDate.
      Calendar calendar = Calendar.getInstance();
      int year = calendar.get(1);
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      StringBuffer buffer = (new StringBuffer()).append(year).append("-").append(StringUtils2.padLeft(2, String.valueOf(month))).append("-").append(StringUtils2.padLeft(2, String.valueOf(day)));
      return buffer.toString();
   }

   @Override
   public String getMaxDate() {
      return this.endDate;
   }

   // finds the next enabled view mode after the given one
   public final byte nextViewMode(byte mode) {
      // With every view disabled there is nothing to cycle to, so month is returned; this also
      // keeps the loop below from running on.
      if (!this.settings.calendarScreenMonthViewEnabled && !this.settings.calendarScreenDayViewEnabled && !this.settings.calendarScreenWeekViewEnabled) {
         return 0;
      }

      // The cycle is month, day, week and back to month: from week (2), (2+1)%3 gives 0. Starting
      // from month with day disabled and week enabled, 1 is skipped and 2 is returned. If only the
      // current mode is enabled, the walk comes back to it.
      int next = (byte)((mode + 1) % 3);
      int steps = 0;
      while (next == 0 ? !this.settings.calendarScreenMonthViewEnabled : next == 1 ? !this.settings.calendarScreenDayViewEnabled : next == 2 ? !this.settings.calendarScreenWeekViewEnabled : true) {
         next++;
         next = (byte)(next % 3);
         // steps counts skipped modes; with at least one view enabled the loop ends within three
         // steps.
         int count = steps + 1;
         if (steps >= 3) {
            steps = count;
            break;
         }

         steps = count;
      }

      return steps != 3 ? (byte)next : (byte)0;
   }

   @Override
   public byte getDisplayMode() {
      return this.settings.defaultMode;
   }

   @Override
   public void setSelectedDate(String date) {
      // The date is accepted only if it normalizes to a real date; otherwise nothing changes. The
      // argument is stored as given, not in its normalized form.
      String normalized = this.normalizeDate(date);
      if (normalized != null) {
         this.selectedDate = date;
         if (this.settings.calendarScreenRetainState) {
            AnswerKey dateKey = this.answerTable.findByType((byte)70);
            if (dateKey != null) {
               dateKey.answerText = this.appendModeSuffix(this.selectedDate);
            }
         }
      }

   }

   public final boolean isDateRangeValid() {
      // Valid only when the type 69 answer exists, both attributes are non-null, both parse as
      // dates and begin is not after end; equal bounds give a one-day range. Nothing is cached, so
      // each call reads the answer table again.
      boolean valid = false;
      String error = null;
      Answer rangeAnswer = this.answerTable.findByType((byte)69);
      if (rangeAnswer != null) {
         error = null;
         String begin = ByteUtils.getAnswerText(0, rangeAnswer, this.valueMap);
         String end = ByteUtils.getAnswerText(1, rangeAnswer, this.valueMap);
         if (begin != null && end != null) {
            // error is set before each parse, so if that parse throws it names the failed step;
            // only whether it is null decides the result.
            error = "First attribute is not a date of format yyyy-MM-dd.";

            try {
               Date beginDay = ValueChecks.parseDate(begin, true);
               error = "Second attribute is not a date of format yyyy-MM-dd.";
               Date endDay = ValueChecks.parseDate(end, true);
               if (beginDay.after(endDay)) {
                  error = "Begin of date range is not allowed to be after end of date range.";
               } else {
                  error = null;
               }
            } catch (RuntimeException e) {
               // the error message of the failed step stays set
            }
         } else {
            error = "Attributes can not be null.";
         }

         if (error == null) {
            valid = true;
         }
      }

      return valid;
   }

   @Override
   public byte getViewType() {
      // While markers are hidden (no events in the no-appointments month mode), month view is
      // reported whatever viewMode holds.
      return this.areMarkersHidden() ? 0 : this.viewMode;
   }

   public final boolean parseDayOrWeek(String value) {
      // Accepts a two-dash value or anything ending in D, but nothing ending in M or W. On
      // acceptance it returns true and sets selectedDate, to today if the date is invalid; false
      // tells the caller to try another form.
      if (!StringUtils2.isBlank(value) && (StringUtils2.countChar(value, '-') == 2 || value.endsWith("D")) && !value.endsWith("M") && !value.endsWith("W")) {
         String date = value;
         if (value.endsWith("D")) {
            date = value.substring(0, value.length() - 1);
         }

         String normalized = this.normalizeDate(date);
         this.selectedDate = normalized == null ? this.getTodayDate() : normalized;
         return true;
      } else {
         return false;
      }
   }

   public final String stripZone(String value) {
      String result = value;
      int zoneIndex = -1;
      // Everything from the first Z on is cut off. Then, only for values with a time part (a
      // colon), an offset is removed from its + sign, or else from the last dash, so a value
      // ending in T10:00+02:00 ends in T10:00.
      if (!StringUtils2.isBlank(value) && value.contains("Z")) {
         result = value.substring(0, value.indexOf("Z"));
      }

      if (!StringUtils2.isBlank(result) && result.contains(":")) {
         zoneIndex = result.indexOf("+");
         if (zoneIndex == -1) {
            zoneIndex = result.lastIndexOf("-");
         }

         if (zoneIndex != -1) {
            result = result.substring(0, zoneIndex);
         }
      }

      return result;
   }

   @Override
   public String getSelectedDate() {
      return this.selectedDate;
   }

   @Override
   public Orientation getRangeStyle() {
      return new Orientation((byte)1, (byte)1, this.context.stateManager.styleDefaults.getColor());
   }

   @Override
   public void setAnswers(app.dns.reply.Answer[] answers) {
      this.addAnswers(answers);
   }

   @Override
   public String getBackAnswerLabel() {
      // The back label and id both come from the date range answer (type 69).
      AnswerKey key = this.answerTable.findByType((byte)69);
      return key == null ? null : key.clientKey;
   }

   @Override
   public boolean isScrollToCurrentTime() {
      return this.settings.calendarScreenTimelineAnchoring;
   }

   @Override
   public void releaseResources() {
      this.updateAllAnswers(true, true);
   }

   @Override
   public void onScreenEnter() {
   }

   @Override
   public void onVisibilityChanged(boolean visible) {
      // Switching views requires isSwitchViewEnabled, and callers get an exception otherwise.
      // Hiding sets noChange on the state before the mode moves to the next enabled view and the
      // change is recorded.
      if (!this.isSwitchViewEnabled()) {
         throw new IllegalStateException("Cannot toggle view in CalendarScreen without enabled toggle button");
      } else {
         if (!visible) {
            this.state.noChange = true;
         }

         this.viewMode = this.nextViewMode(this.viewMode);
         this.changeTracker.markChanged();
      }
   }

   @Override
   public void onAnswerChanged(AnswerKey key) {
      this.updateAnswer(key);
      // The navigation link follows the changed answer only while the state is active.
      if (this.state.isActive()) {
         Answer answer = this.answerTable.getAnswerByKey(key.answerId, key.clientKey);
         this.selectedLink = new NavigationAnswer(answer, false);
      }

   }

   @Override
   public String getActionButtonText() {
      return this.answerTable.findByType((byte)71).caption;
   }

   @Override
   public void applyAnswer(Answer answer, AnswerKey key) {
      this.updateIfBound(answer, key);
   }

   @Override
   public byte getSwitchViewType() {
      // -1 means no switch is possible; otherwise this is the mode a switch would move to, found
      // the same way as in onVisibilityChanged.
      return this.isSwitchViewEnabled() ? this.nextViewMode(this.viewMode) : -1;
   }

   @Override
   public Answer getCurrentAnswer() {
      return this.getFirstAnswer();
   }

   public final String normalizeDate(String date) {
      try {
         // Parses year, month and day around the first two dashes and pads them, so a month of 3
         // becomes 03 and the year gets four digits. Any parse or validation exception returns
         // null, which callers use as the test for an invalid date.
         int year = Integer.parseInt(StringUtils2.substringBefore(date, "-"));
         date = StringUtils2.substringAfter(date, "-");
         int month = Integer.parseInt(StringUtils2.substringBefore(date, "-"));
         int day = Integer.parseInt(StringUtils2.substringAfter(date, "-"));
         StringBuffer buffer = (new StringBuffer()).append(StringUtils2.padLeft(4, String.valueOf(year))).append("-").append(StringUtils2.padLeft(2, String.valueOf(month))).append("-").append(StringUtils2.padLeft(2, String.valueOf(day)));
         String normalized = buffer.toString();
         ValueChecks.parseDate(normalized, true);
         return normalized;
      } catch (Exception e) {
         return null;
      }
   }

   @Override
   public boolean isSwitchViewEnabled() {
      boolean enabled = false;
      int enabledViews = 0;
      int nextMode;
      // toggling needs at least two enabled views
      for (int mode = 0; (mode == 0 ? !this.settings.calendarScreenMonthViewEnabled : mode == 1 ? !this.settings.calendarScreenDayViewEnabled : mode == 2 ? !this.settings.calendarScreenWeekViewEnabled : true) || ++enabledViews < 2; mode = nextMode) {
         nextMode = mode + 1;
         // The loop stops at the second enabled mode; if mode reaches 3 first, fewer than two
         // views are enabled and the result is false.
         if (mode >= 3) {
            return false;
         }
      }

      // Once two views are enabled, the toggle button setting decides, and switching is also off
      // while markers are hidden.
      return this.settings.calendarScreenToggleButton && !this.areMarkersHidden() ? true : enabled;
   }

   @Override
   public short getBackAnswerId() {
      AnswerKey key = this.answerTable.findByType((byte)69);
      return key != null ? key.answerId : -1;
   }

   @Override
   public boolean isFinished() {
      // Finished only with a create answer and a pending answer.
      return this.answerTable.findByType((byte)72) != null && this.hasPendingAnswer();
   }

   @Override
   public EventIndex getEventIndex() {
      return this.appointments;
   }

   /** The month page's default style, the same as the week page's. */
   @Override
   public Orientation getWeekendDays() {
      return this.getDateRange();
   }

   /** The colours and sizes of the calendar pages. */
   @Override
   public Metrics getKey() {
      return this.context.stateManager.styleDefaults;
   }

   @Override
   public Metrics getMode() {
      return this.context.stateManager.styleDefaults;
   }

   /** The settings of the date selection bar (its images). */
   @Override
   public Settings2 getValue() {
      return this.context.stateManager.helper;
   }

   @Override
   public Settings2 getPickerType() {
      return this.context.stateManager.helper;
   }

   @Override
   public Settings2 getHeaderStyle() {
      return this.context.stateManager.helper;
   }

   /** An event's index is its place among the appointment answers of the last split. */
   @Override
   public short getEventId(int index) {
      // index must be below events.length, the entry count of the last split; a larger index
      // throws ArrayIndexOutOfBoundsException.
      return this.events[index].answerId;
   }

   @Override
   public String getEventLabel(int index) {
      return this.events[index].clientKey;
   }

   @Override
   public String getEventValue(int index) {
      return this.events[index].getValue();
   }

   /** The menu action of an event's long press, the answer's action value. */
   @Override
   public byte getEventMenuText(int index) {
      return this.events[index].actionValue;
   }
}
