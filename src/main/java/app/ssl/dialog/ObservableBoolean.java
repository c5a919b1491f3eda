package app.ssl.dialog;

import java.util.Observable;

/**Holds an observable enabled state*/
public class ObservableBoolean extends Observable {
    public boolean enabled = false;
    /**
     * Only marks the object as changed. Observers learn of it only once notifyObservers is called.
     */
    public void setEnabled(boolean value) {
        enabled = value;
        setChanged();
    }
}
