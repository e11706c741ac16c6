// Stand-in for the host framework (jv.project.PgGeometryIf), written from the project's calls.
package jv.project;

/** What displays and projects know of a geometry. */
public interface PgGeometryIf {
	String getName();
	boolean update(Object event);
}
