/*
 * Observable whose setActive stores the flag and marks the state changed; observers are told only
 * when notifyObservers is called.
 */
package app.ssl.dialog;

import java.util.Observable;

/**Holds an observable enabled state*/
public class StateObservable extends Observable {
    public boolean keyboardVisible = false;
    public void setActive(boolean value) {
        keyboardVisible = value;
        setChanged();
    }
}
