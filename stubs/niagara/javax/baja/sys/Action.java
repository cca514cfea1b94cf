// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

public final class Action extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets)
  {
    super(flags, facets);
    this.parameterDefault = parameterDefault;
  }

  final BValue parameterDefault;
}
