/*
 * Contract for turning an arbitrary object into display text.
 */
package app.text;

public interface Stringifier {
    String toText(Object subject);
}
