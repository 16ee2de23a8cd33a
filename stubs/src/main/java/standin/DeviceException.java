/*
 * Stand-in SVS device (not the device): a failed command, answered with a non-zero error code in the reply header.
 * The codes are those of the SDK's SwError (SDF/SWR ranges).
 */
package standin;

class DeviceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    static final int UNKNOWN = 0x01000001;
    static final int NOT_SUPPORTED = 0x01000002;
    static final int KEY_NOT_EXIST = 0x01000008;
    static final int ALG_NOT_SUPPORTED = 0x01000009;
    static final int PRIVATE_KEY_FAILED = 0x0100000C;
    static final int VERIFY_FAILED = 0x0100000E;
    static final int SYMMETRIC_FAILED = 0x0100000F;
    static final int CERT_EXPIRED = 0x01000909;
    static final int INVALID_PARAMETERS = 0x01010005;
    static final int LOGIN_FAILED = 0x0101000A;
    /** SAR_PIN_INCORRECT, SAR_PIN_LOCKED */
    static final int PIN_INCORRECT = 0x0A000024, PIN_LOCKED = 0x0A000025;

    final int code;

    DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
