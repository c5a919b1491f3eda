package app.sidebar;

/**
 * The handler for clicks on the sidebar elements.
 */
public interface SidebarListener {

}
