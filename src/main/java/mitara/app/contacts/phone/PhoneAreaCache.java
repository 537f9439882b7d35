/*
 * Declares a class whose only member is a private static field holding its own type.
 */
package mitara.app.contacts.phone;

public class PhoneAreaCache {
    private static PhoneAreaCache instance;
}
