package app.model.element;

/**
 * Элемент с настройками прокси и флагом показа опций.
 */
public interface OptionsHolder extends ProxyHolder {

    /** Показывать ли опции */
    public boolean isShowOptions();
}
