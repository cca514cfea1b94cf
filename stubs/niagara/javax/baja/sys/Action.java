// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

public final class Action extends Slot
{
  Action(BValue parameterDefault) { this.parameterDefault = parameterDefault; }

  final BValue parameterDefault;
}
