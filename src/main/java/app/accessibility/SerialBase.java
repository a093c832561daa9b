/*
 * Empty abstract base that makes its subclasses Java-serializable.
 */
package app.accessibility;

import java.io.Serializable;

public abstract class SerialBase implements Serializable {
}
