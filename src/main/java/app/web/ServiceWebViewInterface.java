package app.web;

/**
 * What the app's Cordova web view offers to the pages and plug-ins it hosts: the back and OK events
 * of the screen, and the app's services. The getters return Object, so callers must cast.
 */
public interface ServiceWebViewInterface
{
  void fireBackEvent();

  void fireOKEvent();

  Object getMELRunner();

  Object getSyncManager();

  Object getDataAccessManager();
}
