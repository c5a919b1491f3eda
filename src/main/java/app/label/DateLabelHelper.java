/*
 * Converts a stored or raw date/time answer into display text chosen by labelType. When both
 * responses and itemData are given, the answer is read from the store under itemData.label and
 * formatted with itemData.sortOrder. Otherwise rawLastAnswer and the sortOrder argument are used.
 * Any exception is logged and rawLastAnswer is returned, so callers always get a string back,
 * never an exception.
 */
package app.label;

import app.dataaccess.model.AnswerStore;
import app.dataaccess.model.ItemSettings;
import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.text.StringBuilders;
import image.header.dates.DateConverter;

/**
 * Utility helpers for date labels
 */
public class DateLabelHelper {

    /**
     * Converts a date or time answer to its display form, depending on the label type.
     * On failure the given raw answer is returned.
     */
    public static String getDateLabelValue(AnswerStore responses, ItemSettings itemData,
            byte labelType, String rawLastAnswer, byte sortOrder) {
        try {
            Localizer translator = ClientProxy.getInstance().translator;

            // Case 15 uses DateConverter without an order argument, 25 and 26 pass the order to
            // the translator, and 27 ignores it; any other labelType passes the answer through
            // unchanged.
            switch (labelType) {
            case 15:
                // The store takes precedence: with both objects present, rawLastAnswer and the
                // sortOrder parameter are ignored.
                if (responses != null && itemData != null) {
                    return DateConverter.convertDate(responses.getRawAnswer(itemData.label));
                }
                return DateConverter.convertDate(rawLastAnswer);
            case 25:
                if (responses != null && itemData != null) {
                    return translator.formatDate(responses.getDateAnswer(itemData.label), itemData.sortOrder);
                }
                return translator.formatDate(rawLastAnswer, sortOrder);
            case 26:
                if (responses != null && itemData != null) {
                    return translator.formatDateTimeUtc(responses.getDateTimeAnswer(itemData.label), itemData.sortOrder);
                }
                return translator.formatDateTimeUtc(rawLastAnswer, sortOrder);
            case 27:
                if (responses != null && itemData != null) {
                    return translator.formatTime(
                            responses.getTimeAnswer(itemData.label));
                }
                return translator.formatTime(
                        rawLastAnswer);
            default:
                // No conversion: simply return the last response.
                if (responses != null && itemData != null) {
                    return responses.getRawAnswer(itemData.label);
                }
                return rawLastAnswer;
            }
        } catch (Exception ex) {
            // The fallback is always the rawLastAnswer parameter, even on the store path, where it
            // may differ from the stored answer.
            String name = DateLabelHelper.class.getName();
            StringBuilders.logException(ex, StringBuilders.startWith("Exception in getDateLabelValue method: "), name);
            return rawLastAnswer;
        }
    }
}
