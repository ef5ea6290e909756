/*
 * Holds one Date as a JSON-backed value tagged "dateTime". readFromJson lets the superclass read
 * its own fields first, then parses the "value" string through DateFormats. writeToJson keeps the
 * same order, writing the superclass fields before the formatted "value" key. Equality and hashing
 * both fold in the superclass result and the date, and two null dates count as equal.
 */
package app.ui;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DateProperty extends JsonValue {

  public Date date;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || DateProperty.class != obj.getClass()) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    final DateProperty other = (DateProperty) obj;
    return date != null ? date.equals(other.date) : other.date == null;
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode() * 31;
    return hash + (date != null ? date.hashCode() : 0);
  }

  @Override
  public void readFromJson(JSONObject json) throws JSONException {
    super.readFromJson(json);
    String value = json.getString("value");
    setDate(DateFormats.parse(value));
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public Date getDate() {
    return date;
  }

  @Override
  public void writeToJson(JSONStringer json) throws JSONException {
    super.writeToJson(json);
    String val = DateFormats.format(getDate());
    json.key("value").value(val);
  }

  @Override
  public String getType() {
    return "dateTime";
  }
}
