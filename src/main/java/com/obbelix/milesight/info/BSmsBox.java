package com.obbelix.milesight.info;

import com.obbelix.milesight.sms.BSmsMessage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

///////////////////////////////////////////////////////////////////////////////
// Class
///////////////////////////////////////////////////////////////////////////////

@NiagaraType
@NiagaraProperty(
  name = "pollLimit",
  type = "int",
  defaultValue = "20",
  facets = {
    @Facet(name = "\"min\"", value = "0"),
    @Facet(name = "\"max\"", value = "1000")
  }
)

public abstract class BSmsBox extends BVector
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
// You are free to edit this code, but any changes
// will be replaced the next time this code is generated.

  //<editor-fold desc="pollLimit property">
  
  /**
  * Slot for the {@code pollLimit} property.
  * @see #getPollLimit
  * @see #setPollLimit
  */
  public static final Property pollLimit = newProperty(0, 20, BFacets.make(BFacets.make(BFacets.MIN, 0), BFacets.make(BFacets.MAX, 1000)));
  
  /**
  * Get the {@code pollLimit} property.
  * @see #pollLimit
  */
  public int getPollLimit() { return getInt(pollLimit); }
  
  /**
  * Set the {@code pollLimit} property.
  * @see #pollLimit
  */
  public void setPollLimit(int v) { setInt(pollLimit, v, null); }
  
  //</editor-fold>

  public Type getType() { return TYPE; }

  // pollLimit carries min 0 and max 1000 facets with default 20; the facets describe the range and
  // the setter does not clamp.
  public static final Type TYPE = Sys.loadType(BSmsBox.class);

/*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/

  @Override
  public void started() throws Exception {
    super.started();
  }

  @Override
  public void changed(Property property, Context context) {
    super.changed(property, context);
  }

  // Returns a new list of BSmsMessage children sorted by time, oldest first. It is empty when
  // there are no messages. The sort on an ordered stream is stable, so messages with equal times
  // keep their child order.
  public List<BSmsMessage> getMessages()
  {
    return Arrays.stream(getChildren(BSmsMessage.class))
                 .sorted(Comparator.comparing(BSmsMessage::getTime))
                 .collect(Collectors.toList());
  }
}
