package app.common.engine.core.content.event.listener;

/**
 * A view that takes barcode input from a hardware reader through its focused field.
 */
public interface BarcodeInputListener {
}
