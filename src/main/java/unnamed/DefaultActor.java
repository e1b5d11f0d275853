/*
 * A ChildContainer subclass that declares no members of its own.
 */
package unnamed;

public class DefaultActor extends ChildContainer {
}
