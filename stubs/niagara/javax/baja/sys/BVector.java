// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/** A component whose children are mostly dynamic properties. */
public class BVector extends BComponent
{
}
