package app.session.engine;

import app.controller.event.SyncEventHandler;

/**
 * The screen side of the session: the controller shows each state's page through it
 * (DeviceSettings).
 */
public interface UiHost {

    void showResult(int sceneType, int pageType, SyncEventHandler game, SessionControl loadingListener);
}
