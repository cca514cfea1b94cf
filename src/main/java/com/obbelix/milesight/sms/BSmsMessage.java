package com.obbelix.milesight.sms;

import com.obbelix.milesight.utils.DateTimeUtils;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////////
// Class
///////////////////////////////////////////////////////////////////////////////

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "time",
    type = "BAbsTime",
    defaultValue = "BAbsTime.DEFAULT"
  ),
  @NiagaraProperty(
    name = "number",
    type = "String",
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "content",
    type = "String",
    defaultValue = "",
    facets = {
       @Facet(name = "BFacets.MULTI_LINE", value = "true")
    }
  ),
  @NiagaraProperty(
    name = "statusMsg",
    type = "String",
    defaultValue = ""
  )
})

public class BSmsMessage extends BVector
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
// You are free to edit this code, but any changes
// will be replaced the next time this code is generated.

  //<editor-fold desc="time property">
  
  /**
  * Slot for the {@code time} property.
  * @see #getTime
  * @see #setTime
  */
  public static final Property time = newProperty(0, BAbsTime.DEFAULT, null);
  
  /**
  * Get the {@code time} property.
  * @see #time
  */
  public BAbsTime getTime() { return (BAbsTime)get(time); }
  
  /**
  * Set the {@code time} property.
  * @see #time
  */
  public void setTime(BAbsTime v) { set(time, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="number property">
  
  /**
  * Slot for the {@code number} property.
  * @see #getNumber
  * @see #setNumber
  */
  public static final Property number = newProperty(0, "", null);
  
  /**
  * Get the {@code number} property.
  * @see #number
  */
  public String getNumber() { return getString(number); }
  
  /**
  * Set the {@code number} property.
  * @see #number
  */
  public void setNumber(String v) { setString(number, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="content property">
  
  /**
  * Slot for the {@code content} property.
  * @see #getContent
  * @see #setContent
  */
  public static final Property content = newProperty(0, "", BFacets.make(BFacets.MULTI_LINE, true));
  
  /**
  * Get the {@code content} property.
  * @see #content
  */
  public String getContent() { return getString(content); }
  
  /**
  * Set the {@code content} property.
  * @see #content
  */
  public void setContent(String v) { setString(content, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="statusMsg property">
  
  /**
  * Slot for the {@code statusMsg} property.
  * @see #getStatusMsg
  * @see #setStatusMsg
  */
  public static final Property statusMsg = newProperty(0, "", null);
  
  /**
  * Get the {@code statusMsg} property.
  * @see #statusMsg
  */
  public String getStatusMsg() { return getString(statusMsg); }
  
  /**
  * Set the {@code statusMsg} property.
  * @see #statusMsg
  */
  public void setStatusMsg(String v) { setString(statusMsg, v, null); }
  
  //</editor-fold>

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSmsMessage.class);


/*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/

  public static BSmsMessage make(BAbsTime time, String number, String content, String status) {
    // Sets all four values with no checks; null handling is left to the property setters.
    BSmsMessage msg = new BSmsMessage();
    msg.setTime(time);
    msg.setNumber(number);
    msg.setContent(content);
    msg.setStatusMsg(status);
    return msg;
  }

  // Requires the keys "from", "time" and "content"; getString throws JSONException when one is
  // missing. "status" may be absent and then becomes empty. A null tz falls back to the local
  // zone.
  public static BSmsMessage fromJson(JSONObject json, BTimeZone tz)
  {
    if (tz == null) {
      tz = BTimeZone.getLocal();
    }
    BSmsMessage msg = new BSmsMessage();
    msg.setNumber(json.getString("from"));
    // The time text must match "uuuu-MM-dd HH:mm:ss" with no offset and is read as wall-clock time
    // in tz.
    msg.setTime(DateTimeUtils.stringToAbsTime(json.getString("time"), tz));
    msg.setContent(json.getString("content"));
    msg.setStatusMsg(json.optString("status", ""));  // Optional!
    return msg;
  }

  // Writes the keys and the time format that fromJson reads, the time in the local zone that
  // fromJson falls back to.
  public JSONObject toJson() {
    return new JSONObject()
        .put("from",    getNumber())
        .put("time",    DateTimeUtils.absTimeToString(getTime()))
        .put("content", getContent())
        .put("status",  getStatusMsg());
  }

  // Compares by value rather than identity. The class must match exactly, so a subclass is never
  // equivalent, and null gives false.
  public boolean equivalent(Object other)
  {
    if (other == null) return false;
    if (other.getClass() != this.getClass()) {
      return false;
    }
    final BSmsMessage omsg = (BSmsMessage)other;
    return this.getTime().equals(omsg.getTime()) &&
           this.getNumber().equals(omsg.getNumber()) &&
           this.getContent().equals(omsg.getContent()) &&
           this.getStatusMsg().equals(omsg.getStatusMsg());
  }

  public String toString(Context cx) {
    // Line breaks are removed so one message fits on one log line. The status part is left out
    // when it is empty. For example, time T, number 123, status ok and content "hi" give "T: 123:
    // ok: hi".
    return getTime().toString(cx)
        + ": " + getNumber() + ": "
        + (getStatusMsg().isEmpty() ? "" : getStatusMsg() + ": ")
        + getContent().replaceAll("\\r\\n|\\r|\\n", "");
  }
}
