// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraType
{
  AgentOn[] agent() default {};
  Adapter[] adapter() default {};
}
