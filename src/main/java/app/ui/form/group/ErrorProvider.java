package app.ui.form.group;

/**
 * Supplies a validation state together with text describing it.
 */
public interface ErrorProvider 
{
	/**
	 * @return true in case that this class has invalid data, otherwise false
	 */
    boolean hasError();

    /**
     * @return a String-presentation of the error
     */
    String getErrorText();
}
