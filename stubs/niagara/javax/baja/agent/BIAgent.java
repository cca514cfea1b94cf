// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.agent;

/** Marks a type as an agent on other types. */
public interface BIAgent
{
}
