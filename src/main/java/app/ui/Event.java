/*
 * Models an event as a BaseModel with a UUID id and a list of typed JSON values. Both are read
 * from and written to JSON after the base fields. Events are compared by exact class, base
 * equality, id and properties.
 */
package app.ui;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Event extends BaseModel {

	public List<app.ui.JsonValue> typedProperties;

	public UUID id;

	public List<app.ui.JsonValue> getTypedProperties() {
		return typedProperties;
	}

	public void setTypedProperties(List<app.ui.JsonValue> typedProperties) {
		this.typedProperties = typedProperties;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	@Override
	public void fromJson(JSONObject jo) throws JSONException {
		super.fromJson(jo);
		// getString throws JSONException when "id" is missing, and UUID.fromString throws
		// IllegalArgumentException for a malformed id.
		setId(UUID.fromString(jo.getString("id")));
		this.setTypedProperties(TypedPropertyJsonReader.read(jo));
	}

	@Override
	public void toJson(JSONStringer stringer) throws JSONException {
		super.toJson(stringer);
		stringer.key("id").value(getId());
		JsonUtils.write(stringer, "typedProperties", this.getTypedProperties());
	}

	@Override
	public String getType() {
		return "event";
	}

	@Override
	public boolean equals(Object otherObject) {
		boolean ok = false;

		if (this == otherObject) {
			ok = true;
		} else {
			if (otherObject != null) {
				// Needs an exact class match, so an instance of a subclass never equals an Event.
				if (Event.class == otherObject.getClass()) {
					if (!super.equals(otherObject)) {
						return false;
					}
					Event other = ((Event) otherObject);
					if (id != null ? !id.equals(other.id) : other.id != null) {
						return false;
					}
					// A null list equals only another null list; otherwise the lists compare
					// element by element.
					if (typedProperties != null ? this.typedProperties.equals(other.typedProperties)
							: other.typedProperties == null) {
						ok = true;
					}
				}
			}
		}
		return ok;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mixes in the same fields that equals compares, so equal events get equal hashes.
		result = ((result * 31) + ((id != null) ? id.hashCode() : 0));
		result = ((result * 31) + ((typedProperties != null) ? typedProperties.hashCode() : 0));
		return result;
	}

}
