// Stand-in for the host framework (jv.object.PsUpdateIf), written from the project's calls.
package jv.object;

/** Receives update events: an object that changed, or the source of a change. */
public interface PsUpdateIf {
	boolean update(Object event);
}
