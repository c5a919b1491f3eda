package app.uom.check;

/**
 * "General" exception indicator for any issues during unit of measure conversion.
 */
public class UomConversionException extends Exception {
    
    /**
     * Thrown by convertUnit when parameters or unit data are missing or unusable.
     */
    public UomConversionException(String msg)
    {
        super(msg);
    }
}
