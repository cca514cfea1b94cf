// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.license;

/** A licensed feature; the stand-in licence manager never hands one out. */
public interface Feature
{
}
