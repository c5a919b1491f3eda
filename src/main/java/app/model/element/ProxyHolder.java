package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент с настройками прокси.
 */
public interface ProxyHolder extends ScreenGroup {

    /** Проверить использование прокси */
    public boolean isUseProxy();

    /** Получить настройки прокси */
    public app.wire.stream.RouteInfo getProxySettings();

    /** Получить ориентацию лейаута */
    public app.layout.style.Orientation getLayoutOrientation();

    /** Получить хост прокси */
    public String getProxyHost();

    /** Получить пользователя прокси */
    public String getProxyUser();

    /** Требовать ли аутентификацию прокси */
    public boolean isProxyAuth();

    /** Проверен ли прокси */
    public boolean isProxyVerified();

    /** Кэшировать ли прокси-сессию */
    public boolean isProxyCached();

    /** Признак журналирования прокси */
    public boolean isProxyLogged();
}
