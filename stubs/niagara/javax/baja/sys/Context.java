// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/** Context of a change; decoding marks changes made while a component is loaded. */
public interface Context
{
  Context decoding = new Context() { };
}
