package c.g.d.a.h.bluetooth;

import image.header.StringUtils2;

public class BluetoothAddress {

    /** MAC-Address contained in Bluetooth URL */
    public String mac;

    /** Service-Port contained in Bluetooth URL */

    public String servicePort;

    /** Whether to authenticate when connecting to the device. */
    public boolean authenticate;

    /** Whether to authorize when connecting to the device. */
    public boolean authorize;

    /** Whether to encrypt when connecting to the device. */
    public boolean encrypt;

    /** Whether to connect to a Bluetooth slave device. */
    public boolean master;

    /** URL */
    public final String url;

    /** The Bluetooth PIN. */
    public int pin = -1;

    /**
     * Erzeugt eine neue BluetoothAddress mit der angegebenen URL.
     *
     * @param url URL
     * @throws Exception Wenn Bluetooth-URL ungültig ist
     */
    public BluetoothAddress(String url) throws Exception {
        // A blank string fails before url is assigned.
        if (StringUtils2.isBlank(url)) {
            throw new Exception("Invalid Bluetooth address format "
                    + url);
        }

        this.url = url;

        if (!url.startsWith("btspp://")
                && !url.startsWith("btl2cap://"))
            throw new Exception(
                    "Invalid Bluetooth address format - protocol not supported: " + url);

        // Check Bluetooth address

        String[] parameterTokens = StringUtils2.split(url,";");
        // getParam and getBooleanParam later search these same tokens for options.
        if (parameterTokens == null || parameterTokens.length == 0)
            throw new Exception("Invalid Bluetooth address format ");

        // Takes the first token carrying a supported scheme; it holds the address and optional
        // port.
        String bluetoothUrl = null;
        for (int i = 0; i < parameterTokens.length; i++) {
            if (parameterTokens[i].startsWith("btspp://")
                    || parameterTokens[i].startsWith("btl2cap://")) {
                bluetoothUrl = parameterTokens[i];
                break;
            }
        }

        // Get MAC

        int start = -1;
        if (bluetoothUrl.startsWith("btspp://"))
            start = 8;
        else if (bluetoothUrl.startsWith("btl2cap://"))
            start = 10;
        String macString = bluetoothUrl.substring(start,
                bluetoothUrl.length());

        // Twelve characters is the shortest accepted address, a MAC written without separators.
        if (macString.length() < 12)
            throw new Exception(
                    "Invalid Bluetooth address format - mac address format not valid: "
                            + macString + " in Url: " + this.url);

        // Get ServicePort

        if (macString.length() > 12) {
            int countColon = 0;

            for (int i = 0; i < macString.length(); i++) {
                if (macString.charAt(i) == ':')
                    countColon++;
            }

            // One colon means a compact MAC plus port, six mean a colon-separated MAC plus port.
            // Example: 00:11:22:33:44:55:1 has six colons, so servicePort becomes 1 and the MAC
            // part 00:11:22:33:44:55. A separated MAC without port has five colons and length 17,
            // so it passes on unchanged.
            if (countColon == 1 || countColon == 6) {
                int indexLastColon = StringUtils2.lastIndexOfChar(
                        macString, ':');

                if (indexLastColon < 0)
                    throw new Exception(
                            "Invalid Bluetooth address format - separator for serviceport invalid: "
                                    + macString + " in Url: "
                                    + this.url);

                servicePort = macString.substring(indexLastColon + 1,
                        macString.length());
                macString = macString.substring(0, indexLastColon);
            } else if (macString.length() > 17)
                throw new Exception(
                        "Invalid Bluetooth address format - separator character for service port invalid: "
                                + macString + " in Url: "
                                + this.url);
        }

        // A form of 17 or more characters is compacted by taking two characters at offsets 0, 3,
        // 6, 9, 12 and 15, whatever the separator: 00-11-22-33-44-55 becomes 001122334455.
        if (macString.length() >= 17) {
            StringBuffer reformatedMac = new StringBuffer();

            for (int i = 0; i < 6; i++)
                reformatedMac.append(macString.substring(3 * i,
                        3 * i + 2));

            macString = reformatedMac.toString();
        } else if (macString.length() != 12)
            throw new Exception(
                    "Invalid Bluetooth address format - mac address format invalid: "
                            + macString + " in Url: " + this.url);

        // From here mac holds exactly 12 characters, which format relies on.
        this.mac = macString;

        // Get Parameter

        getParam("name", parameterTokens);

        // Options that are absent read as false.
        authenticate = getBooleanParam("authenticate",
                parameterTokens);

        authorize = getBooleanParam("authorize", parameterTokens);

        encrypt = getBooleanParam("encrypt", parameterTokens);

        master = getBooleanParam("master", parameterTokens);

        String pinString = getParam("pin", parameterTokens);

        // pin keeps -1 when no pin option is given; a value must be exactly four characters and
        // parse as an int, so 0042 gives 42.
        if (pinString != null) {
            try {
                // This exception is not a NumberFormatException, so it passes the catch below
                // unchanged.
                if (pinString.length() != 4)
                    throw new Exception(
                            "Invalid Bluetooth address format - PIN must consist of 4 digits: "
                                    + this.url);
                pin = Integer.parseInt(pinString);
            } catch (NumberFormatException e) {
                // Non-numeric text is reported with the same message as a wrong length.
                throw new Exception(
                        "Invalid Bluetooth address format - PIN must consist of 4 digits: "
                                + this.url);
            }
        }
    }

    /**
     * Gibt die MAC-Adresse mit angegebenem byteSeparator formatiert zurück.
     *
     * @param byteSeparator Trennzeichen zwischen zwei gesammelten Bytes oder
     *                      null
     *
     * @param toUpperCase   Wenn true, wird die MAC in Großbuchstaben
     *                      dargestellt.
     *
     * @return Mac-Adress als String
     */
    public String format(String byteSeparator, boolean toUpperCase) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            // Reads the six two-character octets of the compact mac; a non-blank separator goes
            // between octets but not after the last. Example: 001122aabbcc with : and upper case
            // gives 00:11:22:AA:BB:CC.
            String octet = mac.substring(2 * i, 2 * i + 2);

            if (!StringUtils2.isBlank(byteSeparator) && i != 5)
                buffer.append(octet + byteSeparator);
            else
                buffer.append(octet);
        }

        // Case is forced either way, so false yields lower case rather than the stored text as is.
        if (toUpperCase)
            return buffer.toString().toUpperCase();
        else
            return buffer.toString().toLowerCase();
    }

    /**
     * Liest einen Parameter-Wert vom Typ Boolean.
     *
     * @param name        Parameter Name
     *
     * @param paramTokens Parametrisierungstokens
     *
     * @return Boolean-Wert
     *
     * @throws Exception Wenn Parameterformat ungültig ist
     */
    public final boolean getBooleanParam(String name,
                                    String[] paramTokens) throws Exception {
        for (int i = 0; i < paramTokens.length; i++) {
            // Matches by prefix, so the first token beginning with the name is used, and the
            // address token is tested too.
            if (paramTokens[i].startsWith(name)) {
                // The value starts after the last =, so a=b=true yields true.
                int indexEquals = StringUtils2.lastIndexOfChar(
                        paramTokens[i], '=');

                if (indexEquals == -1)

                    throw new Exception("Illegal parameter format: "
                            + paramTokens[i]);

                String value = paramTokens[i].substring(
                        indexEquals + 1, paramTokens[i].length());

                if (value == null)
                    return false;

                // Only true in any letter case, with surrounding whitespace ignored, gives true;
                // every other value gives false.
                if (value.trim().equalsIgnoreCase("true"))

                    return true;
                else
                    return false;
            }
        }
        // A missing option counts as false.
        return false;
    }

    /**
     * Liest einen parametrisierten String.
     *
     * @param name        Parameter Name
     *
     * @param paramTokens Parametrisierungstokens
     *
     * @return String-Parameter
     *
     * @throws Exception Wenn Parameterformat ungültig ist
     */
    public final String getParam(String name, String[] paramTokens)
            throws Exception {
        for (int i = 0; i < paramTokens.length; i++) {

            if (paramTokens[i].startsWith(name)) {

                // Same prefix and last-= rules as getBooleanParam, but the raw text after = is
                // returned, possibly empty.
                int indexEquals = StringUtils2.lastIndexOfChar(
                        paramTokens[i], '=');

                if (indexEquals == -1)

                    throw new Exception(
                            "Invalid Bluetooth address format - invalid format for parameter: "
                                    + name + " : " + this.url);

                return paramTokens[i].substring(indexEquals + 1,
                        paramTokens[i].length());
            }
        }

        // null signals an absent option, which lets the constructor keep the default pin.
        return null;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Lists each parsed field on its own line; the two formatted MAC lines come from format
        // with different separators and letter case.
        buffer.append("BluetoothAddress:\n");
        buffer.append("  MAC: " + mac + "\n");
        buffer.append("  MAC(:): " + format("-", true) + "\n");
        buffer.append("  MAC(-): " + format(":", false) + "\n");
        buffer.append("  ServicePort: " + servicePort + "\n");
        buffer.append("  Authenticate: " + authenticate + "\n");
        buffer.append("  Authorize: " + authorize + "\n");
        buffer.append("  Encrypt: " + encrypt + "\n");
        buffer.append("  Master: " + master + "\n");
        buffer.append("  Pin: " + pin + "\n");

        return buffer.toString();
    }

}
