/*
 * A one-method interface; each implementer defines what dispose ends or releases.
 */
package app.lifecycle;

public interface Disposable {
    void dispose();
}
