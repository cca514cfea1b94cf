package com.obbelix.milesight.sms;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BSmsCache extends BVector
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
// You are free to edit this code, but any changes
// will be replaced the next time this code is generated.
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsCache.class);
/*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/

  public void add(BSmsMessage msg) {
    // A name ending in "?" makes BVector pick a free slot name, so repeated adds do not clash on
    // the name.
    add("sms?", msg);
  }

  public void remove(BSmsMessage msg) {
    super.remove(msg);
  }

  /**
   * Counts by streaming and sorting every message, so the cost grows with the cache size.
   */
  public int size() {
    return (int)getMessages().count();
  }

  public Stream<BSmsMessage> getMessages() {
    return Arrays.stream(getChildren(BSmsMessage.class))
                 .sorted(Comparator.comparing(BSmsMessage::getTime));
  }
  /**
   * Same set as getMessages, newest first.
   */
  public Stream<BSmsMessage> getMessagesTimeDesc() {
    return Arrays.stream(getChildren(BSmsMessage.class))
        .sorted(Comparator.comparing(BSmsMessage::getTime).reversed());
  }
}
