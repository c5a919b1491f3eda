package app.model.element;

/**
 * Элемент с настройками прокси и ключом настроек.
 */
public interface SettingsHolder extends ProxyHolder {

    /** Получить ключ настроек */
    public String getSettingsKey();

    /** Заблокированы ли настройки */
    public boolean isSettingsLocked();
}
