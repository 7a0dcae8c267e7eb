package com.belrazo.binder.sdk;

public class MXException extends Exception {

    /**
     * Package-private, so outside code gets instances only through the public nested subclasses.
     */
    MXException() {
    }

    MXException(String message) {
        super(message);
    }
    /**
     * Exception will be thrown when OpenChatEventListener callback is missed
     */
    public static class OpenChatEventListenerMissed extends MXException {

        public OpenChatEventListenerMissed() {
            super("OpenChatEventListener is missed. It is required for the API!");
        }
    }

    /**
     * Exception will be thrown when accountManager is not valid
     */

    public static class AccountManagerIsNotValid extends MXException{
        public AccountManagerIsNotValid(){
            super("MXAccountManager is not valid.Make sure createInstance is called!");
        }
    }

    /**
     * Has no message, so getMessage returns null. The same holds for Unauthorized and
     * InvalidParameter.
     */
    public static class AccountDifferent extends MXException {

    }

    public static class Unauthorized extends MXException {

    }

    /**
     * Exception will be thrown when set an invalid value for some parameter
     */
    public static class InvalidParameter extends MXException {

    }
}
