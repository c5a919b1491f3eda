package app.ssl.dialog;

import java.util.Observable;

/**Holds an observable keyboard-visible state*/
public class KeyboardObservable extends Observable {
    public boolean keyboardVisible = false;
    /**
     * Only marks the object as changed. Observers learn of it only once notifyObservers is called.
     */
    public void setEnabled(boolean value) {
        keyboardVisible = value;
        setChanged();
    }
}
