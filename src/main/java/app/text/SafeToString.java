/*
 * Converts any object to text, returning the exception's text when toString throws.
 */
package app.text;

class SafeToString implements Stringifier {
    @Override
    public String toText(final Object subject) {
        try {
            return subject.toString();
        } catch (Exception caught) {
            return caught.toString();
        }
    }
}
