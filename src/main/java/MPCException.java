/**
 * Exception whose message is a stored string, with "undefined MPC exception" when it is null, and
 * whose toString adds "MPCException: " in front.
 */
class MPCException extends Exception {

    public String ErrorString = null;

    public MPCException(String aVal) {

        super();

        ErrorString = aVal;
    }

    public String getMessage() {

        if (ErrorString != null)
            return ErrorString;

        return "undefined MPC exception";
    }

    public String toString() {
        String SMSG = "MPCException: ";

        SMSG += (getMessage());

        return SMSG;
    }

} // eof file MPCException
